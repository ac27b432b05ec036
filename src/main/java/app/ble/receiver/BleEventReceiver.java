/*
 * Turns connection broadcasts for one bound scale into an int state and ConnectionListener calls,
 * always passing the device field as the subject. The state field becomes 0 for broadcast codes -1
 * and 0, 1 on connect or device ready, 2 on connecting or service discovery, and 3 on
 * disconnecting or an error. The device, callback and wifiConfig fields are set from outside, and
 * while device is null every broadcast is logged and dropped. When a connection arrives with both
 * a registered protocol and a wifiConfig, a task posted 2000 ms later checks the SSID and password
 * and hands byte packets to the Wi-Fi protocol to send.
 */
package app.ble.receiver;

import app.sdk.callback.ConnectionListener;
import app.common.util.ByteUtils;
import app.scale.protocol.wifi.WifiScaleProtocol;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNWiFiConfig;

import app.scale.log.Logger2;
import app.scale.protocol.ProtocolRegistry;
import app.scale.protocol.ScaleProtocol;
import app.ble.constant.ErrorCode;

import java.util.ArrayList;

/**
 * description：监听蓝牙连接相关的广播，并回调给连接监听者。
 */


public class BleEventReceiver extends BroadcastReceiver {
    /**
     * Bound to the main looper, so the delayed Wi-Fi task always runs on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    //当前设备的连接状态
    public int state;
    public ConnectionListener callback;
    public QNBleDevice device;
    public QNWiFiConfig wifiConfig;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (null == device) {
            Logger2.error(new Object[]{"BleEventReceiver", "当前绑定的设备为null"});
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // A missing extra reads as 0 and is handled as a disconnect.
                int connectionState = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                switch (connectionState) {
                    // Code -1 reports onDisconnecting like code 3, but it leaves state at 0 rather
                    // than 3.
                    case -1:
                        state = 0;
                        if (null != callback) {
                            callback.onDisconnecting(device);
                        }
                        break;
                    case 0:
                        state = 0;
                        if (null != callback) {
                            callback.onDisconnected(device);
                        }
                        Logger2.info("BleEventReceiver", "蓝牙秤已断开连接");
                        break;
                    case 1:
                        state = 1;
                        if (null != callback) {
                            callback.onConnected(device);
                        }

                        // The protocol is read once here and captured by the task, so a protocol
                        // registered during the 2000 ms wait is not the one used.
                        ScaleProtocol scaleProtocol = ProtocolRegistry.InstanceHolder.INSTANCE.protocol;
                        //判断是否传递了WIFI参数
                        if (null != scaleProtocol && null != wifiConfig) {
                            // The Wi-Fi setup is sent 2000 ms after connecting and reads
                            // wifiConfig only when it runs, so a config replaced in between is
                            // what gets used, and one already sent by an earlier task is not sent
                            // again.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the field once, so the null check and the later reads
                                    // all see the same config even if wifiConfig is reassigned
                                    // meanwhile.
                                    QNWiFiConfig config = wifiConfig;
                                    if (null == config) {
                                        return;
                                    }
                                    String ssid = config.a;
                                    String password = config.b;
                                    // The cast throws ClassCastException inside the task if the
                                    // registered protocol is not a WifiScaleProtocol.
                                    WifiScaleProtocol wifiProtocol = (WifiScaleProtocol) scaleProtocol;
                                    if (ssid != null) {
                                        //未传密码时使用默认密码
                                        String pwd = TextUtils.isEmpty(password) ? "12345678" : password;
                                        // getBytes uses the platform default charset, which is
                                        // UTF-8 on Android, so the limits count bytes: eleven
                                        // Chinese characters encode to 33 bytes and exceed the
                                        // SSID limit of 32.
                                        byte[] ssidBytes = ssid.getBytes();
                                        byte[] pwdBytes = pwd.getBytes();
                                        if (ssidBytes.length <= 32) {
                                            // A password of 7 or 65 bytes fails here and is
                                            // reported as 202; a null SSID or one over 32 bytes is
                                            // reported as 201.
                                            if (pwdBytes.length >= 8 && pwdBytes.length <= 64) {
                                                ArrayList ssidPackets = ByteUtils.split(ssidBytes, 16, 16);
                                                ArrayList pwdPackets = ByteUtils.split(pwdBytes, 16, 16);
                                                // Packets and command values are stored on the
                                                // protocol before its send runnable is posted, so
                                                // the runnable finds them in place.
                                                wifiProtocol.ssidPackets = ssidPackets;
                                                wifiProtocol.passwordPackets = pwdPackets;
                                                wifiProtocol.ssidCommand = 3;
                                                wifiProtocol.passwordCommand = 4;
                                                wifiProtocol.notifyWifiState(20);
                                                wifiProtocol.handler.post(wifiProtocol.sendRunnable);
                                            } else {
                                                wifiProtocol.notifyWifiState(202);
                                            }
                                        } else {
                                            wifiProtocol.notifyWifiState(201);
                                        }
                                    } else {
                                        wifiProtocol.notifyWifiState(201);
                                    }
                                    // Cleared after failures too, so invalid credentials are not
                                    // retried by a later connect unless a new config is set.
                                    wifiConfig = null;
                                }
                            }, 2000);
                        }

                        Logger2.info("BleEventReceiver", "蓝牙秤已连接");
                        break;
                    case 2:
                        state = 2;
                        if (null != callback) {
                            callback.onConnecting(device);
                        }
                        Logger2.info("BleEventReceiver", "蓝牙秤正在连接");
                        break;
                    case 3:
                        state = 3;
                        if (null != callback) {
                            callback.onDisconnecting(device);
                        }
                        Logger2.info("BleEventReceiver", "蓝牙秤正在断开连接");
                        break;
                }
                break;
            case "com.dravanex.ble.BROADCAST_CONNECT_OUTTIME":
                Logger2.info("BleEventReceiver", "出现连接超时错误");
                if (null != callback) {
                    // A timeout only reports 1113; the state field is left as it was.
                    callback.onConnectError(device, ErrorCode.ERROR_BLE_CONNECT_OVERTIME.code);
                }
                break;
            case "com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED":
                //服务已连接
                state = 2;
                // Service discovery sets state to 2 just above, the same value also used while
                // connecting.
                if (null != callback) {
                    callback.onServiceSearchComplete(device);
                }
                Logger2.info("BleEventReceiver", "启动扫描服务搜索完成");
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // Adapter on/off changes are only logged; neither the state nor the listener is
                // touched.
                Logger2.info("BleEventReceiver", "蓝牙开关状态发生变化");
                break;
            case "com.dravanex.ble.DEVICE_READY":
                // Sets state to 1 without calling the listener.
                state = 1;
                break;
            case "com.dravanex.ble.BROADCAST_ERROR":
                state = 3;
                // A missing code reads as 0; the message is used only in the log and may be null.
                final int code = intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0);
                String msg = intent.getStringExtra("com.dravanex.ble.EXTRA_ERROR_MESSAGE");
                Logger2.info("BleEventReceiver", "出现蓝牙错误: " + code + ";msg:" + msg);
                if (null != callback) {
                    callback.onConnectError(device, code);
                }
                break;
        }
    }


}
