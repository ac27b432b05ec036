/*
 * DataListener that additionally receives the user information paired with a device.
 */
package app.sdk.callback;

import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNUser;

public interface UserDataListener extends DataListener {
    void onUserInfo(QNBleDevice device, QNUser user);
}
