// Stand-in for the Google Mobile Ads SDK's AdListener: load events of a banner or an AdLoader;
// every method is a no-op to override.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {}

    public void onAdFailedToLoad(LoadAdError loadAdError)
    {}
}
