// Stand-in for the Google Mobile Ads SDK's NativeAdOptions: keeps the options it is built with.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions
{
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;

    private final int m_mediaAspectRatio;
    private final int m_adChoicesPlacement;
    private final boolean m_requestMultipleImages;

    private NativeAdOptions(Builder builder)
    {
        m_mediaAspectRatio = builder.m_mediaAspectRatio;
        m_adChoicesPlacement = builder.m_adChoicesPlacement;
        m_requestMultipleImages = builder.m_requestMultipleImages;
    }

    public static final class Builder
    {
        private int m_mediaAspectRatio = 0;
        /**
         * Defaults to top left in this stub, unlike the SDK, whose default AdChoices placement is
         * the top right corner.
         */
        private int m_adChoicesPlacement = ADCHOICES_TOP_LEFT;
        private boolean m_requestMultipleImages = false;

        public Builder()
        {}

        public Builder setMediaAspectRatio(int mediaAspectRatio)
        {
            m_mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement)
        {
            m_adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages)
        {
            m_requestMultipleImages = requestMultipleImages;
            return this;
        }

        public NativeAdOptions build()
        {
            return new NativeAdOptions(this);
        }
    }
}
