/*
 * Runs the host's side of a live broadcast: camera preview and RTMP push through the live pusher,
 * a group chat room through the IM SDK, and a countdown of the remaining broadcast time. onCreate
 * starts three HTTP calls (IM credentials, live details, admin status) whose results can arrive in
 * any order. The IM credentials lead to login, then createChatroom and joinRoom. The details fill
 * liveInfoBean and the header views. The "立即开始" button asks for camera permissions and opens the
 * preview, and "tv_start_live" creates the live room and starts pushing. liveInfoBean and its room
 * number are shared by most callbacks, so those calls depend on it having been set first. Ending
 * the broadcast sends an end marker to the group, deletes the chat room and opens the summary
 * screen.
 */
package com.jalsara.health.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.jaeger.library.StatusBarUtil;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.live2.impl.V2TXLivePusherImpl;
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
import com.jalsara.health.constants.PermissionsConstants;
import com.jalsara.health.fragment.CopyFragment;
import com.jalsara.health.fragment.LiveIntroduceFragment;
import com.jalsara.health.fragment.LiveManageFragment;
import com.jalsara.health.fragment.ProhibitionManageFragment;
import com.jalsara.health.fragment.ShareFragment;
import com.jalsara.health.fragment.StopLiveFragment;
import com.jalsara.health.fragment.TeacherInfoFragment;
import com.jalsara.health.network.Http;
import com.jalsara.health.utils.GsonUtils;
import com.jalsara.health.utils.ImageUtils;
import com.jalsara.health.utils.LogUtils;
import com.jalsara.health.utils.PermissionsUtils;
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
 * The screen is also the callback target for its dialogs and helpers: the permission helper calls
 * onRequestPermissionsAgree, and the share, stop-live, introduce and muted-list dialogs call
 * shareClick, stopLive, updateTeacherInfo and prohibitionItemClick.
 */
public class LivePushActivity extends FragmentActivity implements
        PermissionsUtils.RequestPermissionsInterface, ShareFragment.OnShareListener, StopLiveFragment.OnStopLiveListener, LiveIntroduceFragment.OnUpdateTeacherInfoListener, ProhibitionManageFragment.OnProhibitionItemListener {
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.rl_message)
    RelativeLayout rlMessage;
    @BindView(R.id.ll_bottom_view)
    LinearLayout llBottomView;
    @BindView(R.id.ll_center)
    LinearLayout llCenter;
    /**
     * Created in openCamera once camera permission is granted, and released and set to null in
     * onDestroy. enableMic and enableVideo check that it exists and is pushing before they use it.
     */
    private V2TXLivePusher mLivePusher;
    /**
     * Both start true. Each click on the voice or video button flips the flag first and then
     * passes the new value, so the flag holds the state the host asked for.
     */
    private boolean mMicFlag = true, mVideoFlag = true;
    private String mStreamId;
    /**
     * Filled from the createLiveRoom response and read by startPush.
     */
    private String pushUrl;
    /**
     * Copied from the createLiveRoom response. shareClick reads the same kind of text from
     * liveInfoBean.
     */
    private String passwordInformation;
    /**
     * True selects the front camera. openCamera, the flip buttons and the resume path all pass it
     * to startCamera.
     */
    private boolean isFront = true;
    @BindView(R.id.tv_start)
            TextView tvStart;
    @BindView(R.id.pusher_tx_cloud_view)
            TXCloudVideoView mPushRenderView;
    /**
     * Request code handed to the permission helper when the camera and microphone are requested.
     */
    protected static final int REQ_PERMISSION_CODE = 0x1000;
    @BindView(R.id.ll_close_live)
    LinearLayout llCloseLive;
    @BindView(R.id.iv_close_live)
    ImageView ivCloseLive;
    @BindView(R.id.tv_close_live)
    TextView tvCloseLive;
    @BindView(R.id.iv_overturn)
    ImageView ivOverturn;
    @BindView(R.id.tv_overturn)
    TextView tvOverturn;
    public static LivePushActivity livePushActivity;
    @BindView(R.id.network_state)
    View networkState;
    @BindView(R.id.tv_network_state)
    TextView tvNetworkState;
    @BindView(R.id.ll_edit)
    LinearLayout llEdit;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.ll_voice)
    LinearLayout llVoice;
    @BindView(R.id.iv_voice)
    ImageView ivVoice;
    @BindView(R.id.tv_voice)
    TextView tvVoice;
    @BindView(R.id.ll_video)
    LinearLayout llVideo;
    @BindView(R.id.iv_video)
    ImageView ivVideo;
    @BindView(R.id.tv_video)
    TextView tvVideo;
    @BindView(R.id.ll_fanzhuan)
    LinearLayout llFanzhuan;
    @BindView(R.id.ll_jinyan)
    LinearLayout llJinyan;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_name)
    ImageView ivName;
    @BindView(R.id.tv_people_num)
    TextView tvPeopleNum;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.lv_message)
    ListView lvMessage;
    @BindView(R.id.tv_name_des)
    TextView tvNameDes;
    /**
     * The clipboard service, fetched on the first shareClick and reused after that.
     */
    ClipboardManager copy;
    /**
     * Read from the launching intent, with 0 if the extra is absent. It is sent in the
     * getInfoDetail and isAdministrators bodies and seeds the placeholder bean in createChatroom.
     */
    long liveId;
    @BindView(R.id.iv_girl)
    ImageView ivGirl;
    @BindView(R.id.rl_share)
    RelativeLayout rlShare;
    @BindView(R.id.tv_start_live)
    TextView tvStartLive;
    @BindView(R.id.tv_name1)
    TextView tvName1;
    @BindView(R.id.iv_name1)
    ImageView ivName1;
    @BindView(R.id.tv_teacher_name)
    TextView tvTeacherName;
    @BindView(R.id.tv_introduce)
    TextView tvIntroduce;
    @BindView(R.id.ll_update)
    LinearLayout llUpdate;
    @BindView(R.id.ll_user_info)
    LinearLayout llUserInfo;
    @BindView(R.id.iv_teacher)
    ImageView ivTeacher;
    @BindView(R.id.iv_update_name)
    ImageView ivUpdateName;
    @BindView(R.id.iv_update_introduce)
    ImageView ivUpdateIntroduce;
    @BindView(R.id.iv_jingxiang)
    ImageView ivJingxiang;
    @BindView(R.id.ll_overturn)
    LinearLayout llOverturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before any of the calls below, because their callbacks write to
        // those views. The three requests that follow are asynchronous, and no order among their
        // replies is assumed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_push);
        ButterKnife.bind(this);
        // The latest instance, for the muted-user list to report back to; cleared in onDestroy.
        livePushActivity = this;
        // Keeps the display awake for the whole time the broadcast screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setTransparent(this);
        liveId = getIntent().getLongExtra("liveId", 0);
        getIMUserInfo();
        getInfoDetail();
        isAdministrators();
        initListener();
    }

    /**
     * A tap on a chat row opens the moderation dialog for that sender, but only when the host is
     * an admin and the sender is not the logged-in user. It reads userId and messageList from the
     * IM setup and the room number from liveInfoBean.
     */
    private void initListener() {
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isAdmin && !userId.equals(messageList.get(position).userId)) {
                    LiveManageFragment.newInstance(messageList.get(position).name, messageList.get(position).headerPath, liveInfoBean.getRoomNumber(), messageList.get(position).userId).show(getSupportFragmentManager(), "dialog");

                }
            }
        });
    }


    /**
     * Built in initTencentIM (or initIM) and appended to by advancedMsgListener. The adapter is
     * handed the same list.
     */
    private List<LiveMessageBean.Message> messageList;
    LiveMessageAdapter liveMessageAdapter;

    /**
     * Starts a fresh message list and adapter, then registers the message listener before initSDK
     * and login, so the listener is in place once the room is joined. The log level is set to
     * info.
     */
    private void initTencentIM(String userId, String userSig) {
        messageList = new ArrayList<>();
        liveMessageAdapter = new LiveMessageAdapter(this, messageList);
        lvMessage.setAdapter(liveMessageAdapter);
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_INFO);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener);
        //腾讯云 IM 的 SDKAppID
        V2TIMManager.getInstance().initSDK(MyApplication.mContext, 0, config);
        // After a login succeeds, the server creates a chat room. Its room number is stored on
        // liveInfoBean, which createChatroom makes if getInfoDetail has not returned yet.
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                createChatroom();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i("imsdk", "failure, code:" + errorCode + ", desc:" + errorMsg);
            }
        });

    }

    /**
     * Starts false and is set from the isAdministrators reply. The chat-row click reads it to
     * allow moderation.
     */
    private boolean isAdmin;
    /**
     * Handles only text elements. Each one becomes a row of sender id, nickname and text, and the
     * list is then moved to its last position. Other element types are ignored.
     */
    V2TIMAdvancedMsgListener advancedMsgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            super.onRecvNewMessage(msg);
            switch (msg.getElemType()) {
                case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                    String text = msg.getTextElem().getText();
                    messageList.add(new LiveMessageBean().new
                            Message(msg.getSender(), msg.getNickName(), text));
                    liveMessageAdapter.notifyAdapter(messageList);
                    lvMessage.setSelection(messageList.size());//设置list列表至于底层
                    break;
            }
        }
    };
    /**
     * Both entering and leaving trigger a fresh count from the server instead of a local
     * adjustment, so the shown number comes from the server. The listener is added only after
     * joinRoom succeeds and is removed in onDestroy. REST custom data is ignored.
     */
    V2TIMGroupListener groupListener = new V2TIMGroupListener() {
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            peopleNumListener();
        }

        @Override
        public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
            peopleNumListener();

        }

        @Override
        public void onReceiveRESTCustomData(String groupID, byte[] customData) {

        }
    };

    /**
     * Asks the IM group manager for the room's online member count and writes it into the viewer
     * label on success. Errors are only logged. It needs liveInfoBean's room number.
     */
    private void peopleNumListener() {
        V2TIMManager.getGroupManager().getGroupOnlineMemberCount(liveInfoBean.getRoomNumber(), new V2TIMValueCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                Log.i("getGroupOnlineMemberCount=", "onSuccess" + integer);
                tvPeopleNum.setText("观看人数" + integer + "人");

            }

            @Override
            public void onError(int code, String desc) {
                Log.i("getGroupOnlineMemberCount=", "onError" + code + "desc=" + desc);

            }
        });
    }

    /**
     * Seconds left on the countdown. setLiveInfo sets it from the live details and stopLive sets
     * it to the break length. Each handler tick with what 0 lowers it by one.
     */
    int seconds = 0;

    /**
     * Timer threads may not touch views, so each task only posts message 0 to mHandler, which
     * updates the label on the main thread. The first post comes at once (delay 0), then one every
     * 1000 ms.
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

    private Timer timeTimer;

    /**
     * A cancelled Timer cannot schedule again, so the field is set to null here and startLiveTime
     * builds a new one next time.
     */
    private void stopLiveTime() {
        if (timeTimer != null) {
            timeTimer.cancel();
            timeTimer = null;
        }
    }

    //摄像头管理
    private void openCamera() {
        // Builds the pusher in RTMP mode, attaches the preview view and starts the camera with the
        // current facing and mirror settings. This only gives a local preview. Pushing starts
        // later in startPush once createLiveRoom returns a URL.
        mLivePusher = new V2TXLivePusherImpl(this, V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP);
        mLivePusher.setAudioQuality(V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityDefault);
        mLivePusher.setRenderView(mPushRenderView);
        mLivePusher.startCamera(isFront);
        mLivePusher.setEncoderMirror(isMirror);
        // Fixed beauty style, whiteness and ruddy levels are applied to every preview.
        mLivePusher.getBeautyManager().setBeautyStyle(9);
        mLivePusher.getBeautyManager().setWhitenessLevel(9);
        mLivePusher.getBeautyManager().setRuddyLevel(9);

        mLivePusher.setMixTranscodingConfig(null);
        // Warning code 1101 turns the network indicator red with its text. Any other warning code
        // turns it green.
        mLivePusher.setObserver(new V2TXLivePusherObserver() {
            @Override
            public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                super.onWarning(warningCode, warningMsg, extraInfo);
                if (warningCode == 1101) {
                    networkState.setBackground(getDrawable(R.drawable.shape_circle_red));
                    tvNetworkState.setText("网络较差");
                } else {
                    networkState.setBackground(getDrawable(R.drawable.shape_circle_green));
                    tvNetworkState.setText("网络良好");

                }
            }
        });
    }

    /**
     * "XC:liveStreamEnd" is handled apart from the rest: it needs the host's confirmation and,
     * once the group receives it, tears the room down. Other strings, such as the stream on, go
     * and stop markers, go straight to the room as normal-priority group text, and only the result
     * is logged.
     */
    private void sendMessage(String message) {
        if (message.equals("XC:liveStreamEnd")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setMessage("确定要结束直播吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // V2TIM_PRIORITY_NORMAL is passed as the message priority, the same as
                            // for every other group text sent from this screen.
                            V2TIMManager.getInstance().sendGroupTextMessage(message, liveInfoBean.getRoomNumber(), V2TIMMessage.V2TIM_PRIORITY_NORMAL, new V2TIMValueCallback<V2TIMMessage>() {
                                @Override
                                public void onSuccess(V2TIMMessage v2TIMMessage) {
                                    Log.i("message=", JSON.toJSONString(v2TIMMessage));
                                    // The room is deleted only after the end marker has been
                                    // delivered. If the send fails, the room and this screen stay
                                    // as they are.
                                    deleteChatroom();

                                }

                                @Override
                                public void onError(int code, String desc) {
                                    Log.i("message=", code + "  desc  " + desc);
                                }
                            });

                        }
                    })
                    .setNegativeButton("取消", null);

            dialog.show();
        } else {
            V2TIMManager.getInstance().sendGroupTextMessage(message, liveInfoBean.getRoomNumber(), V2TIMMessage.V2TIM_PRIORITY_NORMAL, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    Log.i("message=", JSON.toJSONString(v2TIMMessage));
                }

                @Override
                public void onError(int code, String desc) {
                    Log.i("message=", code + "  desc  " + desc);
                }
            });

        }
    }

    private void startPush() {
        // Uses the push URL from createLiveRoom and turns the microphone on at the same time. The
        // delayed message 1 is removed in onDestroy, so it is dropped if the screen closes before
        // it fires.
        mLivePusher.startPush(pushUrl);
        mLivePusher.startMicrophone();
        //10秒后通知观众直播已开始
        mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so both cases may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Worked case: with seconds at 3, the ticks show 2, then 1, then 0. At 0 the timer
                // stops and the end text replaces the time.
                case 0:
                    seconds--;
                    tvTime.setText(TimeUtils.formatTimeForSecond(seconds));
                    if (seconds == 0) {
                        stopLiveTime();
                        tvTime.setText("直播时间到啦");
                    }
                    break;
                // Fired ten seconds after startPush to tell the room that the stream is on.
                case 1:
                    LivePushActivity.this.sendMessage("XC:liveStreamOn");
                    break;
            }
        }
    };
    int livePeopleNumNow = 0;

    /**
     * Asks for the video permission set. When they are granted, the helper calls
     * onRequestPermissionsAgree, which opens the camera.
     */
    private void requestCameraPermissions() {
        PermissionsUtils permissionsUtils = new PermissionsUtils(this, this, PermissionsConstants.videoPermissions);
        permissionsUtils.requestPermissionsActivity(REQ_PERMISSION_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs out of IM and removes both listeners before unInitSDK, so neither listener keeps
        // pointing at this destroyed screen.
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i("imsdk", "success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i("imsdk", "failure, code:" + errorCode + ", desc:" + errorMsg);
            }
        });
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListener);
        V2TIMManager.getInstance().removeGroupListener(groupListener);
        V2TIMManager.getInstance().unInitSDK();
        // A newer instance may already have replaced the static field, so it is cleared only if it
        // still points here.
        if (livePushActivity == this) {
            livePushActivity = null;
        }
        if (mLivePusher != null) {
            mLivePusher.stopCamera();
            // stopPush is called only when isPushing reports 1. The camera is stopped either way.
            if (mLivePusher.isPushing() == 1) {
                mLivePusher.stopPush();
            }
            mLivePusher = null;
        }
        stopLiveTime();
        // Removes pending ticks and the delayed stream-on message, so neither runs after the
        // screen is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }


    //麦克风静音
    private void enableMic(boolean enable) {
        // Does nothing but show a toast unless the pusher exists and isPushing returns 1.
        // Otherwise it starts or stops the microphone and updates the voice icon and label to the
        // new state.
        if (mLivePusher != null && mLivePusher.isPushing() == 1) {
            if (enable) {
                mLivePusher.startMicrophone();
                ivVoice.setImageResource(R.mipmap.ic_voice_open);
                tvVoice.setText("静音");
            } else {
                mLivePusher.stopMicrophone();
                ivVoice.setImageResource(R.mipmap.ic_voice_close);
                tvVoice.setText("解除静音");
            }
        } else {
            ToastUtils.showLongToast(LivePushActivity.this, "请确保正在推流");
        }
    }

    //停止 or 开启相机
    private void enableVideo(boolean enable) {
        // Needs an active push, like enableMic. Resuming restarts the camera, hides the centre
        // panel and sends "XC:liveStreamGo". Pausing stops the camera, shows the centre panel with
        // the paused title, changes the start button text and sends "XC:liveStreamStop" to
        // viewers.
        if (mLivePusher != null && mLivePusher.isPushing() == 1) {
            if (enable) {
                mLivePusher.startCamera(isFront);
                ivVideo.setImageResource(R.mipmap.ic_video_open);
                tvVideo.setText("停止视频");
                llCenter.setVisibility(View.GONE);
                sendMessage("XC:liveStreamGo");

            } else {
                mLivePusher.stopCamera();
                ivVideo.setImageResource(R.mipmap.ic_video_close);
                tvVideo.setText("开启视频");
                llCenter.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.GONE);
                tvTitle.setText("您已暂停直播，观众无法看到画面");
                // This text steers the next tv_start click to the resume branch instead of the
                // permission request.
                tvStart.setText("我回来了");
                sendMessage("XC:liveStreamStop");

            }
        } else {
            ToastUtils.showLongToast(LivePushActivity.this, "请确保正在推流");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is swallowed, both on press and on release. Among the paths shown here, the
        // close button's end flow is the one that finishes the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts true, is applied to the encoder in openCamera and is toggled by the mirror button.
     */
    boolean isMirror = true;

    @OnClick({R.id.ll_close_live, R.id.ll_overturn, R.id.ll_voice, R.id.ll_update, R.id.ll_fanzhuan, R.id.ll_video, R.id.ll_jinyan, R.id.tv_start, R.id.ll_user_info, R.id.rl_share, R.id.iv_jingxiang, R.id.tv_start_live})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_update:
                if (liveInfoBean != null) {
                    LiveIntroduceFragment.newInstance(liveInfoBean.getLecturerName(), liveInfoBean.getLecturerIntroduce()).show(getSupportFragmentManager(), "dialog");
                }
                break;
            case R.id.tv_start_live:
                //创建直播间
                createLiveRoom();
                break;
            case R.id.ll_user_info:
                if (liveInfoBean != null) {
                    TeacherInfoFragment.newInstance(liveInfoBean.getLecturerImg(), liveInfoBean.getLecturerName(), liveInfoBean.getLecturerLabel(), liveInfoBean.getLecturerIntroduce()).show(getSupportFragmentManager(), "dialog");
                }
                break;
            case R.id.iv_jingxiang:
                isMirror = !isMirror;
                if (isMirror) {
                    ToastUtils.showLongToast(LivePushActivity.this, "镜像已打开");
                } else {
                    ToastUtils.showLongToast(LivePushActivity.this, "镜像已关闭");
                }
                // The new mirror setting goes to the running pusher as well as the field, so it
                // takes effect at once.
                mLivePusher.setEncoderMirror(isMirror);
                break;
            case R.id.ll_close_live:
                sendMessage("XC:liveStreamEnd");
                break;
            case R.id.ll_overturn:
            // Both flip buttons share this branch: each click switches the facing and restarts the
            // camera with it.
            case R.id.ll_fanzhuan:
                isFront = !isFront;
                mLivePusher.startCamera(isFront);
                break;
            case R.id.ll_voice:
                // The assignment flips the flag and passes the new value, so true becomes false
                // and the microphone is muted.
                enableMic(mMicFlag = !mMicFlag);
                break;
            case R.id.ll_video:
                enableVideo(mVideoFlag = !mVideoFlag);
                break;
            case R.id.rl_share:
                //分享
                ShareFragment.newInstance().show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.ll_jinyan:
                queryForbiddenList();
                break;
            // The button text picks the branch. The initial "立即开始" asks for permissions. Any other
            // text, such as "我回来了" set by enableVideo or stopLive, resumes the camera and tells
            // viewers the stream is back.
            case R.id.tv_start:
                Log.i("dev", tvStart.getText().toString());
                ivJingxiang.setVisibility(View.VISIBLE);
                //开启摄像头
                if (tvStart.getText().toString().equals("立即开始")) {
                    requestCameraPermissions();
                } else {
                    // After a pause mVideoFlag is false, so this sets it back to true to match the
                    // restarted camera. The next ll_video click will then pause again.
                    mVideoFlag = !mVideoFlag;
                    mLivePusher.startCamera(isFront);
                    ivVideo.setImageResource(R.mipmap.ic_video_open);
                    tvVideo.setText("停止视频");
                    llCenter.setVisibility(View.GONE);
                    sendMessage("XC:liveStreamGo");
                }
                break;
        }
    }

    /**
     * Joins the group named by the room number. The group listener is added only after the join
     * succeeds, so member counts refer to this room.
     */
    private void joinRoom() {
        V2TIMManager.getInstance().joinGroup(liveInfoBean.getRoomNumber(), "it's me!", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i("imsdk", "加入群组成功");
                V2TIMManager.getInstance().addGroupListener(groupListener);

            }

            @Override
            public void onError(int code, String desc) {
                Log.i("imsdk", "加入群组失败");
            }
        });
    }

    /**
     * The IM user id from the server. The chat-row click compares it with a sender so the host
     * cannot moderate themselves.
     */
    String userId;

    /**
     * The request runs on the io scheduler and the reply is handled on the main thread. Code 0
     * means success: the id is kept and IM starts with the id and signature. Any other code shows
     * the server message, and errors are only logged.
     */
    private void getIMUserInfo() {
        Http.getHttpService()
                .registerRongyun()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseHttpResult<IMUserInfoBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("error", e.toString());
                    }

                    @Override
                    public void onNext(BaseHttpResult<IMUserInfoBean> httpResult) {
                        //请求成功
                        if (httpResult.getCode() == 0) {
                            userId = httpResult.getData().userId;

                            initTencentIM(httpResult.getData().userId, httpResult.getData().userSig);
                        } else {
                            ToastUtils.showLongToast(LivePushActivity.this, httpResult.msg);
                        }

                    }
                });
    }

    /**
     * The body is built by string concatenation, so liveId 42 becomes {"liveId":42}. On success
     * the reply replaces liveInfoBean and the header and countdown are filled from it.
     */
    private void getInfoDetail() {
        String json = "{\"liveId\":" + liveId + "}";
        RequestBody requestBody = RequestBody.create
                (MediaType.parse("application/json; charset=utf-8"), json);
        Http.getHttpService()
                .getInfoDetail(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseHttpResult<LiveInfoBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("error", e.toString());
                    }

                    @Override
                    public void onNext(BaseHttpResult<LiveInfoBean> httpResult) {
                        //请求成功
                        if (httpResult.getCode() == 0) {
                            if (liveInfoBean != null) {
                                // createChatroom came first: keep the room it made and joined
                                httpResult.data.setRoomNumber(liveInfoBean.getRoomNumber());
                            }
                            liveInfoBean = httpResult.data;
                            setLiveInfo();
                        } else {
                            ToastUtils.showLongToast(LivePushActivity.this, httpResult.msg);
                        }

                    }
                });
    }

    /**
     * Shared live details. It stays null until getInfoDetail or createChatroom returns. Most IM
     * calls and dialogs read its room number.
     */
    LiveInfoBean liveInfoBean;

    /**
     * The reply data is taken as the room number string. If the details have not arrived yet, a
     * bean holding only liveId is created to keep it, and getInfoDetail later carries that number
     * over. Joining follows at once.
     */
    private void createChatroom() {
        Http.getHttpService()
                .createChatroom()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseHttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("error", e.toString());
                    }

                    @Override
                    public void onNext(BaseHttpResult httpResult) {
                        //请求成功
                        if (httpResult.getCode() == 0) {
                            if (liveInfoBean == null) {
                                liveInfoBean = new LiveInfoBean(liveId);
                            }
                            liveInfoBean.setRoomNumber((String) httpResult.data);
                            //加入房间
                            joinRoom();
                        } else {
                            ToastUtils.showLongToast(LivePushActivity.this, httpResult.msg);
                        }

                    }
                });
    }

    /**
     * Run from the tv_start_live button. On success it keeps the push URL and password text, swaps
     * the setup panels for the live controls and starts pushing.
     */
    private void createLiveRoom() {
        Http.getHttpService()
                .createLiveRoom()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseHttpResult<LiveInfoBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("error", e.toString());
                    }

                    @Override
                    public void onNext(BaseHttpResult<LiveInfoBean> httpResult) {
                        //请求成功
                        if (httpResult.getCode() == 0) {
                            pushUrl = httpResult.getData().getPushFlow();
                            passwordInformation = httpResult.getData().getPasswordInformation();
                            llBottomView.setVisibility(View.VISIBLE);
                            llCenter.setVisibility(View.GONE);
                            llBottom.setVisibility(View.GONE);
                            llEdit.setVisibility(View.GONE);
                            startPush();
                        } else {
                            ToastUtils.showLongToast(LivePushActivity.this, httpResult.msg);
                        }

                    }
                });
    }

    /**
     * The body is a LiveInfoBean built from the room number. On success the reply data, read as a
     * string, is saved as the viewer count and passed with the lecturer image and name to
     * LiveOverActivity, and this screen finishes.
     */
    private void deleteChatroom() {
        String json = GsonUtils.toJson(new LiveInfoBean(liveInfoBean.getRoomNumber()));
        RequestBody requestBody = RequestBody.create
                (MediaType.parse("application/json; charset=utf-8"), json);
        Http.getHttpService()
                .deleteChatroom(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseHttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("error", e.toString());
                    }

                    @Override
                    public void onNext(BaseHttpResult httpResult) {
                        //请求成功
                        if (httpResult.getCode() == 0) {
                            liveInfoBean.setPeopleNum((String) httpResult.data);
                            Intent intent = new Intent(LivePushActivity.this, LiveOverActivity.class);
                            intent.putExtra
                                    ("lecturerImg", liveInfoBean.getLecturerImg())
                                    .putExtra("lecturerName", liveInfoBean.getLecturerName())
                                    .putExtra("peopleNum", (String) httpResult.data);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showLongToast(LivePushActivity.this, httpResult.msg);
                        }

                    }
                });
    }

    /**
     * The reply data is cast to Double, the form a bare JSON number takes here, then truncated.
     * 0.0 gives 0, which makes the host an admin and shows the mute-list button. 1.0 or any other
     * value hides it. A failing code clears isAdmin and leaves the button as it is.
     */
    private void isAdministrators() {
        String json = GsonUtils.toJson(new LiveInfoBean(liveId));
        RequestBody requestBody = RequestBody.create
                (MediaType.parse("application/json; charset=utf-8"), json);
        Http.getHttpService()
                .isAdministrators(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseHttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("error", e.toString());
                    }

                    @Override
                    public void onNext(BaseHttpResult httpResult) {
                        //请求成功
                        if (httpResult.getCode() == 0) {
                            Integer finalType = ((Double) httpResult.data).intValue();
                            if (finalType == 0) {
                                isAdmin = true;
                                llJinyan.setVisibility(View.VISIBLE);
                            } else {
                                isAdmin = false;
                                llJinyan.setVisibility(View.GONE);
                            }
                        } else {
                            isAdmin = false;
                        }

                    }
                });
    }

    /**
     * Sends the room number and target user id to the mute endpoint and shows a toast with the
     * result.
     */
    private void userEstoppel(String userId) {
        String json = GsonUtils.toJson(new UserInfoBean(liveInfoBean.getRoomNumber(), userId));
        RequestBody requestBody = RequestBody.create
                (MediaType.parse("application/json; charset=utf-8"), json);
        Http.getHttpService()
                .userEstoppel(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseHttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("error", e.toString());
                    }

                    @Override
                    public void onNext(BaseHttpResult httpResult) {
                        //请求成功
                        if (httpResult.getCode() == 0) {
                            ToastUtils.showLongToast(LivePushActivity.this, "禁言成功");
                        } else {
                            ToastUtils.showLongToast(LivePushActivity.this, httpResult.msg);
                        }

                    }
                });
    }

    /**
     * Fetches the muted users of the room. A null or empty list shows a toast and opens no dialog.
     * Otherwise the management dialog opens with the list and a caller tag, and reports back
     * through prohibitionItemClick.
     */
    private void queryForbiddenList() {
        String json = GsonUtils.toJson(new UserInfoBean(liveInfoBean.getRoomNumber()));
        RequestBody requestBody = RequestBody.create
                (MediaType.parse("application/json; charset=utf-8"), json);
        Http.getHttpService()
                .queryForbiddenList(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseHttpResult<List<ProhibitionBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("error", e.toString());
                    }

                    @Override
                    public void onNext(BaseHttpResult<List<ProhibitionBean>> httpResult) {
                        //请求成功
                        if (httpResult.getCode() == 0) {
                            if (httpResult.data == null || httpResult.data.size() == 0) {
                                ToastUtils.showLongToast(LivePushActivity.this, "暂无被禁言用户");
                                return;
                            }
                            ProhibitionManageFragment.newInstance(liveInfoBean.getRoomNumber(), httpResult.data, "LivePushActivity").show(getSupportFragmentManager(), "dialog");
                        } else {
                            ToastUtils.showLongToast(LivePushActivity.this, httpResult.msg);
                        }

                    }
                });
    }

    /**
     * Writes the lecturer name, label and image to both the header and the card views, the title
     * to the title view, and starts the countdown. getSecondTime is cast to int: 90 starts the
     * timer and the first tick shows 89. Zero or less shows the end text and starts no timer.
     */
    private void setLiveInfo() {
        tvName.setText(liveInfoBean.getLecturerName());
        tvNameDes.setText(liveInfoBean.getLecturerLabel());
        ImageUtils.showNetworkImg(this, ivName, liveInfoBean.getLecturerImg(), true);
        ImageUtils.showNetworkImg(this, ivName1, liveInfoBean.getLecturerImg(), true);
        tvName1.setText(liveInfoBean.getLecturerName());
        tvTitle.setText(liveInfoBean.getLiveTitle());
        seconds = (int) liveInfoBean.getSecondTime();
        if ((int) liveInfoBean.getSecondTime() <= 0) {
            tvTime.setText("直播时间到啦");
        } else {
            seconds = (int) liveInfoBean.getSecondTime();
            startLiveTime();
        }
        tvTeacherName.setText(liveInfoBean.getLecturerName());
        tvIntroduce.setText(liveInfoBean.getLecturerIntroduce());
        ImageUtils.showNetworkImg(this, ivTeacher, liveInfoBean.getLecturerImg(), true);

    }

    /**
     * Builds the message list and adapter alone, without starting or logging in to IM.
     */
    private void initIM(String userId) {
        messageList = new ArrayList<>();
        liveMessageAdapter = new LiveMessageAdapter(this, messageList);
        lvMessage.setAdapter(liveMessageAdapter);
    }

    /**
     * The request code is ignored. The setup panels are shown and the centre panel hidden, and any
     * running countdown is stopped before the camera preview opens.
     */
    @Override
    public void onRequestPermissionsAgree(int requestCode) {
        llCenter.setVisibility(View.GONE);
        rlTop.setVisibility(View.VISIBLE);
        llEdit.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.VISIBLE);
        stopLiveTime();
        openCamera();
    }

    @Override
    public void shareClick(int type) {
        // The clipboard service is looked up on the first share only and kept in copy.
        if (copy == null) {
            copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }
        // Types 0 and 1 both open the copy dialog with the password text. Type 2 copies that text
        // to the clipboard straight away. Any other type, or no details yet, does nothing.
        if (liveInfoBean == null) {
            return;
        }
        if (type == 0) {
            CopyFragment.newInstance(liveInfoBean.getPasswordInformation()).show(getSupportFragmentManager(), "dialog");

        } else if (type == 1) {
            CopyFragment.newInstance(liveInfoBean.getPasswordInformation()).show(getSupportFragmentManager(), "dialog");
        } else if (type == 2) {
            ToastUtils.showLongToast(this, "复制成功");
            copy.setText(liveInfoBean.getPasswordInformation());
        }
    }

    @Override
    public void stopLive(int type) {
        stopLiveTime();
        mLivePusher.stopCamera();
        mVideoFlag = false;
        ivVideo.setImageResource(R.mipmap.ic_video_open);
        tvVideo.setText("打开摄像头");
        llCenter.setVisibility(View.VISIBLE);
        seconds = 60 * type;
        startLiveTime();
        tvTitle.setText("您已暂停直播，观众无法看到画面");
        tvStart.setText("我回来了");
    }

    @Override
    public void updateTeacherInfo(String name, String des) {
        liveInfoBean.setLecturerName(name);
        liveInfoBean.setLecturerIntroduce(des);
        tvName1.setText(name);
        tvName.setText(name);
        tvTeacherName.setText(liveInfoBean.getLecturerName());
        tvIntroduce.setText(liveInfoBean.getLecturerIntroduce());
    }

    @Override
    public void prohibitionItemClick() {
        ToastUtils.showLongToast(this, "解除禁言成功");
    }

}
