package com.jalsara.health.base;

import androidx.fragment.app.FragmentActivity;

import com.apkfuns.xprogressdialog.XProgressDialog;

/**
 * Base activity that owns the loading dialog, one at a time.
 */
public class BaseActivity extends FragmentActivity {

    private XProgressDialog loadingDialog;

    protected void showLoginDialog() {
        showLoadingDialog("正在登录，请稍后...");
    }

    protected void showLoadDataDialog(){
        showLoadingDialog("正在加载，请稍后...");
    }

    protected void showSummitDataDialog(){
        showLoadingDialog("正在提交，请稍后...");
    }

    protected void showLoadingDialog(String textMsg) {
        // A new dialog for each call, so it shows this call's message; a showing one is closed first.
        dismissLoadingDialog();
        loadingDialog = new XProgressDialog(this, textMsg, 2);
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed on destroy so a showing dialog is not left attached to a finished activity.
        dismissLoadingDialog();
    }
}
