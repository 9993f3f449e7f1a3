// Stand-in for the User Messaging Platform's FormError: code and message of a consent error.
package com.google.android.ump;

public class FormError
{
    private final int m_errorCode;
    private final String m_message;

    public FormError(int errorCode, String message)
    {
        m_errorCode = errorCode;
        m_message = message;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public String getMessage()
    {
        return m_message;
    }
}
