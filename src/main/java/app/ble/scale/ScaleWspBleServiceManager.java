/*
 * Connects to a WSP-protocol scale over Bluetooth and relays its data to the rest of the app as
 * broadcasts. connect() stores the scale and user and starts the base connection. onConnected()
 * then builds a fresh decoder and send manager and publishes the decoder through ProtocolRegistry.
 * onReady2() pushes a time sync, the user setup and the weight unit to the scale. onValue() feeds
 * each notification into the decoder, whose callbacks come back here and go out through
 * ScaleBroadcaster. Other components send commands as in-process broadcasts with action
 * "action_send_wsp_cmd". The receiver for these is registered in the constructor and unregistered
 * in release(), and it acts only once onConnected() has created sendManager and decoder.
 */
package app.ble.scale;

import app.ble.connect.BaseBleConnection;
import app.ble.connect.BleGattManager;
import app.ble.core.log.Logger2;
import app.ble.scale.config.ProtocolRegistry;
import app.ble.scale.config.ScaleConfigManager;
import app.ble.scale.config.VisitUserQueue;
import app.scale.wsp.ScaleBroadcaster;
import app.scale.wsp.WspCallback;
import app.scale.wsp.WspDecoderImpl;
import app.wsp.send.WspSendManager;
import app.fhr.data.ScaleBleUtils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.wsp.model.send.SyncTime;
import com.dravanex.scale.wsp.model.send.UserInfo;
import com.dravanex.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description: WSP协议体称设备管理类
 */
public class ScaleWspBleServiceManager extends BaseBleConnection implements WspCallback,
        ScaleGattProfile.ScaleCallback {

    private static final String TAG = "ScaleWspBleServiceManager";

    public static ScaleWspBleServiceManager instance;
    public ScaleGattProfile gattProfile;
    /**
     * Created in connect() and set to null in release(), so every callback checks it for null.
     * Events arriving before connect() or after release() are dropped.
     */
    public ScaleBroadcaster measureListener;
    /**
     * Stays null until the first onConnected() and again after release(). While it is null,
     * onValue() throws incoming data away.
     */
    public WspDecoderImpl decoder;
    public WspSendManager sendManager;
    public BleUser user;
    public BleScale scale;

    public BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // Only "action_send_wsp_cmd" is handled; any other action falls through and is
            // ignored.
            switch (action) {
                case "action_send_wsp_cmd":
                    int cmd = intent.getIntExtra("extra_wsp_cmd_type", 0);
                    // sendManager and decoder exist only after onConnected(). The connected flag
                    // from the base class also blocks commands between a disconnect and the next
                    // connection.
                    if (!connected || null == sendManager || null == decoder) {
                        Logger2.info(TAG, "发送双模称交互命令，但是双模称未连接");
                        return;
                    }
                    switch (cmd) {
                        case 800:
                            SyncTime syncTime = intent.getParcelableExtra("extra_type_sync_time");
                            if (null != syncTime) {
                                sendManager.syncTime(syncTime.a);
                            } else {
                                Logger2.info(TAG, "设置时间，但是传递的对象为空");
                            }
                            break;
                        case 801:
                            // The default -1 marks a missing extra. A valid index is also written
                            // to user.l, so a later sendUserInfo() on onReady2() reuses it.
                            int userIndex = intent.getIntExtra("extra_type_user_register", -1);
                            if (-1 != userIndex) {
                                sendManager.registerUser(userIndex);
                                user.l = userIndex;
                            } else {
                                Logger2.info(TAG, "注册用户，但是传递参数为空");
                            }
                            break;
                        case 802:
                            VisitUser visitUser = intent.getParcelableExtra("extra_type_user_visit");
                            if (null != visitUser) {
                                sendManager.accessUser(visitUser.a, visitUser.b);
                            } else {
                                Logger2.info(TAG, "访问用户，但是传递参数为空");
                            }
                            break;
                        case 814:
                            UserInfo userInfo = intent.getParcelableExtra("extra_type_user_info_modify");
                            if (null != userInfo) {
                                sendManager.setUserInfo(userInfo);
                            } else {
                                Logger2.info(TAG, "修改用户信息，但是传递对象为空");
                            }
                            break;
                        case 808:
                            VisitUser deleteUser = intent.getParcelableExtra("extra_type_user_delete");
                            if (null != deleteUser) {
                                sendManager.deleteUser(deleteUser.a, deleteUser.b);
                            } else {
                                Logger2.info(TAG, "删除用户，但是传递对象为空");
                            }
                            break;
                        case 813:
                            // An empty list is treated like a missing one. Otherwise each entry
                            // becomes its own deleteUser call, in list order.
                            ArrayList<VisitUser> userArrayList = intent.getParcelableArrayListExtra
                                    ("extra_type_user_list_delete");
                            if (null != userArrayList && !userArrayList.isEmpty()) {
                                Logger2.info(TAG, "删除多个用户，userArrayList=" +
                                        userArrayList.toString());
                                for (VisitUser deleteItem : userArrayList) {
                                    sendManager.deleteUser(deleteItem.a, deleteItem.b);
                                }
                            } else {
                                Logger2.info(TAG, "删除多个用户，但是传递对象为空");
                            }
                            break;
                        case 810:
                            sendManager.readBodyFeatures();
                            Logger2.info(TAG, "读取人体成分特征值");
                            break;
                        case 809:
                            sendManager.readUserBodyFeatures();
                            Logger2.info(TAG, "读取用户体重特征值");
                            break;
                        case 815:
                            sendManager.queryWifiConnected();
                            break;
                        case 817:
                            sendManager.updateTimeScreenConnect();
                            break;
                        case 818:
                            // A missing extra reads as 0, so a real weight of exactly 0 is
                            // rejected as well. An accepted weight is sent together with user.k.
                            double weight = intent.getDoubleExtra("EXTRA_TYPE_UPDATE_MEASURE_RECORD", 0);
                            if (0 != weight) {
                                sendManager.updateMeasureRecord(weight, user.k);
                            } else {
                                Logger2.info(TAG, "自定义更新用户最新测量记录，但是传递体重为0");
                            }
                            break;
                        case 816:
                            // Unlike command 813, the whole list goes to deleteUsers in a single
                            // call.
                            ArrayList<VisitUser> udUserArrayList = intent
                                    .getParcelableArrayListExtra("EXTRA_TYPE_USER_DEFINED_LIST_DELETE");
                            if (null != udUserArrayList && !udUserArrayList.isEmpty()) {
                                Logger2.info(TAG, "自定义删除多个用户，deleteUserArrayList=" +
                                        udUserArrayList.toString());
                                sendManager.deleteUsers(udUserArrayList);
                            } else {
                                Logger2.info(TAG, "自定义删除多个用户，但是传递对象为空");
                            }
                            break;
                        // Unknown codes are ignored without logging, including the 0 that
                        // getIntExtra returns when the code extra is absent.
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process. The matching
     * unregister call is in release().
     */
    public ScaleWspBleServiceManager(Context context) {
        super(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_send_wsp_cmd");
        LocalBroadcastManager.getInstance(context).registerReceiver(commandReceiver, intentFilter);
    }

    @Override
    public BleGattManager createGattManager() {
        // The profile is created once and reused across reconnects. The same instance is later
        // handed to WspSendManager.
        if (null == gattProfile) {
            gattProfile = new ScaleGattProfile(context);
        }
        return gattProfile;
    }

    @Override
    public void onReady() {
        if (null != measureListener) {
            measureListener.broadcastReadyToReadWeight();
        }
    }

    @Override
    public void onReady2() {
        super.onReady2();
        // Runs in a fixed order: clock sync first, then the user setup in sendUserInfo(), then the
        // unit from the stored config.
        sendManager.syncTime(new Date());
        sendUserInfo();
        BleScaleConfig config = ScaleConfigManager.Holder.INSTANCE.getConfig();
        if (null != config) {
            int weightUnit = config.a;
            // Unit 8 is replaced by 3 and every other value passes through unchanged. For example,
            // config.a = 8 sends setWeightUnit(3), and config.a = 2 sends 2. When no config is
            // stored, no unit is sent.
            if (weightUnit == 8) {
                weightUnit = 3;
            }
            sendManager.setWeightUnit(weightUnit);
        }
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // A new decoder is built on each connection, bound to the scale and user from the latest
        // connect(). Publishing it to ProtocolRegistry makes it reachable outside this class, and
        // release() clears both references.
        decoder = new WspDecoderImpl(scale, user, this);
        sendManager = new WspSendManager(gattProfile);
        ProtocolRegistry.Holder.INSTANCE.decoder = decoder;
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();

        if (null != decoder) {
            // Records the decoder still holds are flushed as stored data when the link drops. The
            // list is cleared even when no listener exists, so those records are then lost.
            // Clearing also stops the next disconnect from re-sending them.
            List<ScaleMeasuredBean> mMeasuredBeans = decoder.getMeasuredBeans();
            if (!mMeasuredBeans.isEmpty()) {
                if (null != measureListener) {
                    measureListener.broadcastStoreData(mMeasuredBeans);
                }
                decoder.getMeasuredBeans().clear();
            }
        }
    }

    @Override
    public void onRealtimeWeight(double weightKg, double weightLb) {
        if (null != measureListener) {
            measureListener.broadcastRealTimeWeight(weightKg, weightLb);
        }
    }

    @Override
    public void onMeasureStateChange(int newState) {
        Logger2.warn(TAG, "onMeasureStateChange--newState:" + newState);
        // Once the connection is gone, state changes are logged but not broadcast.
        if (!connected) {
            return;
        }
        if (null != measureListener) {
            measureListener.broadcastConnectionState(newState);
        }
    }

    @Override
    public void onMeasured(ScaleMeasuredBean measuredBean) {
        if (null != measureListener) {
            measureListener.broadcastMeasuredData(measuredBean);
        }
    }

    @Override
    public void onMeasuredList(List<ScaleMeasuredBean> measuredBeans) {
        if (null != measureListener) {
            measureListener.broadcastStoreData(measuredBeans);
        }
    }

    @Override
    public void onValue(BluetoothGattCharacteristic characteristic, int sequence) {
        if (null == characteristic) {
            return;
        }
        // Empty or missing payloads are skipped before logging. The decoder reads the
        // characteristic itself, and the sequence number is passed along with it.
        byte[] value = characteristic.getValue();
        if (null == value || 0 == value.length) {
            return;
        }
        if (null == decoder) {
            return;
        }
        Logger2.info(TAG, "收到秤数据:" + Logger2.toHex(value));
        decoder.decode(characteristic, sequence);
    }

    @Override
    public void onFinished() {
        if (null != measureListener) {
            // Sends user.d as the Wi-Fi status, using the user given to the most recent connect().
            measureListener.broadcastWifiStatus(user.d);
        }
    }

    @Override
    public void release() {
        // The decoder is detached first so that late notifications are dropped in onValue().
        // Notifications are disabled before disconnecting.
        decoder = null;
        ProtocolRegistry.Holder.INSTANCE.decoder = null;
        if (null != gattProfile && null != gattProfile.weightMeasurement) {
            gattProfile.disableNotify(gattProfile.weightMeasurement);
        }
        if (null != gattProfile && null != gattProfile.bodyCompositionMeasurement) {
            gattProfile.disableNotify(gattProfile.bodyCompositionMeasurement);
        }
        // Disconnects only when a link exists. The state 0 broadcast below goes out before the
        // listener is set to null, so receivers learn of the teardown.
        if (connected && null != gattProfile) {
            gattProfile.disconnect();
        }
        connected = false;
        if (null != measureListener) {
            measureListener.broadcastConnectionState(0);
        }
        macAddress = null;
        measureListener = null;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(commandReceiver);
        Logger2.info("秤连接服务onDestroy");
        super.release();
        // Clears the static handle last, after the base class has released its resources.
        instance = null;
    }

    public final void sendUserInfo() {
        // Trace of the branches. If user.j is set, either user.k = 170 and user.l = 9999 are
        // written and setUserInfo is sent (when user.i is set), or accessUser(170, 9999) is sent.
        // Otherwise, when user.k is -1 and user.l is not -1, queued visit users are deleted or,
        // with an empty queue, registerUser(user.l) is sent. When user.k is not -1 and user.l is
        // not -1, setUserInfo or accessUser(k, l) is sent.
        if (user.j) {
            if (user.i) {
                user.k = 170;
                user.l = 9999;
                sendManager.setUserInfo(ScaleBleUtils.toUserInfo(user));
            } else {
                sendManager.accessUser(170, 9999);
            }
        } else {
            if (user.k == -1) {
                if (user.l != -1) {
                    // The queue is shared state. It is copied before being emptied and set to
                    // null, so the copy survives the clear. The next call then finds no queue and
                    // registers the user instead.
                    List<VisitUser> visitUserList = VisitUserQueue.INSTANCE.visitList;
                    if (null != visitUserList && !visitUserList.isEmpty()) {
                        ArrayList<VisitUser> visitList = new ArrayList<>();
                        visitList.addAll(visitUserList);
                        visitUserList.clear();
                        VisitUserQueue.INSTANCE.visitList = null;
                        sendManager.deleteUsers(visitList);
                    } else {
                        sendManager.registerUser(user.l);
                    }
                }
                // This early return skips readBodyFeatures for every user.k == -1 case, including
                // when user.l is -1 and nothing at all is sent.
                return;
            } else {
                if (user.l != -1) {
                    if (user.i) {
                        sendManager.setUserInfo(ScaleBleUtils.toUserInfo(user));
                    } else {
                        sendManager.accessUser(user.k, user.l);
                    }
                }
            }
        }

        // Reached only after the user.j branch or the user.k != -1 branch.
        sendManager.readBodyFeatures();
    }

    public void connect(BleScale bleScale, BleUser bleUser) {
        // With a null argument no connection is started. If no GATT profile exists yet, the full
        // release() runs; otherwise the current link is only disconnected and the rest of the
        // state is kept.
        if (null == bleUser || null == bleScale) {
            if (null == gattProfile) {
                release();
            } else {
                gattProfile.disconnect();
            }
            return;
        }
        user = bleUser;
        scale = bleScale;
        // The address is taken from scale.b and drives both the broadcaster and the base-class
        // connect.
        macAddress = scale.b;
        Logger2.info(TAG, "wsp连接传入的用户信息：" + user.toString());
        // An existing broadcaster is reused and only pointed at the new address.
        if (null == measureListener) {
            measureListener = new ScaleBroadcaster(macAddress, context);
        } else {
            measureListener.deviceAddress = macAddress;
        }
        super.connect(macAddress);
    }

    /**
     * sendManager is created in onConnected(), so this method needs a connection to have been made
     * first.
     */
    public void sendWifiConfig(byte[] wifiConfigData) {
        sendManager.sendWifiAndServerConfig(wifiConfigData);
    }
}
