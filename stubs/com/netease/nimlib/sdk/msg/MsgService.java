// Stand-in for NetEase NIM's MsgService (NIM SDK is not served): sends custom notifications through NimServer.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

public class MsgService {
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        InvocationFuture<Void> future = new InvocationFuture<>();
        int code = NimServer.send(notification);
        return code == 200 ? future.success(null) : future.failed(code);
    }
}
