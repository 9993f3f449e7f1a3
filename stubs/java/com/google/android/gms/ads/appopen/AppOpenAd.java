// Stand-in for the Google Mobile Ads SDK's AppOpenAd: there is no ad service, so load always
// fails with a "no fill" LoadAdError given to the callback on the main thread; no AppOpenAd is
// ever made.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd
{
    public abstract void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback);

    public abstract void show(Activity activity);

    public static void load(Context context, String adUnitId, AdRequest adRequest, final AppOpenAdLoadCallback loadCallback)
    {
        Log.i("MobileAds", "AppOpenAd.load " + adUnitId + ": no fill");

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                loadCallback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback
    {
        public void onAdLoaded(AppOpenAd appOpenAd)
        {}

        public void onAdFailedToLoad(LoadAdError loadAdError)
        {}
    }
}
