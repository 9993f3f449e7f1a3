// Stand-in for the Play Games Services v2 SDK entry point: initialize only notes that it ran.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public class PlayGamesSdk
{
    /**
     * True once initialize() has run in this process.
     */
    public static boolean m_initialized = false;

    private PlayGamesSdk()
    {}

    public static void initialize(Context context)
    {
        Log.i(PlayGames.TAG, "PlayGamesSdk.initialize");
        m_initialized = true;
    }
}
