/*
 * Shows a ThirdService: its card name as the title, one plain TextView per content line, and a
 * bottom label. The label falls back to a string resource when the service gives none, and a click
 * on the card runs the service's listener.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.ICardView;
import com.galmenix.android.sdk.module.card.viewModel.ThirdService;

/**
 * Third-party service card: title, one line per content, and the bottom label (default "查看详情");
 * a click opens the service page.
 */
public class CardThirdServiceView extends FrameLayout implements ICardView {
    private final LinearLayout mContent;

    public CardThirdServiceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(getContext(), R.layout.hh_card_third_service_layout, this);
        mContent = findViewById(R.id.content);
    }

    @Override
    public void bind(Object o) {
        if (o instanceof ThirdService) {
            ThirdService service = (ThirdService) o;
            ((TitleView) findViewById(R.id.card_title)).setTitle(service.getCardName());
            // Removing the old lines first keeps a reused view from showing the previous service's
            // lines under the new ones.
            mContent.removeAllViews();
            // Lines are created in code with default styling, not inflated, one TextView per
            // string in list order.
            for (String s : service.getShowContent()) {
                TextView line = new TextView(getContext());
                line.setText(s);
                mContent.addView(line);
            }
            TextView bottom = findViewById(R.id.service_bottom);
            // A null or empty bottom name selects the default label resource instead.
            if (!TextUtils.isEmpty(service.getBottomName())) bottom.setText(service.getBottomName());
            else bottom.setText(R.string.hh_card_service_detail);
            setOnClickListener(service.getCardClickListener());
        }
    }
}
