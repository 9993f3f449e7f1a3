// Stand-in for the Google Mobile Ads SDK's AdError: code, message, domain and optional cause.
package com.google.android.gms.ads;

/**
 * Holds an ad error's code, message, domain and optional cause, fixed at construction.
 */
public class AdError
{
    private final int m_code;
    private final String m_message;
    private final String m_domain;
    private final AdError m_cause;

    public AdError(int code, String message, String domain, AdError cause)
    {
        m_code = code;
        m_message = message;
        m_domain = domain;
        m_cause = cause;
    }

    public int getCode()
    {
        return m_code;
    }

    public String getMessage()
    {
        return m_message;
    }

    public String getDomain()
    {
        return m_domain;
    }

    public AdError getCause()
    {
        return m_cause;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "{code=" + m_code + ", message=" + m_message + ", domain=" + m_domain + ", cause=" + m_cause + "}";
    }
}
