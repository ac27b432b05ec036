/*
 * Carries the content lines and expiry text of an opened membership, both fixed at construction
 * and read back through getters. bind passes this object to the view with id vip_success_card, row
 * type 1003.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.widget.CardVipSuccessView;

import java.util.List;

/**
 * A membership was opened: its content lines and the expiry text.
 */
public class VipSuccessCard extends ICardViewModel<CardVipSuccessView> {
    private final List<String> mContent;
    private final String mVipExp;

    public VipSuccessCard(List<String> content, String vipExp) {
        mContent = content;
        mVipExp = vipExp;
    }

    public List<String> getShowContent() {
        // Returns the list stored by the constructor, not a copy, so later changes the caller
        // makes to that list show up here.
        return mContent;
    }

    public String getVipExp() {
        return mVipExp;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_vip_success_layout;
    }

    @Override
    int getId() {
        return R.id.vip_success_card;
    }

    @Override
    public int typeId() {
        return 1003;
    }
}
