package com.galmenix.android.sdk.module.card.entity;

import java.io.Serializable;
import java.util.List;

public class CardList implements Serializable {
    public List<CardMessageInfo> list;

    public boolean haveData() {
        return list != null && !list.isEmpty();
    }
}
