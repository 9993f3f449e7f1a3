// Stand-in for the Firebase Crashlytics SDK: writes each log line and each recorded exception to
// logcat (tag "FirebaseCrashlytics") and keeps them in the static lists m_logLines and
// m_exceptions; nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics
{
    private static final String TAG = "FirebaseCrashlytics";

    /**
     * Every line given to log() in this process, oldest first.
     */
    public static final List<String> m_logLines = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Every exception given to recordException() in this process, oldest first.
     */
    public static final List<Throwable> m_exceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    private static FirebaseCrashlytics m_instance = null;

    private FirebaseCrashlytics()
    {}

    public static synchronized FirebaseCrashlytics getInstance()
    {
        if (m_instance == null)
            m_instance = new FirebaseCrashlytics();

        return m_instance;
    }

    public void log(String message)
    {
        Log.d(TAG, "log " + message);
        m_logLines.add(message);
    }

    public void recordException(Throwable throwable)
    {
        if (throwable == null)
        {
            Log.w(TAG, "recordException: null ignored");
            return;
        }

        Log.w(TAG, "recordException", throwable);
        m_exceptions.add(throwable);
    }
}
