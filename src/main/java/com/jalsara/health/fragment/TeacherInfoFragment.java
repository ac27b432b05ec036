/*
 * Shows a person's picture, name, label text and description in a dialog that slides up full-width
 * at the bottom of the screen. newInstance packs the four strings into the fragment's arguments.
 * When the dialog is requested, onCreateDialog inflates the layout, binds its views, builds the
 * styled dialog around it, and only then fills the views from the arguments. The close icon
 * dismisses the dialog, and so does a tap outside it.
 */
package com.jalsara.health.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalsara.health.R;
import com.jalsara.health.utils.ImageUtils;

public class TeacherInfoFragment extends DialogFragment {

    String headImg;
    String name;
    String lable;
    String content;

    private Unbinder bind;
    private Dialog dialog;

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_name)
    ImageView ivName;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_name_des)
    TextView tvNameDes;
    @BindView(R.id.ll_user_info)
    LinearLayout llUserInfo;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the view is attached when initDialogStyle sets it as the
        // dialog's content.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_teacher_info, null, false);
        bind = ButterKnife.bind(this, contentView);
        initDialogStyle(contentView);
        // Must come after binding, since it writes into the bound views; it also needs the
        // arguments set by newInstance, otherwise getArguments() returns null here.
        initView();
        // Returns the dialog built by initDialogStyle instead of a default one, so the style and
        // window settings made there take effect.
        return dialog;
    }


    /**
     * 获取该Fragment实例
     */
    public static final TeacherInfoFragment newInstance(String headImg, String name, String lable, String content) {
        TeacherInfoFragment fragment = new TeacherInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headImg", headImg);
        bundle.putString("name", name);
        bundle.putString("lable", lable);
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initDialogStyle(View contentView) {
        dialog = new Dialog(getActivity(), R.style.bottomDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        ButterKnife.bind(this, dialog);
        Window win = dialog.getWindow();
        // Anchors the dialog window to the bottom edge and stretches it to the full screen width.
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
    }

    private void initView() {
        headImg = getArguments().getString("headImg");
        name = getArguments().getString("name");
        lable = getArguments().getString("lable");
        content = getArguments().getString("content");

        ImageUtils.showNetworkImg(getActivity(), ivName, headImg, true);
        tvName.setText(name);
        tvNameDes.setText(lable);
        tvContent.setText(content);
    }

    @OnClick(R.id.iv_close)
    public void onClick() {
        dialog.dismiss();
    }
}
