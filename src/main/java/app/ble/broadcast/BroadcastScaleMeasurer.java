/*
 * Turns scan-service local broadcasts into measurement events for one broadcast scale. The
 * receiver registered in the Context constructor filters actions by the "BROADCAST_SCAN_ID" scan
 * id and by scale.b. It feeds advertisement bytes to decoder, whose results come back through the
 * callback methods and reach listener only while scanning is true. A 5 s timeoutTask, re-armed on
 * every data packet, calls stop, which tears everything down and clears the static instance.
 */
package app.ble.broadcast;

import app.fhr.data.ScaleBleUtils;
import app.scale.ble.core.BaseScaleDecoder;
import app.scale.ble.core.BleScaleCallback;
import app.scale.ble.core.handler.ScaleHandler120;
import app.scale.ble.core.handler.ScaleHandler124;
import app.scale.ble.core.handler.ScaleMeasureListener;
import app.scale.measure.MeasureBroadcaster;
import app.scale.common.log.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;

/**
 * 通用的测量数据服务
 */
public class BroadcastScaleMeasurer implements BleScaleCallback, ScaleMeasureListener {

    //测量广播服务
    public static BroadcastScaleMeasurer instance;

    public MeasureBroadcaster listener;
    public BleScale scale;
    public BaseScaleDecoder decoder;
    public String scanId;
    public Handler handler;
    public Context context;
    /**
     * Gates forwarding of weights, stored data and most connection states; it becomes true through
     * startMeasuring and false in stop.
     */
    public boolean scanning;
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public BroadcastScaleMeasurer() {
    }

    /**
     * Only this constructor creates handler and registers scanReceiver; an instance built with the
     * no-argument constructor has a null handler and receives no broadcasts.
     */
    public BroadcastScaleMeasurer(final Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_start_scan");
        intentFilter.addAction("action_stop_scan");
        intentFilter.addAction("action_scan_fail");
        intentFilter.addAction("action_device_appear");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(scanReceiver, intentFilter);
    }

    public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case "action_start_scan": {
                    String id = intent.getStringExtra("extra_scan_id");
                    if (id != null && id.equals("BROADCAST_SCAN_ID")) {
                        // Arms the 5 s timeout at scan start, so stop runs unless a matching
                        // packet re-arms it.
                        handler.postDelayed(timeoutTask, 5000);
                    }
                    break;
                }
                case "action_stop_scan": {
                    String id = intent.getStringExtra("extra_scan_id");
                    if (id != null && id.equals("BROADCAST_SCAN_ID")) {
                        // A stop request for a session that never began measuring is ignored here,
                        // and the pending timeout ends it instead.
                        if (!scanning) {
                            return;
                        }
                        handler.removeCallbacks(timeoutTask);
                        stop();
                    }
                    break;
                }
                case "action_scan_fail": {
                    int failType = intent.getIntExtra("extra_scan_fail_type", 0);
                    // Fail type 0, which is also the default when the extra is absent, is ignored.
                    if (failType == 0) {
                        return;
                    }
                    if (listener != null) {
                        listener.broadcastError("扫描广播秤失败", failType);
                    }
                    stop();
                    break;
                }
                case "action_device_appear": {
                    ScanResult result = intent.getParcelableExtra("extra_device_appear");
                    if (result == null) {
                        return;
                    }

                    // Without scale.b no packet can be matched, so check code 1212 is reported and
                    // the session stops.
                    if (scale == null || TextUtils.isEmpty(scale.b)) {
                        Logger2.log(new Object[]{"b", "广播秤中的当前设备信息异常"});
                        ScaleBleUtils.sendCheckException(context, 1212);
                        stop();
                        break;
                    } else if (!result.a.getAddress().equals(scale.b)) {
                        return;
                    }

                    byte[] data = result.b.g;
                    if (data != null && data.length > 0) {
                        // Removing and then re-posting makes the timeout slide: it fires 5 s after
                        // the last packet with data, not after scan start.
                        handler.removeCallbacks(timeoutTask);
                        handler.postDelayed(timeoutTask, 5000);
                        if (decoder != null) {
                            decoder.decode(null, data);
                        }
                        // When scale.a is 124, startMeasuring is not called here, so scanning
                        // keeps its current value.
                        if (scale.a != 124) {
                            startMeasuring();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    public void onRealTimeWeight(double weight, double fatWeight) {
        if (null != listener && scanning) {
            listener.broadcastRealTimeWeight(weight, fatWeight);
        }

    }

    /**
     * State 5 skips the scanning check because startMeasuring sends it before scanning is set to
     * true.
     */
    @Override
    public void onConnectionStateChanged(int state) {
        //状态5不受扫描状态限制，直接通知
        if (state == 5) {
            if (null == listener) {
                return;
            }
        } else {
            if (!scanning) {
                return;
            }
            if (null == listener) {
                return;
            }
        }
        listener.broadcastConnectionState(state);
    }


    @Override
    public void onMeasuredData(ScaleMeasuredBean bean) {
        if (null != listener && scanning) {
            listener.broadcastMeasuredData(bean);
        }
    }

    @Override
    public void onStoredData(List<ScaleMeasuredBean> beans) {
        if (null != listener && scanning) {
            listener.broadcastStoreData(beans);
        }
    }

    public final void stop() {
        // Clearing scanning first means decoder callbacks that arrive during teardown are dropped.
        scanning = false;
        BleScanService.stopScan(context, "BROADCAST_SCAN_ID");
        handler.removeCallbacks(timeoutTask);
        // State 0 is sent before listener is cleared, so the last listener learns the session
        // ended.
        if (listener != null) {
            listener.broadcastConnectionState(0);
        }
        if (listener != null) {
            listener = null;
        }
        if (decoder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (decoder instanceof ScaleHandler120) {
                    ((ScaleHandler120) decoder).release();
                } else if (decoder instanceof ScaleHandler124) {
                    ((ScaleHandler124) decoder).release();
                }
            }
            decoder = null;
        }
        // Unregistering is guarded so that a failure here still lets the log and the instance
        // reset run.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.log(new Object[]{"b", "广播秤测量服务结束"});
        // The static instance is cleared so it no longer refers to this stopped measurer, whose
        // receiver is already unregistered.
        instance = null;
    }

    public void startMeasuring() {
        // The first call sends state 5 and then 1; later calls only keep scanning true, so
        // repeated packets do not repeat these notifications. With a null listener nothing is
        // sent, but scanning still becomes true.
        if (!scanning) {
            if (listener != null) {
                //开始扫描立刻就触发
                onConnectionStateChanged(5);
                listener.broadcastConnectionState(1);
            }
        }
        scanning = true;
    }
}
