package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for Tencent IM's V2TIMGroupListener: told of members entering and leaving groups. */
public class V2TIMGroupListener {
    public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
    }

    public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
    }

    public void onReceiveRESTCustomData(String groupID, byte[] customData) {
    }
}
