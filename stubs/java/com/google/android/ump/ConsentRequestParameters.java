// Stand-in for the User Messaging Platform's ConsentRequestParameters: an empty request.
package com.google.android.ump;

public class ConsentRequestParameters
{
    private ConsentRequestParameters()
    {}

    public static final class Builder
    {
        public Builder()
        {}

        public ConsentRequestParameters build()
        {
            return new ConsentRequestParameters();
        }
    }
}
