package com.galmenix.android.sdk.module.card.entity;

import com.galmenix.android.sdk.module.card.viewModel.ICardViewModel;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;

/**
 * One row of the card list: the card's view model, its sender and time; the row type is the
 * view model's type id.
 */
public class CardAdapterEntity implements BaseAdapter.MultiItem {
    private final ICardViewModel mCardVM;
    private CardSenderInfo mSenderInfo;
    private String mTime;
    private long mId;

    public CardAdapterEntity(ICardViewModel vm) {
        mCardVM = vm;
    }

    public ICardViewModel getCardVM() {
        return mCardVM;
    }

    public CardSenderInfo getSenderInfo() {
        return mSenderInfo;
    }

    public void setSenderInfo(CardSenderInfo info) {
        mSenderInfo = info;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public int getItemType() {
        return mCardVM.typeId();
    }
}
