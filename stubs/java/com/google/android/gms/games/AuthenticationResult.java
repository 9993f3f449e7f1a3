// Stand-in for Play Games Services v2's AuthenticationResult: whether the player is signed in.
package com.google.android.gms.games;

public class AuthenticationResult
{
    private final boolean m_isAuthenticated;

    public AuthenticationResult(boolean isAuthenticated)
    {
        m_isAuthenticated = isAuthenticated;
    }

    public boolean isAuthenticated()
    {
        return m_isAuthenticated;
    }
}
