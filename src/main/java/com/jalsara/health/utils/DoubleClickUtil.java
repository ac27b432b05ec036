/*
 * Installs a click listener that keeps its own time of the last click. A second click within the
 * time window fires the callback and resets the pair. All callers share one instance, which holds
 * no state itself.
 */
package com.jalsara.health.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Reports two clicks on a view within {@link #DOUBLE_CLICK_TIME} ms as a double click.
 */
public class DoubleClickUtil {

    private static final long DOUBLE_CLICK_TIME = 300;
    private static final DoubleClickUtil instance = new DoubleClickUtil();

    public static DoubleClickUtil getInstance() {
        return instance;
    }

    public void doubleClickListener(View view, final OnDoubleClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Starting at minus the window keeps a first click at a normal uptime from counting.
            // For example, a click at 1000 gives 1000 - (-300) = 1300, which is over 300, so it is
            // only recorded.
            long lastClick = -DOUBLE_CLICK_TIME;

            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                // Clicks at 1000 and 1250 are 250 apart, which is within 300, so the callback
                // fires. Resetting means a third click at 1400 starts a new pair instead of firing
                // again.
                if (now - lastClick <= DOUBLE_CLICK_TIME) {
                    lastClick = -DOUBLE_CLICK_TIME;
                    listener.onDoubleClick(v);
                } else {
                    lastClick = now;
                }
            }
        });
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }
}
