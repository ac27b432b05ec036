package com.galmenix.android.sdk.module.card.viewModel;

import android.content.Context;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.module.card.widget.CardExpertInfoView;

/**
 * A recommended expert: photo, name, title and hospital.
 */
public class ExpertInfoVM extends ICardViewModel<CardExpertInfoView> {
    public final Context mContext;
    public final HHDoctorInfo mDoctor;

    public ExpertInfoVM(Context context, HHDoctorInfo doctor) {
        mContext = context;
        mDoctor = doctor;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_expert_info_layout;
    }

    @Override
    int getId() {
        return R.id.expert_info_card;
    }

    @Override
    public int typeId() {
        return 1006;
    }
}
