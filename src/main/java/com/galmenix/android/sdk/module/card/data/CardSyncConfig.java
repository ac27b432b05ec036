package com.galmenix.android.sdk.module.card.data;

import com.galmenix.android.sdk.base.net.open.HHRequestConfig;
import com.galmenix.android.sdk.module.card.entity.CardList;

import java.util.Map;

/**
 * Card sync: params id (the anchor, 0 = newest page) and pullType.
 */
public class CardSyncConfig extends HHRequestConfig<CardList> {
    public CardSyncConfig(Map<String, Object> params) {
        super("card/sync", params);
    }
}
