package com.galmenix.android.sdk.module.call.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.member.data.Members;
import com.galmenix.android.sdk.uikit.utils.HHDisplayHelper;
import com.galmenix.android.sdk.uikit.utils.HHImageRendUtil;

/**
 * The member picker over the call area: a row per member (tap calls for them, "编辑" edits,
 * "多人" calls with them listening in), "添加成员" and "直接呼叫".
 */
public class HomeCallDialog {
    private final Activity mActivity;
    private final PopupWindow mWindow;
    private final LinearLayout mList;
    private OnCallDialogListener mListener;
    private long mFirstUuid;

    public HomeCallDialog(Activity activity) {
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.hh_home_call_dialog_layout, null);
        mList = view.findViewById(R.id.member_list);
        mWindow = new PopupWindow(view, HHDisplayHelper.getScreenWidth(activity),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        mWindow.setOnDismissListener(() -> {
            if (mListener != null) mListener.onDismiss();
        });
        view.findViewById(R.id.add_member).setOnClickListener(v -> {
            mWindow.dismiss();
            if (mListener != null) mListener.onAddMember();
        });
        view.findViewById(R.id.force_call).setOnClickListener(v -> {
            mWindow.dismiss();
            if (mListener != null) mListener.onForceCall(mFirstUuid);
        });
    }

    public HomeCallDialog addListener(OnCallDialogListener listener) {
        mListener = listener;
        return this;
    }

    public HomeCallDialog bindData(Members members) {
        mList.removeAllViews();
        if (members == null || members.memberList == null) return this;
        for (HHUserPro member : members.memberList) {
            if (mList.getChildCount() == 0) mFirstUuid = member.uuid;
            View row = LayoutInflater.from(mActivity).inflate(R.layout.hh_home_call_member_item, mList, false);
            HHImageRendUtil.rendImage(mActivity, row.findViewById(R.id.member_photo), member.photourl);
            ((TextView) row.findViewById(R.id.member_name)).setText(member.name);
            ((TextView) row.findViewById(R.id.member_relation)).setText(member.relation);
            row.setOnClickListener(v -> {
                mWindow.dismiss();
                if (mListener != null) mListener.onCall(member.uuid);
            });
            row.findViewById(R.id.member_edit).setOnClickListener(v -> {
                mWindow.dismiss();
                if (mListener != null) mListener.onEdit(member);
            });
            row.findViewById(R.id.member_multi).setOnClickListener(v -> {
                mWindow.dismiss();
                if (mListener != null) mListener.onMultiCall(member);
            });
            mList.addView(row);
        }
        return this;
    }

    public void show(View anchor) {
        // Above the call area, which sits at the bottom of the screen.
        mWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
    }

    public void clear() {
        mListener = null;
        mWindow.dismiss();
    }
}
