package com.galmenix.android.sdk.module.call.widget;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.account.HHUserPro;

public class DialogCommon {
    /**
     * Shows the member; "编辑资料" opens the member's page.
     */
    public static void alertEditMember(Activity activity, HHUserPro member) {
        new AlertDialog.Builder(activity)
                .setTitle(member.name)
                .setMessage(member.relation)
                .setPositiveButton("编辑资料", (d, i) -> SDKRoute.browser(activity, "编辑成员",
                        SDKRoute.h5(activity, "member/edit?uuid=" + member.uuid), false))
                .setNegativeButton("取消", null)
                .show();
    }
}
