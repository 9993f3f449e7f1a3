// Stand-in for the Firebase base exception: the common super-class of the Firebase stand-ins' errors.
package com.google.firebase;

public class FirebaseException extends Exception
{
    public FirebaseException(String message)
    {
        super(message);
    }
}
