package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMGroupMemberInfo: a member named in group events. */
public class V2TIMGroupMemberInfo {
    private final String userID;
    private final String nickName;

    V2TIMGroupMemberInfo(String userID, String nickName) {
        this.userID = userID;
        this.nickName = nickName;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }
}
