/*
 * Opens drug buying and order pages in the SDK browser through SDKRoute, each with a fixed page
 * title.
 */
package com.galmenix.android.sdk.module.drug.ele;

import android.content.Context;

import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.medical.OrderUrls;

/**
 * Buying drugs from Ele: its H5 pages.
 */
public class Ele {
    public static void buy(Context context, String url) {
        SDKRoute.browser(context, "购药", url, true);
    }

    public static void buy(Context context, String url, int count) {
        // Appends the count as one more query parameter, so url must already carry a query. For
        // example, getEleBuy's page with count 2 ends in "&count=2".
        buy(context, url + "&count=" + count);
    }

    public static void h5OrderList(Context context) {
        SDKRoute.browser(context, "我的订单", OrderUrls.getEleOrderList(Caches.getUserToken(context)), true);
    }
}
