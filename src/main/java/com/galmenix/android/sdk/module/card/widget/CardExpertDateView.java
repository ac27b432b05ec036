/*
 * Shows an expert appointment from an ExpertDateVM. The fixed title is set once when the view is
 * built, and each bind writes the booked time and the doctor name.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.ExpertDateVM;
import com.galmenix.android.sdk.module.card.viewModel.ICardView;

/**
 * Expert appointment card: the booked time and doctor.
 */
public class CardExpertDateView extends FrameLayout implements ICardView {
    public CardExpertDateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(getContext(), R.layout.hh_card_expert_date_layout, this);
        ((TitleView) findViewById(R.id.card_title)).setTitle("专家预约成功");
    }

    @Override
    public void bind(Object o) {
        // Other objects are ignored, so the text from the previous bind stays in place.
        if (o instanceof ExpertDateVM) {
            ExpertDateVM vm = (ExpertDateVM) o;
            ((TextView) findViewById(R.id.expert_date_time)).setText(vm.mTime);
            ((TextView) findViewById(R.id.expert_date_name)).setText(vm.mName);
        }
    }
}
