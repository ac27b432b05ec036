/*
 * Callbacks that BleApi's data and user receivers are built around: unsteady weight readings, full
 * scale data, stored records, battery level, and scale state and event changes, each with its
 * device.
 */
package app.sdk.callback;

import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNScaleData;

import app.scale.event.StoredScaleData;

import java.util.List;

public interface DataListener {
    void onGetUnsteadyWeight(QNBleDevice device, double weight);
    void onGetScaleData(QNBleDevice device, QNScaleData data);
    void onGetStoredScale(QNBleDevice device, List<StoredScaleData> list);
    void onGetElectric(QNBleDevice device, int battery);
    void onScaleStateChange(QNBleDevice device, int state);
    void onScaleEventChange(QNBleDevice device, int event);
}
