// Stand-in for NetEase NIM's MixPushService (NIM SDK is not served): turns third-party push on or off.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;

public class MixPushService {
    private boolean enabled;

    public InvocationFuture<Void> enable(boolean enable) {
        // The flag is only stored here, where NetEase NIM switches vendor push.
        enabled = enable;
        return new InvocationFuture<Void>().success(null);
    }
}
