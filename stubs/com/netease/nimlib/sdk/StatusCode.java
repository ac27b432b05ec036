// Stand-in for NetEase NIM's StatusCode (NIM SDK is not served): the client's login state.
package com.netease.nimlib.sdk;

public enum StatusCode {
    /**
     * Only two states here; NIM also has others, such as KICKOUT and NET_BROKEN.
     */
    UNLOGIN, LOGINED;

    public boolean shouldReLogin() {
        return this == UNLOGIN;
    }
}
