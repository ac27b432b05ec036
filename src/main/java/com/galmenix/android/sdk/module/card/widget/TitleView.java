package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The title line at the top of a card.
 */
public class TitleView extends AppCompatTextView {
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the title through setText.
     */
    public void setTitle(String title) {
        setText(title);
    }
}
