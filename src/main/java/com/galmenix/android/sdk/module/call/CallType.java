package com.galmenix.android.sdk.module.call;

/**
 * Who a call is placed for; the code travels where a member's uuid would.
 */
public enum CallType {
    // No member picked: the account's own user.
    all(0);

    private final int code;

    CallType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
