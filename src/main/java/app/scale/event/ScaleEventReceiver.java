/*
 * Turns broadcasts from the scale service into numeric event codes for a DataListener. The device,
 * user and listener are set at construction, and onReceive returns early if the intent, the device
 * or the user is null, then switches on the intent's action. Connection states 20, 21 and 22 map
 * to codes 1, 3 and 2. Register, visit and delete results map to the code pairs 4/5, 6/7 and 8/9.
 * A successful register also copies the result's b into the user and, when the listener is a
 * UserDataListener, passes the updated user back.
 */
package app.scale.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.util.log.Logger;
import app.sdk.callback.DataListener;
import app.sdk.callback.UserDataListener;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNUser;

public class ScaleEventReceiver extends BroadcastReceiver {

    /**
     * These are public fields, so a caller can replace the device, user or listener after
     * construction, and onReceive reads their current values on each broadcast.
     */
    public QNBleDevice device;
    public QNUser user;
    public DataListener listener;

    public ScaleEventReceiver(QNBleDevice device, QNUser user, DataListener dataListener) {
        this.device = device;
        this.user = user;
        this.listener = dataListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String TAG = "ScaleEventReceiver";
        if (intent == null) {
            return;
        }

        // Every callback passes the device and the register path writes into the user, so both
        // must be set before any action is handled.
        if (device == null) {
            Logger.log(TAG, "当前绑定的设备为null");
            return;
        }

        if (user == null) {
            Logger.log(TAG, "当前绑定的用户为null");
            return;
        }


        switch (intent.getAction()) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // A missing extra defaults to 0, which matches none of the cases below, so nothing
                // is reported.
                int status = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);//连接状态
                // Any status other than 20, 21 or 22 falls through without a callback or log.
                switch (status) {
                    case 20:
                        // 设置wifi开始
                        if (listener != null) {
                            listener.onScaleEventChange(device, 1);
                        }
                        Logger.log(TAG, "蓝牙秤正在设置WIFI");
                        break;
                    case 21:
                        // 设置wifi失败
                        if (listener != null) {
                            listener.onScaleEventChange(device, 3);
                        }
                        Logger.log(TAG, "蓝牙秤设置WIFI失败");
                        break;
                    case 22:
                        // 设置wifi成功
                        if (listener != null) {
                            listener.onScaleEventChange(device, 2);
                        }
                        Logger.log(TAG, "蓝牙秤设置WIFI成功");
                        break;
                }
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA":
                UserRegisterResult registerData = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_REGISTER_DATA");
                if (registerData == null) {
                    Logger.log(TAG, "WSP秤注册用户结果: userRegisterResult对象为null");
                    return;
                }
                if (listener != null) {
                    // If registerData.a is true the code is 4, otherwise 5.
                    listener.onScaleEventChange(device, registerData.a ? 4 : 5);

                    // The user update happens only on success and only for listeners that also
                    // implement UserDataListener. Plain DataListeners get just the code.
                    if (listener instanceof UserDataListener && registerData.a) {
                        if (device != null && user != null) {
                            // user.i is overwritten with registerData.b before the user is handed
                            // on, so the listener sees the new value.
                            user.i = registerData.b;
                            ((UserDataListener) listener).onUserInfo(device, user);
                        }
                    }
                }

                Logger.print(TAG, "WSP秤注册用户结果: " + registerData.a);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA":
                UserVisitResult userVisitResult = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_VISIT_DATA");
                if (userVisitResult == null) {
                    Logger.log(TAG, "WSP秤注册用户结果: userVisitResult 对象为null");
                    return;
                }
                if (listener != null) {
                    // Only a equal to 1 gives code 6. Any other value, such as 0 or 2, gives 7.
                    listener.onScaleEventChange(device, userVisitResult.a == 1 ? 6 : 7);
                }

                Logger.log(TAG, "WSP秤用户访问结果: " + userVisitResult.a);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA":
                UserDeleteResult deleteResultData = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_DELETE_DATA");
                if (deleteResultData == null) {
                    Logger.log(TAG, "WSP秤注册用户结果: UserDeleteResult 对象为null");
                    return;
                }
                if (listener != null) {
                    // As with visits, a equal to 1 gives code 8 and anything else gives 9.
                    listener.onScaleEventChange(device, deleteResultData.a == 1 ? 8 : 9);
                }

                Logger.log(TAG, "WSP秤删除用户结果: " + deleteResultData.a);
                break;
        }
    }
}
