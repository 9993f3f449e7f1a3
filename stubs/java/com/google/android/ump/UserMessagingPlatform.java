// Stand-in for the User Messaging Platform (ad consent), no service behind it: consent is given.
// requestConsentInfoUpdate succeeds (listener on the main thread) and canRequestAds() is true
// from then on in the process; no consent form is ever needed, so
// loadAndShowConsentFormIfRequired calls its listener with null (no error) on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UserMessagingPlatform
{
    private static final String TAG = "UserMessagingPlatform";

    /**
     * True once a consent info update has completed in this process.
     */
    public static volatile boolean m_consentInfoUpdated = false;

    private UserMessagingPlatform()
    {}

    public static ConsentInformation getConsentInformation(Context context)
    {
        return new ConsentInformation()
        {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 final OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                                 OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener)
            {
                Log.i(TAG, "requestConsentInfoUpdate: consent given");

                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_consentInfoUpdated = true;
                        onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess();
                    }
                });
            }

            @Override
            public boolean canRequestAds()
            {
                return m_consentInfoUpdated;
            }
        };
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, final ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener)
    {
        Log.i(TAG, "loadAndShowConsentFormIfRequired: no form required");

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                onConsentFormDismissedListener.onConsentFormDismissed(null);
            }
        });
    }
}
