/*
 * Callbacks for each phase of a connection to a QNBleDevice, from connecting to disconnected, plus
 * an error carrying an integer code.
 */
package app.sdk.callback;

import com.yolanda.health.qnblesdk.out.QNBleDevice;

public interface ConnectionListener {
    void onConnecting(QNBleDevice device);
    void onConnected(QNBleDevice device);
    void onServiceSearchComplete(QNBleDevice device);
    void onDisconnecting(QNBleDevice device);
    void onDisconnected(QNBleDevice device);
    void onConnectError(QNBleDevice device, int errorCode);
}
