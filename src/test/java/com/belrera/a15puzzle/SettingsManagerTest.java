package com.belrera.a15puzzle;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrera.a15puzzle.SettingsManager.GameMode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * SettingsManager's rules: the World Cup date kept in its range and the keys the statistics are stored under.
 */
public class SettingsManagerTest extends AppDriver
{
	// a World Cup date saved before 2021-04-01 or after today is replaced by today on launch, and saved so
	@Test
	public void worldCupDateIsClampedToItsRange() throws Exception
	{
		Calendar today = Calendar.getInstance();
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		long start = new GregorianCalendar(2021, Calendar.APRIL, 1).getTimeInMillis();

		assertEquals(start, launchWithWorldCupDate(start));
		assertEquals(today.getTimeInMillis(), launchWithWorldCupDate(new GregorianCalendar(2021, Calendar.MARCH, 31).getTimeInMillis()));
		assertEquals(today.getTimeInMillis(), preferences().getLong("world_cup_date", 0));
		assertEquals(today.getTimeInMillis(), launchWithWorldCupDate(today.getTimeInMillis() + 24 * 3600 * 1000L));
	}

	// other modes are kept per mode and size; World Cup results per selected day, whatever the size
	@Test
	public void statisticsAreKeptPerModeAndSizeOrWorldCupDay()
	{
		launch();
		SettingsManager settings = SettingsManager.getInstance();
		settings.setBestTime(GameMode.Classic, 4, 30.0f);
		assertEquals(30.0f, preferences().getFloat("statistics_best_time_0_4", 0), 0.0f);
		assertEquals(0.0f, settings.getBestTime(GameMode.Classic, 5), 0.0f);
		assertEquals(0.0f, settings.getBestTime(GameMode.Snake, 4), 0.0f);

		settings.m_worldCupSelectedDate.setTime(new GregorianCalendar(2022, Calendar.JANUARY, 5).getTime());
		settings.setBestTime(GameMode.WorldCup, 4, 12.5f);
		assertEquals(12.5f, preferences().getFloat("statistics_best_time_62022-1-5", 0), 0.0f);
		assertEquals(12.5f, settings.getBestTime(GameMode.WorldCup, 7), 0.0f);
		settings.m_worldCupSelectedDate.setTime(new GregorianCalendar(2022, Calendar.JANUARY, 6).getTime());
		assertEquals(0.0f, settings.getBestTime(GameMode.WorldCup, 4), 0.0f);
	}

	// the month's solutions array is true at the index of each day with a World Cup result (day - 1)
	@Test
	public void worldCupSolutionsArrayMarksSolvedDays()
	{
		launch();
		SettingsManager settings = SettingsManager.getInstance();
		settings.m_worldCupSelectedDate.setTime(new GregorianCalendar(2022, Calendar.JANUARY, 5).getTime());
		settings.setBestTime(GameMode.WorldCup, 4, 12.5f);

		ArrayList<Boolean> solved = settings.getWorldCupSolutionsArray(2022, Calendar.JANUARY, 31);
		assertEquals(31, solved.size());
		for (int i = 0; i < solved.size(); ++i)
			assertEquals("day " + (i + 1), i == 4, solved.get(i));
	}

	// the app is launched (again) with this World Cup date saved; returns the date it selects
	private long launchWithWorldCupDate(long date) throws Exception
	{
		if (m_controller != null)
		{
			m_controller.pause().stop().destroy();
			newProcess();
		}
		preferences().edit().putLong("world_cup_date", date).commit();
		launch();
		return SettingsManager.getInstance().m_worldCupSelectedDate.getTimeInMillis();
	}

	private static SharedPreferences preferences()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("a15puzzle", Context.MODE_PRIVATE);
	}
}
