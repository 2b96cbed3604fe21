package com.utils.sdk;

/**
 * Facebook sign-in as the game script uses it.
 */
public interface IFacebookAccount {
    /**
     * Names match the game script's calls, capital first letter included.
     */
    void FacebookSignIn(String permissions);

    void FacebookSignOut();
}
