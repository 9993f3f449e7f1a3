/*
 * Drives the device vibrator for tactile feedback: shake plays a random multi-beat waveform and
 * shakeOnce plays one short buzz. Both get the Vibrator through the MainActivity instance and do
 * nothing when it is absent. Before each play, shake refills one of four preallocated static
 * arrays through fillTimings, so those arrays are reused scratch buffers.
 */
package com.belrera.a15puzzle;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class Shaker
{
    private static final long FIRST_BEAT_DELAY = 500;
    private static final long BEAT_DURATION = 25;
    private static final long MIN_PAUSE_DURATION = 25;
    private static final long MAX_PAUSE_DURATION = 300;

    /**
     * Lengths 6, 8, 10 and 12 give 3, 4, 5 and 6 beats, because beats sit at odd indices and index
     * 0 holds the opening delay.
     */
    private static long[] m_timings1 = new long[6];
    private static long[] m_timings2 = new long[8];
    private static long[] m_timings3 = new long[10];
    private static long[] m_timings4 = new long[12];

    /**
     * No delay, then one 25 ms beat; this array is never rewritten.
     */
    private static long[] m_oneBeatTimings = { 0, BEAT_DURATION };

    public static void shake()
    {
        MainActivity main = MainActivity.getInstance();
        Vibrator v = (Vibrator)main.getSystemService(MainActivity.VIBRATOR_SERVICE);

        if (v != null && v.hasVibrator())
        {
            int patternChoice = GLESProxy.random(4);
            // Any choice other than 0, 1 or 2 keeps this six-beat array.
            long[] timings = m_timings4;

            switch (patternChoice)
            {
                case 0:
                    timings = m_timings1;
                    break;

                case 1:
                    timings = m_timings2;
                    break;

                case 2:
                    timings = m_timings3;
                    break;
            }

            fillTimings(timings);

            // VibrationEffect exists only from API 26, so older releases take the raw timings
            // array; a repeat index of -1 plays the pattern once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                v.vibrate(VibrationEffect.createWaveform(timings, -1));
            }
            else
            {
                v.vibrate(timings, -1);
            }
        }
    }

    public static void shakeOnce()
    {
        MainActivity main = MainActivity.getInstance();
        Vibrator v = (Vibrator)main.getSystemService(MainActivity.VIBRATOR_SERVICE);

        if (v != null && v.hasVibrator())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                v.vibrate(VibrationEffect.createWaveform(m_oneBeatTimings, -1));
            }
            else
            {
                v.vibrate(m_oneBeatTimings, -1);
            }
        }
    }

    // Waveform pattern: an initial delay, then beats (odd indices) separated by random pauses (even indices).
    private static void fillTimings(long[] timings)
    {
        for (int index = 0; index < timings.length; index++)
        {
            if (index == 0)
            {
                timings[index] = FIRST_BEAT_DELAY;
            }
            else
            {
                if (index % 2 == 1)
                {
                    timings[index] = BEAT_DURATION;
                }
                else
                {
                    // Example: randoml(300 - 25) is randoml(275), and adding 25 shifts the result
                    // up so each pause starts at the 25 ms minimum.
                    timings[index] = GLESProxy.randoml(MAX_PAUSE_DURATION - MIN_PAUSE_DURATION) + MIN_PAUSE_DURATION;
                }
            }
        }
    }
}
