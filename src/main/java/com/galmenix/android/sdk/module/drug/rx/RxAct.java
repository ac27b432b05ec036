/*
 * Shows a waiting status while it asks the server (rx/create) to make the prescription for the
 * RxData passed in the intent. On success it tells HomeRefresh the message id, opens the Ele buy
 * page with the count and closes. On failure it stays open and shows the error text in the status
 * line. RxBuy starts it through createRx once the patient has a real name.
 */
package com.galmenix.android.sdk.module.drug.rx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.model.HHEmptyModel;
import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.net.open.HHNetFetch;
import com.galmenix.android.sdk.base.net.open.HHRequestConfig;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.module.drug.ele.Ele;
import com.galmenix.android.sdk.module.home.HomeRefresh;
import com.galmenix.android.sdk.uikit.HHActivity;

import java.util.Map;

/**
 * Makes the prescription of a drug card (extra "data", RxData), then opens its Ele buy page; the
 * home screen's card turns to its order.
 */
public class RxAct extends HHActivity {

    public static void createRx(Context context, RxData data) {
        Intent intent = new Intent(context, RxAct.class);
        intent.putExtra("data", data);
        // A context that is not an activity needs the NEW_TASK flag to start this screen.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hh_activity_rx_layout;
    }

    @Override
    protected void doOnCreate(Bundle bundle) {
        initActionBar((Toolbar) findViewById(R.id.toolbar));
        TextView status = findViewById(R.id.rx_status);
        RxData data = (RxData) getIntent().getSerializableExtra("data");
        if (data == null) {
            finish();
            return;
        }
        status.setText("正在开具处方…");
        // The request parameters are taken directly from RxData; count is the value UpdateCountAct
        // wrote back.
        HHNetFetch.request(this, new RxCreateConfig(Maps.of("patientUuid", data.patientUUID,
                "drugOrderId", data.mDrugOrderId, "medicRecordId", data.mRecordId,
                "messageId", data.mMessageId, "count", data.mDrugCount)), (HHEmptyModel m) -> {
            // The refresh runs before the browser opens, and the tag is the message id as a
            // decimal string, the same form HomeViewModel.refreshBuy compares.
            HomeRefresh.refresh(String.valueOf(data.mMessageId));
            // At least one item is bought: a count of 0 gives "&count=1".
            Ele.buy(this, data.mEleData, Math.max(1, data.mDrugCount));
            finish();
        }, error -> status.setText(HHNetErrorHelper.getMessage(error)));
    }

    static class RxCreateConfig extends HHRequestConfig<HHEmptyModel> {
        RxCreateConfig(Map<String, Object> params) {
            super("rx/create", params);
        }
    }
}
