// Stand-in for the Google Mobile Ads SDK's LoadAdError: why an ad did not load. The stand-in
// loads always fail with noFill().
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
    public LoadAdError(int code, String message, String domain, AdError cause)
    {
        super(code, message, domain, cause);
    }

    /**
     * The error every ad load of the stand-in ends with: code 3, "No fill.".
     */
    public static LoadAdError noFill()
    {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN, null);
    }
}
