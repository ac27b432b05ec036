package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMUserFullInfo: a user's profile (nickname and face URL). */
public class V2TIMUserFullInfo {
    String nickName;
    String faceUrl;

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
