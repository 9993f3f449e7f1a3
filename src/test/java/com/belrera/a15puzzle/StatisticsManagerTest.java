package com.belrera.a15puzzle;

import static org.junit.Assert.assertEquals;

import com.belrera.a15puzzle.SettingsManager.GameMode;

import org.junit.Test;

/**
 * StatisticsManager's rules: the share of players beaten and the running local statistics.
 */
public class StatisticsManagerTest extends AppDriver
{
	// world best 10 and average 13.29: one sigma is 1 second
	private static final double BEST = 10.0, AVERAGE = 13.29;

	// with no spread between best and average, or a time faster than the best, everyone is beaten
	@Test
	public void noSpreadOrFasterThanTheBestBeatsEveryone()
	{
		assertEquals(100.0f, StatisticsManager.calcPlayersBeaten(20.0, 20.0, 35.0), 0.0f);
		assertEquals(100.0f, StatisticsManager.calcPlayersBeaten(BEST, AVERAGE, 9.0), 0.0f);
	}

	// the normal table gives the share below (faster than average) or above (slower) the time, to its last row
	@Test
	public void tableGivesTheShareOfSlowerPlayers()
	{
		assertEquals(70.9f, StatisticsManager.calcPlayersBeaten(BEST, AVERAGE, AVERAGE - 0.555), 0.001f);
		assertEquals(29.1f, StatisticsManager.calcPlayersBeaten(BEST, AVERAGE, AVERAGE + 0.555), 0.001f);
		assertEquals(50.0f, StatisticsManager.calcPlayersBeaten(BEST, AVERAGE, AVERAGE), 0.001f);
		assertEquals(0.1f, StatisticsManager.calcPlayersBeaten(BEST, AVERAGE, AVERAGE + 3.255), 0.001f);
	}

	// 3.3 sigma or more slower than average is beyond the table: nobody is beaten
	@Test
	public void beyondTheTableNobodyIsBeaten()
	{
		assertEquals(0.0f, StatisticsManager.calcPlayersBeaten(BEST, AVERAGE, AVERAGE + 3.305), 0.0f);
	}

	// a game folds into the stored averages with the new count; the bests only improve
	@Test
	public void addStatisticsKeepsRunningAveragesAndBests()
	{
		launch();
		SettingsManager settings = SettingsManager.getInstance();
		settings.setAverageTime(GameMode.Classic, 4, 40.0f);
		settings.setBestTime(GameMode.Classic, 4, 30.0f);
		settings.setAverageMoves(GameMode.Classic, 4, 100.0f);
		settings.setBestMoves(GameMode.Classic, 4, 80);
		settings.setTotalSolutions(GameMode.Classic, 4, 3);

		StatisticsManager.getInstance().addStatistics(GameMode.Classic, 4, 20.0f, 90, statistics -> {});
		assertEquals(35.0f, settings.getAverageTime(GameMode.Classic, 4), 0.0001f);
		assertEquals(20.0f, settings.getBestTime(GameMode.Classic, 4), 0.0f);
		assertEquals(97.5f, settings.getAverageMoves(GameMode.Classic, 4), 0.0001f);
		assertEquals(80, settings.getBestMoves(GameMode.Classic, 4));
		assertEquals(4, settings.getTotalSolutions(GameMode.Classic, 4));

		StatisticsManager.getInstance().addStatistics(GameMode.Classic, 4, 45.0f, 50, statistics -> {});
		assertEquals(37.0f, settings.getAverageTime(GameMode.Classic, 4), 0.0001f);
		assertEquals(20.0f, settings.getBestTime(GameMode.Classic, 4), 0.0f);
		assertEquals(88.0f, settings.getAverageMoves(GameMode.Classic, 4), 0.0001f);
		assertEquals(50, settings.getBestMoves(GameMode.Classic, 4));
		assertEquals(5, settings.getTotalSolutions(GameMode.Classic, 4));
		idle();
	}
}
