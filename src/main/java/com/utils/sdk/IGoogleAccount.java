package com.utils.sdk;

/**
 * Google sign-in as the game script uses it.
 */
public interface IGoogleAccount {
    /**
     * Names match the game script's calls, capital first letter included.
     */
    void GoogleSignIn();

    void GoogleSignOut();
}
