package com.galmenix.android.sdk.uikit;

import android.content.Context;
import android.os.Handler;

/**
 * One handler on the main thread, shared by the SDK.
 */
public class Handlers {
    private static Handler sHandler;

    /**
     * Only the first caller's context is used. Every context gives the same main looper.
     */
    public static synchronized Handler sharedHandler(Context context) {
        if (sHandler == null) sHandler = new Handler(context.getMainLooper());
        return sHandler;
    }
}
