package com.belrera.a15puzzle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * WorldCupCalendar's rule: a day's puzzle index counts calendar days since 2021-04-01, in any time zone.
 */
public class WorldCupCalendarTest extends AppDriver
{
	// 2021-04-01 was in winter time in Cairo, 2024-07-01 in summer time: still 1187 days apart, at midnight or late in the evening
	@Test
	public void dayIndexCountsCalendarDaysAcrossDaylightSaving()
	{
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Africa/Cairo"));
		try
		{
			launch();
			SettingsManager settings = SettingsManager.getInstance();
			settings.m_worldCupSelectedDate.setTime(new GregorianCalendar(2024, Calendar.JULY, 1).getTime());
			assertEquals(1187, settings.m_worldCupCalendar.getCurrentDateOffset());
			settings.m_worldCupSelectedDate.setTime(new GregorianCalendar(2024, Calendar.JULY, 1, 23, 0).getTime());
			assertEquals(1187, settings.m_worldCupCalendar.getCurrentDateOffset());
			settings.m_worldCupSelectedDate.setTime(new GregorianCalendar(2021, Calendar.APRIL, 1).getTime());
			assertEquals(0, settings.m_worldCupCalendar.getCurrentDateOffset());
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}
}
