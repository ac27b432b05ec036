/*
 * Listens for IM custom notifications, parses their JSON content into Body and forwards both the
 * parsed object and the raw JSON to CustomMessage. register toggles the observer, and HHNIMAccount
 * turns it on after a successful login. The static sendMessage goes the other way: it sends order
 * log text to one peer as a point-to-point custom notification.
 */
package com.galmenix.android.sdk.nim.message;

import com.google.gson.Gson;
import com.galmenix.android.sdk.module.message.Body;
import com.galmenix.android.sdk.module.message.CustomMessage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class NimCustomMessage {

    private static NimCustomMessage instance;

    /**
     * The same observer instance is passed on every register call, so register(false) removes
     * exactly this one; notifications without content are dropped.
     */
    private Observer<CustomNotification> mNotification = notification -> {
        if (notification != null && notification.getContent() != null) {
            doCustomNotification(notification.getContent());
        }
    };

    public static NimCustomMessage getInstance() {
        synchronized (NimCustomMessage.class) {
            if (instance == null) instance = new NimCustomMessage();
            return instance;
        }
    }

    public void register(boolean register) {
        NIMSDK.getMsgServiceObserve()
                .observeCustomNotification(mNotification, register);
    }

    /**
     * Parse failures are caught and logged, so a malformed notification never reaches
     * CustomMessage.
     */
    private void doCustomNotification(String jsonMsg) {
        try {
            Logger.e("get remote message:" + jsonMsg);
            Gson gson = new Gson();
            Body obj = gson.fromJson(jsonMsg, Body.class);
            if (obj != null) {
                CustomMessage.getInstance().send(obj, jsonMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("doCustomNotification error:" + e.getMessage());
        }
    }

    /**
     * The session id is the peer's uuid as a decimal string, and the content is LogObject as JSON
     * with command fixed to "log" plus orderId and log.
     */
    public static void sendMessage(String orderId, String log, long uuid) {
        Logger.e("send log to doctor ---->uuid" + uuid);
        CustomNotification cn = new CustomNotification();
        cn.setSessionId(String.valueOf(uuid));
        cn.setSessionType(SessionTypeEnum.P2P);
        LogObject obj = new LogObject();
        obj.orderId = orderId;
        obj.log = log;
        cn.setContent(new Gson().toJson(obj));
        NIMClient.getService(MsgService.class).sendCustomNotification(cn);
    }

    /**
     * 以自定义通知发给医生端的日志内容
     */
    private static class LogObject implements Serializable {
        final String command = "log";
        String orderId;
        String log;
    }
}
