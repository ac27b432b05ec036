package com.galmenix.android.sdk.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.module.browser.HHBrowserAct;
import com.galmenix.android.sdk.module.home.HomeAct;

/**
 * Where the SDK's screens lead: the server's H5 pages in the browser screen, and back home.
 */
public class SDKRoute {

    public static void browser(Context context, String url) {
        browser(context, "", url, false);
    }

    /**
     * A url without a scheme is a page of the SDK's server.
     *
     * @param isIgnore keep the given title instead of the page's own
     */
    public static void browser(Context context, String title, String url, boolean isIgnore) {
        if (url != null && !url.startsWith("http")) url = HHConfig.getServerUrl() + url;
        Intent intent = new Intent(context, HHBrowserAct.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("ignore", isIgnore);
        start(context, intent);
    }

    /**
     * The user center.
     */
    public static void setting(Context context) {
        browser(context, "个人中心", h5(context, "setting"), false);
    }

    public static void addMember(Context context) {
        browser(context, "添加成员", h5(context, "member/add"), false);
    }

    /**
     * Back to the message (home) screen, closing what is above it.
     */
    public static void backMessage(Context context) {
        Intent intent = new Intent(context, HomeAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * The server's H5 page at path, for the logged-in user.
     */
    public static String h5(Context context, String path) {
        return HHConfig.getServerUrl() + "h5/" + path + (path.contains("?") ? "&" : "?")
                + "token=" + Caches.getUserToken(context);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
