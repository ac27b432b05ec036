package com.galmenix.android.sdk.module.card.viewModel;

import com.galmenix.android.sdk.uikit.adapter.BaseViewHolder;

/**
 * A card's view model: its row layout, the id of the card view in that row, and the row type the
 * adapter maps to that layout.
 */
public abstract class ICardViewModel<V extends ICardView> {

    public abstract int getLayoutId();

    abstract int getId();

    public abstract int typeId();

    /**
     * Binds only when the view found by getId() in the row is an ICardView; any other view is left
     * unbound.
     */
    public void bind(BaseViewHolder helper) {
        Object view = helper.getView(getId());
        if (view instanceof ICardView) ((ICardView) view).bind(this);
    }
}
