// Stand-in for the Google Mobile Ads SDK's InitializationStatus: only passed and printed.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus
{
}
