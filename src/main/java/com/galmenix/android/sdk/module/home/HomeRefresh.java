package com.galmenix.android.sdk.module.home;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the home screen that a purchase changed a drug card: refresh(tag) reaches the listener at
 * once; an order left for the browser (addOrderId) is refreshed when the screen resumes.
 */
public class HomeRefresh {
    private static final List<OnRefresh> sListeners = new ArrayList<>();
    private static boolean sOrderLeft;

    public interface OnRefresh {
        void onRefresh(String tag);
    }

    public static void addListener(OnRefresh listener) {
        sListeners.add(listener);
    }

    public static void clear() {
        sListeners.clear();
    }

    public static void refresh(String tag) {
        // Iterates over a copy, so a listener that adds listeners during its callback does not
        // break the loop.
        for (OnRefresh listener : new ArrayList<>(sListeners)) {
            listener.onRefresh(tag);
        }
    }

    public static void addOrderId(String orderId) {
        // Only a flag is kept, not the id; a null id is ignored.
        if (orderId != null) sOrderLeft = true;
    }

    /**
     * @return whether orders were waiting; they are forgotten
     */
    static boolean takeOrderLeft() {
        // Reading clears the flag, so each order left behind triggers at most one sync.
        boolean any = sOrderLeft;
        sOrderLeft = false;
        return any;
    }
}
