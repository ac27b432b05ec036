/*
 * Shows the share targets in a bottom sheet. Every tap closes the sheet first and then, for a
 * target, passes its index to the host activity. A tap on cancel only closes the sheet.
 */
package com.jalsara.health.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalsara.health.R;

/**
 * Bottom sheet with the share targets; a tap tells the screen (an OnShareListener) which one:
 * 0 WeChat friends, 1 Moments, 2 copy the share text.
 */
public class ShareFragment extends DialogFragment implements View.OnClickListener {

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_share, null, false);
        contentView.findViewById(R.id.ll_wechat).setOnClickListener(this);
        contentView.findViewById(R.id.ll_moments).setOnClickListener(this);
        contentView.findViewById(R.id.ll_copy).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return BottomDialog.create(getActivity(), contentView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses before dispatching, so the sheet is gone whatever the host does next. The
        // cancel id matches none of the branches below.
        dismiss();
        // The host activity must implement OnShareListener, because each branch casts it to that
        // type.
        if (id == R.id.ll_wechat) {
            ((OnShareListener) getActivity()).shareClick(0);
        } else if (id == R.id.ll_moments) {
            ((OnShareListener) getActivity()).shareClick(1);
        } else if (id == R.id.ll_copy) {
            ((OnShareListener) getActivity()).shareClick(2);
        }
    }

    public interface OnShareListener {
        void shareClick(int position);
    }
}
