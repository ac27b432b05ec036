/*
 * Shows a SummaryCard. Unlike the other cards, its title comes from the card itself. The patient
 * name and time are placed into format string resources, and a click anywhere on the view runs the
 * card's mClick.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.ICardView;
import com.galmenix.android.sdk.module.card.viewModel.SummaryCard;

/**
 * Consultation summary card: title, patient and time; a click opens the record.
 */
public class CardSummaryView extends FrameLayout implements ICardView {
    public CardSummaryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(getContext(), R.layout.hh_card_summary_layout, this);
    }

    @Override
    public void bind(Object o) {
        if (o instanceof SummaryCard) {
            SummaryCard card = (SummaryCard) o;
            ((TitleView) findViewById(R.id.card_title)).setTitle(card.mTitle);
            ((TextView) findViewById(R.id.summary_name)).setText(getContext().getString(R.string.hh_card_summary_name, card.mName));
            ((TextView) findViewById(R.id.summary_time)).setText(getContext().getString(R.string.hh_card_summary_time, card.mTime));
            // Replaces the listener a previous bind set, so a reused view runs only the current
            // card's listener.
            setOnClickListener(card.mClick);
        }
    }
}
