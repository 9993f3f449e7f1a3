// Stand-in for the Google Mobile Ads SDK's banner AdView: a plain FrameLayout that can be
// inflated from XML; loadAd always fails with "no fill" (given to the AdListener on the main
// thread), so it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private AdListener m_adListener = null;

    public AdView(Context context)
    {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setAdListener(AdListener adListener)
    {
        m_adListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        Log.i(MobileAds.TAG, "AdView.loadAd: no fill");

        final AdListener listener = m_adListener;
        if (listener == null)
            return;

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    /**
     * No ad is ever loaded, so there is no response.
     */
    public ResponseInfo getResponseInfo()
    {
        return null;
    }
}
