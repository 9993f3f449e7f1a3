// Stand-in for the Google Mobile Ads SDK's NativeAdView: a plain FrameLayout that can be
// inflated from XML and keeps the asset views and the ad its setters are given.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout
{
    private View m_headlineView = null;
    private View m_bodyView = null;
    private View m_callToActionView = null;
    private View m_advertiserView = null;
    private View m_storeView = null;
    private View m_priceView = null;
    private View m_starRatingView = null;
    private MediaView m_mediaView = null;
    private NativeAd m_nativeAd = null;

    public NativeAdView(Context context)
    {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setHeadlineView(View view)
    {
        m_headlineView = view;
    }

    public void setBodyView(View view)
    {
        m_bodyView = view;
    }

    public void setCallToActionView(View view)
    {
        m_callToActionView = view;
    }

    public void setAdvertiserView(View view)
    {
        m_advertiserView = view;
    }

    public void setStoreView(View view)
    {
        m_storeView = view;
    }

    public void setPriceView(View view)
    {
        m_priceView = view;
    }

    public void setStarRatingView(View view)
    {
        m_starRatingView = view;
    }

    public void setMediaView(MediaView view)
    {
        m_mediaView = view;
    }

    /**
     * Only stores the ad here; the SDK's setNativeAd also registers the asset views given to the
     * setters for impression and click tracking.
     */
    public void setNativeAd(NativeAd nativeAd)
    {
        m_nativeAd = nativeAd;
    }
}
