/*
 * Builds a bottom-sheet dialog that shows the share text taken from its arguments. The sheet has a
 * close button and a copy button; copying puts the text on the clipboard, shows a toast and closes
 * the sheet. The text is kept in the arguments bundle, so a recreated fragment still has it.
 */
package com.jalsara.health.fragment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalsara.health.R;
import com.jalsara.health.utils.ToastUtils;

/**
 * Shows the live's share text (passwordInformation) to paste into WeChat; "复制" copies it.
 */
public class CopyFragment extends DialogFragment {

    /**
     * Assigned at the end of onCreateDialog and read only inside the click listeners, which cannot
     * run before the dialog is shown, so it is always set when they use it.
     */
    private Dialog dialog;

    public static CopyFragment newInstance(String passwordInformation) {
        CopyFragment fragment = new CopyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("passwordInformation", passwordInformation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Read once and made final so the copy listener can capture the same string that the sheet
        // displays.
        final String text = getArguments().getString("passwordInformation");
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_copy, null, false);
        ((TextView) contentView.findViewById(R.id.tv_content)).setText(text);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager copy = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces whatever the clipboard held with the displayed share text.
                copy.setText(text);
                ToastUtils.showLongToast(getActivity(), "复制成功");
                dialog.dismiss();
            }
        });
        dialog = BottomDialog.create(getActivity(), contentView);
        return dialog;
    }
}
