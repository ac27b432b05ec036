/*
 * Queues requests to start or stop listening to a scale's advertising broadcasts, and handles them
 * on the JobIntentService worker thread. start packs the scale, user and GPS-check flag into an
 * intent. onHandleWork unpacks them, configures the single shared BroadcastScaleMeasurer (creating
 * it on first use), starts a scan, and picks or refreshes a decoder for the scale's device type.
 * start and stop enqueue under the same job id, 10001, so both kinds of request reach onHandleWork
 * through the same JobIntentService work queue. The measurer lives in a static field, so its
 * scale, listener and decoder persist from one job to the next.
 */
package com.dravanex.scale.measure.broadcast;

import sdk.core.ble.log.Logger2;
import sdk.core.scale.decoder.broadcast.ScaleHandler120;
import sdk.core.scale.decoder.broadcast.ScaleHandler122;
import sdk.core.scale.decoder.broadcast.ScaleHandler124;
import sdk.core.scale.decoder.BaseScaleDecoder;
import app.ble.broadcast.BroadcastScaleMeasurer;
import app.scale.measure.MeasureBroadcaster;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

public class ScaleBroadcastService extends JobIntentService {

    /**
     * A missing user or scale later makes the handler stop the service instead of scanning.
     */
    public static void start(Context context, BleScale bleScale, BleUser user, boolean notCheckGpsPermission) {
        Intent intent = new Intent("ACTION_BROADCAST_START_CONNECT");
        intent.putExtra("com.dravanex.scale.constant.EXTRA_SCALE", bleScale);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_USER", user);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_NOT_CHECK_GPS_PERMISSION", notCheckGpsPermission);
        JobIntentService.enqueueWork(context, ScaleBroadcastService.class, 10001, intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent("ACTION_BROADCAST_DISCONNECT");
        JobIntentService.enqueueWork(context, ScaleBroadcastService.class, 10001, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        Logger2.log(new Object[]{"ScaleBroadcastService", "onHandleWork:" + intent.getAction()});
        // An intent with no action is logged and then ignored.
        if (intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        BroadcastScaleMeasurer measurer;
        switch (action) {
            case "ACTION_BROADCAST_START_CONNECT":
                BleUser user = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER");
                BleScale scale = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_SCALE");
                boolean notCheckGpsPermission = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_NOT_CHECK_GPS_PERMISSION", false);
                if (user != null && scale != null) {
                    Context applicationContext = this.getApplicationContext();
                    // The measurer is created lazily with the application context, so it can
                    // outlive this service.
                    if (BroadcastScaleMeasurer.instance == null) {
                        BroadcastScaleMeasurer.instance = new BroadcastScaleMeasurer(applicationContext);
                    }

                    measurer = BroadcastScaleMeasurer.instance;
                    measurer.scale = scale;
                    // The scale's MAC address serves as both the scan id and the listener's device
                    // address. A new scale therefore retargets an existing listener instead of
                    // creating a second one.
                    measurer.scanId = measurer.scale.mac;
                    BleScanService.startScan(measurer.context, "BROADCAST_SCAN_ID", notCheckGpsPermission);
                    if (measurer.listener == null) {
                        measurer.listener = new MeasureBroadcaster(measurer.scanId, measurer.context);
                    } else {
                        measurer.listener.deviceAddress = measurer.scanId;
                    }

                    // The decoder is rebuilt only when none exists or the device type changed. For
                    // example, switching from type 120 to 121 builds a new ScaleHandler120,
                    // because the numbers differ even though both map to the same handler.
                    if (measurer.decoder == null || measurer.decoder.scale.deviceType != measurer.scale.deviceType) {
                        // Picks the decoder by the scale's device type (anew when the type changed);
                        // unknown types are ignored
                        BaseScaleDecoder decoder = null;
                        int deviceType = measurer.scale.deviceType;
                        switch (deviceType) {
                            case 120:
                            case 121:
                                decoder = new ScaleHandler120(measurer.context, measurer.scale, user, measurer);
                                break;
                            case 122:
                                decoder = new ScaleHandler122(measurer.context, measurer.scale, user, measurer);
                                break;
                            case 124:
                                decoder = new ScaleHandler124(measurer.context, measurer.scale, user, measurer, measurer);
                                break;
                        }

                        // The result is stored even when it is null, so an unknown type clears any
                        // previous decoder and the next start tries again.
                        measurer.decoder = decoder;
                        if (decoder == null) {
                            return;
                        }
                    } else {
                        // With the same device type, the decoder is kept but pointed at the new
                        // scale object and user.
                        measurer.decoder.scale = measurer.scale;
                        measurer.decoder.user = user;
                    }
                } else {
                    // A start request without both user and scale stops the service.
                    this.stopSelf();
                }
                break;
            case "ACTION_BROADCAST_DISCONNECT":
                // The measurer is created here if needed, so stop() always has an instance even
                // when no start has ever run.
                Context context = this.getApplicationContext();
                if (BroadcastScaleMeasurer.instance == null) {
                    BroadcastScaleMeasurer.instance = new BroadcastScaleMeasurer(context);
                }

                BroadcastScaleMeasurer.instance.stop();
        }

    }
}
