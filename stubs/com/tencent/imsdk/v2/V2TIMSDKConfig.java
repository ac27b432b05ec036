package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMSDKConfig: the options given to initSDK (only the log level, which the stand-in, keeping no log, ignores). */
public class V2TIMSDKConfig {
    public static final int V2TIM_LOG_INFO = 4;

    public void setLogLevel(int logLevel) {
    }
}
