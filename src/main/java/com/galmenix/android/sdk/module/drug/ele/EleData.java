package com.galmenix.android.sdk.module.drug.ele;

import com.galmenix.android.sdk.module.card.CardParser;
import com.galmenix.android.sdk.module.medical.OrderUrls;

/**
 * Ele page addresses built from a drug card's parsed JSON.
 */
public class EleData {
    /**
     * The Ele buy page of a drug card's order; the count is added when it is bought.
     */
    public static String getEleUrl(CardParser.DrugJson drug) {
        return OrderUrls.getEleBuy(drug.drugOrderId);
    }
}
