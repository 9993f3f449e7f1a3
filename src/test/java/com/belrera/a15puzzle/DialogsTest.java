/*
 * Drives three dialogs as a user would and checks what they show and store: the statistics dialog,
 * the World Cup calendar and the rate panel. Each test builds its state through AppDriver, by
 * finishing saved games, clicking views and letting animations settle. It then reads view texts
 * and visibility, the fake Firestore documents, the saved game and the app's shared preferences.
 * The helpers at the end read a private GooglePlayGamesManager field by reflection, format month
 * headers, find calendar day cells and open the preferences.
 */
package com.belrera.a15puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.games.PlayGames;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The dialogs' jobs: statistics, World Cup, rate panel.
 */
public class DialogsTest extends AppDriver
{
	// the statistics dialog shows the games of the size picked in it, the world's bests from Firestore, and signs in for the leaderboard
	@Test
	public void statisticsDialogShowsResultsAndLeaderboard() throws Exception
	{
		// Each saved game is one move from solved, so these record 21 and 31 moves, 10 and 20
		// seconds: best moves 21, average (21 + 31) / 2 = 26, best time starting "0:1".
		finishGame(0, 3, 10.0f, 20, -1);
		finishGame(0, 3, 20.0f, 30, -1);
		// another player has the world's bests
		Map<String, Object> world = new HashMap<>(FirebaseFirestore.m_documents.get("statistics_database/mode_0_size_3"));
		world.put("best_time", 5.0);
		world.put("best_moves", 15L);
		FirebaseFirestore.m_documents.put("statistics_database/mode_0_size_3", world);
		click(R.id.completePanelCloseButton);
		settle();
		click(R.id.newGameStatisticsButton);
		settle();

		assertEquals("0", text(R.id.statisticsPanelGamesPlayedValue)); // opened on the New Game dialog's 4x4
		// The lookup is scoped to the statistics panel's top layout because the New Game dialog
		// also has a view with the matrix3Layout id.
		m_activity.findViewById(R.id.statisticsPanelTopPanelLayout).findViewById(R.id.matrix3Layout).performClick();
		idle();
		assertEquals("2", text(R.id.statisticsPanelGamesPlayedValue));
		assertTrue(text(R.id.statisticsPanelYourBestTimeValue).startsWith("0:1"));
		assertEquals("21", text(R.id.statisticsPanelYourBestMovesValue));
		assertEquals(26.0f, SettingsManager.getInstance().getAverageMoves(SettingsManager.GameMode.Classic, 3), 0.001f);
		assertEquals("0:05.0", text(R.id.statisticsPanelWorldBestTimeValue));
		assertEquals("15", text(R.id.statisticsPanelWorldBestMovesValue));
		assertTrue(shown(R.id.statisticsPanelPlayersBeatenMovesValue));

		click(R.id.statisticsPanelGooglePlayGamesTimeLeaderboardLayout);
		assertTrue(PlayGames.m_signedIn);
		Intent intent = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		assertEquals(PlayGames.ACTION_SHOW_LEADERBOARD, intent.getAction());
		// The expected id is element [0][0] of the private time leaderboards table.
		assertEquals(((String[][]) field("m_timeLeaderboardsID").get(null))[0][0], intent.getStringExtra("leaderboard_id"));
	}

	// the calendar runs from April 2021 to this month, marks a solved day, and Start plays the picked day's puzzle
	@Test
	public void worldCupDialogPlaysAndKeepsTheDaysPuzzle() throws Exception
	{
		LocalDate today = LocalDate.now();
		launch();
		click(R.id.newGameWorldCupLayout);
		settle();
		assertEquals(month(today), month());
		// Right at the current month leaves it unchanged, so the calendar ends at this month.
		click(R.id.worldCupDialogArrowRight);
		assertEquals(month(today), month());
		click(R.id.worldCupDialogArrowLeft);
		assertEquals(month(today.minusMonths(1)), month());

		// The index is the day offset from 1 April 2021, 9 here, which the app keys as 2021-04-10;
		// the 40 saved moves plus the final tap give 41.
		finishGame(6, 4, 30.0f, 40, ChronoUnit.DAYS.between(LocalDate.of(2021, 4, 1), LocalDate.of(2021, 4, 10)));
		assertEquals(41L, FirebaseFirestore.m_documents.get("world_cup_statistics_database/2021-04-10").get("best_moves"));
		click(R.id.completePanelCloseButton);
		settle();
		// After Game Complete closes, the calendar is back on the solved day's month.
		assertEquals("April 2021", month());
		assertTrue(day(10).findViewById(R.id.worldCupCalendarDayCupImageView).isShown());
		assertFalse(day(11).findViewById(R.id.worldCupCalendarDayCupImageView).isShown());
		assertEquals("41", text(R.id.worldCupDialogMovesValue));
		// Left at April 2021 does not move, so the calendar starts there.
		click(R.id.worldCupDialogArrowLeft);
		assertEquals("April 2021", month());
		// a picked 31st keeps the ring after browsing through a shorter month and back
		click(R.id.worldCupDialogArrowRight);
		// May has 31 days and April 30, so the selection must survive a month where that day does
		// not exist.
		day(31).performClick();
		idle();
		click(R.id.worldCupDialogArrowLeft);
		click(R.id.worldCupDialogArrowRight);
		assertEquals("May 2021", month());
		for (int i = 1; i <= 31; ++i)
		{
			assertEquals(i == 31, day(i).findViewById(R.id.worldCupCalendarDaySelectorImageView).isShown());
		}
		// Back to April to pick day 11, which has no result.
		click(R.id.worldCupDialogArrowLeft);

		day(11).performClick();
		idle();
		// An unsolved day shows an en dash instead of a move count.
		assertEquals("\u2013", text(R.id.worldCupDialogMovesValue));
		assertEquals("15", text(R.id.worldCupDialogSizeValue));
		// the preview shows the day's board, and Start deals that board as the day's game
		int[] cells = new int[16];
		for (int i = 0; i < cells.length; ++i)
		{
			// The 16 preview cells are found by resource name, suffix 1 to 16; an empty text is
			// the empty cell, stored as 0 to match savedTiles.
			String cell = text(m_activity.getResources().getIdentifier("worldCupDialogMatrixView_" + (i + 1), "id", m_activity.getPackageName()));
			cells[i] = cell.isEmpty() ? 0 : Integer.parseInt(cell);
		}
		// Sorting checks the preview holds each of 0 to 15 exactly once.
		int[] sorted = cells.clone();
		Arrays.sort(sorted);
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 }, sorted);
		click(R.id.worldCupDialogStartButton);
		SaveManager.State state = SaveManager.getInstance().loadState();
		assertEquals(6, state.m_mode);
		// Day 11 is offset 10 from 1 April 2021.
		assertEquals(10, state.m_worldCupPuzzleIndex);
		assertArrayEquals(cells, savedTiles());
	}

	// the rate panel shows when the counter, one less each launch, reaches 0; Later sets it to 5, Rate now to never and opens the store
	@Test
	public void ratePanelCountsDownAndKeepsTheAnswer() throws Exception
	{
		launch();
		relaunch();
		// The panel is not inflated yet, so its button is absent rather than hidden.
		assertNull(m_activity.findViewById(R.id.rate_now_button));
		relaunch();
		settle();
		assertTrue(shown(R.id.rate_now_button));
		click(R.id.rate_later_button);
		settle();
		assertFalse(shown(R.id.rate_now_button));
		assertEquals(5, preferences().getInt("rate_counter", 0));

		// A counter of 1 reaches 0 on the next launch.
		preferences().edit().putInt("rate_counter", 1).commit(); // four launches later
		relaunch();
		settle();
		click(R.id.rate_now_button);
		// -1 means the panel is never shown again.
		assertEquals(-1, preferences().getInt("rate_counter", 0));
		Intent intent = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.belrera.a15puzzle", intent.getDataString());
	}

	private static Field field(String name) throws Exception
	{
		Field field = GooglePlayGamesManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static String month(LocalDate date)
	{
		// The English full month name and year, such as "April 2021", matching what month() joins
		// from the dialog.
		return date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + date.getYear();
	}

	private String month()
	{
		return text(R.id.worldCupDialogMonthText) + " " + text(R.id.worldCupDialogYearText);
	}

	private View day(int dayOfMonth)
	{
		// Day N is child N - 1 of the calendar view.
		return ((ViewGroup) m_activity.findViewById(R.id.worldCupDialogCalendarView)).getChildAt(dayOfMonth - 1);
	}

	private SharedPreferences preferences()
	{
		return m_activity.getSharedPreferences("a15puzzle", Context.MODE_PRIVATE);
	}
}
