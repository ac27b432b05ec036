// Stand-in for NetEase NIM's InvocationFuture (NIM SDK is not served): a call whose result arrives later on the
// main looper through the callback set here. The stand-in's services complete it with success(), failed(code).
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class InvocationFuture<T> {
    private RequestCallback<T> callback;
    private boolean done, ok;
    private T result;
    private int code;

    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) deliver();
    }

    public synchronized InvocationFuture<T> success(T result) {
        this.result = result;
        return finish(true);
    }

    public synchronized InvocationFuture<T> failed(int code) {
        this.code = code;
        return finish(false);
    }

    private InvocationFuture<T> finish(boolean ok) {
        this.ok = ok;
        done = true;
        if (callback != null) deliver();
        return this;
    }

    private void deliver() {
        final RequestCallback<T> cb = callback;
        callback = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) cb.onSuccess(result);
            else cb.onFailed(code);
        });
    }
}
