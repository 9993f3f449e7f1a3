package com.belrera.a15puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;

import java.util.Map;

/**
 * The game's own jobs: launch, new game, play, finish, pause, resume.
 */
public class GameTest extends AppDriver
{
	// J1: with no saved game the New Game dialog opens with the saved mode and size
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

	// J4: the last move opens Game Complete, stores the statistics here and in the world database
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
}
