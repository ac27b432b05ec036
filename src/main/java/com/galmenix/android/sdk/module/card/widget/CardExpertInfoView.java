/*
 * Shows a recommended doctor from an ExpertInfoVM. The fixed title is set at construction. On
 * bind, HHImageRendUtil loads the photo from the doctor's photo URL, and the name, title and
 * hospital text are filled in.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.module.card.viewModel.ExpertInfoVM;
import com.galmenix.android.sdk.module.card.viewModel.ICardView;
import com.galmenix.android.sdk.uikit.utils.HHImageRendUtil;

/**
 * Recommended expert card: photo, name, title and hospital.
 */
public class CardExpertInfoView extends FrameLayout implements ICardView {
    public CardExpertInfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(getContext(), R.layout.hh_card_expert_info_layout, this);
        ((TitleView) findViewById(R.id.card_title)).setTitle("推荐专家");
    }

    @Override
    public void bind(Object o) {
        // A view model without a doctor, or any other object, changes nothing, so a reused view
        // keeps the previous doctor's photo and text.
        if (o instanceof ExpertInfoVM && ((ExpertInfoVM) o).mDoctor != null) {
            HHDoctorInfo doctor = ((ExpertInfoVM) o).mDoctor;
            HHImageRendUtil.rendImage(getContext(), findViewById(R.id.expert_photo), doctor.photourl);
            ((TextView) findViewById(R.id.expert_name)).setText(doctor.name);
            ((TextView) findViewById(R.id.expert_title)).setText(doctor.title);
            ((TextView) findViewById(R.id.expert_hospital)).setText(doctor.hospital);
        }
    }
}
