/*
 * Builds H5 page URLs under the configured server URL plus "h5/". Each page's ids or token are
 * appended as query parameters exactly as given, with no encoding.
 */
package com.galmenix.android.sdk.module.medical;

import com.galmenix.android.sdk.config.HHConfig;

/**
 * The server's H5 pages of records and orders.
 */
public class OrderUrls {
    private static String h5() {
        // Read on every call, so each URL follows the server setting current at that moment.
        return HHConfig.getServerUrl() + "h5/";
    }

    public static String getMedicDetailUrl(long patientUuid, long medicRecordId) {
        return h5() + "medic/detail?patientUuid=" + patientUuid + "&medicRecordId=" + medicRecordId;
    }

    public static String getOrderDetail(String orderId, String token) {
        return h5() + "order/detail?orderId=" + orderId + "&token=" + token;
    }

    public static String getEleBuy(String drugOrderId) {
        // Ele.buy relies on this URL already having a query, since it appends "&count=".
        return h5() + "ele/buy?drugOrderId=" + drugOrderId;
    }

    public static String getEleOrderList(String token) {
        return h5() + "ele/orders?token=" + token;
    }
}
