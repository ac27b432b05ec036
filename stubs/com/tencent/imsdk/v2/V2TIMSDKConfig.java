package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMSDKConfig: the options given to initSDK (only the log level). */
public class V2TIMSDKConfig {
    public static final int V2TIM_LOG_INFO = 4;

    private int logLevel = V2TIM_LOG_INFO;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
