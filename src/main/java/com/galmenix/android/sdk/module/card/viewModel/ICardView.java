package com.galmenix.android.sdk.module.card.viewModel;

/**
 * A card's view: shows the view model it is bound to.
 */
public interface ICardView {
    /**
     * Receives the card's view model itself; each shown implementation ignores objects of any
     * other type.
     */
    void bind(Object o);
}
