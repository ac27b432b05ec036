/*
 * Shows a VideoCard's title and its thumbnail, which HHImageRendUtil loads from the card's URL. A
 * click on the view runs the card's mOnClick.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.ICardView;
import com.galmenix.android.sdk.module.card.viewModel.VideoCard;
import com.galmenix.android.sdk.uikit.utils.HHImageRendUtil;

/**
 * Recommended video card: thumbnail and title; a click plays the video.
 */
public class CardVideoView extends FrameLayout implements ICardView {
    public CardVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(getContext(), R.layout.hh_card_video_layout, this);
    }

    @Override
    public void bind(Object o) {
        if (o instanceof VideoCard) {
            VideoCard card = (VideoCard) o;
            HHImageRendUtil.rendImage(getContext(), findViewById(R.id.video_thumb), card.mThumb);
            ((TextView) findViewById(R.id.video_title)).setText(card.mTitle);
            // The listener is read at bind time, so mOnClick must be set on the card before
            // binding for this view to use it.
            setOnClickListener(card.mOnClick);
        }
    }
}
