/*
 * Holds the height scale's notify and write characteristics and a thread-safe queue of outgoing
 * packets, with ScaleGattCallback as its GATT callback. sendData queues data while pendingPacket
 * is set, and writeNextPacket sends one queued packet per completed write or read.
 */
package app.heightscale.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import app.ble.connect.BleCallback;
import app.ble.connect.BleGattManager;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 身高一体机的gatt管理
 * 负责特征查找以及写入队列
 */

public class ScaleGattManager extends BleGattManager<ScaleGattManager.CharacteristicListener> {

    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic;
    public ConcurrentLinkedQueue<byte[]> writeQueue = new ConcurrentLinkedQueue<>();

    /**
     * writeNextPacket resets this to null once the queue is empty; sendData checks it to choose
     * between writing and queueing.
     */
    public byte[] pendingPacket; // 待处理的写操作数据包

    public ScaleGattManager(Context context) {
        super(context);
    }

    @Override
    public Callback getGattCallback() {
        return gattCallback;
    }


    /**
     * Built during field initialisation with this manager, so callback and manager reference each
     * other from construction.
     */
    public final Callback gattCallback = new ScaleGattCallback(this);

    public static void writeNextPacket(ScaleGattManager manager) {
        // With nothing queued the pending marker is cleared, so the next sendData writes directly.
        if (manager.writeQueue.isEmpty()) {
            manager.pendingPacket = null;
        } else {
            // The packet is removed even when the write characteristic is missing, so it is
            // discarded rather than retried.
            byte[] packet = manager.writeQueue.poll();
            if (manager.writeCharacteristic != null) {
                manager.writeCharacteristic.setValue(packet);
                manager.writeValue(manager.writeCharacteristic);
            }
        }
    }

    public interface CharacteristicListener extends BleCallback {
        void onCharacteristicReceived(BluetoothGattCharacteristic characteristic);
    }
}
