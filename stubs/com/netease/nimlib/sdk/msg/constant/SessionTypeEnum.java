// Stand-in for NetEase NIM's SessionTypeEnum (NIM SDK is not served).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
