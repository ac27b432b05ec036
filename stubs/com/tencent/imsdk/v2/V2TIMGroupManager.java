package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMGroupManager: asks the IM server (V2TIMServer) about groups. */
public class V2TIMGroupManager {

    /** The members in the group now: clients that joined and users the server let in. */
    public void getGroupOnlineMemberCount(String groupID, V2TIMValueCallback<Integer> callback) {
        int count = V2TIMServer.onlineCount(groupID);
        V2TIMManager.post(() -> {
            if (count < 0) {
                callback.onError(10010, "group not found");
            } else {
                callback.onSuccess(count);
            }
        });
    }
}
