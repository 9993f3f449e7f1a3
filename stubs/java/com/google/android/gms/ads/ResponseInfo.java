// Stand-in for the Google Mobile Ads SDK's ResponseInfo: never given out, as no ad loads.
package com.google.android.gms.ads;

public class ResponseInfo
{
    private ResponseInfo()
    {}

    public String getMediationAdapterClassName()
    {
        return null;
    }
}
