// Stand-in for the Google Mobile Ads SDK entry point: initialize completes at once (the listener
// runs on the main thread) with no mediation adapters; there is no ad service behind it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds
{
    static final String TAG = "MobileAds";

    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /**
     * True once initialize() has completed in this process.
     */
    public static volatile boolean m_initialized = false;

    private MobileAds()
    {}

    public static void initialize(Context context, final OnInitializationCompleteListener listener)
    {
        Log.i(TAG, "MobileAds.initialize");

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                m_initialized = true;

                if (listener != null)
                {
                    listener.onInitializationComplete(new InitializationStatus()
                    {
                        @Override
                        public String toString()
                        {
                            return "InitializationStatus{stand-in, no adapters}";
                        }
                    });
                }
            }
        });
    }
}
