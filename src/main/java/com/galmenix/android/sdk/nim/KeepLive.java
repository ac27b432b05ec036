/*
 * Sends an empty custom notification through the NIM message service every 30 seconds, on a daemon
 * Timer whose first run also waits 30 seconds. Both start and release go through cancelTimer, so
 * calling start again replaces the running timer instead of adding a second one.
 */
package com.galmenix.android.sdk.nim;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.orhanobut.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于保持云信后台的连接状态一直保持连接
 */
public class KeepLive {
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Value in milliseconds (30 s), used both as the initial delay and as the period.
     */
    private static final long TIME_SPLIT = 30 * 1000;//间隔时间

    public KeepLive() {
    }

    public void start() {
        Logger.e("start Nim Keep Live Task");
        try {
            cancelTimer();
            // A daemon timer thread does not keep the process alive on its own.
            mTimer = new Timer(true);
            mTimer.schedule(getTask(), TIME_SPLIT, TIME_SPLIT);
        } catch (Exception e) {
            Logger.e("start Keep Live error:" + e.getLocalizedMessage());
        }
    }

    private TimerTask getTask() {
        // cancelTimer nulls mTask, so a new TimerTask is built here; a cancelled TimerTask cannot
        // be scheduled again.
        if (mTask == null) {
            mTask = new TimerTask() {
                public void run() {
                    sendMessage();
                }
            };
        }
        return mTask;
    }

    public void release() {
        Logger.e("release Nim Keep Live Task");
        cancelTimer();
    }

    private void cancelTimer() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void sendMessage() {
        try {
            Logger.e("Keep Live send Message");
            CustomNotification notification = new CustomNotification();
            notification.setSessionId("8290778");
            // The payload is an empty JSON object sent to a P2P session.
            notification.setContent("{}");
            notification.setSessionType(SessionTypeEnum.P2P);
            //发送自定义通知
            NIMClient.getService(MsgService.class).sendCustomNotification(notification);

        } catch (Exception e) {
            Logger.e("send keep live message error:" + e.getLocalizedMessage());
        }
    }
}
