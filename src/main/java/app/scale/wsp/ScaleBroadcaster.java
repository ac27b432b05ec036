/*
 * Turns scale events into local broadcasts. Each method builds an Intent with its own action and
 * adds the device address. All but broadcastReadyToReadWeight also add one event-specific extra.
 * The Intent is then sent through LocalBroadcastManager, so only receivers registered inside the
 * same app get it. broadcastMeasuredData overrides the parent method and drops readings whose
 * weight is zero. The WSP decoder reaches an instance through the service manager's
 * measureListener field and calls these methods as scale replies arrive.
 */
package app.scale.wsp;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ble.log.Logger2;
import app.scale.measure.MeasureBroadcaster;

import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;

public class ScaleBroadcaster extends MeasureBroadcaster {

    /**
     * Both arguments go to MeasureBroadcaster, whose deviceAddress and context fields every
     * broadcast in this class reads.
     */
    public ScaleBroadcaster(String deviceAddress, Context context) {
        super(deviceAddress, context);
    }

    /**
     * 广播实时测量数据
     */
    @Override
    public void broadcastMeasuredData(ScaleMeasuredBean scaleMeasuredBean) {
        // A zero weight ends the method before any Intent is built, so receivers never see a
        // reading that has no weight.
        if(scaleMeasuredBean.a_5.getWeight()==0){
            Logger2.logMessage("过滤掉为0的那些体重数据");
            return;
        }
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
        // The bean travels as an Intent extra, so its type must be one that putExtra accepts, such
        // as Parcelable or Serializable.
        intent.putExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA", scaleMeasuredBean);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Carries only the device address and no payload, so receivers act on the action alone.
     */
    public void broadcastReadyToReadWeight() {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_ON_READY_READ_WEIGHT_BODY_DATA");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // 用户注册结果
    public void broadcastUserRegister(UserRegisterResult reg) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_USER_REGISTER_DATA",reg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastUserDelete(UserDeleteResult result) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_USER_DELETE_DATA",result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastUserVisit(UserVisitResult result) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_USER_VISIT_DATA",result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A boxed Double matches putExtra's Serializable overload, so a null weight is stored as a
     * null extra rather than unboxed.
     */
    public void broadcastStableWeight(Double weightData) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_STABLE_WEIGHT");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("com.dravanex.scale.constant.STABLE_WEIGHT",weightData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastSyncUserComplete(String userId) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_ON_SYNC_USER_ID",userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastUserDefinedDelete(UserDefinedDeleteResult result) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_USER_DEFINED_DELETE_DATA",result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The decoder passes true here only when the status byte of its wifi status reply equals 1.
     */
    public void broadcastWifiStatus(boolean connected) {
        Intent intent = new Intent("com.dravanex.scale.constant.WIFI_CONNECT_STATUS");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_WIFI_CONNECT_STATUS",connected);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
