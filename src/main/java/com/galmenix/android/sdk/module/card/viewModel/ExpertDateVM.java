package com.galmenix.android.sdk.module.card.viewModel;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.widget.CardExpertDateView;

/**
 * An expert appointment was booked: its time and doctor lines.
 */
public class ExpertDateVM extends ICardViewModel<CardExpertDateView> {
    public final String mTime;
    public final String mName;

    public ExpertDateVM(String time, String name) {
        mTime = time;
        mName = name;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_expert_date_layout;
    }

    @Override
    int getId() {
        return R.id.expert_date_card;
    }

    @Override
    public int typeId() {
        return 1005;
    }
}
