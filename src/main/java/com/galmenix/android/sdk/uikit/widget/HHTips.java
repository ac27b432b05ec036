/*
 * Shows short toasts, and one progress dialog per HHTips instance that the user cannot cancel.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Short messages and the progress dialog of a screen.
 */
public class HHTips {
    private ProgressDialog mProgress;

    public void errorTips(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(Context context) {
        // A dialog needs a live activity window, so other contexts and a finishing activity get
        // none.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        // Built once and reused, so repeated calls show the same dialog instead of stacking new
        // ones.
        if (mProgress == null) {
            mProgress = new ProgressDialog(context);
            mProgress.setMessage("请稍候...");
            mProgress.setCancelable(false);
        }
        mProgress.show();
    }

    public void hideProgress(Context context) {
        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
    }
}
