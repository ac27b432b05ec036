/*
 * Shows a chat user's avatar, cropped to a circle, and the user's name from the arguments. Tapping
 * the mute label posts the room number and user id as JSON through userEstoppel. Code 0 shows a
 * success toast and closes the sheet, any other code shows the server's msg, and errors are only
 * logged. The request runs on io and its result is handled on the main thread.
 */
package com.jalsara.health.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalsara.health.R;
import com.jalsara.health.base.BaseHttpResult;
import com.jalsara.health.bean.UserInfoBean;
import com.jalsara.health.network.Http;
import com.jalsara.health.utils.GsonUtils;
import com.jalsara.health.utils.ImageUtils;
import com.jalsara.health.utils.LogUtils;
import com.jalsara.health.utils.ToastUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bottom sheet an admin opens on a chat user: shows the user and mutes them in the room
 * (userEstoppel).
 */
public class LiveManageFragment extends DialogFragment {

    /**
     * roomNumber and userId are not displayed; they are kept in the arguments only to build the
     * mute request later.
     */
    public static LiveManageFragment newInstance(String name, String headerPath, String roomNumber, String userId) {
        LiveManageFragment fragment = new LiveManageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("headerPath", headerPath);
        bundle.putString("roomNumber", roomNumber);
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_manage, null, false);
        // The final true requests a circle crop of the avatar.
        ImageUtils.showNetworkImg(getActivity(), contentView.findViewById(R.id.iv_name), getArguments().getString("headerPath"), true);
        ((TextView) contentView.findViewById(R.id.tv_name)).setText(getArguments().getString("name"));
        contentView.findViewById(R.id.tv_jinyan).setOnClickListener(v -> userEstoppel());
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        return BottomDialog.create(getActivity(), contentView);
    }

    /**
     * The room and user are read from the arguments when the label is tapped, and the activity is
     * captured first so the toasts in the callback have a context.
     */
    private void userEstoppel() {
        Activity activity = getActivity();
        String json = GsonUtils.toJson(new UserInfoBean(getArguments().getString("roomNumber"), getArguments().getString("userId")));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Http.getHttpService().userEstoppel(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseHttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("error", e.toString());
            }

            @Override
            public void onNext(BaseHttpResult baseHttpResult) {
                if (baseHttpResult.getCode() == 0) {
                    ToastUtils.showLongToast(activity, "禁言成功");
                    // The state-loss dismiss tolerates an answer that arrives after the activity
                    // has saved its state.
                    dismissAllowingStateLoss();
                } else {
                    ToastUtils.showLongToast(activity, baseHttpResult.msg);
                }
            }
        });
    }
}
