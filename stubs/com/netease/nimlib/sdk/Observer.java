// Stand-in for NetEase NIM's Observer (NIM SDK is not served): receives pushed events.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
