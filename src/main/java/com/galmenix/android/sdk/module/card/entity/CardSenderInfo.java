package com.galmenix.android.sdk.module.card.entity;

public class CardSenderInfo {
    public final String mName;
    public final String mIcon;

    public CardSenderInfo(String name, String icon) {
        mName = name;
        mIcon = icon;
    }
}
