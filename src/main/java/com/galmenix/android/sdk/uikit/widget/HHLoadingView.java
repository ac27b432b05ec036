/*
 * An indeterminate progress spinner whose tint can be set; start and stop only change its
 * visibility.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A spinning loading mark; start shows it, stop hides it.
 */
public class HHLoadingView extends ProgressBar {

    public HHLoadingView(Context context) {
        this(context, null);
    }

    public HHLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors pass through here, so every instance spins without a known progress.
        setIndeterminate(true);
    }

    public void setColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void start() {
        setVisibility(View.VISIBLE);
    }

    public void stop() {
        // INVISIBLE keeps the spinner's space, so nearby views do not move when it stops.
        setVisibility(View.INVISIBLE);
    }
}
