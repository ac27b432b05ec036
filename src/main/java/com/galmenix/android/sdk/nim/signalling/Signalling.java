/*
 * Drives one call's signalling channel. send creates a custom channel, joins it as this user and
 * then invites each listed user. The request id of each invite is recorded per account so cancel
 * and notifyCancel can revoke it; they fall back to a custom control message when revoking fails.
 * Progress tags and failure codes go to OnSignallingListener. Every invite, cancel and accept
 * shares one parameter builder, so they all carry the current channel id, cached custom info JSON
 * and push config. Static helpers send busy, leave and join without instance state.
 */
package com.galmenix.android.sdk.nim.signalling;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.galmenix.android.sdk.video.multi.listener.OnSignallingListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avsignalling.SignallingService;
import com.netease.nimlib.sdk.avsignalling.builder.InviteParamBuilder;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.avsignalling.model.SignallingPushConfig;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class Signalling {

    /**
     * Tags passed to onSignallingStats to report each stage.
     */
    static class SignallingLog {
        final static String SIGNALLING_CREATE = "signalling_create";
        final static String SIGNALLING_JOINED = "signalling_joined";
        final static String SIGNALLING_INVITED = "signalling_invited";
        final static String SIGNALLING_CANCEL = "signalling_cancel";
        final static String SIGNALLING_REFUSE = "signalling_refuse";
    }

    /**
     * Set by joinMessageChannel, accept and sendChannelId; getParamBuilder and the control
     * messages read it, so it must be set before invites or cancels go out.
     */
    private String mChannelId;
    private String mType;
    private String mOrderId;
    /**
     * Cached custom info JSON; null makes getCustomInfo rebuild it from order id, chat id and
     * type.
     */
    private String mCustomInfo;
    /**
     * Push text for offline delivery; null until setPushContent is called.
     */
    private String mPushContent;
    //被邀请用户的accountId列表
    private List<Long> mUserIds;
    //对自己uuid的缓存
    private long mSelfUUID;
    //将accountId对应的requestId放入map,cancel时候使用
    private Map<String, String> mInviteIds = new HashMap<>();
    private long mChatId;
    private OnSignallingListener mListener;

    /**
     * Counts up, so request ids (time plus counter) keep rising and never repeat.
     */
    private AtomicInteger mRequestCounter = new AtomicInteger();
    /**
     * Set by cancel and never reset in this class, so a join that completes after cancel makes
     * sendInvite send nothing.
     */
    private boolean isCancel = false;

    /**
     * self is parsed as this user's uuid; an empty or non-numeric value leaves mSelfUUID at 0,
     * which join and accept then pass on.
     */
    public Signalling(OnSignallingListener listener, String self, String type) {
        if (! TextUtils.isEmpty(self)) {
            try {
                mSelfUUID = Long.parseLong(self);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
        mType = type;
        mListener = listener;
    }

    public void setPushContent(String pushContent) {
        mPushContent = pushContent;
    }

    public void setChatId(long id) {
        mChatId = id;
        // Clearing the cache makes the next invite rebuild custom info with the new chat id.
        mCustomInfo = null;
    }

    /**
     * 创建频道，加入后邀请用户
     */
    public void send(String orderId, long chatId, List<Long> userIds) {
        // State is set before the asynchronous create so the later join and invite callbacks build
        // parameters from it.
        mOrderId = orderId;
        mUserIds = userIds;
        mChatId = chatId;
        mCustomInfo = null;
        NIMClient.getService(SignallingService.class)
                .create(ChannelType.CUSTOM, null, null)
                .setCallback(new RequestCallback<ChannelBaseInfo>() {
                    @Override
                    public void onSuccess(ChannelBaseInfo param) {
                        Logger.e("start message channel success");
                        // The channel id must be stored before any invite, since every invite
                        // builder reads mChannelId.
                        joinMessageChannel(param.getChannelId());
                        sendLog(SignallingLog.SIGNALLING_CREATE, 0);
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.e("Signalling:create fail code --->" + code);
                        sendFailCode(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        sendFailCode(- 1);
                        Logger.e("Signalling:create fail exception --->" + exception.getLocalizedMessage());
                    }
                });
    }

    private void joinMessageChannel(String channelId) {
        mChannelId = channelId;
        NIMClient.getService(SignallingService.class)
                .join(channelId, mSelfUUID, null, true)
                .setCallback(new RequestCallback<ChannelFullInfo>() {
                    @Override
                    public void onSuccess(ChannelFullInfo param) {
                        Logger.e("join message channel success");
                        sendInvite();
                        sendLog(SignallingLog.SIGNALLING_JOINED, 0);
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.e("Signalling:join fail code --->" + code);
                        // Code 10420 is handled like a successful join: invites still go out, but
                        // no joined stat is reported.
                        if (code == 10420) {
                            sendInvite();
                        } else {
                            sendFailCode(code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.e("Signalling:join fail exception --->" + exception.getLocalizedMessage());
                        sendFailCode(- 1);
                    }
                });
    }

    private void sendInvite() {
        // A null or empty list does nothing; otherwise each user gets its own invite with a fresh
        // request id in one pass.
        if (mUserIds == null || mUserIds.isEmpty()) return;
        if (isCancel) {
            Logger.e("start send invite,but find all cancel");
            return;
        }
        for (long id : mUserIds) doInviteUser(id);
    }

    /**
     * 绑定订单号和通话id，并重置自定义信息
     *
     * @param orderId
     * @param chatId
     */
    public void bindOrderIdAndChatId(String orderId, long chatId) {
        Logger.e("bindOrderIdAndChatId orderId --->" + orderId);
        mOrderId = orderId;
        mChatId = chatId;
        mCustomInfo = null;
    }

    /**
     * Public and unguarded by isCancel, so callers can invite one more user into the current
     * channel.
     */
    public void doInviteUser(long uuid) {
        Logger.e("Signalling: doInviteUser  uuid --->" + uuid);
        // Sum before concatenation: e.g. time 1000 and counter 1 give "1001_id".
        String reqId = System.currentTimeMillis() + mRequestCounter.incrementAndGet() + "_id";
        InviteParamBuilder builder = getParamBuilder(uuid + "", reqId);
        String name = String.valueOf(uuid);
        // A repeated invite to the same uuid overwrites the earlier request id, so only the latest
        // one can be cancelled.
        mInviteIds.put(name, reqId);
        NIMClient.getService(SignallingService.class)
                .invite(builder)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Logger.e("do invite user success");
                        sendLog(SignallingLog.SIGNALLING_INVITED, uuid);
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.e("do invite user fail  code --->" + code);
                        // Codes 10201 and 10202 are reported as invited rather than as a failure.
                        if (code == 10201 || code == 10202) {
                            sendLog(SignallingLog.SIGNALLING_INVITED, uuid);
                        } else {
                            sendFailCode(code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.e("do invite user exception   --->" + exception.getLocalizedMessage());
                        sendFailCode(- 1);
                    }
                });
    }

    /**
     * 取消所有已发出的邀请，取消失败时改用自定义控制消息通知对方
     */
    public void cancel() {
        // The flag is set before iterating so any invite pass still waiting on a join sends
        // nothing.
        isCancel = true;
        Set<String> keys = mInviteIds.keySet();
        sendLog(SignallingLog.SIGNALLING_CANCEL, 0);
        Logger.e("do signalling cancel");
        // Entries stay in the map after cancelling; only clear or release remove them.
        for (String key : keys) {
            InviteParamBuilder builder = getParamBuilder(key, mInviteIds.get(key));
            NIMClient.getService(SignallingService.class)
                    .cancelInvite(builder)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            Logger.e("cancel invite success");
                        }

                        @Override
                        public void onFailed(int code) {
                            Logger.e("cancel invite onFailed  code --->" + code);
                            // Codes 10201 and 10202 are ignored; any other failure code falls back
                            // to a control message for that account, while exceptions are only
                            // logged.
                            if (code == 10201 || code == 10202) {
                                Logger.e("ignore");
                            } else {
                                cancelByCustom(key);
                            }
                        }

                        @Override
                        public void onException(Throwable exception) {
                            Logger.e("cancel invite exception --->" + exception.getLocalizedMessage());
                        }
                    });
        }
    }

    /**
     * Sends a CANCEL_INVITE event with the current order id on the current channel to one account;
     * no result callback is attached.
     */
    private void cancelByCustom(String uuid) {
        SignallingCustomEvent obj = new SignallingCustomEvent(SignallingCustomEvent.Event.CANCEL_INVITE, mOrderId);
        String json = new Gson().toJson(obj);
        Logger.e("do cancelByCustom  info ---->" + json);
        NIMClient.getService(SignallingService.class)
                .sendControl(mChannelId, uuid, json);
    }

    public void sendChannelId(String channelId) {
        mChannelId = channelId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    /**
     * Reports the refuse stat first, then sends a BUSY event on this instance's channel; sendBusy
     * sends the same event on a channel given by the caller.
     */
    public void refuse(long uuid, String orderId) {
        sendLog(SignallingLog.SIGNALLING_REFUSE, 0);
        SignallingCustomEvent obj = new SignallingCustomEvent(SignallingCustomEvent.Event.BUSY, orderId);
        String json = new Gson().toJson(obj);
        Logger.e("do refuse  info ---->" + json);
        NIMClient.getService(SignallingService.class)
                .sendControl(mChannelId, String.valueOf(uuid), json);
    }

    public void accept(String channelId, String account, String requestId) {
        Logger.e("do accept signalling");
        // The channel id is stored before accepting so later control messages from this instance
        // target the accepted channel; the outcome is only logged.
        mChannelId = channelId;
        NIMClient.getService(SignallingService.class)
                .acceptInviteAndJoin(getParamBuilder(account, requestId), mSelfUUID)
                .setCallback(new RequestCallback<ChannelFullInfo>() {
                    @Override
                    public void onSuccess(ChannelFullInfo param) {
                        Logger.e("accept success");
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.e(" accept onFailed code --->" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.e(" onException onFailed code --->" + exception.getLocalizedMessage());
                    }
                });
    }

    /**
     * Offline delivery is always enabled, and custom info and push config come from the shared
     * getters, so all invites of one call carry the same payload.
     */
    private InviteParamBuilder getParamBuilder(String uuid, String requestId) {
        InviteParamBuilder builder = new InviteParamBuilder(mChannelId, uuid, requestId);
        builder.offlineEnabled(true);
        builder.customInfo(getCustomInfo());
        builder.pushConfig(getPushConfig());
        return builder;
    }

    private SignallingPushConfig getPushConfig() {

        // Holds a single entry naming the sound for the offline push.
        Map<String, Object> pushPayload = new HashMap();
        pushPayload.put("sound", "calling.mp3");

        return new SignallingPushConfig(
                true, "", mPushContent, pushPayload);
    }

    /**
     * Built once from order id, chat id and type, then cached until the order or chat id changes.
     */
    private String getCustomInfo() {
        if (TextUtils.isEmpty(mCustomInfo)) {
            CallCustomInfo obj = new CallCustomInfo(mOrderId, mChatId, mType);
            mCustomInfo = new Gson().toJson(obj);
        }
        Logger.e("send custom info:" + mCustomInfo);
        return mCustomInfo;
    }

    /**
     * Cancels one user's invite by its stored request id; the cancel stat is reported even when
     * the uuid has no stored id and no cancel is sent.
     */
    public void notifyCancel(long uuid) {
        Logger.e("notifyCancel ---->" + uuid);
        if (mInviteIds == null) return;
        sendLog(SignallingLog.SIGNALLING_CANCEL, 0);
        String reqId = mInviteIds.get(String.valueOf(uuid));
        Logger.e("notifyCancel requestId---->" + reqId);
        if (! TextUtils.isEmpty(reqId)) {
            InviteParamBuilder builder = getParamBuilder(uuid + "", reqId);
            NIMClient.getService(SignallingService.class)
                    .cancelInvite(builder)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            Logger.e("cancel invite success");
                        }

                        @Override
                        public void onFailed(int code) {
                            Logger.e("cancel invite onFailed  code --->" + code);
                            if (code == 10201 || code == 10202) {
                                Logger.e("ignore");
                            } else {
                                // Same fallback rule as in cancel, applied to this single user.
                                cancelByCustom(String.valueOf(uuid));
                            }
                        }

                        @Override
                        public void onException(Throwable exception) {
                            Logger.e("cancel invite exception --->" + exception.getLocalizedMessage());
                        }
                    });
        }
    }

    public static void sendBusy(String orderId, String channelId, String uuid) {
        SignallingCustomEvent obj = new SignallingCustomEvent(SignallingCustomEvent.Event.BUSY, orderId);
        String json = new Gson().toJson(obj);
        Logger.e("do refuse  info ---->" + json);
        NIMClient.getService(SignallingService.class)
                .sendControl(channelId, uuid, json);
    }

    /**
     * Exceptions thrown while issuing the call are logged; the asynchronous outcome is only logged
     * too.
     */
    public static void leave(String channelId, String jsonInfo) {
        try {
            NIMClient.getService(SignallingService.class)
                    .leave(channelId, true, jsonInfo)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            Logger.e("rts send leave success");
                        }

                        @Override
                        public void onFailed(int code) {
                            Logger.e("rts send leave onFailed  code --->" + code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            Logger.e("rts send leave onFailed  exception --->" + exception.getMessage());
                        }
                    });
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Uses only its arguments, not this instance's channel or order, and logs the send outcome.
     */
    public void sendConfirm(String orderId, String channelId, String uuid) {
        SignallingCustomEvent obj = new SignallingCustomEvent(SignallingCustomEvent.Event.TRANSFER_CONFIRM, orderId);
        String json = new Gson().toJson(obj);
        Logger.e("do send transfer confirm  info ---->" + json + "  ,channelId = " + channelId + ",account=" + uuid);
        NIMClient.getService(SignallingService.class)
                .sendControl(channelId, uuid, json)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Logger.e("sendConfirm onSuccess");
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.e("sendConfirm onFailed:code--->" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.e("sendConfirm exception:code--->" + exception.getLocalizedMessage());
                    }
                });
    }

    /**
     * Joins with uid 0 and the caller's custom info; the caller's callback receives the result.
     */
    public static void doJoin(String channelId, String jsonInfo, RequestCallback<ChannelFullInfo> cb) {
        Logger.e("do join customInfo ---->" + jsonInfo);
        NIMClient.getService(SignallingService.class)
                .join(channelId, 0, jsonInfo, true)
                .setCallback(cb);
    }

    /**
     * Null-safe; after release this becomes a no-op, so late callbacks are dropped.
     */
    private void sendFailCode(int code) {
        if (mListener != null) mListener.onSignallingFail(code);
    }

    private void sendLog(String log, long uuid) {
        if (mListener != null) mListener.onSignallingStats(log, uuid);
    }

    /**
     * Removes one account's request id so a later cancel skips it; the key must be the decimal
     * uuid.
     */
    public void clear(String uuid) {
        Logger.e("signalling clear --->" + uuid);
        mInviteIds.remove(uuid);
    }

    /**
     * Clears request ids and drops the listener; channel id, order id, custom info and the cancel
     * flag remain as they were.
     */
    public void release() {
        Logger.e("signalling release");
        mInviteIds.clear();
        mListener = null;
    }
}
