/*
 * Holds the title, patient name, time, ids and click listener of a summary row as public fields.
 * ICardViewModel.bind finds the view with id summary_card in the row and passes this object to it,
 * and CardSummaryView reads the fields.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.widget.CardSummaryView;

/**
 * A consultation summary: title, patient name and time; the click opens the medical record.
 */
public class SummaryCard extends ICardViewModel<CardSummaryView> {
    public String mTitle;
    public String mName;
    public String mTime;
    public String mOrderId;
    public long mMedicId;
    public long mPatientUUID;
    public View.OnClickListener mClick;

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_summary_layout;
    }

    @Override
    int getId() {
        return R.id.summary_card;
    }

    @Override
    public int typeId() {
        // Row type 1000 differs from the video (1002) and membership (1003) cards, so the adapter
        // keeps each layout apart.
        return 1000;
    }
}
