/*
 * Tracks the month being browsed in the World Cup calendar against a fixed start day and an end
 * day, which is the device's current date at construction. m_calendar is the movable browsing
 * position, which the view shifts and reads through the delegating methods. The start day is kept
 * both as a Calendar and as midnight milliseconds for day offsets. The selected date lives in
 * SettingsManager and is read by isSelectedMonth and getCurrentDateOffset.
 */
package com.belrera.a15puzzle;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WorldCupCalendar {
    private final Calendar m_calendar;
    private final Calendar m_worldCupStartCalendar;

    private final int m_worldCupStartYear;
    private final int m_worldCupStartMonth;
    private final int m_worldCupStartDay;

    private final int m_worldCupEndYear;
    private final int m_worldCupEndMonth;
    private final int m_worldCupEndDay;

    private final long m_worldCupStartDayMilliseconds;

    public WorldCupCalendar() {
        m_calendar = Calendar.getInstance();
        m_worldCupStartCalendar = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        m_worldCupStartYear = 2021;
        m_worldCupStartMonth = Calendar.APRIL;
        m_worldCupStartDay = 1;

        // The end is fixed when the object is built, so an instance kept past midnight still ends
        // on the earlier day.
        m_worldCupEndYear = calendar.get(Calendar.YEAR);
        m_worldCupEndMonth = calendar.get(Calendar.MONTH);
        m_worldCupEndDay = calendar.get(Calendar.DATE);

        // Starts from the current time with every field below the day set to 0, giving local
        // midnight of the start day.
        m_worldCupStartCalendar.set(Calendar.YEAR, m_worldCupStartYear);
        m_worldCupStartCalendar.set(Calendar.MONTH, m_worldCupStartMonth);
        m_worldCupStartCalendar.set(Calendar.DATE, m_worldCupStartDay);
        m_worldCupStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
        m_worldCupStartCalendar.set(Calendar.MINUTE, 0);
        m_worldCupStartCalendar.set(Calendar.SECOND, 0);
        m_worldCupStartCalendar.set(Calendar.MILLISECOND, 0);

        m_worldCupStartDayMilliseconds = m_worldCupStartCalendar.getTime().getTime();
    }

    public final Date getTime() {
        return m_calendar.getTime();
    }

    public final void setTime(Date date) {
        m_calendar.setTime(date);
    }

    /**
     * Compares instants: negative when the start day comes before the given calendar, 0 when
     * equal, positive when after.
     */
    public int compareStartDateTo(Calendar calendar) {
        return m_worldCupStartCalendar.compareTo(calendar);
    }

    public int worldCupEndDay() {
        return m_worldCupEndDay;
    }

    /**
     * Month checks compare year and month only; the day held by the browsing calendar is ignored.
     */
    public boolean isLastMonth() {
        return m_calendar.get(Calendar.YEAR) == m_worldCupEndYear && m_calendar.get(Calendar.MONTH) == m_worldCupEndMonth;
    }

    public boolean isFirstMonth() {
        return m_calendar.get(Calendar.YEAR) == m_worldCupStartYear && m_calendar.get(Calendar.MONTH) == m_worldCupStartMonth;
    }

    public boolean isSelectedMonth() {
        return m_calendar.get(Calendar.YEAR) == SettingsManager.getInstance().m_worldCupSelectedDate.get(Calendar.YEAR) && m_calendar.get(Calendar.MONTH) == SettingsManager.getInstance().m_worldCupSelectedDate.get(Calendar.MONTH);
    }

    public String getDisplayName(int field, int style, Locale locale) {
        return m_calendar.getDisplayName(field, style, locale);
    }

    public int get(int field) {
        return m_calendar.get(field);
    }

    public void set(int field, int value) {
        m_calendar.set(field, value);
    }

    public void add(int field, int value) {
        m_calendar.add(field, value);
    }

    public int getActualMaximum(int field) {
        return m_calendar.getActualMaximum(field);
    }

    /**
     * Whole days from the start to the selected date, truncated toward zero; the start day itself
     * gives 0. Both are taken as local time (zone and daylight saving offsets added), so a
     * daylight saving hour between them changes nothing.
     */
    public int getCurrentDateOffset() {
        Calendar selectedDate = SettingsManager.getInstance().m_worldCupSelectedDate;
        long diff = selectedDate.getTime().getTime() + selectedDate.get(Calendar.ZONE_OFFSET) + selectedDate.get(Calendar.DST_OFFSET)
                - m_worldCupStartDayMilliseconds - m_worldCupStartCalendar.get(Calendar.ZONE_OFFSET) - m_worldCupStartCalendar.get(Calendar.DST_OFFSET);

        return (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Inverse of getCurrentDateOffset: day 0 is the start day at midnight, and adding by DATE
     * keeps midnight across daylight saving changes.
     */
    public Date getDateFromStartDay(long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(m_worldCupStartDayMilliseconds);
        calendar.add(Calendar.DATE, (int) day);
        return calendar.getTime();
    }

    /**
     * Works on a copy so the browsing calendar keeps its day. The result is a Calendar.DAY_OF_WEEK
     * constant, with SUNDAY as 1.
     */
    public int getDayOfWeekOfFirstDayInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(m_calendar.getTime());
        calendar.set(Calendar.DATE, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getFirstDayOfWeek() {
        return m_calendar.getFirstDayOfWeek();
    }
}
