package com.galmenix.android.sdk.module.card.entity;

import java.io.Serializable;

/**
 * One card message as the server syncs it; content is the card's own JSON.
 */
public class CardMessageInfo implements Serializable {
    public long id;
    public String command;
    public String content;
    public long createTime;
    public String talkName;
    public String talkUserPic;
    public long patientUuid;
    public int isSuccess;
}
