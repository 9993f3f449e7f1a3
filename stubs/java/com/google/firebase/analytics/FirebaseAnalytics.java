// Stand-in for the Firebase Analytics SDK: records each event with its parameters in logcat (tag
// "FirebaseAnalytics") and in the static list m_events; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";

    public static class Event
    {
        public static final String LOGIN = "login";
    }

    public static class Param
    {
        public static final String SCORE = "score";
        public static final String LEADERBOARD_ID = "leaderboard_id";
    }

    /**
     * One logged event: its name and a copy of its parameters (an empty Bundle when none were given).
     */
    public static final class LoggedEvent
    {
        public final String m_name;
        public final Bundle m_params;

        LoggedEvent(String name, Bundle params)
        {
            m_name = name;
            m_params = params;
        }
    }

    /**
     * Every event logged in this process, oldest first.
     */
    public static final List<LoggedEvent> m_events = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    private static FirebaseAnalytics m_instance = null;

    private FirebaseAnalytics()
    {}

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (m_instance == null)
            m_instance = new FirebaseAnalytics();

        return m_instance;
    }

    public void logEvent(String name, Bundle params)
    {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);

        StringBuilder text = new StringBuilder(name).append(" {");
        String separator = "";
        for (String key : copy.keySet())
        {
            text.append(separator).append(key).append('=').append(copy.get(key));
            separator = ", ";
        }
        text.append('}');

        Log.i(TAG, "logEvent " + text);
        m_events.add(new LoggedEvent(name, copy));
    }
}
