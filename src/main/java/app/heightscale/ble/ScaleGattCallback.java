/*
 * Handles GATT events for the height scale on behalf of a ScaleGattManager. It locates the notify
 * and write characteristics in the scale's service, schedules enabling notifications as the only
 * setup operation, and passes each read, changed or notified characteristic to the manager's
 * listener. Write and read completions advance the manager's outgoing packet queue, and clear
 * drops the found characteristics.
 */
package app.heightscale.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import app.ble.connect.BleGattManager;
import app.heightscale.uuid.ScaleGattUuids;

import java.util.LinkedList;
import java.util.Queue;

public class ScaleGattCallback extends BleGattManager<ScaleGattManager.CharacteristicListener>.Callback {

    public final ScaleGattManager manager;

    public ScaleGattCallback(ScaleGattManager manager) {
        // Binds this inner-class callback to the given manager as its enclosing BleGattManager
        // instance.
        manager.super();
        this.manager = manager;
    }

    @Override
    public boolean findCharacteristics(BluetoothGatt gatt) {
        final BluetoothGattService service = gatt.getService(ScaleGattUuids.serviceUuid);
        // If the service is absent the fields keep their earlier values, so the result reflects
        // whatever was last found or cleared.
        if (service != null) {
            manager.notifyCharacteristic = manager.getCharacteristic(gatt, ScaleGattUuids.serviceUuid, ScaleGattUuids.notifyUuid);
            manager.writeCharacteristic = manager.getCharacteristic(gatt, ScaleGattUuids.serviceUuid, ScaleGattUuids.writeUuid);
        }
        // Both characteristics are required; either one missing yields false.
        return manager.notifyCharacteristic != null && manager.writeCharacteristic != null;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Each finished write, whatever its status, sends the next queued packet or clears the
        // pending marker when the queue is empty.
        manager.writeNextPacket(manager);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        manager.listener.onCharacteristicReceived(characteristic);
        // Reads also advance the write queue, after the value has been delivered.
        manager.writeNextPacket(manager);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        manager.listener.onCharacteristicReceived(characteristic);
    }

    @Override
    public void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        manager.listener.onCharacteristicReceived(characteristic);
    }

    @Override
    public Queue<BleGattManager.Operation> createOperations(BluetoothGatt gatt) {
        LinkedList<BleGattManager.Operation> list = new LinkedList<>();
        // Uses the characteristic stored by findCharacteristics; once notifications are on, data
        // arrives through onCharacteristicChanged or onCharacteristicNotified.
        list.add(BleGattManager.Operation.enableNotification(manager.notifyCharacteristic));
        return list;
    }

    @Override
    public void clear() {
        // After this, sendData and writeNextPacket drop data until the characteristics are found
        // again.
        manager.notifyCharacteristic = null;
        manager.writeCharacteristic = null;
    }

}
