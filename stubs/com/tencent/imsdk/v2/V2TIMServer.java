package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Tencent Cloud IM's server: in memory, it keeps the groups with their members, mutes
 * and messages, and the users' profiles. The client (V2TIMManager) reaches it directly; a group is
 * made when the first member joins. The static public methods are the server-side API, as the
 * app's server uses it: list the groups and their messages, mute a member, dismiss a group, and
 * deliver another user's text or a member entering or leaving to the group's members.
 */
public final class V2TIMServer {
    private static final class Group {
        final Set<String> members = new LinkedHashSet<>();
        final Map<String, Long> mutedUntil = new HashMap<>();
        final List<V2TIMMessage> messages = new ArrayList<>();
    }

    private static final Map<String, Group> groups = new HashMap<>();
    private static final Map<String, String[]> profiles = new HashMap<>();

    private V2TIMServer() {
    }

    /** Forgets every group and profile (a fresh server). */
    public static synchronized void reset() {
        groups.clear();
        profiles.clear();
    }

    public static synchronized List<String> getGroupIDs() {
        return new ArrayList<>(groups.keySet());
    }

    /** The messages sent to the group, oldest first. */
    public static synchronized List<V2TIMMessage> getMessages(String groupID) {
        Group group = groups.get(groupID);
        return group == null ? new ArrayList<>() : new ArrayList<>(group.messages);
    }

    /** Mutes userID in groupID for the given seconds; 0 lifts the mute. */
    public static synchronized void muteGroupMember(String groupID, String userID, int seconds) {
        Group group = groups.computeIfAbsent(groupID, k -> new Group());
        if (seconds > 0) {
            group.mutedUntil.put(userID, System.currentTimeMillis() + seconds * 1000L);
        } else {
            group.mutedUntil.remove(userID);
        }
    }

    public static synchronized void dismissGroup(String groupID) {
        groups.remove(groupID);
    }

    /** Delivers a text from userID (who need not be a client) to the group's members; 10017 (nothing delivered) if muted there. */
    public static synchronized int sendText(String groupID, String userID, String nickName, String text) {
        setProfile(userID, nickName, null);
        Group group = groups.get(groupID);
        if (group != null && isMuted(group, userID)) {
            return 10017;
        }
        V2TIMMessage message = new V2TIMMessage(text);
        stamp(message, groupID, userID);
        deliver(groupID, message);
        return 0;
    }

    /** userID (not a client of this process) enters the group; its members are told. */
    public static synchronized void memberEnter(String groupID, String userID, String nickName) {
        setProfile(userID, nickName, null);
        join(groupID, userID);
    }

    /** userID leaves the group; its members are told. */
    public static synchronized void memberLeave(String groupID, String userID) {
        quit(groupID, userID);
    }

    static synchronized void login(String userID) {
        profiles.putIfAbsent(userID, new String[]{userID, null});
    }

    static synchronized void logout(String userID) {
        for (String groupID : new ArrayList<>(groups.keySet())) {
            quit(groupID, userID);
        }
    }

    static synchronized void setProfile(String userID, String nickName, String faceUrl) {
        profiles.put(userID, new String[]{nickName, faceUrl});
    }

    static synchronized int join(String groupID, String userID) {
        // Joining a group that does not exist creates it here; Tencent IM makes a group only on
        // creation and refuses such a join.
        Group group = groups.computeIfAbsent(groupID, k -> new Group());
        if (group.members.add(userID)) {
            tellClient(group, groupID, userID, true);
        }
        return 0;
    }

    static synchronized int quit(String groupID, String userID) {
        Group group = groups.get(groupID);
        if (group == null || !group.members.remove(userID)) {
            return 10007;
        }
        tellClient(group, groupID, userID, false);
        return 0;
    }

    static synchronized int onlineCount(String groupID) {
        Group group = groups.get(groupID);
        return group == null ? -1 : group.members.size();
    }

    /** A client's group message: 10010 no such group, 10007 not a member, 10017 muted. */
    static synchronized int send(V2TIMMessage message, String groupID, String userID) {
        Group group = groups.get(groupID);
        if (group == null) {
            return 10010;
        }
        if (!group.members.contains(userID)) {
            return 10007;
        }
        if (isMuted(group, userID)) {
            return 10017;
        }
        stamp(message, groupID, userID);
        deliver(groupID, message);
        return 0;
    }

    private static boolean isMuted(Group group, String userID) {
        Long until = group.mutedUntil.get(userID);
        return until != null && until > System.currentTimeMillis();
    }

    private static void stamp(V2TIMMessage message, String groupID, String userID) {
        String[] profile = profiles.getOrDefault(userID, new String[]{userID, null});
        message.sender = userID;
        message.nickName = profile[0];
        message.faceUrl = profile[1];
        message.groupID = groupID;
        message.timestamp = System.currentTimeMillis();
    }

    /** The client of this process gets the message when its user is a member other than the sender. */
    private static void deliver(String groupID, V2TIMMessage message) {
        String client = V2TIMManager.getInstance().userID;
        Group group = groups.get(groupID);
        if (group != null) {
            group.messages.add(message);
        }
        if (client != null && !client.equals(message.sender) && group != null && group.members.contains(client)) {
            V2TIMManager.getMessageManager().deliver(message);
        }
    }

    private static void tellClient(Group group, String groupID, String userID, boolean enter) {
        String client = V2TIMManager.getInstance().userID;
        if (client != null && !client.equals(userID) && group.members.contains(client)) {
            String[] profile = profiles.getOrDefault(userID, new String[]{userID, null});
            V2TIMManager.getInstance().memberEvent(groupID, new V2TIMGroupMemberInfo(userID, profile[0]), enter);
        }
    }
}
