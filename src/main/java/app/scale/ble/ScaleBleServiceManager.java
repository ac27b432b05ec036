/*
 * Drives one BLE scale connection and relays what it reports to the rest of the app as local
 * broadcasts. connectScale stores the scale and user, points a MeasureBroadcaster at the scale's
 * MAC and starts the base-class connect. onConnected then picks a decoder by the scale's family
 * id. Characteristic values from ScaleGattManager go to that decoder, which reports back through
 * the ScaleCallback methods here. release clears the decoder, the shared ProtocolRegistry slot,
 * the GATT link and the broadcaster.
 */
package app.scale.ble;

import app.ble.connect.BaseBleConnection;
import app.ble.connect.BleGattManager;
import a.c.b.c.Logger2;
import a.c.c.a.ProtocolRegistry;
import app.scale.decoder.BaseScaleDecoder;
import app.scale.decoder.DoubleDecoderImpl;
import app.scale.decoder.ScaleCallback;
import app.scale.measure.MeasureBroadcaster;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;
import java.util.UUID;

public class ScaleBleServiceManager extends BaseBleConnection implements ScaleCallback,
    ScaleGattManager.ScaleGattCallback {

  public ScaleBleServiceManager(final Context context) {
    super(context);
  }

  public ScaleGattManager scaleGattManager;
  public MeasureBroadcaster measureBroadcaster;

  public static ScaleBleServiceManager instance;

  public BleScale bleScale;
  public BleUser bleUser;
  public boolean finished;
  /**
   * Null until onConnected and again after release, so characteristic data arriving outside that
   * window is dropped.
   */
  public BaseScaleDecoder decoder;

  @Override
  public BleGattManager createGattManager() {
    // Created once and reused across reconnects, so sendData always reads the characteristic
    // fields of this one instance.
    if (scaleGattManager == null) {
      scaleGattManager = new ScaleGattManager(context);
    }
    return scaleGattManager;
  }

  @Override
  public void onConnected() {
    super.onConnected();
    // Needs bleScale to have been set by connectScale. Family id 130 gets a DoubleDecoderImpl,
    // which is also published in the ProtocolRegistry holder; every other family gets a
    // BaseScaleDecoder and leaves the holder untouched.
    if (bleScale.familyId == 130) {
      DoubleDecoderImpl doubleDecoder = new DoubleDecoderImpl(bleScale, bleUser, this);
      decoder = doubleDecoder;

      final ProtocolRegistry.ProtocolHolder holder = ProtocolRegistry.ProtocolHolder.INSTANCE;
      holder.decoder = doubleDecoder;
    } else {
      decoder = new BaseScaleDecoder(bleScale, bleUser, this);
    }
  }

  @Override
  public void onCharacteristicData(BluetoothGattCharacteristic characteristic) {
    if (decoder == null) {
      return;
    }
    Logger2.print(new Object[]{"收到 " + Logger2.bytesToString(characteristic.getValue())});
    // The decoder gets the raw UUID and bytes and decides itself how to treat each characteristic.
    decoder.dispatchData(characteristic.getUuid(), characteristic.getValue());
  }

  public void sendData(UUID uuid, byte[] data) {
    Logger2.print(new Object[]{"发送 " + Logger2.bytesToString(data)});

    // scaleGattManager is read without a null check, so createGattManager must have run. The
    // payload always goes to writeCharacteristic and is dropped silently when that is null, as
    // after a disconnect.
    final ScaleGattManager gattManager = scaleGattManager;
    BluetoothGattCharacteristic ch = gattManager.writeCharacteristic;
    if (ch != null) {
      ch.setValue(data);
      gattManager.write(gattManager.writeCharacteristic);
    }
  }

  public void sendPreferredData(UUID uuid, byte[] data) {
    Logger2.print(new Object[]{"发送 " + Logger2.bytesToString(data)});

    final ScaleGattManager gattManager = scaleGattManager;
    // Prefers the alternate write characteristic, which only the scale-service lookup sets, and
    // falls back to the normal one.
    BluetoothGattCharacteristic ch = gattManager.altWriteCharacteristic;
    if (ch == null) {
      ch = gattManager.writeCharacteristic;
    }
    if (ch != null) {
      ch.setValue(data);
      gattManager.write(ch);
    }
  }

  @Override
  public void release() {
    decoder = null;
    // Mirrors onConnected: only family 130 stored its decoder in the shared holder. bleScale may
    // still be null if no connectScale came first.
    if (bleScale != null && bleScale.familyId == 130) {
      final ProtocolRegistry.ProtocolHolder holder = ProtocolRegistry.ProtocolHolder.INSTANCE;
      holder.decoder = null;
    }

    if (scaleGattManager != null && connected) {
      scaleGattManager.disconnect();
    }
    connected = false;
    // State 0 goes straight to the broadcaster because connected is already false, and this
    // class's own broadcastConnectionState would drop it.
    if (measureBroadcaster != null) {
      measureBroadcaster.broadcastConnectionState(0);
    }
    macAddress = null;
    measureBroadcaster = null;
    Logger2.print(new Object[]{"秤连接服务onDestroy"});
    super.release();
    instance = null;
  }

  public void connectScale(BleScale bleScale, BleUser bleUser) {
    // With a missing user or scale nothing connects: without a GATT manager the whole object is
    // released, otherwise only the current link is dropped.
    if (bleUser == null || bleScale == null) {
      if (scaleGattManager == null) {
        Logger2.print(new Object[]{"ScaleBleServiceManager", "mBleManager为空断开连接"});
        release();
      } else {
        scaleGattManager.disconnect();
      }
      Logger2.print(new Object[]{"ScaleBleServiceManager", "bleUser=" + bleUser + ",bleScale=" + bleScale});
      return;
    }
    this.bleUser = bleUser;
    this.bleScale = bleScale;
    macAddress = this.bleScale.mac;
    // A kept broadcaster is retargeted so its later broadcasts carry the new MAC.
    if (measureBroadcaster == null) {
      measureBroadcaster = new MeasureBroadcaster(macAddress, context);
    } else {
      measureBroadcaster.deviceAddress = macAddress;
    }
    super.connect(macAddress);
  }

  @Override
  public void broadcastRealTimeWeight(double realTimeWeight, double weightLeft) {
    if (measureBroadcaster != null) {
      measureBroadcaster.broadcastRealTimeWeight(realTimeWeight, weightLeft);
    }
  }

  public void broadcastStableWeight(double stableWeight) {
    // Sent without measureBroadcaster, so it still goes out when none exists, tagged with
    // macAddress.
    Intent localIntent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_STABLE_WEIGHT");
    localIntent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
    localIntent.putExtra("com.dravanex.scale.constant.STABLE_WEIGHT", stableWeight);
    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
  }

  @Override
  public void broadcastConnectionState(int newState) {
    Logger2.log("ScaleBleServiceManager", "onMeasureStateChange--newState:" + newState);
    // Decoder state reports are ignored once the link is down, so late callbacks do not follow the
    // state 0 sent by release.
    if (!connected) {
      return;
    }
    if (measureBroadcaster != null) {
      measureBroadcaster.broadcastConnectionState(newState);
    }
  }

  @Override
  public void broadcastMeasuredData(ScaleMeasuredBean data) {
    if (measureBroadcaster != null) {
      measureBroadcaster.broadcastMeasuredData(data);
    }
  }

  public void broadcastIsSupportData(boolean isSupport) {
    Intent broadcast = new Intent("com.dravanex.scale.constant.BROADCAST_GET_IS_SUPPORT_DATA");
    broadcast.putExtra("com.dravanex.scale.constant.IS_SUPPORT_HEART_DATA", isSupport);
    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
  }

  public void broadcastWriteScaleModel(String scaleMac, String internalModel) {
    Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_WRITE_SCALE_MODEL");
    intent.putExtra("com.dravanex.scale.constant.EXTRA_WRITE_SCALE_MODEL_MAC", scaleMac);
    intent.putExtra("com.dravanex.scale.constant.EXTRA_WRITE_SCALE_MODEL_INTERNALMODEL", internalModel);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public void broadcastWriteScaleModelSuccess() {
    Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_WRITE_SCALE_MODEL_SUCCESS");
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  @Override
  public void broadcastStoreData(List<ScaleMeasuredBean> scaleMeasuredBeanList) {
    if (measureBroadcaster != null) {
      measureBroadcaster.broadcastStoreData(scaleMeasuredBeanList);
    }
  }

  public void broadcastBatteryData(int batteryData) {
    Intent localIntent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");
    localIntent.putExtra("com.dravanex.scale.constant.EXTRA_BATTERY_DATA", batteryData);
    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
  }

  @Override
  public void onCharacteristicsReady() {
    // ScaleGattManager calls this only in its WiFi-service branch, once both WiFi characteristics
    // are found.
    finished = true;
  }
}
