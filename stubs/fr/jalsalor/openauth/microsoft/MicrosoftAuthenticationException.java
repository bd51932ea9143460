/*
 * Stand-in for the Microsoft sign-in library, which no registry serves: a refused or cancelled sign-in.
 */
package fr.jalsalor.openauth.microsoft;

public class MicrosoftAuthenticationException extends Exception
{
    public MicrosoftAuthenticationException(String message)
    {
        super(message);
    }
}
