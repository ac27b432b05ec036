// Stand-in for NetEase NIM's NIMSDK (NIM SDK is not served): shortcuts to the services.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

public class NIMSDK {
    public static AuthService getAuthService() {
        return NIMClient.getService(AuthService.class);
    }

    public static MsgServiceObserve getMsgServiceObserve() {
        return NIMClient.getService(MsgServiceObserve.class);
    }
}
