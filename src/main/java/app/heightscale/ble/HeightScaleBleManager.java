/*
 * Manages one Bluetooth connection to a height scale. connect stores the user and scale, points a
 * MeasureBroadcaster at the scale's address and starts the base connection; onConnected then
 * builds a HeightScaleDecoder that reports back through this class. Bytes from the GATT layer
 * reach onCharacteristicReceived and go to the decoder, whose weight, state, measurement and
 * stored-data callbacks are forwarded to the broadcaster. Outgoing data goes through sendData and
 * the shared ScaleGattManager. release tears this down and clears the static instance that the job
 * service reuses.
 */
package app.heightscale.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ble.connect.BaseBleConnection;
import app.ble.connect.BleGattManager;
import app.ble.log.Logger2;
import app.scale.height.HeightScaleCallback;
import app.scale.height.HeightScaleDecoder;
import app.scale.measure.MeasureBroadcaster;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;
import java.util.UUID;

/**
 * 身高一体机的蓝牙连接管理
 */
public class HeightScaleBleManager extends BaseBleConnection implements HeightScaleCallback, ScaleGattManager.CharacteristicListener {
    /**
     * Null until onConnected and again after release; incoming data is dropped while it is null.
     */
    public HeightScaleDecoder decoder;
    public BleUser user;
    public BleScale scale;

    /**
     * Writes at once only when no packet is marked pending and the write characteristic has been
     * found; otherwise the data waits in writeQueue, which writeNextPacket drains one packet per
     * write or read callback. If no GATT manager exists yet, the data is dropped.
     */
    public void sendData(UUID service, byte[] data) {
        if (scaleGattManager != null) {
            if (scaleGattManager.pendingPacket == null) {
                if (scaleGattManager.writeCharacteristic != null) {
                    scaleGattManager.writeCharacteristic.setValue(data);
                    scaleGattManager.writeValue(scaleGattManager.writeCharacteristic);
                }
            } else {
                scaleGattManager.writeQueue.offer(data);
            }
        }
    }

    @Override
    public void onCharacteristicReceived(BluetoothGattCharacteristic characteristic) {
        // Data that arrives before onConnected builds the decoder, or after release, is ignored.
        if (decoder == null) {
            return;
        }
        Logger2.info("收到 " + Logger2.toHex(characteristic.getValue()));
        byte[] value = characteristic.getValue();
        // Only non-null value arrays reach the decoder.
        if (value != null) {
            decoder.onDataReceived(characteristic.getUuid(), value);
        }
    }

    public HeightScaleBleManager(Context context) {
        super(context);
    }

    /**
     * Created on the first connect and reused later with its address updated; release sets it to
     * null, which silences every forward below.
     */
    public MeasureBroadcaster heightProcessor;

    /**
     * 释放资源
     */
    @Override
    public void release() {
        decoder = null;
        if (scaleGattManager != null) {
            if (connected) {// 这里需要判断是否已连接
                scaleGattManager.clear();
            }
        }
        connected = false;
        if (heightProcessor != null) {
            // Calls the broadcaster directly because connected was just set false, and this
            // class's own broadcastConnectionState would drop the event.
            heightProcessor.broadcastConnectionState(0);
        }
        macAddress = null;
        heightProcessor = null;
        Logger2.info("身高一体机连接服务onDestroy");
        super.release();
        // Clearing the static reference makes the job service build a fresh manager on the next
        // request.
        instance = null;
    }

    public void broadcastStableWeight(double stableWeight) {
        // The intent carries only the device address extra.
        Intent intent= new Intent("com.dravanex.scale.constant.BROADCAST_GET_STABLE_WEIGHT");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void broadcastRealTimeWeight(double realTimeWeight, double stability) {
        if (heightProcessor != null)
            heightProcessor.broadcastRealTimeWeight(realTimeWeight, stability);
    }

    @Override
    public void broadcastConnectionState(int newState) {
        Logger2.debug("HeightScaleBleServiceManager", "onMeasureStateChange--newState:" + newState);
        // State changes reported while not connected are logged but not broadcast.
        if (!connected) return;
        if (heightProcessor != null)
            heightProcessor.broadcastConnectionState(newState);
    }


    @Override
    public void broadcastMeasuredData(ScaleMeasuredBean data) {
        if (heightProcessor != null)
            heightProcessor.broadcastMeasuredData(data);
    }

    @Override
    public void broadcastStoreData(List<ScaleMeasuredBean> scaleMeasuredBeanList) {
        if (heightProcessor != null)
            heightProcessor.broadcastStoreData(scaleMeasuredBeanList);
    }

    /**
     * Unlike the decoder callbacks above, these go straight to LocalBroadcastManager and do not
     * depend on heightProcessor being set.
     */
    public void broadcastBattery(int battery) {
        final Intent stateIntent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");
        stateIntent.putExtra("com.dravanex.scale.constant.EXTRA_BATTERY_DATA", battery);
        LocalBroadcastManager.getInstance(context).sendBroadcast(stateIntent);
    }

    public void broadcastSupportData(boolean isSupportHeartData) {
        final Intent stateIntent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_IS_SUPPORT_DATA");
        stateIntent.putExtra("com.dravanex.scale.constant.IS_SUPPORT_HEART_DATA", isSupportHeartData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(stateIntent);
    }

    /**
     * 建立连接
     *
     * @param bleScale bleScale
     * @param bleUser  bleUser
     */
    public void connect(BleScale bleScale, BleUser bleUser) {
        // With either argument missing no connection is attempted: if no GATT manager was ever
        // created the whole manager is released, otherwise only the GATT manager is cleared and
        // this instance stays in place.
        if (bleUser == null || bleScale == null) {
            if (scaleGattManager == null) {
                Logger2.info("HeightScaleBleServiceManager", "mBleManager为空断开连接");
                release();
            } else {
                scaleGattManager.clear();
            }
            Logger2.info("HeightScaleBleServiceManager", "bleUser=" + bleUser + ",bleScale=" + bleScale);
        } else {
            user = bleUser;
            scale = bleScale;
            // Set before the broadcaster is created or updated, so both use the same address.
            macAddress = bleScale.b;
            if (heightProcessor == null) {
                heightProcessor = new MeasureBroadcaster(macAddress, context);
            } else {
                heightProcessor.deviceAddress = macAddress;
            }
            super.connect(macAddress);
        }
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // Built from the user and scale last stored by connect, with this class as its callback.
        decoder = new HeightScaleDecoder(scale, user, this);
    }


    /**
     * Created lazily by createGattManager and kept across reconnects, so sendData and the GATT
     * callback share its queue and characteristics.
     */
    public ScaleGattManager scaleGattManager;

    @Override
    public BleGattManager createGattManager() {
        // Returns the same manager on every call instead of building one per connection.
        if (scaleGattManager == null) {
            scaleGattManager = new ScaleGattManager(context);
        }
        return scaleGattManager;
    }


    /**
     * Shared with ScaleBleJobService, which creates it on demand and routes connect and disconnect
     * requests to it.
     */
    public static HeightScaleBleManager instance;

}
