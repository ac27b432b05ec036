/*
 * Collects a name, ID card number and phone number, checks them, and submits them to the server as
 * a RealName request. forRealUser starts the screen with optional "user" and "data" extras, and
 * initData reads them back in doOnCreate. After a successful response, IdCardUtils.isRxAge decides
 * between RxAct.createRx and a blocking dialog that returns to the message screen. On failure, the
 * network error text appears in the inline error view. A progress indicator covers the request and
 * is hidden on both paths.
 */
package com.galmenix.android.sdk.module.drug.rx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.model.HHEmptyModel;
import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.net.open.HHNetFetch;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.widget.HHTips;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class RealUserAct extends HHActivity {

    private EditText mNameEdit, mIdCardEdit, mPhoneEdit;
    private TextView mErrorTips;
    private HHTips mTips = new HHTips();
    /**
     * Filled from the intent extras; stays null when an extra is absent or of another type.
     */
    private RxBuy.CheckUser mUser;
    private RxData mRxData;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hh_real_name_layout;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        initActionBar((Toolbar) findViewById(R.id.toolbar));
        // initData must run before the nickname line, which reads mUser.
        initData();
        TextView nickNameText = findViewById(R.id.nick_name);
        if (mUser != null) nickNameText.setText(mUser.name);
        mNameEdit = findViewById(R.id.name);
        mIdCardEdit = findViewById(R.id.id_card);
        mPhoneEdit = findViewById(R.id.phone);
        mErrorTips = findViewById(R.id.error_tips);
        findViewById(R.id.submit_btn).setOnClickListener(v -> doSubmitClick());
    }

    private void initData() {
        // The instanceof checks make a missing or mistyped extra leave the field null instead of
        // throwing.
        Serializable user = getIntent().getSerializableExtra("user");
        if (user instanceof RxBuy.CheckUser) {
            mUser = (RxBuy.CheckUser) user;
        }
        Serializable data = getIntent().getSerializableExtra("data");
        if (data instanceof RxData) {
            mRxData = (RxData) data;
        }
    }

    /**
     * The token and informationId are attached only when mUser and mRxData came in with the
     * intent.
     */
    private void doSubmitClick() {
        if (!canSubmit()) {
            return;
        }
        RealName realName = new RealName();
        realName.phoneNum = mPhoneEdit.getText().toString();
        realName.name = mNameEdit.getText().toString();
        realName.idCard = mIdCardEdit.getText().toString();
        if (mUser != null) {
            realName.memberUserToken = mUser.userToken;
        }
        if (mRxData != null) {
            Logger.e("submit data and messageId=" + mRxData.mMessageId);
            realName.informationId = mRxData.mMessageId;
        }
        // Shown before the request; doRealResult and showError both hide it.
        mTips.showProgress(this);
        HHNetFetch.request(this, new RealName.RealNameSubmitConfig(realName),
                new Response.Listener<HHEmptyModel>() {
                    @Override
                    public void onResponse(HHEmptyModel response) {
                        doRealResult();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError(HHNetErrorHelper.getMessage(error));
                    }
                });
    }

    /**
     * An empty error message only hides the progress and leaves the inline error area unchanged.
     */
    private void showError(String err) {
        mTips.hideProgress(this);
        if (!TextUtils.isEmpty(err)) {
            mErrorTips.setVisibility(View.VISIBLE);
            mErrorTips.setText(err);
        }
    }

    private void doRealResult() {
        mTips.hideProgress(this);
        // Reads the ID field again when the response arrives, so an edit made during the request
        // is what gets checked.
        if (IdCardUtils.isRxAge(mIdCardEdit.getText().toString())) {
            RxAct.createRx(this, mRxData);
        } else {
            // The dialog cannot be cancelled, so its button is the only way out: it dismisses and
            // then routes back to the message screen. Any exception while showing it is only
            // logged.
            try {
                new AlertDialog.Builder(this)
                        .setMessage("据规定，未满7周岁患者不可开具线上处方，请前往医院购药。")
                        .setPositiveButton("知道了", (di, i) -> {
                            di.dismiss();
                            SDKRoute.backMessage(this);
                        })
                        .setCancelable(false)
                        .show();
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure. Empty fields raise a tip through mTips,
     * while an ID shorter than 15 characters (for example 14) shows the inline error instead.
     * Passing all checks hides any earlier inline error.
     */
    private boolean canSubmit() {
        if (TextUtils.isEmpty(mNameEdit.getText())) {
            mTips.errorTips(this, "姓名不能为空");
            return false;
        } else if (TextUtils.isEmpty(mIdCardEdit.getText())) {
            mTips.errorTips(this, "身份证不能为空");
            return false;
        } else if (mIdCardEdit.getText().length() < 15) {
            mErrorTips.setVisibility(View.VISIBLE);
            mErrorTips.setText("患者的身份证号输入有误，请重新输入");
            return false;
        } else if (TextUtils.isEmpty(mPhoneEdit.getText())) {
            mTips.errorTips(this, "联系人电话不能为空");
            return false;
        }
        mErrorTips.setVisibility(View.GONE);
        return true;
    }

    /**
     * Null arguments are left out of the intent, so initData leaves the matching fields null.
     */
    public static void forRealUser(Context cxt, RxBuy.CheckUser u, RxData rxData) {
        Intent intent = new Intent(cxt, RealUserAct.class);
        if (u != null) intent.putExtra("user", u);
        if (rxData != null) intent.putExtra("data", rxData);
        cxt.startActivity(intent);
    }
}
