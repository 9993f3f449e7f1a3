/*
 * Converts between dp and pixels using one cached screen density, and formats a seconds count as a
 * clock string.
 */
package com.belrera.a15puzzle;

import android.content.Context;

import java.util.Locale;

public class Util {
    /**
     * Read from display metrics on the first conversion in either direction, then reused; 0 means
     * not yet read.
     */
    private static float m_screenDensity;

    public static double dpFromPx(double px)
    {
        if(m_screenDensity == 0.0f)
        {
            m_screenDensity = MainActivity.getInstance().getResources().getDisplayMetrics().density;
        }

        return px / m_screenDensity;
    }

    public static float pxFromDp(float dp)
    {
        return pxFromDp(MainActivity.getInstance(), dp);
    }

    public static float pxFromDp(Context context, float dp)
    {
        if(m_screenDensity == 0.0f)
        {
            m_screenDensity = context.getResources().getDisplayMetrics().density;
        }

        return dp * m_screenDensity;
    }
	
	/**
	 * Splits the time into truncated parts: 3725.37 gives 1 hour, 2 minutes, 5 seconds and 3
	 * tenths, shown as "1:02:05.3". A custom pattern receives hours, minutes, seconds and tenths
	 * as arguments 1 to 4.
	 */
	public static String floatTimeToString(String pattern, float time) {
        int tenths = ((int)(time * 10) % 10);

        int seconds = ((int) time) % 60;
        int minutes = (((int) time) / 60) % 60;
        int hours = ((int) time) / 3600;

        if(pattern != null)
            return String.format(Locale.ENGLISH, pattern, hours, minutes, seconds, tenths);

        if(hours != 0)
            return String.format(Locale.ENGLISH, "%1$d:%2$02d:%3$02d.%4$d", hours, minutes, seconds, tenths);

        return String.format(Locale.ENGLISH, "%1$d:%2$02d.%3$d", minutes, seconds, tenths);
    }
	
}
