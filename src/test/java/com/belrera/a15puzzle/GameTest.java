package com.belrera.a15puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The game's own jobs: launch, new game, play, finish, pause, resume.
 */
public class GameTest extends AppDriver
{
	// with no saved game the New Game dialog opens with the saved mode and size
	@Test
	public void launchOpensNewGameDialog()
	{
		launch();
		settle();

		assertTrue(shown(R.id.newGamePanelButtonsLayout));
		assertTrue(shown(R.id.matrix4LayoutSelector));
		assertTrue(shown(R.id.mode1LayoutSelector));
		assertFalse(GLESProxy.isGameActive());
		assertFalse(file("state.save").exists());
	}

	// the chosen mode and size are dealt, the get-ready countdown runs, then the clock
	@Test
	public void newGameCountsDownThenRunsTheClock()
	{
		launch();
		settle();
		click(R.id.mode4Layout);
		click(R.id.matrix5Layout);
		click(R.id.newGameStartButton1);

		List<Integer> countdown = new ArrayList<>();
		int[] balls = { R.id.getReadyPanelBall1, R.id.getReadyPanelBall2, R.id.getReadyPanelBall3 };
		for (int frame = 0; frame < 150; ++frame)
		{
			GlThread.frames(1);
			for (int ball = 1; ball <= 3; ++ball)
				if (shown(balls[ball - 1]) && (countdown.isEmpty() || countdown.get(countdown.size() - 1) != ball))
					countdown.add(ball);
		}
		assertEquals(Arrays.asList(3, 2, 1), countdown);
		assertFalse(shown(R.id.getReadyPanelProgressBar));
		assertFalse(shown(R.id.newGamePanelButtonsLayout));

		SaveManager.State state = SaveManager.getInstance().loadState();
		assertEquals(SettingsManager.GameMode.Snake.ordinal(), state.m_mode);
		assertEquals(5, state.m_matrixSize);
		assertEquals("0", text(R.id.gameMovesTextView));
		String time = text(R.id.gameTimeTextView);
		GlThread.frames(15);
		assertNotEquals(time, text(R.id.gameTimeTextView));
	}

	// a tap on a tile in line with the empty cell slides it; a tap out of line does nothing
	@Test
	public void tapSlidesTileIntoEmptyCell()
	{
		startGame(3);
		int[] tiles = savedTiles();
		int empty = indexOf(tiles, 0);
		int neighbour = empty % 3 == 0 ? empty + 1 : empty - 1;

		tap(3, neighbour / 3, neighbour % 3);
		assertEquals("1", text(R.id.gameMovesTextView));
		int[] moved = tiles.clone();
		moved[empty] = tiles[neighbour];
		moved[neighbour] = 0;
		assertArrayEquals(moved, savedTiles());

		int row = (neighbour / 3 + 1) % 3, column = (empty % 3 + 1) % 3;
		tap(3, row, column == neighbour % 3 ? (column + 1) % 3 : column);
		assertEquals("1", text(R.id.gameMovesTextView));
		assertArrayEquals(moved, savedTiles());
	}

	// the last move opens Game Complete, stores the statistics here and in the world database
	@Test
	public void solvingTheBoardCompletesTheGame() throws Exception
	{
		finishGame(0, 3, 10.0f, 20, -1);

		assertTrue(shown(R.id.completePanelLayout));
		assertEquals("21", text(R.id.completePanelMovesValue));
		assertTrue(text(R.id.completePanelTimeValue).startsWith("0:10."));
		assertFalse(GLESProxy.isGameActive());
		assertFalse(file("state.save").exists());

		SettingsManager settings = SettingsManager.getInstance();
		assertEquals(1, settings.getTotalSolutions(SettingsManager.GameMode.Classic, 3));
		assertEquals(21, settings.getBestMoves(SettingsManager.GameMode.Classic, 3));
		assertEquals(21.0f, settings.getAverageMoves(SettingsManager.GameMode.Classic, 3), 0.001f);
		assertEquals(settings.getBestTime(SettingsManager.GameMode.Classic, 3), settings.getAverageTime(SettingsManager.GameMode.Classic, 3), 0.001f);
		Map<String, Object> world = FirebaseFirestore.m_documents.get("statistics_database/mode_0_size_3");
		assertEquals(21L, world.get("best_moves"));
		assertEquals(1L, world.get("total_solutions"));

		click(R.id.completePanelCloseButton);
		settle();
		assertTrue(shown(R.id.newGamePanelButtonsLayout));
	}

	// the pause button pauses and stops the clock, a tap on the tint resumes; leaving the app pauses
	@Test
	public void pauseStopsTheClockAndTintResumes()
	{
		startGame(3);
		click(R.id.pauseButtonLayout);
		settle();
		assertTrue(shown(R.id.pausedView));
		String time = text(R.id.gameTimeTextView);
		GlThread.frames(15);
		assertEquals(time, text(R.id.gameTimeTextView));

		click(R.id.pausedTintView);
		settle();
		assertFalse(shown(R.id.pausedView));
		assertNotEquals(time, text(R.id.gameTimeTextView));

		m_controller.pause();
		assertTrue(GLESProxy.isGamePaused());
	}

	// an earlier game is restored on launch, paused; a broken save is deleted and New Game opens
	@Test
	public void savedGameIsRestoredAndBrokenSaveDeleted() throws Exception
	{
		writeSave(0, 4, 75.5f, 42, new int[] { 5, 1, 2, 3, 0, 6, 7, 4, 9, 10, 11, 8, 13, 14, 15, 12 }, -1);
		launch();
		settle();
		assertEquals("42", text(R.id.gameMovesTextView));
		assertEquals("1:15.5", text(R.id.gameTimeTextView));
		assertTrue(GLESProxy.isGamePaused());
		assertTrue(shown(R.id.pausedView));
		assertFalse(shown(R.id.newGamePanelButtonsLayout));

		quit();
		writeSave(0, 4, 75.5f, 42, new int[16], -1);
		launch();
		settle();
		assertFalse(file("state.save").exists());
		assertFalse(GLESProxy.isGameActive());
		assertTrue(shown(R.id.newGamePanelButtonsLayout));
	}

	// a Classic game of this size through the New Game dialog, past the countdown
	private void startGame(int size)
	{
		launch();
		settle();
		click(getResources("matrix" + size + "Layout"));
		click(R.id.newGameStartButton1);
		GlThread.frames(120);
	}

	private int getResources(String id)
	{
		return m_activity.getResources().getIdentifier(id, "id", m_activity.getPackageName());
	}

	private static int indexOf(int[] values, int value)
	{
		for (int i = 0; i < values.length; ++i)
			if (values[i] == value)
				return i;
		return -1;
	}
}
