package com.galmenix.android.sdk.listener;

/**
 * Result of the SDK login: the account sign-in and then the NIM login.
 */
public interface HHLoginListener {
    void onSuccess();

    void onError(String msg);
}
