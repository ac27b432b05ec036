// Stand-in for NetEase NIM's AuthService (NIM SDK is not served): logs in against the accounts NimServer holds.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;

public class AuthService {
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        InvocationFuture<LoginInfo> future = new InvocationFuture<>();
        int code = NimServer.login(info.getAccount(), info.getToken());
        return code == 200 ? future.success(info) : future.failed(code);
    }

    public void logout() {
        NimServer.logout();
    }
}
