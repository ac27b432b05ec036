/*
 * Displays the membership success card. The constructor inflates the layout into this FrameLayout
 * and sets a fixed title. bind fills the content area with one inflated row per line from a
 * VipSuccessCard and writes its expiry text.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.ICardView;
import com.galmenix.android.sdk.module.card.viewModel.VipSuccessCard;

import java.util.List;

public class CardVipSuccessView extends FrameLayout implements ICardView {
    private LinearLayout mContent;

    public CardVipSuccessView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the children here, which is why the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.hh_card_vip_success_layout, this);
        mContent = findViewById(R.id.content);
        TitleView titleView = findViewById(R.id.card_title);
        // The title is set only if the layout contains a card_title view.
        if (titleView != null) titleView.setTitle("会员开通成功");
    }

    @Override
    public void bind(Object o) {
        // Any other object is ignored, leaving the view as it was.
        if (o instanceof VipSuccessCard) {
            VipSuccessCard card = (VipSuccessCard) o;
            // Clearing first keeps a second bind on the same view from stacking duplicate rows.
            mContent.removeAllViews();
            List<String> content = card.getShowContent();
            // A null list leaves the content area empty, but the expiry text is still set.
            if (content != null) {
                for (String s : content) {
                    mContent.addView(createItem(s));
                }
            }
            TextView expTxt = findViewById(R.id.vip_exp);
            expTxt.setText(card.getVipExp());
        }
    }

    private View createItem(String content) {
        // Inflated with a null parent, so the item root's layout attributes are not applied;
        // addView in bind attaches it.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.hh_card_vip_success_item_layout, null);
        TextView textView = v.findViewById(R.id.hp_vip_item);
        textView.setText(content.trim());
        return v;
    }
}
