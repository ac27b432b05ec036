/*
 * Rebuilds the muted-user list from the JSON in its arguments and shows it through
 * ProhibitionAdapter. It also registers itself in a static field so the adapter's rows can reach
 * it. Each lift request is sent from the clicked row. On code 0, the entry is removed, the adapter
 * is refreshed, the sheet closes if the list is now empty, and the opening screen is notified.
 * onDestroy clears the static field only while it still points at this instance, so a newer
 * sheet's registration is kept.
 */
package com.jalsara.health.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsara.health.R;
import com.jalsara.health.activity.LivePlayActivity;
import com.jalsara.health.activity.LivePushActivity;
import com.jalsara.health.adapter.ProhibitionAdapter;
import com.jalsara.health.base.BaseHttpResult;
import com.jalsara.health.bean.ProhibitionBean;
import com.jalsara.health.bean.UserInfoBean;
import com.jalsara.health.network.Http;
import com.jalsara.health.utils.GsonUtils;
import com.jalsara.health.utils.LogUtils;
import com.jalsara.health.utils.ToastUtils;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bottom sheet with a room's muted users. A row's button (ProhibitionAdapter, through the static
 * {@link #prohibitionManageFragment}) lifts that user's mute (relieveEstoppel), drops the row and
 * tells the screen named by "from" (LivePlayActivity or LivePushActivity) if it is still open.
 */
public class ProhibitionManageFragment extends DialogFragment implements ProhibitionAdapter.OnSecureProhibitionListener {

    /** The list on show; the rows of ProhibitionAdapter report their clicks to it. */
    public static ProhibitionManageFragment prohibitionManageFragment;

    /**
     * Filled in onCreateDialog. The adapter receives this same list object, which shrinks by one
     * entry after each successful lift.
     */
    private List<ProhibitionBean> prohibitionBeans;
    private ProhibitionAdapter prohibitionAdapter;

    /**
     * The list is stored as JSON because a Bundle cannot hold these objects directly. The from
     * value later picks which screen to notify.
     */
    public static ProhibitionManageFragment newInstance(String roomNumber, List<ProhibitionBean> prohibitionBeans, String from) {
        ProhibitionManageFragment fragment = new ProhibitionManageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("roomNumber", roomNumber);
        bundle.putString("prohibitionBeans", GsonUtils.toJson(prohibitionBeans));
        bundle.putString("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Registered before the adapter is built so that row clicks can find this sheet.
        prohibitionManageFragment = this;
        // The TypeToken keeps the element type, so Gson builds ProhibitionBean objects instead of
        // generic maps.
        prohibitionBeans = new Gson().fromJson(getArguments().getString("prohibitionBeans"), new TypeToken<List<ProhibitionBean>>() {
        }.getType());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_prohibition_manage, null, false);
        prohibitionAdapter = new ProhibitionAdapter(getActivity(), prohibitionBeans);
        ((ListView) contentView.findViewById(R.id.lv_prohibition)).setAdapter(prohibitionAdapter);
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        return BottomDialog.create(getActivity(), contentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static field only if no newer sheet has replaced this one.
        if (prohibitionManageFragment == this) {
            prohibitionManageFragment = null;
        }
    }

    @Override
    public void secureProhibitionClick(int position) {
        // position indexes prohibitionBeans, so the adapter's rows must follow the list's order.
        // The bean is captured now so the callback acts on this exact entry.
        ProhibitionBean prohibitionBean = prohibitionBeans.get(position);
        Activity activity = getActivity();
        String json = GsonUtils.toJson(new UserInfoBean(getArguments().getString("roomNumber"), prohibitionBean.userId));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Http.getHttpService().relieveEstoppel(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseHttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("error", e.toString());
            }

            @Override
            public void onNext(BaseHttpResult baseHttpResult) {
                if (baseHttpResult.getCode() != 0) {
                    ToastUtils.showLongToast(activity, baseHttpResult.msg);
                    return;
                }
                // Removes by object rather than by index, so the right entry goes even if an
                // earlier removal has shifted positions.
                prohibitionBeans.remove(prohibitionBean);
                prohibitionAdapter.notifyAdapter(prohibitionBeans);
                // Removing the last muted user closes the sheet, since there is nothing left to
                // manage.
                if (prohibitionBeans.isEmpty()) {
                    dismissAllowingStateLoss();
                }
                // For example, a from value of "LivePlayActivity" notifies
                // LivePlayActivity.livePlayActivity. Any other value, including null, notifies
                // LivePushActivity.livePushActivity.
                OnProhibitionItemListener listener = "LivePlayActivity".equals(getArguments().getString("from"))
                        ? LivePlayActivity.livePlayActivity : LivePushActivity.livePushActivity;
                // The chosen static screen is null when that screen is not open, so the
                // notification is skipped in that case.
                if (listener != null) {
                    listener.prohibitionItemClick();
                }
            }
        });
    }

    /** The screen that opened the list; told when a user's mute is lifted. */
    public interface OnProhibitionItemListener {
        void prohibitionItemClick();
    }
}
