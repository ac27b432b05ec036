/*
 * Displays card list items: each item's view model binds its own type-specific views first, then
 * the shared sender name, avatar and time are filled in. initLayouts registers one layout per
 * numeric view type. The two data methods append to or replace the backing list, then refresh the
 * whole list.
 */
package com.galmenix.android.sdk.module.card;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.entity.CardAdapterEntity;
import com.galmenix.android.sdk.module.card.entity.CardSenderInfo;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;
import com.galmenix.android.sdk.uikit.adapter.BaseViewHolder;
import com.orhanobut.logger.Logger;

import java.util.List;

public class CardAdapter extends BaseAdapter<CardAdapterEntity> {
    public CardAdapter(List<CardAdapterEntity> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CardAdapterEntity item) {
        // Items without a view model still get the shared header bound below.
        if (item.getCardVM() != null) {
            item.getCardVM().bind(helper);
        }
        bindBaseInfo(helper, item);
    }

    private void bindBaseInfo(BaseViewHolder helper, CardAdapterEntity item){
        // Any failure here, such as a null sender or a missing text view, is logged, and the rest
        // of that item's header is skipped.
        try{
            CardSenderInfo sender = item.getSenderInfo();
            helper.setText(R.id.h_chat_name, sender.mName);
            ImageView imageView = helper.getView(R.id.h_icon);
            if (imageView != null) {
                Glide.with(imageView.getContext())
                        .load(sender.mIcon)
                        .apply(new RequestOptions().placeholder(R.drawable.hh_chat_default_icon).dontAnimate())
                        .into(imageView);
            }
            helper.setText(R.id.h_chat_time, item.getTime());
        }catch (Exception e){
            Logger.e(e.getMessage());
        }
    }

    @Override
    protected void initLayouts(){
        // Each numeric view type maps to exactly one layout resource.
        addItemType(1003, R.layout.hh_card_list_vip_success_layout);
        addItemType(1001, R.layout.hh_card_list_drug_layout);
        addItemType(1000, R.layout.hh_card_list_summary_layout);
        addItemType(1002, R.layout.hh_card_list_video_layout);
        addItemType(1004, R.layout.hh_card_list_third_service_layout);
        addItemType(1005, R.layout.hh_card_list_expert_date_layout);
        addItemType(1006, R.layout.hh_card_list_expert_info_layout);
    }

    public void addData(List<CardAdapterEntity> data) {
        // A null argument or a null backing list leaves the adapter untouched; otherwise the whole
        // list is redrawn, not only the appended range.
        if (getData() != null && data != null) {
            getData().addAll(data);
            notifyDataSetChanged();
        }
    }

    public void replaceAllData(List<CardAdapterEntity> data) {
        // A null argument keeps the current items, while an empty list clears them.
        if (data != null) {
            getData().clear();
            getData().addAll(data);
            notifyDataSetChanged();
        }
    }
}
