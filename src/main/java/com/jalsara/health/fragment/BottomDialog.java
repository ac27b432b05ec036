package com.jalsara.health.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalsara.health.R;

/**
 * The live screens' bottom sheets: a dialog of full width at the bottom edge holding the view,
 * as TeacherInfoFragment builds its own.
 */
final class BottomDialog {

    private BottomDialog() {
    }

    /**
     * MATCH_PARENT width with bottom gravity makes the sheet span the screen edge to edge.
     */
    static Dialog create(Activity activity, View contentView) {
        Dialog dialog = new Dialog(activity, R.style.bottomDialogStyle);
        // Must come before setContentView, or requestWindowFeature throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        return dialog;
    }
}
