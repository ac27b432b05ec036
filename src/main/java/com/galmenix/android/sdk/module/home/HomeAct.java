/*
 * Runs the home screen: a card list in a RecyclerView, filled through a lazily created
 * HomeViewModel, plus a member-picker dialog for starting calls. The view model reports back
 * through OnHomeVMListener. It hands over the card adapter, asks for the call dialog with a
 * Members set, and signals new cards so the list scrolls to its end. HomeRefresh refresh events
 * and CustomMessage card messages are both forwarded into the same view model. Both registrations
 * are dropped again in release when the activity is destroyed.
 */
package com.galmenix.android.sdk.module.home;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.call.CallType;
import com.galmenix.android.sdk.module.call.HHCall;
import com.galmenix.android.sdk.module.call.multi.HHOverHearer;
import com.galmenix.android.sdk.module.call.widget.DialogCommon;
import com.galmenix.android.sdk.module.call.widget.HomeCallDialog;
import com.galmenix.android.sdk.module.call.widget.OnCallDialogListener;
import com.galmenix.android.sdk.module.card.CardAdapter;
import com.galmenix.android.sdk.module.member.data.Members;
import com.galmenix.android.sdk.module.message.Body;
import com.galmenix.android.sdk.module.message.CustomMessage;
import com.galmenix.android.sdk.module.message.OnMessageListener;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.widget.HHLoadingView;
import com.galmenix.android.sdk.uikit.widget.HHTips;
import com.orhanobut.logger.Logger;

public class HomeAct extends HHActivity {
    private RecyclerView mRecycler;
    private HHLoadingView mLoading;
    private HomeCallDialog mCallDialog;
    /**
     * Shown with a fade-in whenever the call dialog opens, and hidden again from the dialog's
     * onDismiss callback.
     */
    private FrameLayout mPopWindowBg;//动画背景
    /**
     * Null until createViewModel is first called, which is why release checks it before releasing.
     */
    private HomeViewModel mViewModel;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hh_home_layout;
    }

    @Override
    protected void doOnCreate(Bundle bundle) {
        // Views are looked up before loading starts, so the view model's callbacks find mRecycler
        // and mLoading already set.
        initView();
        createViewModel().loadCard();
        // The refresh tag is passed straight to refreshBuy. This static registration is undone by
        // HomeRefresh.clear in release.
        HomeRefresh.addListener(new HomeRefresh.OnRefresh() {
            @Override
            public void onRefresh(String tag) {
                createViewModel().refreshBuy(tag);
            }
        });
        addMessageListener();

        // The login check runs after setup. When it fails, finish leads to onDestroy, and release
        // then unregisters the listeners added above.
        if (!Caches.checkLogin(this)) {
            HHTips tips = new HHTips();
            tips.errorTips(this, "请先登录后使用");
            finish();
        }
    }

    private void addMessageListener() {
        CustomMessage.getInstance().addCardListener(new OnMessageListener() {
            @Override
            public boolean onMessage(Body body, String sessionId) {
                createViewModel().onMessage(body, sessionId);
                return true;
            }
        });
    }

    private void initView() {
        // An empty or null configured title keeps whatever title the activity already has.
        if (!TextUtils.isEmpty(HHConfig.messageTitle)) {
            setTitle(HHConfig.messageTitle);
        }
        initActionBar((Toolbar) findViewById(R.id.toolbar));

        // Tapping only asks the view model for members; the dialog opens later, when
        // onShowCallDialog delivers them.
        findViewById(R.id.call_layout).setOnClickListener(v -> createViewModel().doGetMembers());
        mPopWindowBg = findViewById(R.id.pop_bg);
        mRecycler = findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mLoading = findViewById(R.id.loading);
        // The spinner runs until doShowContent receives an adapter, and release stops it again.
        mLoading.setColor(ContextCompat.getColor(this, R.color.hp_black_96));
        mLoading.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A null options object still shows the user menu; only an explicit hideUserCenter skips
        // inflating it.
        if (HHConfig.mMessageOptions != null && HHConfig.mMessageOptions.hideUserCenter) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.hh_menu_home_user, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        createViewModel().doResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.user) {
            SDKRoute.setting(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示可选成员视图
     *
     * @param members 用户集合
     */
    private void showDialog(Members members) {
        // The same dialog instance is rebound with fresh members on each open and shown anchored
        // to the video_layout view.
        createCallDialog()
                .bindData(members)
                .show(findViewById(R.id.video_layout));
        showPopWindowBg();
    }

    private HomeCallDialog createCallDialog() {
        // Built once, with its listener attached once, so repeated opens don't stack listeners;
        // release calls clear on it.
        if (mCallDialog == null) {
            mCallDialog = new HomeCallDialog(this)
                    .addListener(new OnCallDialogListener() {
                        @Override
                        public void onDismiss() {
                            hidePopWindowBg();
                        }

                        @Override
                        public void onCall(long uuid) {
                            HHCall.create(HomeAct.this).call(uuid);
                        }

                        @Override
                        public void onEdit(HHUserPro member) {
                            DialogCommon.alertEditMember(HomeAct.this, member);
                        }

                        @Override
                        public void onAddMember() {
                            SDKRoute.addMember(HomeAct.this);
                        }

                        @Override
                        public void onForceCall(long uuid) {
                            HHCall.create(HomeAct.this).call(CallType.all.getCode());
                        }

                        @Override
                        public void onMultiCall(HHUserPro pro) {
                            // The picked member's name, uuid and photo are copied into an
                            // HHOverHearer, which is passed along with CallType.all's code.
                            HHOverHearer overHearer = new HHOverHearer();
                            overHearer.name = pro.name;
                            overHearer.uuid = pro.uuid;
                            overHearer.photourl = pro.photourl;
                            HHCall.create(HomeAct.this).call(CallType.all.getCode(), overHearer);
                        }
                    });
        }
        return mCallDialog;
    }

    /**
     * 显示弹框背景动画
     */
    private void showPopWindowBg() {
        try {
            mPopWindowBg.setVisibility(View.VISIBLE);
            // Alpha is reset to 0 before animating, so every open fades in from fully transparent
            // over 800 ms with a decelerating curve.
            mPopWindowBg.setAlpha(0f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mPopWindowBg, "alpha", 0f, 1f);
            animator.setDuration(800);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setRepeatCount(0);
            animator.start();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void hidePopWindowBg() {
        try {
            // Alpha is also zeroed on hide, so the next show starts from the same state.
            mPopWindowBg.setVisibility(View.GONE);
            mPopWindowBg.setAlpha(0);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void release() {
        try {
            // HomeRefresh and CustomMessage are static holders, so their listeners, which
            // reference this activity, are cleared here. Any exception is logged, and the
            // remaining steps after it are skipped.
            if (mCallDialog != null) mCallDialog.clear();
            if (mViewModel != null) mViewModel.release();
            HomeRefresh.clear();
            CustomMessage.getInstance().clearCardListener();
            mLoading.stop();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private HomeViewModel createViewModel() {
        // This is the single creation point for every caller (onCreate, refresh, messages, clicks,
        // onResume), so all of them share one view model and one listener.
        if (mViewModel == null) {
            mViewModel = new HomeViewModel(this);
            mViewModel.addListener(new HomeViewModel.OnHomeVMListener() {
                @Override
                public void onShowCallDialog(Members members) {
                    showDialog(members);
                }

                @Override
                public void onShowCard(CardAdapter adapter) {
                    doShowContent(adapter);
                }

                @Override
                public void onNewCard() {
                    try {
                        if (mRecycler != null &&
                                mRecycler.getAdapter() != null)
                            scroll2Bottom(mRecycler.getAdapter().getItemCount() - 1);
                    } catch (Exception e) {
                        Logger.e("onNewCard error:" + e.getLocalizedMessage());
                    }
                }
            });
        }
        return mViewModel;
    }

    private void doShowContent(CardAdapter adapter) {
        try {
            if (mRecycler != null) {
                mRecycler.setAdapter(adapter);
                // The list stays hidden until scroll2Bottom reveals it; the loading view is
                // removed right after.
                scroll2Bottom(adapter.getItemCount() - 1);
                mLoading.stop();
                mLoading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.e("doShowContent error:" + e.getLocalizedMessage());
        }
    }

    protected void scroll2Bottom(final int position) {
        // A negative position means the list is empty. The early return also leaves the recycler's
        // visibility unchanged.
        if (position < 0) {
            return;
        }
        // Posting 20 ms later lets the adapter change settle before scrolling, and the list is
        // made visible only after the scroll, so it appears already at the bottom.
        mRecycler.postDelayed(() -> {
            mRecycler.scrollToPosition(position);
            mRecycler.setVisibility(View.VISIBLE);
        }, 20);
    }

}
