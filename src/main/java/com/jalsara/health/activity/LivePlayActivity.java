/*
 * Plays one live broadcast and runs its chat room. On creation it reads the broadcast id, play
 * URL, room number and viewer profile from the launching intent and starts three independent
 * requests. The detail request either starts a countdown to the start time or hands the play URL
 * to the player. The IM credential request logs in to the Tencent IM SDK, sets the viewer's
 * nickname and avatar, joins the group named by roomNumber, and only then attaches the group and
 * list-click listeners; the admin request decides whether the mute-list button is shown. Group
 * text messages that exactly match one of four "XC:" commands change the stream state, and all
 * other text lands in the message list, while two Timers post to mHandler so that UI work runs on
 * the main thread.
 */
package com.jalsara.health.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.jalsara.health.R;
import com.jalsara.health.adapter.LiveMessageAdapter;
import com.jalsara.health.application.MyApplication;
import com.jalsara.health.base.BaseHttpResult;
import com.jalsara.health.bean.IMUserInfoBean;
import com.jalsara.health.bean.LiveInfoBean;
import com.jalsara.health.bean.LiveMessageBean;
import com.jalsara.health.bean.ProhibitionBean;
import com.jalsara.health.bean.UserInfoBean;
import com.jalsara.health.fragment.CopyFragment;
import com.jalsara.health.fragment.LiveManageFragment;
import com.jalsara.health.fragment.ProhibitionManageFragment;
import com.jalsara.health.fragment.ShareFragment;
import com.jalsara.health.fragment.TeacherInfoFragment;
import com.jalsara.health.network.Http;
import com.jalsara.health.utils.GsonUtils;
import com.jalsara.health.utils.ImageUtils;
import com.jalsara.health.utils.KeyboardUtils;
import com.jalsara.health.utils.LogUtils;
import com.jalsara.health.utils.StringUtils;
import com.jalsara.health.utils.TimeUtils;
import com.jalsara.health.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives shareClick from ShareFragment and prohibitionItemClick from ProhibitionManageFragment,
 * so those dialogs report back to this screen.
 */
public class LivePlayActivity extends FragmentActivity implements ShareFragment.OnShareListener, ProhibitionManageFragment.OnProhibitionItemListener {
    protected static final int REQ_PERMISSION_CODE = 0x1000;
    private static final String TAG = "LivePlayActivity";
    // IM SDKAppID placeholder, set to the real application id
    private static final int IM_SDK_APP_ID = 0;

    @BindView(R.id.play_tx_cloud_view)
    TXCloudVideoView mPlayRenderView;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ll_user_info)
    LinearLayout llUserInfo;
    @BindView(R.id.tv_people_num)
    TextView tvPeopleNum;
    @BindView(R.id.iv_name)
    ImageView ivName;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_name1)
    ImageView ivName1;
    @BindView(R.id.tv_name1)
    TextView tvName1;
    @BindView(R.id.rl_share)
    RelativeLayout rlShare;
    @BindView(R.id.et_send)
    EditText etSend;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.iv_jinyan)
    ImageView ivJinyan;
    @BindView(R.id.iv_girl)
    ImageView ivGirl;
    @BindView(R.id.ll_center)
    LinearLayout llCenter;
    @BindView(R.id.tv_center)
    TextView tvCenter;
    @BindView(R.id.tv_time_hint)
    TextView tvTimeHint;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.tv_name_des)
    TextView tvNameDes;
    @BindView(R.id.lv_message)
    ListView lvMessage;

    /**
     * Wraps messageList; every append is followed by notifyAdapter with that same list, so the
     * adapter and the list must stay paired.
     */
    LiveMessageAdapter liveMessageAdapter;
    private V2TXLivePlayer mLivePlayer;
    private String mPlayURL;
    private String mStreamId;
    private int mStreamType = 0;
    private boolean mPlayAudioFlag = true;
    /**
     * True only after startLivePlay returned 0; stopPlay and onDestroy check it before calling
     * stopPlay on the player.
     */
    private boolean mPlayFlag = false;
    private int scaleRatio = 5;
    private int blurRadius = 10;
    /**
     * Picks the validation branch in checkPlayURL: 1 accepts RTMP or HTTP-FLV, 2 accepts only
     * signed RTMP.
     */
    private int mActivityPlayType = 1;
    /**
     * Set by checkPlayURL to the detected URL kind: 0 for RTMP, 1 for HTTP-FLV, 5 for signed RTMP.
     */
    private int mCurrentPlayURLType = 0;
    /**
     * Static handle to the running screen, set in onCreate and cleared in onDestroy only when it
     * still points to that instance, so destroying an older instance leaves a newer one in place.
     */
    public static LivePlayActivity livePlayActivity;
    long liveId;
    LiveInfoBean liveInfoBean;
    /**
     * Countdown to the broadcast start in seconds; getInfoDetail replaces the 600 default with the
     * server value before any tick uses it.
     */
    int seconds = 10 * 60;
    private String userName;
    private String headerPath;
    String roomNumber;
    /**
     * False until isAdministrators gets a reply; it gates the manage dialog in the message list
     * click handler.
     */
    private boolean isAdmin;
    /**
     * IM user id from the credential request; it is set before login starts, so it is non-null by
     * the time initListener runs.
     */
    String userId;
    ClipboardManager copy;
    private List<LiveMessageBean.Message> messageList;
    /**
     * Repeating one-second countdown timer; it is null whenever no countdown is running.
     */
    private Timer timeTimer;
    /**
     * One-shot timer that closes the screen three seconds after the end command.
     */
    private Timer postDelayedTimer;
    int livePeopleNumNow = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before anything touches them, because the network callbacks below write
        // to the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);
        ButterKnife.bind(this);
        livePlayActivity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setTransparent(this);
        // liveId falls back to 0 when the extra is missing. The requests that follow run
        // concurrently, and their replies may arrive in any order.
        liveId = getIntent().getLongExtra("liveId", 0);
        mPlayURL = getIntent().getStringExtra("playUrl");
        roomNumber = getIntent().getStringExtra("roomNumber");
        userName = getIntent().getStringExtra("userName");
        headerPath = getIntent().getStringExtra("headerPath");
        getInfoDetail();
        getIMUserInfo();
        isAdministrators();
        initData();

    }

    /**
     * Rebuilds the message list and adapter and then starts the chain login, updateUserInfo,
     * joinRoom, initListener. Each step runs only from the previous step's success callback, so a
     * failure anywhere only logs and leaves the chat without listeners.
     */
    private void initTencentIM(String userId, String userSig) {
        messageList = new ArrayList<>();
        liveMessageAdapter = new LiveMessageAdapter(LivePlayActivity.this, messageList);
        lvMessage.setAdapter(liveMessageAdapter);
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_INFO);
        // The message listener is registered here, but the group listener and list click handler
        // wait until the join succeeds.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener);
        V2TIMManager.getInstance().initSDK(MyApplication.mContext, IM_SDK_APP_ID, config);
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                updateUserInfo();
            }

            @Override
            public void onError(int i, String s) {
                Log.i("imsdk", "failure, code:" + i + ", desc:" + s);
            }
        });
    }

    /**
     * Publishes the intent's userName and headerPath as the IM profile, so other viewers see them
     * as the sender nickname. The room is joined only after this succeeds.
     */
    private void updateUserInfo() {
        V2TIMUserFullInfo userFullInfo = new V2TIMUserFullInfo();
        userFullInfo.setNickname(userName);
        userFullInfo.setFaceUrl(headerPath);
        V2TIMManager.getInstance().setSelfInfo(userFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i("imsdk", "修改资料成功");


                joinRoom();
            }

            @Override
            public void onError(int i, String s) {
                Log.i("imsdk", "修改资料失败");
            }
        });
    }

    /**
     * Runs once after the group join. The click guard lets only an admin act, and only on someone
     * else's message; it opens the manage dialog with that sender's name, avatar, id and the room
     * number.
     */
    private void initListener() {
        V2TIMManager.getInstance().addGroupListener(groupListener);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isAdmin && !userId.equals(messageList.get(position).userId)) {
                    LiveManageFragment.newInstance(messageList.get(position).name, messageList.get(position).headerPath, roomNumber, messageList.get(position).userId).
                            show(getSupportFragmentManager(), "dialog");
                }
            }

        });
    }


    /**
     * Handles only text elements and compares the whole text exactly. liveStreamOn re-fetches the
     * details, which starts playback once a play URL exists. liveStreamStop shows the placeholder
     * and tips, liveStreamGo reveals the video without a re-fetch, and liveStreamEnd closes the
     * screen after a delay.
     */
    V2TIMAdvancedMsgListener advancedMsgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            super.onRecvNewMessage(msg);
            if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                String text = msg.getTextElem().getText();
                if (text.equals("XC:liveStreamOn")) {
                    getInfoDetail();
                } else if (text.equals("XC:liveStreamStop")) {
                    ivGirl.setVisibility(View.VISIBLE);
                    mPlayRenderView.setVisibility(View.GONE);
                    llCenter.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.GONE);
                    tvTimeHint.setVisibility(View.GONE);
                    // Fetches the tips text shown while the stream is paused; this needs
                    // liveInfoBean to have been filled by an earlier getInfoDetail reply.
                    getLiveTips();
                } else if (text.equals("XC:liveStreamGo")) {
                    ivGirl.setVisibility(View.GONE);
                    mPlayRenderView.setVisibility(View.VISIBLE);
                    llCenter.setVisibility(View.GONE);
                } else if (text.equals("XC:liveStreamEnd")) {
                    // mHandler is null once onDestroy has run, so an end command that arrives late
                    // does not schedule a close.
                    if (mHandler != null) {
                        ToastUtils.showLongToast(LivePlayActivity.this, "直播已结束");
                        startDelayed();
                    }
                } else {
                    // Any other text becomes a chat entry with the sender id and nickname;
                    // setSelection with the list size scrolls to the newest entry.
                    messageList.add(new LiveMessageBean().new Message(msg.getSender(), msg.getNickName(), text));
                    liveMessageAdapter.notifyAdapter(messageList);
                    lvMessage.setSelection(messageList.size());
                }
            }
        }
    };
    /**
     * Both the join and the leave events re-ask the server for the online count instead of keeping
     * a local counter.
     */
    V2TIMGroupListener groupListener = new V2TIMGroupListener() {
        // 群成员加入事件回调
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            peopleNumListener();
        }

        // 群成员离开事件回调
        @Override
        public void onMemberLeave(String s, V2TIMGroupMemberInfo v2TIMGroupMemberInfo) {
            peopleNumListener();
        }

        @Override
        public void onReceiveRESTCustomData(String groupID, byte[] customData) {
        }
    };

    private void peopleNumListener() {
        // Reads the online member count of the roomNumber group and writes it into the
        // viewer-count label; a failure only logs.
        V2TIMManager.getGroupManager().getGroupOnlineMemberCount(roomNumber, new V2TIMValueCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                Log.i("getGroupOnlineMemberCount=", "onSuccess" + integer);
                tvPeopleNum.setText("观看人数" + integer + "人");
            }

            @Override
            public void onError(int i, String s) {
                Log.i("getGroupOnlineMemberCount=", "onError" + i + "desc=" + s);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Worked example: secondTime 3 gives ticks that show 2, 1 and 0, and at 0 the
                    // timer is stopped so the count never goes negative.
                    seconds -= 1;
                    tvTime.setText(TimeUtils.formatTimeForSecond(seconds));
                    if (seconds == 0) {
                        stopLiveTime();
                    }
                    break;
                case 1:
                    finish();
                    break;
            }
        }
    };

    /**
     * Schedules one close message 3000 ms ahead. An existing timer is reused, so repeated end
     * commands add more tasks to the same Timer.
     */
    private void startDelayed() {
        if (postDelayedTimer == null) {
            postDelayedTimer = new Timer();
        }
        postDelayedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }, 3000);
    }

    private void stopPostDelayedTime() {
        if (postDelayedTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the field is nulled and the
            // next start creates a fresh Timer.
            postDelayedTimer.cancel();
            postDelayedTimer = null;
        }
    }


    /**
     * Starts with no delay and repeats every 1000 ms, so the first tick fires at once.
     * getInfoDetail always stops the old timer first, so two periodic tasks never share one Timer
     * and the count never speeds up.
     */
    private void startLiveTime() {
        if (timeTimer == null) {
            timeTimer = new Timer();
        }
        timeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    private void stopLiveTime() {
        if (timeTimer != null) {
            // Same reason as stopPostDelayedTime: nulling the field lets startLiveTime build a new
            // Timer after a cancel.
            timeTimer.cancel();
            timeTimer = null;
        }
    }

    private void getIMUserInfo() {
        // Fetches the IM user id and signature. Code 0 starts IM, any other code shows the server
        // message, and a transport error is only logged.
        Http.getHttpService().registerRongyun().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseHttpResult<IMUserInfoBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("error", e.toString());
            }

            @Override
            public void onNext(BaseHttpResult<IMUserInfoBean> baseHttpResult) {
                if (baseHttpResult.getCode() == 0) {
                    userId = baseHttpResult.getData().userId;
                    initTencentIM(baseHttpResult.getData().userId, baseHttpResult.getData().userSig);
                } else {
                    ToastUtils.showLongToast(LivePlayActivity.this, baseHttpResult.msg);
                }
            }
        });
    }

    private void getLiveTips() {
        // On success, stores the tips in liveInfoBean so the shared copy matches the screen, then
        // shows them in orange.
        Http.getHttpService().getLiveTips().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseHttpResult<LiveInfoBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("error", e.toString());
            }

            @Override
            public void onNext(BaseHttpResult<LiveInfoBean> baseHttpResult) {
                if (baseHttpResult.getCode() == 0) {
                    liveInfoBean.setLiveTipsContent(baseHttpResult.data.getLiveTipsContent());
                    tvCenter.setVisibility(View.VISIBLE);
                    String des = "<font color=\"#FF7C22\">" + baseHttpResult.data.getLiveTipsContent() + "  </font>";
                    tvCenter.setText(Html.fromHtml(des));
                } else {
                    ToastUtils.showLongToast(LivePlayActivity.this, baseHttpResult.msg);
                }
            }
        });
    }

    /**
     * The body is built by hand; for example, liveId 42 gives {"liveId":42}. An empty play URL
     * means the broadcast has not started yet, so a countdown runs; otherwise playback begins.
     */
    private void getInfoDetail() {
        String liveIdJson = "{\"liveId\":" + liveId + "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), liveIdJson);
        Http.getHttpService().getInfoDetail(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseHttpResult<LiveInfoBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("error", e.toString());
            }

            @Override
            public void onNext(BaseHttpResult<LiveInfoBean> baseHttpResult) {
                if (baseHttpResult.getCode() == 0) {
                    liveInfoBean = baseHttpResult.data;
                    if (StringUtils.isEmpty(liveInfoBean.getPlayUrl())) {
                        stopLiveTime();
                        // The server value is cast to int. Zero or less shows the about-to-start
                        // text without a timer, because the broadcast start time has already
                        // passed.
                        seconds = (int) liveInfoBean.getSecondTime();
                        if (seconds <= 0) {
                            tvTime.setText("直播即将开始");
                            tvTimeHint.setVisibility(View.GONE);
                        } else {
                            tvTimeHint.setVisibility(View.VISIBLE);
                            startLiveTime();
                        }
                        llCenter.setVisibility(View.VISIBLE);
                        String beginTime = "直播将于<font color=\"#FF7C22\">" + liveInfoBean.getBeginTime() + "  </font>正式开始";
                        tvCenter.setText(Html.fromHtml(beginTime));
                    } else {
                        // Stops the countdown and swaps in the new URL. stopPlay runs before
                        // startPlay, so a repeated liveStreamOn replaces a running player instead
                        // of stacking a second one.
                        stopLiveTime();
                        mPlayURL = liveInfoBean.getPlayUrl();
                        stopPlay();
                        startPlay();
                        llCenter.setVisibility(View.GONE);
                        tvCenter.setVisibility(View.GONE);
                        ivGirl.setVisibility(View.GONE);
                        mPlayRenderView.setVisibility(View.VISIBLE);
                    }
                    // Runs on both branches, so the lecturer header is filled even before the
                    // stream starts.
                    setLiveInfo();
                } else {
                    ToastUtils.showLongToast(LivePlayActivity.this, baseHttpResult.msg);
                }
            }
        });
    }

    private void isAdministrators() {
        // Unlike getInfoDetail, this body is built by serializing a LiveInfoBean that holds only
        // the liveId.
        String liveIdJson = GsonUtils.toJson(new LiveInfoBean(liveId));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), liveIdJson);
        Http.getHttpService().isAdministrators(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseHttpResult>() {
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
                    // The raw data field is untyped, and Gson turns untyped JSON numbers into
                    // Double, hence the cast. In this reply 0 means the viewer is an admin.
                    Double data = (Double) baseHttpResult.data;
                    int i = data.intValue();
                    if (i == 0) {
                        isAdmin = true;
                        ivJinyan.setVisibility(View.VISIBLE);
                    } else {
                        isAdmin = false;
                        ivJinyan.setVisibility(View.GONE);
                    }
                } else {
                    // A non-zero code clears isAdmin but leaves the mute-list icon's visibility as
                    // it was.
                    isAdmin = false;
                }
            }
        });
    }

    /**
     * Asks the server to mute userId in this room; the body pairs roomNumber with that id.
     */
    private void userEstoppel(String userId) {
        String json = GsonUtils.toJson(new UserInfoBean(roomNumber, userId));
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
                    ToastUtils.showLongToast(LivePlayActivity.this, "禁言成功");
                } else {
                    ToastUtils.showLongToast(LivePlayActivity.this, baseHttpResult.msg);
                }
            }
        });
    }

    /**
     * The lecturer's name and avatar appear in two header views, so both pairs are filled from the
     * same fields.
     */
    private void setLiveInfo() {
        tvName.setText(liveInfoBean.getLecturerName());
        tvNameDes.setText(liveInfoBean.getLecturerLabel());
        ImageUtils.showNetworkImg(this, ivName, liveInfoBean.getLecturerImg(), true);
        tvName1.setText(liveInfoBean.getLecturerName());
        ImageUtils.showNetworkImg(this, ivName1, liveInfoBean.getLecturerImg(), true);
    }

    private void joinRoom() {
        // Joins the group whose id is roomNumber, with the fixed join message. The listeners are
        // attached only after this succeeds.
        V2TIMManager.getInstance().joinGroup(roomNumber, "it's me!", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i("imsdk", "加入群组成功");
                initListener();
            }

            @Override
            public void onError(int i, String s) {
                Log.i("imsdk", "加入群组失败");
            }
        });
    }

    /**
     * Binds an empty list to the view at creation, so the list has an adapter before the IM login
     * finishes; initTencentIM later replaces both.
     */
    private void initData() {

        messageList = new ArrayList<>();
        liveMessageAdapter = new LiveMessageAdapter(LivePlayActivity.this, messageList);
        lvMessage.setAdapter(liveMessageAdapter);
    }

    private void startPlay() {
        Log.i("mPlayURL=", mPlayURL);
        // A URL that fails validation leaves mPlayFlag false and creates no player, so stopPlay
        // and onDestroy skip the stop call.
        if (0 != checkPlayURL(mPlayURL)) {
            mPlayFlag = false;
            return;
        }
        mLivePlayer = new V2TXLivePlayerImpl(this);
        mLivePlayer.setRenderView(mPlayRenderView);
        V2TXLivePlayerObserver mPlayListener = new V2TXLivePlayerObserver() {
            @Override
            public void onRenderVideoFrame(V2TXLivePlayer player, V2TXLiveDef.V2TXLiveVideoFrame v2TXLiveVideoFrame) {
                super.onRenderVideoFrame(player, v2TXLiveVideoFrame);
                Log.d(TAG, "[Player] onRenderVideoFrame: player-" + player + ", v2TXLiveVideoFrame-" + v2TXLiveVideoFrame);
            }

            @Override
            public void onWarning(V2TXLivePlayer v2TXLivePlayer, int i, String s, Bundle bundle) {
                Log.d(TAG, "[Player] Override: player-" + v2TXLivePlayer + ", i-" + i + ", s-" + s);
            }

            @Override
            public void onError(V2TXLivePlayer player, int errorCode, String errorMsg, Bundle extraInfo) {
                Log.d(TAG, "[Player] onError: player-" + player + " code-" + errorCode + " msg-" + errorMsg + " info-" + extraInfo);
                // -8: connection to the stream was lost
                if (errorCode == -8) {
                    // The toast and finish are posted through runOnUiThread instead of being
                    // called directly from the player callback.
                    LivePlayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(LivePlayActivity.this, "直播已结束");
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
                Log.i(TAG, "[Player] onVideoLoading: player-" + player + ", extraInfo-" + extraInfo);
            }

            @Override
            public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
                Log.i(TAG, "[Player] onVideoPlaying: player-" + player + " firstPlay-" + firstPlay + " info-" + extraInfo);
                // Only the first frame swaps the placeholder for the video view; later resumes
                // leave visibility alone.
                if (firstPlay) {
                    ivGirl.setVisibility(View.GONE);
                    mPlayRenderView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onVideoResolutionChanged(V2TXLivePlayer player, int width, int height) {
                Log.i(TAG, "[Player] onVideoResolutionChanged: player-" + player + " width-" + width + " height-" + height);
            }
        };
        mLivePlayer.setObserver(mPlayListener);
        int ret = mLivePlayer.startLivePlay(mPlayURL);
        // Only a 0 result counts as started; other values are just logged.
        if (ret == 0) {
            mPlayFlag = true;
        }
        Log.d(TAG, "startLivePlay : " + ret);
    }

    /**
     * Returns 0 when the URL is playable in the current mode, -1 when it is empty, -2 for an
     * unknown scheme or an unsupported format, -4 when signed mode gets a non-RTMP URL, and -5
     * when the signature marker is missing. Example: an https URL containing .flv in mode 1 sets
     * type 1 and returns 0.
     */
    private int checkPlayURL(String playURL) {
        if (TextUtils.isEmpty(playURL)) {
            return -1;
        }

        if (!playURL.startsWith("http://") &&
                !playURL.startsWith("https://") &&
                !playURL.startsWith("rtmp://") &&
                !playURL.startsWith("/")) {
            // A path starting with "/" passes this scheme check, but in mode 1 it is neither RTMP
            // nor FLV, so it still ends at -2.
            return -2;
        }

        boolean isRTMP = playURL.startsWith("rtmp://");
        // Matches ".flv" anywhere in the URL, including the query string.
        boolean isHTTPFLV = (playURL.startsWith("http://") || playURL.startsWith("https://")) && playURL.contains(".flv");

        // 1: live playback
        if (mActivityPlayType == 1) {
            if (isRTMP) {
                mCurrentPlayURLType = 0;
            } else if (isHTTPFLV) {
                mCurrentPlayURLType = 1;
            } else {
                return -2;
            }
            return 0;
        }

        // 2: signed RTMP playback
        if (mActivityPlayType == 2) {
            if (!isRTMP) {
                return -4;
            }

            if (!playURL.contains("txSecret")) {
                return -5;
            }
            mCurrentPlayURLType = 5;
            return 0;
        }

        // Any play type other than 1 or 2 is rejected.
        return -2;
    }

    @Override
    protected void onDestroy() {
        // Leaves the group and logs out before removing the listeners and uninitializing the SDK;
        // the results of those calls are only logged.
        super.onDestroy();
        V2TIMManager.getInstance().quitGroup(roomNumber, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i("imsdk", "退出群组成功");
            }

            @Override
            public void onError(int i, String s) {

                Log.i("imsdk", "退出群组失败");
            }
        });
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i("imsdk", "success");
            }

            @Override
            public void onError(int code, String desc) {
                Log.i("imsdk", "failure, code:" + code + ", desc:" + desc);
            }
        });
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListener);
        V2TIMManager.getInstance().removeGroupListener(groupListener);
        V2TIMManager.getInstance().unInitSDK();
        if (livePlayActivity == this) {
            livePlayActivity = null;
        }
        // The player is stopped only if playback had actually started, and it is dropped either
        // way.
        if (mLivePlayer != null) {
            if (mPlayFlag) {
                mLivePlayer.stopPlay();
            }
            mLivePlayer = null;
        }
        // Both timers are cancelled before mHandler is cleared, so no new ticks or close messages
        // are scheduled.
        stopLiveTime();
        stopPostDelayedTime();

        if (mHandler != null) {
            // Drops any queued tick or close message, and nulling mHandler makes the end-command
            // branch skip its delayed close.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @OnClick({R.id.iv_back, R.id.rl_share, R.id.tv_send, R.id.iv_jinyan, R.id.ll_user_info})
    public void onClick(View view) {
        // The lecturer info dialog needs liveInfoBean, which stays null until the detail request
        // succeeds, so a tap before then does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_share:
                ShareFragment.newInstance().show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.tv_send:
                sendMessage();
                break;
            case R.id.iv_jinyan:
                queryForbiddenList();
                break;

            case R.id.ll_user_info:
                if (liveInfoBean != null) {
                    TeacherInfoFragment.newInstance(liveInfoBean.getLecturerImg(), liveInfoBean.getLecturerName(), liveInfoBean.getLecturerLabel(), liveInfoBean.getLecturerIntroduce())
                            .show(getSupportFragmentManager(), "dialog");
                }
                break;
        }
    }

    //发送消息
    private void sendMessage() {
        // Empty input only shows a toast. Otherwise the text goes to the roomNumber group, and the
        // list, input and keyboard change only after the send succeeds.
        String content = etSend.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showLongToast(LivePlayActivity.this, "请输入消息内容");
            return;
        }

        V2TIMMessage message = V2TIMManager.getMessageManager().createTextMessage(content);
        // The receiver is null and the group id is roomNumber, so this is a group message, sent
        // with normal priority and onlineUserOnly false.
        V2TIMManager.getMessageManager().sendMessage(message, null, roomNumber, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                if (StringUtils.isEmpty(headerPath)) {
                    headerPath = "https://api.sample-host.example:8094/static/imgs/ic_moren.jpg";
                }

                // Appends the sent message locally with the sender, nickname and avatar that the
                // send callback returned, then clears the input and scrolls to the end.
                messageList.add(new LiveMessageBean().new Message(v2TIMMessage.getSender(), v2TIMMessage.getNickName(), v2TIMMessage.getFaceUrl(), content));
                etSend.setText("");
                liveMessageAdapter.notifyAdapter(messageList);
                lvMessage.setSelection(messageList.size());
                KeyboardUtils.hideKeyboard(etSend);
            }

            @Override
            public void onProgress(int value) {

            }

            @Override
            public void onError(int errCode, String desc) {
                //禁言错误码为10017
                if (errCode == 10017) {
                    // Only the mute error clears the input; any other error keeps the typed text
                    // and shows nothing.
                    Toast.makeText(LivePlayActivity.this, "您已被管理员禁言", Toast.LENGTH_SHORT).show();
                    etSend.setText("");
                    KeyboardUtils.hideKeyboard(etSend);
                }
            }
        });
    }


    private void stopPlay() {
        // Does nothing unless playback had started; otherwise it stops and drops the player and
        // resets the flag so the next startPlay builds a fresh one.
        if (!mPlayFlag) {
            return;
        }
        if (mLivePlayer != null) {
            if (mPlayFlag) {
                mLivePlayer.stopPlay();
            }
            mLivePlayer = null;
        }

        mPlayFlag = false;
    }

    private void queryForbiddenList() {
        // Fetches the muted users of this room. A null or empty list only shows a toast, and
        // otherwise the management dialog gets the list, the room, and this class's name as its
        // source tag.
        String json = GsonUtils.toJson(new UserInfoBean(roomNumber));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Http.getHttpService().queryForbiddenList(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseHttpResult<List<ProhibitionBean>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("error", e.toString());
            }

            @Override
            public void onNext(BaseHttpResult<List<ProhibitionBean>> baseHttpResult) {
                if (baseHttpResult.getCode() == 0) {
                    if (baseHttpResult.data == null || baseHttpResult.data.size() == 0) {
                        ToastUtils.showLongToast(LivePlayActivity.this, "暂无被禁言用户");
                        return;
                    }
                    ProhibitionManageFragment.newInstance(roomNumber, baseHttpResult.data, "LivePlayActivity")
                            .show(getSupportFragmentManager(), "dialog");
                } else {
                    ToastUtils.showLongToast(LivePlayActivity.this, baseHttpResult.msg);
                }
            }
        });
    }

    @Override
    public void shareClick(int shareType) {
        // The clipboard service is fetched once and kept, and share actions are ignored until the
        // detail request has filled liveInfoBean.
        if (copy == null) {
            copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (liveInfoBean == null) {
            return;
        }
        // Types 0 and 1 both open the copy dialog with the password information, while type 2
        // copies that text to the clipboard straight away.
        if (shareType == 0) {
            CopyFragment.newInstance(liveInfoBean.getPasswordInformation()).show(this.getSupportFragmentManager(), "dialog");
        } else if (shareType == 1) {
            CopyFragment.newInstance(liveInfoBean.getPasswordInformation()).show(this.getSupportFragmentManager(), "dialog");
        } else if (shareType == 2) {
            ToastUtils.showLongToast(this, "复制成功");
            copy.setText(liveInfoBean.getPasswordInformation());
        }
    }

    @Override
    public void prohibitionItemClick() {
        ToastUtils.showLongToast(this, "解除禁言成功");
    }
}
