// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: events of a full-screen ad;
// every method is a no-op to override.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
    public void onAdDismissedFullScreenContent()
    {}

    public void onAdFailedToShowFullScreenContent(AdError adError)
    {}

    public void onAdShowedFullScreenContent()
    {}
}
