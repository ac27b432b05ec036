/*
 * Plays a recorded video from a URL passed in the intent with a Tencent VOD player, and loads
 * lecturer details over HTTP for the header, the lecturer dialog and the share actions. Elapsed
 * time is not read from the player: a one-second Timer posts messages to a main-thread Handler,
 * which counts seconds and drives the seek bar and time label. onCreate sets up the player, then
 * its listener, then starts playback, so the listener is in place before the first player event.
 * Click handlers, player events, the seek bar and the Handler all share isPlay, isBegin and the
 * second counters.
 */
package com.jalsara.health.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.jalsara.health.R;
import com.jalsara.health.base.BaseActivity;
import com.jalsara.health.base.BaseHttpResult;
import com.jalsara.health.bean.LiveInfoBean;
import com.jalsara.health.fragment.CopyFragment;
import com.jalsara.health.fragment.ShareFragment;
import com.jalsara.health.fragment.TeacherInfoFragment;
import com.jalsara.health.network.Http;
import com.jalsara.health.utils.DoubleClickUtil;
import com.jalsara.health.utils.ImageUtils;
import com.jalsara.health.utils.LogUtils;
import com.jalsara.health.utils.TimeUtils;
import com.jalsara.health.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives share-dialog picks through shareClick, which needs liveInfoBean to be loaded.
 */
public class DetailVideoActivity extends BaseActivity implements ShareFragment.OnShareListener {

    @BindView(R.id.video_view)
    TXCloudVideoView mPlayerView;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_name)
    ImageView ivName;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_name_des)
    TextView tvNameDes;
    @BindView(R.id.ll_user_info)
    LinearLayout llUserInfo;
    @BindView(R.id.rl_share)
    RelativeLayout rlShare;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.iv_video)
    ImageView ivVideo;
    @BindView(R.id.iv_center)
    ImageView ivCenter;
    @BindView(R.id.sb_video)
    SeekBar sbVideo;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    TXVodPlayer mVodPlayer;
    /**
     * Picks which branch the play/pause button takes, and is set by taps, the double tap, the
     * player event and the end-of-video reset.
     */
    private boolean isPlay = false;
    long liveId;
    String playbackUrl;
    LiveInfoBean liveInfoBean;
    /**
     * Points at the most recently created instance, assigned in onCreate.
     */
    public static DetailVideoActivity detailVideoActivity;
    /**
     * Whole-second duration used as the divisor for seek-bar progress and as the end limit; the
     * start value holds only until event 2013 replaces it.
     */
    int videoMaxSeconds = 76;
    /**
     * Counted locally by Handler ticks and set directly by seeks; it is not queried from the
     * player.
     */
    int videoNowSeconds = 0;
    private Timer mTimer;
    /**
     * True means the next play tap must call startVodPlay again rather than resume; the
     * end-of-video reset sets it and initData clears it.
     */
    private boolean isBegin = true;
    ClipboardManager copy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video);
        ButterKnife.bind(this);
        detailVideoActivity = this;
        // Stays up until the player reports event 2004.
        showLoadDataDialog();
        StatusBarUtil.setTransparent(this);
        initView();
        initListener();
        initData();
        getInfoDetail();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Defaults to 0 when the extra is absent, and is sent as-is in the details request.
        liveId = getIntent().getLongExtra("liveId", 0);
        playbackUrl = getIntent().getStringExtra("playbackUrl");
        mVodPlayer = new TXVodPlayer(this);
        mVodPlayer.setPlayerView(mPlayerView);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                if (event == 2013) {//加载时长
                    // Posts the label update to the main thread because the view is touched from
                    // the listener callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rounds a fractional duration up; for example 75.2 becomes 76.
                            videoMaxSeconds = (int) Math.ceil(mVodPlayer.getDuration());
                            tvTime.setText("00:00/" + TimeUtils.formatTimeForSecond(videoMaxSeconds));
                        }
                    });
                } else if (event == 2004) {
                    // Hides the loading dialog and the placeholder image, marks the video as
                    // playing and starts the tick timer; a seek while playing also comes back
                    // through here.
                    dismissLoadingDialog();
                    ivBg.setVisibility(View.GONE);
                    mPlayerView.setVisibility(View.VISIBLE);
                    isPlay = true;
                    startLiveTime();
                } else if (event == 2006) {

                } else if (event == 2005) {//播放进度
                    LogUtils.i("jindu", "");
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

            }
        });
        sbVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stopLiveTime();
                // With a max of 76 s and progress 50, this gives 3800 / 100 = 38 s. The local timer
                // is stopped first so it cannot tick past the new position; the player's 2004 after
                // a seek while playing restarts it.
                videoNowSeconds = (int) Math.ceil(seekBar.getProgress() * videoMaxSeconds / 100.0);
                mVodPlayer.seek(videoNowSeconds);
            }
        });
        DoubleClickUtil.getInstance().doubleClickListener(mPlayerView, new DoubleClickUtil.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                // Does the same as the pause branch of the play button, but sets isPlay directly
                // because no toggle follows.
                ivCenter.setVisibility(View.VISIBLE);
                mVodPlayer.pause();
                ImageUtils.showLocalRImage(DetailVideoActivity.this, ivVideo, R.mipmap.ic_start, 0);
                stopLiveTime();
                isPlay = false;
            }
        });
    }

    /**
     * 课程介绍
     */
    private void getInfoDetail() {
        // The body is built by concatenation; for example, liveId 42 gives {"liveId":42}.
        String jsonData = "{\"liveId\":" + liveId + "}";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        // The request runs on the IO scheduler and results arrive on the main thread, so onNext
        // can update views.
        Http.getHttpService().getInfoDetail(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseHttpResult<LiveInfoBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("error", e.toString());
                        // Only a toast is shown; liveInfoBean stays null.
                        ToastUtils.showLongToast(DetailVideoActivity.this, "加载失败，请检查网络");
                    }

                    @Override
                    public void onNext(BaseHttpResult<LiveInfoBean> httpResult) {
                        // liveInfoBean stays null until this succeeds; until then the user-info
                        // and share taps do nothing.
                        if (httpResult.getCode() == 0) {
                            liveInfoBean = httpResult.data;
                            setLiveInfo();
                        } else {
                            // A nonzero code shows the server's msg text.
                            ToastUtils.showLongToast(DetailVideoActivity.this, httpResult.msg);
                        }
                    }
                });
    }

    /**
     * 设置课程详情
     */
    private void setLiveInfo() {
        // Fills the header from the loaded bean and loads the lecturer image from the network.
        tvName.setText(liveInfoBean.getLecturerName());
        tvNameDes.setText(liveInfoBean.getLecturerLabel());
        ImageUtils.showNetworkImg(this, ivName, liveInfoBean.getLecturerImg(), true);
    }

    private void initData() {
        // Starts from the beginning of playbackUrl; called once from onCreate and again from play
        // taps after the end-of-video reset.
        mVodPlayer.startVodPlay(playbackUrl);
        isBegin = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the player and releases its view before the timer is cancelled, which also stops
        // further Handler ticks.
        mVodPlayer.stopPlay(true);
        mPlayerView.onDestroy();
        stopLiveTime();
    }

    @OnClick({R.id.iv_back, R.id.iv_center, R.id.iv_video, R.id.rl_share, R.id.ll_user_info})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_center:
                // After the video has ended, playback starts over from the URL; otherwise the
                // paused player continues.
                if (isBegin) {
                    initData();
                } else {
                    mVodPlayer.resume();
                }
                ImageUtils.showLocalRImage(DetailVideoActivity.this, ivVideo, R.mipmap.ic_stop, 0);
                ivCenter.setVisibility(View.GONE);
                isPlay = true;
                break;
            case R.id.iv_video:
                if (isPlay) {
                    mVodPlayer.pause();
                    ImageUtils.showLocalRImage(DetailVideoActivity.this, ivVideo, R.mipmap.ic_start, 0);
                    stopLiveTime();
                    ivCenter.setVisibility(View.VISIBLE);
                } else {
                    if (isBegin) {
                        initData();
                    } else {
                        mVodPlayer.resume();
                    }
                    ImageUtils.showLocalRImage(DetailVideoActivity.this, ivVideo, R.mipmap.ic_stop, 0);
                    ivCenter.setVisibility(View.GONE);
                }
                // This toggle runs after both branches. In the resume branch it is the only place
                // isPlay becomes true before the player's 2004 arrives, which restarts the timer.
                isPlay = !isPlay;
                break;
            case R.id.ll_user_info:
                // Ignored until the details request has succeeded.
                if (liveInfoBean == null) {
                    break;
                }
                TeacherInfoFragment.newInstance(liveInfoBean.getLecturerImg(), liveInfoBean.getLecturerName(), liveInfoBean.getLecturerLabel(),
                        liveInfoBean.getLecturerIntroduce()).show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.rl_share:
                if (liveInfoBean == null) {
                    break;
                }
                // The dialog reports its pick back through shareClick.
                ShareFragment.newInstance().show(getSupportFragmentManager(), "dialog");
                break;
        }
    }

    /**
     * The Timer is nulled as well as cancelled because a cancelled Timer cannot take new tasks;
     * startLiveTime then builds a fresh one.
     */
    private void stopLiveTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void startLiveTime() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // A delay of 0 fires the first tick at once, so the counter advances one second as soon as
        // the timer starts.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only sends a message; all counter and view changes happen in
                // the Handler on the main thread.
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                videoNowSeconds++;
                tvTime.setText(TimeUtils.formatTimeForSecond(videoNowSeconds) + "/" + TimeUtils.formatTimeForSecond(videoMaxSeconds));
                // Integer percentage; for example, 38 * 100 / 76 gives 50.
                sbVideo.setProgress(videoNowSeconds * 100 / videoMaxSeconds);
                // When the count reaches the duration, the controls go back to their idle state
                // and isBegin is set, so the next play tap restarts through initData.
                if (videoNowSeconds >= videoMaxSeconds) {
                    stopLiveTime();
                    ImageUtils.showLocalRImage(DetailVideoActivity.this, ivVideo, R.mipmap.ic_start, 0);
                    ivCenter.setVisibility(View.VISIBLE);
                    //初始化时间
                    videoNowSeconds = 0;
                    sbVideo.setProgress(videoNowSeconds);
                    tvTime.setText("00:00/" + TimeUtils.formatTimeForSecond(videoMaxSeconds));
                    isPlay = false;
                    isBegin = true;
                }
            }
        }
    };

    @Override
    public void shareClick(int position) {
        // The clipboard service is looked up on first use and kept.
        if (copy == null) {
            copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // Positions 0 and 1 both open the copy dialog with the password text; position 2 copies
        // that text straight to the clipboard.
        if (position == 0) {
            CopyFragment.newInstance(liveInfoBean.getPasswordInformation()).show(getSupportFragmentManager(), "dialog");
        } else if (position == 1) {
            CopyFragment.newInstance(liveInfoBean.getPasswordInformation()).show(getSupportFragmentManager(), "dialog");
        } else if (position == 2) {
            ToastUtils.showLongToast(this, "复制成功");
            copy.setText(liveInfoBean.getPasswordInformation());
        }
    }
}
