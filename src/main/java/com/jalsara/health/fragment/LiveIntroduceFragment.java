/*
 * Prefills the name and introduction fields from the arguments. On save it posts both values as
 * JSON through updateIntroduce. If the server answers with code 0, it passes the same two strings
 * to the host activity and closes the sheet. Any other code shows the server's msg in a toast, and
 * a network error is only logged. The request runs on the io scheduler and its result comes back
 * on the main thread, so the callbacks may touch views and dialogs.
 */
package com.jalsara.health.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalsara.health.R;
import com.jalsara.health.base.BaseHttpResult;
import com.jalsara.health.bean.LiveInfoBean;
import com.jalsara.health.network.Http;
import com.jalsara.health.utils.GsonUtils;
import com.jalsara.health.utils.LogUtils;
import com.jalsara.health.utils.ToastUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bottom sheet where the host edits the lecturer's name and introduction; saved through
 * updateIntroduce, then handed to the screen (an OnUpdateTeacherInfoListener).
 */
public class LiveIntroduceFragment extends DialogFragment {

    /**
     * Kept as fields so updateIntroduce can read what the user has typed at the moment of saving.
     */
    private EditText etName;
    private EditText etIntroduce;

    /**
     * Both values travel in the arguments, so the fields are refilled if the system recreates the
     * fragment.
     */
    public static LiveIntroduceFragment newInstance(String name, String introduce) {
        LiveIntroduceFragment fragment = new LiveIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("introduce", introduce);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_introduce, null, false);
        etName = contentView.findViewById(R.id.et_name);
        etIntroduce = contentView.findViewById(R.id.et_introduce);
        etName.setText(getArguments().getString("name"));
        etIntroduce.setText(getArguments().getString("introduce"));
        contentView.findViewById(R.id.tv_save).setOnClickListener(v -> updateIntroduce());
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        return BottomDialog.create(getActivity(), contentView);
    }

    /**
     * The activity and both strings are captured before the request starts, so the callback
     * reports exactly what was sent, even if the fields change while the request is in flight.
     */
    private void updateIntroduce() {
        Activity activity = getActivity();
        String name = etName.getText().toString();
        String introduce = etIntroduce.getText().toString();
        String json = GsonUtils.toJson(new LiveInfoBean(name, introduce));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Http.getHttpService().updateIntroduce(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseHttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("error", e.toString());
            }

            @Override
            public void onNext(BaseHttpResult baseHttpResult) {
                // Only code 0 commits the change. The host activity must implement
                // OnUpdateTeacherInfoListener, because it is cast to that type here.
                if (baseHttpResult.getCode() == 0) {
                    ((OnUpdateTeacherInfoListener) activity).updateTeacherInfo(name, introduce);
                    // Uses the state-loss variant because the answer can arrive after the activity
                    // has saved its state, where a plain dismiss would throw.
                    dismissAllowingStateLoss();
                } else {
                    ToastUtils.showLongToast(activity, baseHttpResult.msg);
                }
            }
        });
    }

    /** The host screen; given the saved name and introduction. */
    public interface OnUpdateTeacherInfoListener {
        /**
         * des receives the introduction text from the sheet.
         */
        void updateTeacherInfo(String name, String des);
    }
}
