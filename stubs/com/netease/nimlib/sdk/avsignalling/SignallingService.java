// Stand-in for NetEase NIM's signalling service: in-memory channels with their members. Joining adds the member
// (10420 if already in), leaving removes it (10404 if not in); results arrive on the main thread.
package com.netease.nimlib.sdk.avsignalling;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignallingService {
    public static final int CODE_NOT_IN_CHANNEL = 10404, CODE_ALREADY_IN = 10420;

    private final Map<String, List<Long>> mChannels = new HashMap<>();
    private final Map<String, Long> mSelf = new HashMap<>();

    public synchronized InvocationFuture<ChannelFullInfo> join(String channelId, long uid, String customInfo, boolean offlineEnabled) {
        // Joining a channel that does not exist yet creates it here, whereas the real service
        // needs the channel made with create first. customInfo and offlineEnabled are ignored.
        List<Long> members = mChannels.computeIfAbsent(channelId, k -> new ArrayList<>());
        if (mSelf.containsKey(channelId)) return result(null, CODE_ALREADY_IN);
        members.add(uid);
        mSelf.put(channelId, uid);
        return result(new ChannelFullInfo(channelId, members), 200);
    }

    public synchronized InvocationFuture<Void> leave(String channelId, boolean offlineEnabled, String customInfo) {
        Long uid = mSelf.remove(channelId);
        if (uid == null) return result(null, CODE_NOT_IN_CHANNEL);
        mChannels.get(channelId).remove(uid);
        return result(null, 200);
    }

    private static <T> InvocationFuture<T> result(T value, int code) {
        return code == 200 ? new InvocationFuture<T>().success(value) : new InvocationFuture<T>().failed(code);
    }
}
