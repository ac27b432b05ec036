package com.apkfuns.xprogressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for XProgressDialog (com.apkfuns.xprogressdialog, not served by Maven Central): a
 * loading dialog, a spinner above the message. Its view is built in code, so the library's R
 * (com/apkfuns/xprogressdialog/R.java) is not used. The third argument picks the library's look;
 * this stand-in has one look.
 */
public class XProgressDialog extends Dialog {

    public XProgressDialog(Context context, String message, int theme) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * dp);
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, (int) (10 * dp), 0, 0);
        box.addView(text);
        setContentView(box);
        getWindow().setBackgroundDrawable(new GradientDrawable());
        setCanceledOnTouchOutside(false);
    }
}
