// Stand-in for the Google Mobile Ads SDK's AdLoader: there is no ad service, so every native ad
// load fails with a "no fill" LoadAdError given to the AdListener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Unlike the SDK, loadAds sends no request and ignores the native-ad listener and options; it
 * logs, then posts a no-fill failure to the AdListener on the main thread, if one was set.
 */
public class AdLoader
{
    private final String m_adUnitId;
    private final AdListener m_adListener;

    private AdLoader(String adUnitId, AdListener adListener)
    {
        m_adUnitId = adUnitId;
        m_adListener = adListener;
    }

    public void loadAds(AdRequest adRequest, int maxNumberOfAds)
    {
        Log.i(MobileAds.TAG, "AdLoader.loadAds " + m_adUnitId + " x" + maxNumberOfAds + ": no fill");

        if (m_adListener == null)
            return;

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                m_adListener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public static class Builder
    {
        private final String m_adUnitId;
        private AdListener m_adListener = null;

        public Builder(Context context, String adUnitId)
        {
            m_adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener)
        {
            return this;
        }

        public Builder withAdListener(AdListener adListener)
        {
            m_adListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions nativeAdOptions)
        {
            return this;
        }

        public AdLoader build()
        {
            return new AdLoader(m_adUnitId, m_adListener);
        }
    }
}
