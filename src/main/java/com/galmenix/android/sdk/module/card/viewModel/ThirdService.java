/*
 * Models a third-party service card: a name, a list of non-empty content lines, a bottom label and
 * an optional click listener. addClickListener builds a listener that opens the given URL through
 * SDKRoute.browser. The card view reads the listener and the other values back through the
 * getters.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.card.widget.CardThirdServiceView;

import java.util.ArrayList;
import java.util.List;

public class ThirdService extends ICardViewModel<CardThirdServiceView> {
    /**
     * getShowContent returns this same list, so callers see later additions and can modify it.
     */
    private final List<String> mContent = new ArrayList<>();
    private final String mCardName;
    private String mBottomName;
    private View.OnClickListener mClickListener;

    public ThirdService(String name) {
        mCardName = name;
    }

    public void setBottomName(String name) {
        mBottomName = name;
    }

    /**
     * Null and empty strings are skipped and never stored.
     */
    public void addContent(String content) {
        if (!TextUtils.isEmpty(content))
            mContent.add(content);
    }

    public String getBottomName() {
        return mBottomName;
    }

    /**
     * The listener captures cxt, url and isIgnore and passes an empty string as the second browser
     * argument. Until this method is called, getCardClickListener returns null.
     */
    public void addClickListener(Context cxt, String url, boolean isIgnore) {
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKRoute.browser(cxt, "", url, isIgnore);
            }
        };
    }

    public View.OnClickListener getCardClickListener() {
        return mClickListener;
    }

    /**
     * A null or empty name is reported as "".
     */
    public String getCardName() {
        if (TextUtils.isEmpty(mCardName))
            return "";
        return mCardName;
    }

    public List<String> getShowContent() {
        return mContent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_third_service_layout;
    }

    @Override
    int getId() {
        return R.id.service_card;
    }

    @Override
    public int typeId() {
        return 1004;
    }
}
