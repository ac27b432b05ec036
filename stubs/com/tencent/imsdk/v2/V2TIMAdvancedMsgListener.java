package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMAdvancedMsgListener: told of each message received. */
public class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
