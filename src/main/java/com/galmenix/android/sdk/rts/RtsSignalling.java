/*
 * Implements SignallingCallback by sending leave and join requests for a signalling channel
 * through the NIM SignallingService, passing the caller's customInfo along with each one. Both
 * requests run asynchronously, and their outcome (success, failure code or exception) is only
 * logged; no result reaches the caller.
 */
package com.galmenix.android.sdk.rts;

import com.galmenix.android.sdk.module.rts.listener.SignallingCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avsignalling.SignallingService;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.orhanobut.logger.Logger;

public class RtsSignalling implements SignallingCallback {

    @Override
    public void leave(String channel, String customInfo) {
        // Wrapped in try so a synchronous exception from getService or leave is logged rather than
        // thrown; asynchronous failures arrive in onFailed or onException instead.
        try {
            NIMClient.getService(SignallingService.class).leave(channel, true, customInfo).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.e("rts send leave success");
                }

                @Override
                public void onFailed(int code) {
                    Logger.e("rts send leave onFailed  code --->" + code);
                }

                @Override
                public void onException(Throwable throwable) {
                    Logger.e("rts send leave onFailed  exception --->" + throwable.getMessage());
                }
            });
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }
    }

    @Override
    public void doJoin(String signalChannel, String customInfo) {
        // Unlike leave, this call has no try, so a synchronous exception while issuing the join
        // propagates to the caller.
        NIMClient.getService(SignallingService.class).join(signalChannel, 0, customInfo, true).setCallback(new RequestCallback<ChannelFullInfo>() {
            @Override
            public void onSuccess(ChannelFullInfo channelFullInfo) {
                Logger.e("rts send doJoin success");
            }

            @Override
            public void onFailed(int code) {
                Logger.e("rts send doJoin doJoin  code --->" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Logger.e("rts send doJoin onFailed  exception --->" + throwable.getMessage());
            }
        });
    }
}
