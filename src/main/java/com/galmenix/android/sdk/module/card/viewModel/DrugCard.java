/*
 * Holds the data behind one drug card and builds the click action for its content.
 * initContentClick stores a listener that picks a path from the status and drug source when
 * tapped. For an Ele source with status 0, the listener goes to a count update screen, RxBuy or
 * Ele.buy; for other Ele statuses it opens the Ele order list; for any other source it opens a
 * cart or order detail page in the browser. The card fields (mPatientUUID, isRx, messageId,
 * mCardBtnTitle) are read only when the click happens, so values set after initContentClick still
 * take effect.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.card.CardParser;
import com.galmenix.android.sdk.module.card.widget.CardDrugView;
import com.galmenix.android.sdk.module.drug.Source;
import com.galmenix.android.sdk.module.drug.UpdateCountAct;
import com.galmenix.android.sdk.module.drug.ele.Ele;
import com.galmenix.android.sdk.module.drug.ele.EleData;
import com.galmenix.android.sdk.module.drug.rx.RxBuy;
import com.galmenix.android.sdk.module.drug.rx.RxData;
import com.galmenix.android.sdk.module.home.HomeRefresh;
import com.galmenix.android.sdk.module.medical.OrderUrls;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.List;

public class DrugCard extends ICardViewModel<CardDrugView> {

    public String mName;
    public List<DrugInfo> mDrugList;
    public boolean isRx;
    public long mPatientUUID;
    public String tips;
    public String systemTips;
    boolean isBuy;
    public String mCardBtnTitle;
    public long messageId;
    public String mOrderId;

    public boolean showBottomTips = false;

    /**
     * Stays null until initContentClick is called.
     */
    public View.OnClickListener mContentClick;

    public DrugCard(String name, List<DrugInfo> infos, boolean isBuy, String orderId) {
        this.mName = name;
        this.mDrugList = infos;
        this.isBuy = isBuy;
        this.mOrderId = orderId;
    }

    /**
     * Also replaces the button title; because createRxData copies mCardBtnTitle at click time,
     * calling this after initContentClick still changes the RxData passed on.
     */
    public void setBuy() {
        this.isBuy = true;
        mCardBtnTitle = "查看订单";
    }

    /**
     * Status -1 makes the click do nothing. For non-Ele sources every other status leads to
     * buyForAli. Any exception thrown while routing is caught and logged, so a bad drug entry
     * cannot crash the tap.
     */
    public void initContentClick(Context cxt, CardParser.DrugJson drug, int status) {
        mContentClick = v -> {
            if (status == -1) {
                return;
            }
            try {
                if (Source.isEle(drug.source)) {
                    if (status == 0) {
                        buyEle(cxt, drug);
                    } else {
                        Ele.h5OrderList(cxt);
                    }
                } else {
                    buyForAli(cxt, drug);
                }
            } catch (Exception e) {
                Logger.e("drug click error:" + e.getLocalizedMessage());
            }
        };
    }

    private void buyEle(Context cxt, CardParser.DrugJson drug) {
        // A count above 1 (for example 2) first goes to the count update screen with the prepared
        // RxData; a count of 1 or less buys directly.
        if (drug.drugCount > 1) {
            UpdateCountAct.start(cxt, createRxData(drug));
        } else {
            if (isRx) {
                new RxBuy(cxt).buy(mPatientUUID, createRxData(drug));
            } else {
                Ele.buy(cxt, EleData.getEleUrl(drug));
            }
        }
    }

    /**
     * Builds a fresh RxData on each call from the card's current fields plus the drug's count,
     * order id, record id and Ele URL.
     */
    private RxData createRxData(CardParser.DrugJson drug) {
        RxData data = new RxData();
        data.patientUUID = mPatientUUID;
        data.mDrugCount = drug.drugCount;
        data.rx = isRx;
        data.mDrugOrderId = drug.drugOrderId;
        data.mRecordId = drug.medicRecordId;
        data.mEleData = EleData.getEleUrl(drug);
        data.mBtnStr = mCardBtnTitle;
        data.mMessageId = messageId;
        Logger.e("messageId ---->" + messageId);
        return data;
    }

    private void buyForAli(Context cxt, CardParser.DrugJson drug) {
        // Registers the order id with HomeRefresh before leaving for the browser.
        HomeRefresh.addOrderId(drug.drugOrderId);
        String cart = drug.cartUrl;
        // A null or empty cartUrl falls back to the order detail URL, built from the drug order id
        // and the cached user token.
        String url = TextUtils.isEmpty(cart) ? OrderUrls.getOrderDetail(drug.drugOrderId, Caches.getUserToken(cxt)) : cart;
        SDKRoute.browser(cxt, url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_drug_layout;
    }

    @Override
    int getId() {
        return R.id.drug;
    }

    @Override
    public int typeId() {
        // Differs from the 1004 returned by ThirdService.
        return 1001;
    }

    /**
     * Each getter replaces a null or empty field with "" and stores it, so the getters never
     * return null.
     */
    public static class DrugInfo implements Serializable {
        private String mName, mCount, mDes;

        public DrugInfo(String name, String count, String des) {
            this.mName = name;
            this.mCount = count;
            this.mDes = des;
        }

        public String getName() {
            if (TextUtils.isEmpty(mName)) mName = "";
            return mName;
        }

        public String getCount() {
            if (TextUtils.isEmpty(mCount)) mCount = "";
            return mCount;
        }

        public String getDes() {
            if (TextUtils.isEmpty(mDes)) mDes = "";
            return mDes;
        }
    }
}
