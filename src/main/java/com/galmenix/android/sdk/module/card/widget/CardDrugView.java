/*
 * Fills the drug card layout from a DrugCard: the patient line, one inflated row per drug, the Rx
 * mark, the tips text and the button. The button click and the whole card's click both run the
 * card's mContentClick. The drug rows are rebuilt on each bind, so a reused view shows only the
 * current card's drugs.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.DrugCard;
import com.galmenix.android.sdk.module.card.viewModel.ICardView;

/**
 * Drug card: patient, one row per drug, the tips (or the system tips), the Rx mark and the buy /
 * order button; the button and the card run the card's content click.
 */
public class CardDrugView extends FrameLayout implements ICardView {
    /**
     * Container for the per-drug rows; it is cleared at the start of every bind.
     */
    private final LinearLayout mDrugs;

    public CardDrugView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(getContext(), R.layout.hh_card_drug_layout, this);
        mDrugs = findViewById(R.id.drug_list);
        ((TitleView) findViewById(R.id.card_title)).setTitle("用药建议");
    }

    @Override
    public void bind(Object o) {
        // Any other object leaves the view unchanged.
        if (!(o instanceof DrugCard)) return;
        DrugCard card = (DrugCard) o;
        ((TextView) findViewById(R.id.drug_name)).setText(getContext().getString(R.string.hh_card_drug_patient, card.mName));
        findViewById(R.id.drug_rx).setVisibility(card.isRx ? VISIBLE : GONE);
        mDrugs.removeAllViews();
        // A null list leaves the container empty, the same as an empty list.
        if (card.mDrugList != null) {
            for (DrugCard.DrugInfo info : card.mDrugList) {
                // Inflated with the container as parent but not attached (false), so its layout
                // params fit the container and addView attaches it exactly once.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.hh_card_drug_item_layout, mDrugs, false);
                ((TextView) v.findViewById(R.id.drug_item_name)).setText(info.getName());
                ((TextView) v.findViewById(R.id.drug_item_count)).setText(info.getCount());
                ((TextView) v.findViewById(R.id.drug_item_des)).setText(info.getDes());
                mDrugs.addView(v);
            }
        }
        TextView tips = findViewById(R.id.drug_tips);
        // When showBottomTips is true the system tips replace the card's own tips. For example,
        // with showBottomTips false and tips empty, the line is hidden.
        String text = card.showBottomTips ? card.systemTips : card.tips;
        // Null or empty text hides the line instead of leaving a blank gap.
        tips.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        tips.setText(text);
        TextView btn = findViewById(R.id.drug_btn);
        btn.setText(card.mCardBtnTitle);
        btn.setOnClickListener(card.mContentClick);
        setOnClickListener(card.mContentClick);
    }
}
