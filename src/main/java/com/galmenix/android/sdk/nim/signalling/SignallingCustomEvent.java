/*
 * JSON payload of the signalling control messages that Signalling sends. Its two-argument
 * constructor sets only orderId and command, leaving doctorUuid at 0 and signalingType null. The
 * public no-argument constructor lets Gson build instances when reading such messages.
 */
package com.galmenix.android.sdk.nim.signalling;

import java.io.Serializable;

public class SignallingCustomEvent implements Serializable {

    static class Event {
        static final String FEEDBACK = "kNIMTagControlReceiveStartNotifyFeedback";
        static final String CANCEL_INVITE = "CANCEL_INVITE";
        static final String TRANSFER = "TRANSFER";
        static final String TRANSFER_CONFIRM = "TRANSFER_CONFIRM";
        static final String BUSY = "kNIMTagControlBusyLine";
    }

    public String orderId;
    public String command;
    public long doctorUuid;
    public String signalingType;

    SignallingCustomEvent(String action, String orderId) {
        this.orderId = orderId;
        this.command = action;
    }

    public SignallingCustomEvent() { }
}
