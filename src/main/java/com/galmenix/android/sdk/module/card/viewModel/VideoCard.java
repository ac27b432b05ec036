/*
 * Holds a video row's thumbnail, title and text, fixed at construction, plus a click listener set
 * afterwards. CardVideoView reads them when ICardViewModel.bind hands it this object through the
 * view with id video_card.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.widget.CardVideoView;

/**
 * A recommended video: thumbnail, title and text; the click plays it.
 */
public class VideoCard extends ICardViewModel<CardVideoView> {
    public final String mThumb;
    public final String mTitle;
    public final String mContent;
    /**
     * It is not set by the constructor, so it stays null until a caller assigns it.
     */
    public View.OnClickListener mOnClick;

    public VideoCard(String thumb, String title, String content) {
        mThumb = thumb;
        mTitle = title;
        mContent = content;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_video_layout;
    }

    @Override
    int getId() {
        return R.id.video_card;
    }

    @Override
    public int typeId() {
        return 1002;
    }
}
