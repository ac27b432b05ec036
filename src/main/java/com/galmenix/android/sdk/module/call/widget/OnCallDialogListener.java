package com.galmenix.android.sdk.module.call.widget;

import com.galmenix.android.sdk.module.account.HHUserPro;

public interface OnCallDialogListener {
    void onDismiss();

    void onCall(long uuid);

    void onEdit(HHUserPro member);

    void onAddMember();

    void onForceCall(long uuid);

    void onMultiCall(HHUserPro pro);
}
