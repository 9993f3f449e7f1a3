/*
 * Gathers ad consent through the User Messaging Platform, then starts the Mobile Ads SDK once and
 * loads an app open ad, a banner and a batch of native ads. init must run first: each load path is
 * reached only from the SDK's initialization callback, and createAndLoadAppOpenAd also refuses to
 * run until m_initialized is set. Native ads live in a static list that the load callback fills
 * and getCurrentNativeAd cycles through, both under the list's lock. The app open ad is cached
 * with its load time and counts as usable for four hours. showAppOpenAd displays it unless
 * setSkipAppOpenAd has armed a one-shot skip, and it requests a replacement after each use.
 */
package com.belrera.a15puzzle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager
{
    // Enable or disable advertisement
    public static final boolean AD_BANNER_ENABLED          = !BuildConfig.DEBUG;
    private static final boolean AD_APP_OPEN_ENABLED        = !BuildConfig.DEBUG;
    private static final boolean AD_NATIVE_ADVANCED_ENABLED = !BuildConfig.DEBUG;

    // Enable or disable User Messaging Platform debug mode
    private static final boolean UMP_DEBUG_ENABLED          = false;

    // Number of native ads to preload
    private static final int     AD_NATIVE_ADVANCED_NUMBER  = 3;

    // Advertisement IDs
    private static final String appOpenAdID                 = "YOUR_APP_OPEN_AD_UNIT_ID";
    private static final String nativeAdvancedAdID          = "YOUR_NATIVE_ADVANCED_AD_UNIT_ID";

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static AdManager m_instance                   = null;
    /**
     * Set true only in the SDK initialization callback; createAndLoadAppOpenAd returns early while
     * it is false.
     */
    private static final AtomicBoolean m_initialized      = new AtomicBoolean(false);

    // Consent info
    private ConsentInformation m_consentInformation       = null;

    // Banner
    private AdView m_adBanner                             = null;

    // Native advanced ads
    private static final ArrayList<NativeAd> m_nativeAds = new ArrayList<>();
    /**
     * Index of the native ad returned last; starting at -1 makes the first call return index 0.
     */
    private static int m_currentNativeAd                  = -1;

    // App open ad
    private AppOpenAd m_appOpenAd                         = null;
    /**
     * Epoch milliseconds at which m_appOpenAd arrived; it stays 0 until the first load succeeds.
     */
    private long m_appOpenAdLoadTime                      = 0;
    /**
     * True from the showed callback until dismissal, so a second showAppOpenAd call cannot start
     * another display meanwhile.
     */
    private boolean m_appOpenAdIsShowing                  = false;
    /**
     * One-shot flag: the next showAppOpenAd call that has an ad ready clears it and returns
     * without showing anything.
     */
    private boolean m_skipAppOpenAd                       = false;

    /**
     * init can reach initializeMobileAdsSdk twice, from the consent callback and from its own
     * final check, so this flag lets the body run only once.
     */
    private final AtomicBoolean m_isMobileAdsInitializeCalled = new AtomicBoolean(false);

    private AdManager()
    {}

    public static AdManager getInstance()
    {
        if (m_instance == null)
            m_instance = new AdManager();

        return m_instance;
    }

    /**
     * Round-robin over loaded ads, e.g. with three ads successive calls return indexes 0, 1, 2, 0;
     * returns null while the list is empty. The lock matters because the load callback adds to the
     * same list.
     */
    public static NativeAd getCurrentNativeAd()
    {
        synchronized (m_nativeAds)
        {
            if (m_nativeAds.size() < 1)
                return null;

            m_currentNativeAd++;

            // Wrapping after the increment also covers growth: with one ad the index sits at 0,
            // and once a second ad arrives the next call returns index 1.
            if (m_currentNativeAd > m_nativeAds.size() - 1)
                m_currentNativeAd = 0;

            MainActivity.logMessage("AdManager.getCurrentNativeAd() m_currentNativeAd = " + m_currentNativeAd);

            return m_nativeAds.get(m_currentNativeAd);
        }
    }

    /**
     * Asks for a consent update asynchronously; on success the consent form is loaded and shown if
     * required, and after it closes the SDK is started when ads may be requested. Needs
     * MainActivity.getInstance() to be non-null.
     */
    public void init()
    {
        MainActivity.logMessage("AdManager.init()");

        // Request an update for the consent information.
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();

        m_consentInformation = UserMessagingPlatform.getConsentInformation(MainActivity.getInstance());

        m_consentInformation.requestConsentInfoUpdate(MainActivity.getInstance(), builder.build(),
          new ConsentInformation.OnConsentInfoUpdateSuccessListener()
          {
              @Override
              public void onConsentInfoUpdateSuccess()
              {
                  MainActivity.logMessage("AdManager.init() ConsentInformation.requestConsentInfoUpdate success");

                  // The consent information state was updated.
                  // You are now ready to check if a form is available.
                  UserMessagingPlatform.loadAndShowConsentFormIfRequired(MainActivity.getInstance(),
                    new ConsentForm.OnConsentFormDismissedListener()
                    {
                        @Override
                        public void onConsentFormDismissed(FormError formError)
                        {
                            // A form error is only logged; the flow still reaches the
                            // canRequestAds check, so ads can start if consent already allows
                            // them.
                            if (formError != null)
                            {
                                MainActivity.logError("AdManager.init() UserMessagingPlatform.loadAndShowConsentFormIfRequired failed with error: " + formError.getErrorCode() + " " + formError.getMessage());
                            }
                            else
                            {
                                MainActivity.logMessage("AdManager.init() UserMessagingPlatform.loadAndShowConsentFormIfRequired success");
                            }

                            // Initialize ads once consent allows it.
                            if (m_consentInformation.canRequestAds())
                                initializeMobileAdsSdk();
                        }
                    });
              }
          },
          new ConsentInformation.OnConsentInfoUpdateFailureListener()
          {
              @Override
              public void onConsentInfoUpdateFailure(FormError formError)
              {
                  // Failure is only logged; the SDK then starts only through the canRequestAds
                  // check at the end of init.
                  MainActivity.logError("AdManager.init() ConsentInformation.requestConsentInfoUpdate failed with error: " + formError.getErrorCode() + " " + formError.getMessage());
              }
          });

        // Consent may already have been gathered in a previous session.
        if (m_consentInformation.canRequestAds()) initializeMobileAdsSdk();
    }

    private void initializeMobileAdsSdk()
    {
        MainActivity.logMessage("AdManager.initializeMobileAdsSdk()");

        // getAndSet returns the previous value, so every call after the first stops here.
        if (m_isMobileAdsInitializeCalled.getAndSet(true))
            return;

        // Runs once, just before the SDK starts.
        MainActivity.getInstance().createNotificationChannel();

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(MainActivity.getInstance(), new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus)
            {
                MainActivity.logMessage("AdManager.initializeMobileAdsSdk() " +
                  "OnInitializationCompleteListener.onInitializationComplete " +
                  "initializationStatus = " + initializationStatus);

                // Must be set before createAndLoadAppOpenAd, which returns early while the flag is
                // false.
                m_initialized.set(true);

                createAndLoadAppOpenAd();

                if (AD_BANNER_ENABLED)
                {
                    // The banner is requested only when the activity's layout has this view.
                    m_adBanner = MainActivity.getInstance().findViewById(R.id.adBannerView);

                    // Initialize and display banner
                    if (m_adBanner != null)
                    {
                        m_adBanner.setAdListener(new BannerAdListener());
                        AdRequest adRequest = new AdRequest.Builder().build();
                        m_adBanner.loadAd(adRequest);
                    }
                }

                createAndLoadNativeAdvancedAd();
            }
        });
    }

    /**
     * Requests AD_NATIVE_ADVANCED_NUMBER ads (3) with landscape media, AdChoices at top left and
     * multiple images; each ad that arrives triggers onNativeAdLoaded on its own.
     */
    private void createAndLoadNativeAdvancedAd()
    {
        MainActivity.logMessage("AdManager.createAndLoadNativeAdvancedAd()");

        if (!AD_NATIVE_ADVANCED_ENABLED)
            return;

        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
        adOptions.setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE);
        adOptions.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT);
        adOptions.setRequestMultipleImages(true);

        AdLoader adLoader = new AdLoader.Builder(MainActivity.getInstance(), nativeAdvancedAdID)
          .forNativeAd(new NativeAd.OnNativeAdLoadedListener()
          {
              // OnNativeAdLoadedListener implementation.
              @Override
              public void onNativeAdLoaded(@NonNull NativeAd nativeAd)
              {
                  MainActivity.logMessage("AdManager.createAndLoadNativeAdvancedAd() onNativeAdLoaded");

                  // If this callback occurs after the activity is destroyed, you must call
                  // destroy and return or you may get a memory leak.
                  if (MainActivity.getInstance().isDestroyed())
                      nativeAd.destroy();
                  else
                  {
                      synchronized (m_nativeAds)
                      {
                          m_nativeAds.add(nativeAd);

                          // The activity is told only about the first ad; later ads just join the
                          // rotation used by getCurrentNativeAd.
                          if (m_nativeAds.size() == 1)
                              MainActivity.getInstance().onNativeAdLoaded();

                          MainActivity.logMessage("AdManager.createAndLoadNativeAdvancedAd() onNativeAdLoaded m_nativeAds.size() = " + m_nativeAds.size());
                      }
                  }
              }
          })
          .withAdListener(new AdListener()
          {
              @Override
              public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
              {
                  MainActivity.logMessage("AdManager.createAndLoadNativeAdvancedAd() onAdFailedToLoad");
                  // Failures are only logged and not retried, so the list keeps whatever ads did
                  // load.
                  MainActivity.logError(String.format(Locale.getDefault(),
                    "domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
              }

          })
          .withNativeAdOptions(adOptions.build())
          .build();

        adLoader.loadAds(new AdRequest.Builder().build(), AD_NATIVE_ADVANCED_NUMBER);
    }

    /**
     * Returns early, in this order, when app open ads are disabled, the SDK is not ready, an
     * unexpired ad is already cached, or no activity exists; otherwise it loads asynchronously and
     * stores the ad with its load time.
     */
    private void createAndLoadAppOpenAd()
    {
        MainActivity.logMessage("AdManager.createAndLoadAppOpenAd()");

        if (!AD_APP_OPEN_ENABLED)
        {
            MainActivity.logMessage("AdManager.createAndLoadAppOpenAd() !AD_APP_OPEN_ENABLED");
            return;
        }

        if (!m_initialized.get())
        {
            MainActivity.logMessage("AdManager.createAndLoadAppOpenAd() !m_initialized");
            return;
        }

        // Keeps a still-valid cached ad instead of replacing it.
        if (isAppOpenAdAvailable())
            return;

        if (MainActivity.getInstance() == null)
        {
            MainActivity.logMessage("AdManager.createAndLoadAppOpenAd() MainActivity.getInstance() == null");
            return;
        }

        AdRequest request = new AdRequest.Builder().build();

        AppOpenAd.load(
          MainActivity.getInstance(), appOpenAdID,
          request,
          new AppOpenAd.AppOpenAdLoadCallback()
          {
              @Override
              public void onAdLoaded(@NonNull AppOpenAd ad)
              {
                  MainActivity.logMessage("AdManager.createAndLoadAppOpenAd() onAdLoaded()");

                  m_appOpenAd = ad;
                  m_appOpenAdLoadTime = (new Date()).getTime();
              }

              @Override
              public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
              {
                  // m_appOpenAd stays as it was; the next showAppOpenAd call that finds no ad
                  // requests another load.
                  MainActivity.logMessage("AdManager.createAndLoadAppOpenAd() onAdFailedToLoad() error = " + loadAdError);
              }
          });
    }

    /**
     * Compares elapsed milliseconds with numHours * 3600000, e.g. an ad loaded 3 hours ago gives
     * 10800000 < 14400000 (true), while exactly 4 hours gives false.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours)
    {
        long dateDifference = (new Date()).getTime() - m_appOpenAdLoadTime;
        long numMilliSecondsPerHour = 3600000;

        return (dateDifference < numMilliSecondsPerHour * numHours);
    }

    public boolean isAppOpenAdAvailable()
    {
        // A loaded app open ad is treated as expired four hours after loading.
        return (m_appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4));
    }

    /**
     * Order of checks: if an ad is showing or none is usable, it drops the skip flag and requests
     * a load; otherwise a pending skip is used up and the cached ad is kept; otherwise the
     * callback is attached and the ad shown.
     */
    public void showAppOpenAd()
    {
        MainActivity.logMessage("AdManager.showAppOpenAd()");

        if (m_appOpenAdIsShowing || !isAppOpenAdAvailable())
        {
            // If the app open ad is already showing or is not available, do nothing and request
            // another ad.
            MainActivity.logMessage("AdManager.showAppOpenAd() Can not show ad.");
            // Dropping the flag here means a skip request only affects a call that could have
            // shown an ad.
            m_skipAppOpenAd = false;
            createAndLoadAppOpenAd();
            return;
        }

        if (m_skipAppOpenAd)
        {
            MainActivity.logMessage("AdManager.showAppOpenAd() Will skip ad.");
            m_skipAppOpenAd = false;
            return;
        }

        MainActivity.logMessage("AdManager.showAppOpenAd() Will show ad.");

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {
                // When the fullscreen ad shows and is dismissed, you can request a new ad.
                MainActivity.logMessage("AdManager.showAppOpenAd() FullScreenContentCallback.onAdDismissedFullScreenContent()");
                // Clearing the ad before reloading matters: otherwise isAppOpenAdAvailable would
                // still report the used ad as available, and the load would be skipped.
                m_appOpenAd = null;
                m_appOpenAdIsShowing = false;
                createAndLoadAppOpenAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
            {
                MainActivity.logMessage("AdManager.showAppOpenAd() FullScreenContentCallback.onAdFailedToShowFullScreenContent()");
                // The failed ad is dropped and a fresh one requested, as after a dismissal.
                m_appOpenAd = null;
                createAndLoadAppOpenAd();
            }

            @Override
            public void onAdShowedFullScreenContent()
            {
                // Called when fullscreen content is shown.
                MainActivity.logMessage("AdManager.showAppOpenAd() FullScreenContentCallback.onAdShowedFullScreenContent()");
                m_appOpenAdIsShowing = true;
            }
        };

        // Attached before show so that showed, dismissed and failed events update this manager's
        // state.
        m_appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

        m_appOpenAd.show(MainActivity.getInstance());
    }

    public void setSkipAppOpenAd()
    {
        m_skipAppOpenAd = true;
    }

    /**
     * Only logs results; it reads m_adBanner of the enclosing manager.
     */
    private class BannerAdListener extends AdListener
    {
        @Override
        public void onAdLoaded()
        {
            MainActivity.logMessage("AdManager.BannerAdListener.onAdLoaded");

            // m_adBanner is non-null here because the listener is attached only after the null
            // check.
            ResponseInfo responseInfo = m_adBanner.getResponseInfo();

            if (responseInfo != null)
                MainActivity.logMessage("AdManager.BannerAdListener.onAdLoaded getMediationAdapterClassName = " + responseInfo.getMediationAdapterClassName());
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError)
        {
            // The cause may be null, so both branches log something.
            AdError cause = adError.getCause();
            MainActivity.logError("AdManager.BannerAdListener.onAdFailedToLoad with error: \"" + adError.getMessage() + "\"" + " errorCode = " + adError.getCode());

            if (cause != null)
                MainActivity.logError("AdManager.BannerAdListener.onAdFailedToLoad with cause: \"" + cause.getMessage() + "\"" + " errorCode = " + cause.getCode());
            else MainActivity.logError("AdManager.BannerAdListener.onAdFailedToLoad with cause = null");
        }
    }
}
