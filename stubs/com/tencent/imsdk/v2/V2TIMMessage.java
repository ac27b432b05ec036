package com.tencent.imsdk.v2;

/**
 * Stand-in for Tencent IM's V2TIMMessage: a text message; the IM server (V2TIMServer) fills in
 * the sender's id and profile and the group when it is sent.
 */
public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;

    private final V2TIMTextElem textElem;
    String sender;
    String nickName;
    String faceUrl;
    String groupID;
    long timestamp;

    V2TIMMessage(String text) {
        textElem = new V2TIMTextElem(text);
    }

    public int getElemType() {
        return V2TIM_ELEM_TYPE_TEXT;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGroupID() {
        return groupID;
    }

    /** The peer of a one-to-one message; group messages have none. */
    public String getUserID() {
        return null;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
