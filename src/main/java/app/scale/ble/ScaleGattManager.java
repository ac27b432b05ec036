/*
 * Finds the GATT characteristics a scale exposes and turns incoming GATT events into
 * ScaleGattCallback calls. isRequiredServiceSupported chooses between the WiFi service and the
 * scale service and stores what it finds in public fields that the connection manager writes
 * through. initGatt then queues setup operations for the characteristics that were found.
 * Notified, read and indicated values all go to one onCharacteristicData callback, and a
 * disconnect clears every stored characteristic.
 */
package app.scale.ble;

import app.ble.connect.BleCallback;
import app.ble.connect.BleGattManager;
import a.c.c.b.BleUUID;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;

public class ScaleGattManager extends BleGattManager<ScaleGattManager.ScaleGattCallback> {

    public interface ScaleGattCallback extends BleCallback {

        void onCharacteristicsReady();

        void onCharacteristicData(BluetoothGattCharacteristic characteristic);
    }


    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic altWriteCharacteristic;
    public BluetoothGattCharacteristic indicateCharacteristic;

    public BluetoothGattCharacteristic readCharacteristic;
    public BluetoothGattCharacteristic commandCharacteristic;
    public BluetoothGattCharacteristic statusCharacteristic;

    public ScaleGattManager(Context context) {
        super(context);
    }


    /**
     * One callback object per manager, handed to the base class through getGattCallback.
     */
    public final BleGattManager<ScaleGattCallback>.Callback operations
            = new ScaleGattOperations(this);


    @Override
    public BleGattManager<ScaleGattCallback>.Callback getGattCallback() {
        return operations;
    }

    public class ScaleGattOperations extends BleGattManager<ScaleGattCallback>.Callback {
        /**
         * The characteristic fields this inner class assigns are those of the outer manager
         * instance.
         */
        final ScaleGattManager manager;

        public ScaleGattOperations(ScaleGattManager manager) {
            this.manager = manager;
        }

        @Override
        public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService wifiService = gatt.getService(BleUUID.WIFI_SERVICE);
            final boolean hasWifiService = wifiService != null;


            statusCharacteristic = manager.getCharacteristic(gatt, BleUUID.STATUS_SERVICE, BleUUID.STATUS_CHARACTERISTIC);

            // On this branch only notify and write are looked up, so the indicate, alternate
            // write, read and command fields keep their old values, which are null after a
            // disconnect.
            if (hasWifiService) {
                // 有WiFi服务时通知和写入都走该服务
                notifyCharacteristic = manager.getCharacteristic(gatt, BleUUID.WIFI_SERVICE, BleUUID.WIFI_NOTIFY);
                writeCharacteristic = manager.getCharacteristic(gatt, BleUUID.WIFI_SERVICE, BleUUID.WIFI_WRITE);
                // Signalled only once both characteristics were found, i.e. the device is accepted.
                if (notifyCharacteristic != null && writeCharacteristic != null) {
                    manager.callbacks.onCharacteristicsReady();
                }
            } else {
                // Everything comes from the scale service except the read characteristic, which
                // lives in its own service. Only notify and write decide acceptance.
                notifyCharacteristic = manager.getCharacteristic(gatt, BleUUID.SCALE_SERVICE, BleUUID.SCALE_NOTIFY);
                writeCharacteristic = manager.getCharacteristic(gatt, BleUUID.SCALE_SERVICE, BleUUID.SCALE_WRITE);
                indicateCharacteristic = manager.getCharacteristic(gatt, BleUUID.SCALE_SERVICE, BleUUID.SCALE_INDICATE);

                altWriteCharacteristic = manager.getCharacteristic(gatt, BleUUID.SCALE_SERVICE, BleUUID.SCALE_ALT_WRITE);

                readCharacteristic = manager.getCharacteristic(gatt, BleUUID.READ_SERVICE, BleUUID.READ_CHARACTERISTIC);

                commandCharacteristic = manager.getCharacteristic(gatt, BleUUID.SCALE_SERVICE, BleUUID.SCALE_COMMAND);

            }
            return notifyCharacteristic != null
                    && writeCharacteristic != null;
        }

        @Override
        public Queue<Operation> initGatt(final BluetoothGatt gatt) {
            final Queue<Operation> requests = new LinkedList<>();

            // Notifications are always queued first, since acceptance required
            // notifyCharacteristic. Indication, read and command write follow in that order, each
            // only if its characteristic exists.
            requests.add(Operation.enableNotifications(notifyCharacteristic));

            if (indicateCharacteristic != null) {
                requests.add(new Operation(Operation.Type.ENABLE_INDICATIONS, indicateCharacteristic));
            }
            if (readCharacteristic != null) {
                requests.add(new Operation(Operation.Type.READ, readCharacteristic));
            }

            if (commandCharacteristic != null) {
                // Fixed two-byte payload written to the command characteristic during setup.
                byte[] bytes = {66, 4};
                requests.add(new Operation(Operation.Type.WRITE, commandCharacteristic, bytes));
            }
            return requests;
        }


        @Override
        public void onCharacteristicNotified(final BluetoothGatt gatt,
                         final BluetoothGattCharacteristic characteristic) {
            // All three data callbacks forward alike, so the decoder tells values apart only by
            // characteristic UUID.
            manager.callbacks.onCharacteristicData(characteristic);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                         final BluetoothGattCharacteristic characteristic) {
            manager.callbacks.onCharacteristicData(characteristic);
        }

        @Override
        public void onCharacteristicIndicated(final BluetoothGatt gatt,
                         final BluetoothGattCharacteristic characteristic) {
            manager.callbacks.onCharacteristicData(characteristic);
        }

        @Override
        public void onDeviceDisconnected() {
            // Clearing all seven fields makes the manager's writes drop until the next successful
            // lookup, and keeps a later WiFi-branch lookup from inheriting stale optional
            // characteristics.
            notifyCharacteristic = null;
            writeCharacteristic = null;
            indicateCharacteristic = null;
            altWriteCharacteristic = null;
            readCharacteristic = null;
            commandCharacteristic = null;
            statusCharacteristic = null;
        }
    }
}
