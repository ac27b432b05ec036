/*
 * Receives NIM signalling channel events (single online events, offline batches, and invite acks
 * from the user's other clients) and routes each by its event type. Invites are parsed from their
 * custom-info JSON and sent either to RTS or to multi-party video handling. A multi-video invite
 * is accepted only when no phone call, AV chat, local call or receiver lock is active; otherwise a
 * busy reply goes back to the sender. Cancel, join, custom control and other-client events become
 * Command objects for the one controller set through addController, and no events arrive until
 * register(true) has been called.
 */
package com.galmenix.android.sdk.nim.signalling;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galmenix.android.sdk.module.call.LocalState;
import com.galmenix.android.sdk.module.receiver.PhoneCallStateObserver;
import com.galmenix.android.sdk.module.rts.RTS;
import com.galmenix.android.sdk.module.rts.entity.RtsMessageBody;
import com.galmenix.android.sdk.module.video.data.Log;
import com.galmenix.android.sdk.video.multi.listener.OnMultiChatController;
import com.galmenix.android.sdk.video.multi.listener.OnMultiChatController.Command;
import com.galmenix.android.sdk.video.multi.listener.OnMultiChatController.State;
import com.galmenix.android.sdk.video.multi.viewModel.MultiReceiver;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avsignalling.SignallingServiceObserver;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;
import com.netease.nimlib.sdk.avsignalling.event.InvitedEvent;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

/**
 * 信令回调处理
 */
public class SignallingObserver {

    /**
     * Set only by the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context mContext;
    private static SignallingObserver instance;
    /**
     * Holds at most one controller; while it is null, every Command that would have been sent is
     * dropped.
     */
    private OnMultiChatController mController;

    //在线通知
    private Observer<ChannelCommonEvent> mOnLineObserver = event -> {
        // Exceptions, including the NullPointerException a null event type raises in the switch,
        // are logged by message only, so they do not escape into the SDK callback.
        try {
            receiverEvent(event);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    };
    //离线通知
    private Observer<ArrayList<ChannelCommonEvent>> mOfflineObserver = arrayList -> {
        // A null or empty batch is ignored.
        if (arrayList != null && !arrayList.isEmpty()) {
            // The try wraps the whole loop, so an exception on one event also skips every later
            // event in the same batch.
            try {
                for (ChannelCommonEvent event : arrayList) {
                    receiverEvent(event);
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
    };

    /**
     * Tells the controller that another client of this account answered the invite, passing along
     * the channel id.
     */
    private Observer<InviteAckEvent> mOtherClient = new Observer<InviteAckEvent>() {
        @Override
        public void onEvent(InviteAckEvent inviteAckEvent) {
            Logger.e("receiver other notification");
            if (mController != null) {
                OnMultiChatController.Command command = new OnMultiChatController.Command(OnMultiChatController.State.OTHER_CLIENT);
                command.signallingChannelId = inviteAckEvent.getChannelBaseInfo().getChannelId();
                mController.onControlCommand(command);
            }
        }
    };

    private SignallingObserver(Context context) {
        this.mContext = context;
    }

    /**
     * Lazy singleton guarded by the class lock; for example, getInstance(a) followed by
     * getInstance(b) returns the same object, which still holds context a.
     */
    public static SignallingObserver getInstance(Context context) {
        synchronized (SignallingObserver.class) {
            if (instance == null) {
                instance = new SignallingObserver(context);
            }
            return instance;
        }
    }

    /**
     * Only INVITE, CANCEL_INVITE, JOIN, CONTROL and CLOSE lead to any action; REJECT and all other
     * types are only logged.
     */
    private void receiverEvent(ChannelCommonEvent event) {
        SignallingEventType type = event.getEventType();
        switch (type) {
            case INVITE:
                doInvite(event);
                break;
            case CANCEL_INVITE:
                Logger.e("get cancel invite message");
                // The receiver is told about the cancel even when no controller is attached.
                MultiReceiver.getInstance(mContext).cancelEvent(event);
                if (mController != null) {
                    Command command = cancelCommand(event);
                    mController.onControlCommand(command);
                }
                break;
            case REJECT:
                Logger.e("Signalling:get REJECT event");
                break;
            case JOIN:
                Logger.e("Signalling:get JOIN event");
                if (mController != null) {
                    // The JOIN command gets chatId and orderId from the custom info when it
                    // parses, and always gets the sender account.
                    Command command = createCommand(event, State.JOIN);
                    mController.onControlCommand(command);
                }
                break;
            case CONTROL:
                Logger.e("Signalling:get custom info:" + event.getCustomInfo());
                doCustomEvent(event);
                break;
            case CLOSE:
                Logger.e("Signalling: CLOSE  get custom info:" + event.getCustomInfo());
                doClose(event);
                break;
            default:
                Logger.e("get online observer --->" + type.name());
                break;
        }
    }

    /**
     * 处理自定义事件
     */
    private void doCustomEvent(ChannelCommonEvent event) {
        // Custom info is parsed as a SignallingCustomEvent; any failure during parsing or dispatch
        // is logged and the event is dropped.
        try {
            Gson gson = new Gson();
            SignallingCustomEvent customEvent = gson.fromJson(event.getCustomInfo(), SignallingCustomEvent.class);
            if (customEvent != null) {
                Command command = null;

                switch (customEvent.command) {
                    case SignallingCustomEvent.Event.FEEDBACK:
                        command = new Command(State.START_NOTIFY_RECEIVED);
                        break;
                    case SignallingCustomEvent.Event.TRANSFER:
                        command = new Command(State.TRANSFER);
                        break;
                    case SignallingCustomEvent.Event.BUSY:
                        command = new Command(State.BUSY);
                        break;
                    case SignallingCustomEvent.Event.CANCEL_INVITE:
                        command = new Command(State.CANCEL);
                        break;
                    // Unmatched commands whose signalingType is "Rts" are forwarded to RTS with
                    // the raw JSON and channel id; no Command is built, so the block below does
                    // nothing for them.
                    default:
                        if (TextUtils.equals(customEvent.signalingType, SignallingType.RTS)) {//rts
                            Logger.e("SignallingObserver:  rts");
                            RTS.control(new RtsMessageBody(event.getCustomInfo(), event.getChannelBaseInfo().getChannelId()));
                        }
                        break;
                }

                // All four mapped states share these fields: orderId and doctorUuid come from the
                // JSON, while the sender and channel id come from the event itself.
                if (command != null && mController != null) {
                    command.orderId = customEvent.orderId;
                    command.fromAccount = event.getFromAccountId();
                    command.doctorUuid = customEvent.doctorUuid;
                    command.signallingChannelId = event.getChannelBaseInfo().getChannelId();
                    mController.onControlCommand(command);
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * The same three observer instances are passed for both true and false, so register(false)
     * removes exactly what register(true) added.
     */
    public void register(boolean register) {
        NIMClient.getService(SignallingServiceObserver.class).observeOnlineNotification(mOnLineObserver, register);
        NIMClient.getService(SignallingServiceObserver.class).observeOfflineNotification(mOfflineObserver, register);
        NIMClient.getService(SignallingServiceObserver.class).observeOtherClientInviteAckNotification(mOtherClient, register);
    }

    /**
     * Passing add=false clears whatever controller is set, even if it differs from the argument.
     */
    public void addController(OnMultiChatController controller, boolean add) {
        if (add) {
            this.mController = controller;
        } else {
            this.mController = null;
        }
    }

    /**
     * A CLOSE only has an effect for RTS channels; any other or missing type is ignored.
     */
    private void doClose(ChannelCommonEvent event) {
        if (TextUtils.equals(getSignallingType(event), SignallingType.RTS)) {
            RTS.close();
        }
    }

    /**
     * Returns null when the custom info is empty, unparseable or has no type.
     */
    private String getSignallingType(ChannelCommonEvent event) {
        try {
            CallCustomInfo customInfo = createCustomInfo(event.getCustomInfo());
            if (customInfo != null) {
                return customInfo.signalingType;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    /**
     * Invites with no custom info, an empty type or an unknown type are dropped without any reply.
     */
    private void doInvite(ChannelCommonEvent event) {
        try {
            Logger.e("get Invite message  ---->info=" + event.getCustomInfo());
            CallCustomInfo customInfo = createCustomInfo(event.getCustomInfo());
            if (customInfo == null) {
                return;
            }

            if (TextUtils.isEmpty(customInfo.signalingType)) {
                return;
            }
            switch (customInfo.signalingType) {
                case SignallingType.RTS:
                    doRts(event);
                    break;
                case SignallingType.MULTI_VIDEO:
                    doMultiVideo(event, customInfo);
                    break;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * All four idle checks must pass before the invite is accepted; if any one of them fails, the
     * sender gets a busy reply and a log entry.
     */
    private void doMultiVideo(ChannelCommonEvent event, CallCustomInfo customInfo) {
        if (!PhoneCallStateObserver.getInstance().isHaveLocalPhone() &&
                AVChatManager.getInstance().getCurrentChatId() == 0 &&
                !LocalState.getInstance().isCall() &&
                !MultiReceiver.getInstance(mContext).isLock()) {
            InvitedEvent invitedEvent = (InvitedEvent) event;
            MultiReceiver.accept(mContext, invitedEvent);
        } else {
            Logger.e("drop Invite message");
            Signalling.sendBusy(customInfo.orderId, event.getChannelBaseInfo().getChannelId(), event.getFromAccountId());
            Log.multiLog(mContext, customInfo.orderId, "busy!! have task");
        }
    }

    private void doRts(ChannelCommonEvent event) {
        RTS.invite(new RtsMessageBody(event.getCustomInfo(), event.getChannelBaseInfo().getChannelId()));
    }

    /**
     * Returns null for null, empty or malformed JSON instead of throwing; for example,
     * createCustomInfo("") gives null.
     */
    public static CallCustomInfo createCustomInfo(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                return gson.fromJson(json, CallCustomInfo.class);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    private Command cancelCommand(ChannelCommonEvent event) {
        return createCommand(event, State.CANCEL);
    }

    /**
     * chatId is taken from the channelId inside the custom-info JSON, not from the event's channel
     * base info, and stays unset when parsing fails.
     */
    private Command createCommand(ChannelCommonEvent event, State state) {
        Command command = new Command(state);
        CallCustomInfo customInfo = createCustomInfo(event.getCustomInfo());
        if (customInfo != null) {
            command.chatId = customInfo.channelId;
            command.orderId = customInfo.orderId;
        }
        command.fromAccount = event.getFromAccountId();
        return command;
    }
}
