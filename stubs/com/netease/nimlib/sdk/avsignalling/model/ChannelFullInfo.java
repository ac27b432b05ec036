// Stand-in for NetEase NIM's signalling channel info: the channel and its members.
package com.netease.nimlib.sdk.avsignalling.model;

import java.util.ArrayList;
import java.util.List;

public class ChannelFullInfo {
    private final String mChannelId;
    private final List<Long> mMembers;

    public ChannelFullInfo(String channelId, List<Long> members) {
        mChannelId = channelId;
        mMembers = new ArrayList<>(members);
    }

    public String getChannelId() { return mChannelId; }

    public List<Long> getMembers() { return mMembers; }
}
