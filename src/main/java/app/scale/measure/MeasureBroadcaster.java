/*
 * Packages scale readings, connection state and errors as LocalBroadcastManager intents for
 * in-process receivers. Each method builds one intent, mostly tagged with deviceAddress. That
 * field is public so the connection manager can point a reused instance at a new scale.
 */
package app.scale.measure;

import a.c.b.c.Logger2;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.ArrayList;
import java.util.List;

public class MeasureBroadcaster {
  public String deviceAddress;
  public Context context;

  public MeasureBroadcaster(String deviceAddress, Context context) {
    this.deviceAddress = deviceAddress;
    this.context = context;
  }

  public void broadcastRealTimeWeight(double realTimeWeight, double weightLeft) {
    Intent localIntent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
    // The connection-state extra is fixed at 1 here rather than taken from any tracked state.
    localIntent.putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 1);
    localIntent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
    localIntent.putExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", realTimeWeight);
    localIntent.putExtra("com.dravanex.scale.constant.EXTRA_WEIGHT_LEFT", weightLeft);
    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
  }

  public void broadcastConnectionState(int newState) {
    Logger2.log("MeasurePresenter", "onMeasureStateChange--newState:" + newState);
    final Intent intent = new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
    intent.putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", newState);
    intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Carries only the message and code, without the device address the other broadcasts include.
   */
  public void broadcastError(String message, int errorCode) {
    final Intent broadcast = new Intent("com.dravanex.ble.BROADCAST_ERROR");
    broadcast.putExtra("com.dravanex.ble.EXTRA_ERROR_MESSAGE", message);
    broadcast.putExtra("com.dravanex.ble.EXTRA_ERROR_CODE", errorCode);
    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
  }

  public void broadcastMeasuredData(ScaleMeasuredBean data) {
    // 把体重为0的数据都过滤掉
    if (data.measuredData.getWeight() == 0) {
      Logger2.log("过滤掉为0的那些体重数据");
      return;
    }
    // After the zero-weight check, getValidBean can still reject the reading by returning null,
    // and then nothing is sent.
    data = data.getValidBean();
    if (data == null) {
      return;
    }
    final Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
    intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
    // The extra holds the bean returned by getValidBean, not the argument as passed in.
    intent.putExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA", data);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public void broadcastStoreData(final List<ScaleMeasuredBean> scaleMeasuredBeanList) {
    // A null or empty list sends nothing, so receivers never get an empty store broadcast.
    if (scaleMeasuredBeanList != null && !scaleMeasuredBeanList.isEmpty()) {
      Logger2.log("MeasurePresenter", "BROADCAST_GET_STORE_DATA--onGetStoreData:" + scaleMeasuredBeanList.size());
      final Intent broadcast = new Intent("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");
      broadcast.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
      // The cast needs the caller to pass an actual ArrayList; any other List type throws
      // ClassCastException here.
      broadcast.putParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_STORE_DATAS", (ArrayList<ScaleMeasuredBean>)scaleMeasuredBeanList);
      LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }
  }
}
