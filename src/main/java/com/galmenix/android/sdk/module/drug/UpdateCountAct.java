/*
 * Lets the user pick a quantity from 1 to the count in the passed RxData, then starts the purchase
 * and closes. The RxData from the intent is the shared state. setCount reads its mDrugCount as the
 * upper bound, and doBuy writes the chosen count back into it. doBuy then hands the data to RxBuy,
 * or passes the Ele page and count to Ele.buy for non-prescription drugs.
 */
package com.galmenix.android.sdk.module.drug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.drug.ele.Ele;
import com.galmenix.android.sdk.module.drug.rx.RxBuy;
import com.galmenix.android.sdk.module.drug.rx.RxData;
import com.galmenix.android.sdk.uikit.HHActivity;

/**
 * Picks how many of a drug card's drugs to buy (extra "data", RxData; 1 up to its count), then
 * buys them: prescription drugs through RxBuy, others on the Ele page.
 */
public class UpdateCountAct extends HHActivity {
    private RxData mData;
    private int mCount;
    private TextView mCountText;

    public static void start(Context context, RxData data) {
        Intent intent = new Intent(context, UpdateCountAct.class);
        intent.putExtra("data", data);
        // A context that is not an activity has no task of its own, so it needs the NEW_TASK flag
        // to start the screen.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hh_activity_update_count_layout;
    }

    @Override
    protected void doOnCreate(Bundle bundle) {
        initActionBar((Toolbar) findViewById(R.id.toolbar));
        mData = (RxData) getIntent().getSerializableExtra("data");
        // A missing extra closes the screen before any button is wired.
        if (mData == null) {
            finish();
            return;
        }
        // The picker starts at the largest allowed count.
        mCount = mData.mDrugCount;
        mCountText = findViewById(R.id.count);
        findViewById(R.id.minus).setOnClickListener(v -> setCount(mCount - 1));
        findViewById(R.id.plus).setOnClickListener(v -> setCount(mCount + 1));
        TextView buy = findViewById(R.id.buy);
        buy.setText(mData.mBtnStr);
        buy.setOnClickListener(v -> doBuy());
        setCount(mCount);
    }

    private void setCount(int count) {
        // Clamps to the range 1..mDrugCount. With mDrugCount 3, plus at 3 stays 3 and minus at 1
        // stays 1. If mDrugCount is 0 or less, the result is always 1.
        mCount = Math.max(1, Math.min(count, mData.mDrugCount));
        mCountText.setText(String.valueOf(mCount));
    }

    private void doBuy() {
        // After this, mDrugCount holds the chosen count, not the original maximum; RxAct later
        // sends it to the server and uses it for the buy page.
        mData.mDrugCount = mCount;
        if (mData.rx) {
            new RxBuy(this).buy(mData.patientUUID, mData);
        } else {
            // The non-prescription path skips the server and opens the Ele page with the count
            // appended.
            Ele.buy(this, mData.mEleData, mCount);
        }
        finish();
    }
}
