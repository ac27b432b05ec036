/*
 * Drives a body-composition scale over GATT. Discovery copies characteristics from four services
 * into public fields, and reports success only when the required ones are all present. Commands
 * arrive through write() and run one at a time: one is dispatched while the rest wait in
 * pendingWrites, and each read, write, descriptor-write or notify completion calls sendNext to
 * start the next one. dispatchWrite maps a full UUID string to a write, a read or an indication
 * request on the matching field. Every value that is read, written or changed goes to the
 * ScaleCallback, tagged with currentSequence.
 */
package app.ble.scale;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.ble.connect.BleCallback;
import app.ble.connect.BleGattManager;
import app.ble.util.Logger2;
import app.fhr.data.ScaleBleUtils;
import app.scale.protocol.CommandData;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The base manager is parameterised with ScaleCallback so that the inherited callback field has
 * onReady, onFinished and onValue. CommandSink is served by the synchronized write() at the end of
 * the class.
 */
public class ScaleGattProfile extends BleGattManager<ScaleGattProfile.ScaleCallback> implements CommandSink {

    public String logTag = "c";

    /**
     * Each service is set by discoverServices and is null when the device lacks that service.
     */
    public BluetoothGattService currentTimeService;
    public BluetoothGattService userDataService;
    public BluetoothGattService weightService;
    public BluetoothGattService bodyCompositionService;

    /**
     * These fields stay null until discoverServices fills them. dispatchWrite checks most of them
     * for null, so a command for a missing characteristic fails and the queue moves on.
     */
    public BluetoothGattCharacteristic currentTime;
    public BluetoothGattCharacteristic userControlPoint;
    public BluetoothGattCharacteristic genderChar, heightChar, birthDateChar, ageChar;
    public BluetoothGattCharacteristic weightMeasurement;
    public BluetoothGattCharacteristic weightFeature;
    public BluetoothGattCharacteristic bodyCompositionMeasurement;
    public BluetoothGattCharacteristic bodyCompositionFeature;
    public BluetoothGattCharacteristic vendorWriteChar;
    public BluetoothGattCharacteristic vendorReadChar;
    public BluetoothGattCharacteristic vendorDataChar;
    public BluetoothGattCharacteristic vendorControlChar;
    public BluetoothGattCharacteristic vendorUserChar;

    /**
     * Holds the sequence of the latest dispatch whose sequence was not -1, and is passed to every
     * onValue.
     */
    public int currentSequence;

    public ScaleGattProfile(final Context context) {
        super(context);
    }

    /**
     * Commands wait here in FIFO order while another is in flight. write() offers to the queue and
     * sendNext polls from it, both while holding this object's monitor.
     */
    public ConcurrentLinkedQueue<CommandData> pendingWrites = new ConcurrentLinkedQueue<>();
    /**
     * In the shown code this field is only ever compared with null; its bytes are never read.
     */
    public byte[] lastValue;

    /**
     * The uuid parameter is compared against characteristic UUID strings, so it must be the
     * full lowercase 128-bit form; any other string falls to default, returns false and moves on
     * to the next queued command.
     */
    public final void dispatchWrite(final String uuid, final byte[] value, final int sequence) {
        // Reads and indications carry no bytes but are in flight all the same.
        lastValue = null != value ? value : new byte[0];
        // The flag starts false, so an unknown UUID, or a case whose characteristic is null,
        // counts as a failed dispatch and advances the queue at the end.
        boolean result = false;
        switch (uuid) {
            // Each write case stores the payload on the characteristic and then returns whatever
            // the base class's writeCharacteristic reports. If that is true, the queue waits for
            // onCharacteristicWrite to call sendNext.
            case "00002a8c-0000-1000-8000-00805f9b34fb":
                if (null != genderChar) {
                    genderChar.setValue(value);
                    result = writeCharacteristic(genderChar);
                }
                break;
            // This case has no null check, and it calls onReady whether or not enableIndications
            // returned true. onReady therefore only says that the request was made, and it runs
            // inside dispatchWrite while the caller holds the monitor.
            case "00002a9d-0000-1000-8000-00805f9b34fb":
                result = enableIndications(weightMeasurement);
                callback.onReady();
                break;
            // A successful read completes in onCharacteristicRead, which reports the value and
            // then advances the queue.
            case "00002a9b-0000-1000-8000-00805f9b34fb":
                if (null != bodyCompositionFeature) {
                    result = readCharacteristic(bodyCompositionFeature);
                }
                break;
            // If the indication request is accepted, the queue moves on only when a later
            // completion callback calls sendNext; if it is refused, the failure branch at the end
            // moves it on.
            case "00002a9c-0000-1000-8000-00805f9b34fb":
                if (null != bodyCompositionMeasurement) {
                    result = enableIndications(bodyCompositionMeasurement);
                }
                break;
            case "0000ffe2-0000-1000-8000-00805f9b34fb":
                if (null != vendorControlChar) {
                    vendorControlChar.setValue(value);
                    result = writeCharacteristic(vendorControlChar);
                }
                break;
            case "0000fff2-0000-1000-8000-00805f9b34fb":
                if (null != vendorWriteChar) {
                    vendorWriteChar.setValue(value);
                    result = writeCharacteristic(vendorWriteChar);
                }
                break;
            case "00002a8e-0000-1000-8000-00805f9b34fb":
                if (null != heightChar) {
                    heightChar.setValue(value);
                    result = writeCharacteristic(heightChar);
                }
                break;
            case "00002a2b-0000-1000-8000-00805f9b34fb":
                if (null != currentTime) {
                    currentTime.setValue(value);
                    result = writeCharacteristic(currentTime);
                }
                break;
            case "00002a85-0000-1000-8000-00805f9b34fb":
                if (null != birthDateChar) {
                    birthDateChar.setValue(value);
                    result = writeCharacteristic(birthDateChar);
                }
                break;
            case "00002a80-0000-1000-8000-00805f9b34fb":
                if (null != ageChar) {
                    ageChar.setValue(value);
                    result = writeCharacteristic(ageChar);
                }
                break;
            case "00002a9e-0000-1000-8000-00805f9b34fb":
                if (null != weightFeature) {
                    result = readCharacteristic(weightFeature);
                }
                break;
            case "00002a9f-0000-1000-8000-00805f9b34fb":
                if (null != userControlPoint) {
                    userControlPoint.setValue(value);
                    result = writeCharacteristic(userControlPoint);
                }

                break;
            case "00002aff-0000-1000-8000-00805f9b34fb":
                if (null != vendorUserChar) {
                    vendorUserChar.setValue(value);
                    result = writeCharacteristic(vendorUserChar);
                }
                break;

            default:
                break;
        }
        // Shows only whether the request was accepted; the outcome arrives later through the GATT
        // callbacks.
        Logger2.log(logTag, "sendResult=" + result);

        // A sequence of -1 keeps the previous currentSequence, so values arriving afterwards are
        // reported under the last real sequence number.
        if (-1 != sequence) {
            currentSequence = sequence;
        }
        // No GATT callback will arrive to call sendNext for a failed or skipped dispatch, so the
        // queue moves on here; once it is empty lastValue is cleared and write() sends directly.
        if (!result) {
            // A run of failing commands recurses through sendNext and dispatchWrite, one level per
            // command, until one is accepted or the queue is empty.
            sendNext(this);
        }
    }

    /**
     * Advances the command queue by one. Called from GATT completion callbacks and after a failed
     * dispatch; when the queue is empty it clears lastValue so the next write() is sent
     * immediately.
     */
    public static void sendNext(ScaleGattProfile self) {
        // This uses the same monitor as the synchronized write(), so a write() cannot check
        // lastValue between the emptiness test and the dispatch. Example: A is dispatched and B is
        // queued; A's write completes, this call polls B, and B's completion then finds the queue
        // empty and clears lastValue, so a later C is sent directly.
        synchronized (self) {
            if (!self.pendingWrites.isEmpty()) {
                // The poll cannot return null, because the queue was just found non-empty under
                // the same monitor that guards every offer and poll in this class.
                CommandData data = self.pendingWrites.poll();
                self.dispatchWrite(data.uuid, data.payload, data.sequence);
            } else {
                self.lastValue = null;
            }
        }
    }

    /**
     * This single instance is handed out by getCallback for every connection.
     */
    public BleGattManager<ScaleCallback>.Callback gattCallback = new ScaleGattCallback();

    public class ScaleGattCallback extends BleGattManager<ScaleGattProfile.ScaleCallback>.Callback {

        /**
         * When a service is missing, its characteristic fields are left as they were rather than
         * set to null.
         */
        @Override
        public boolean discoverServices(BluetoothGatt gatt) {
            currentTimeService = gatt.getService(UUID.fromString("00001805-0000-1000-8000-00805f9b34fb"));
            if (null != currentTimeService) {
                currentTime = currentTimeService.getCharacteristic(UUID.fromString("00002a2b-0000-1000-8000-00805f9b34fb"));
                // Both vendor characteristics fff1 and fff2 are looked up inside the current time
                // service, not in a service of their own.
                vendorReadChar = currentTimeService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
                vendorWriteChar = currentTimeService.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            }
            userDataService = gatt.getService(UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb"));
            if (null != userDataService) {
                userControlPoint = userDataService.getCharacteristic(UUID.fromString("00002a9f-0000-1000-8000-00805f9b34fb"));
                genderChar = userDataService.getCharacteristic(UUID.fromString("00002a8c-0000-1000-8000-00805f9b34fb"));
                heightChar = userDataService.getCharacteristic(UUID.fromString("00002a8e-0000-1000-8000-00805f9b34fb"));
                birthDateChar = userDataService.getCharacteristic(UUID.fromString("00002a85-0000-1000-8000-00805f9b34fb"));
                ageChar = userDataService.getCharacteristic(UUID.fromString("00002a80-0000-1000-8000-00805f9b34fb"));
                vendorUserChar = userDataService.getCharacteristic(UUID.fromString("00002aff-0000-1000-8000-00805f9b34fb"));
            }
            weightService = gatt.getService(UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb"));
            if (null != weightService) {
                weightMeasurement = weightService.getCharacteristic(UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb"));
                weightFeature = weightService.getCharacteristic(UUID.fromString("00002a9e-0000-1000-8000-00805f9b34fb"));
            }
            bodyCompositionService = gatt.getService(UUID.fromString("0000181b-0000-1000-8000-00805f9b34fb"));
            if (null != bodyCompositionService) {
                bodyCompositionMeasurement = bodyCompositionService.getCharacteristic(UUID.fromString("00002a9c-0000-1000-8000-00805f9b34fb"));
                bodyCompositionFeature = bodyCompositionService.getCharacteristic(UUID.fromString("00002a9b-0000-1000-8000-00805f9b34fb"));
                // Both vendor characteristics ffe1 and ffe2 are looked up inside the body
                // composition service.
                vendorDataChar = bodyCompositionService.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                vendorControlChar = bodyCompositionService.getCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"));
            }
            // the vendor user characteristic (0x2aff) is optional
            return currentTime != null
                    && userControlPoint != null
                    && genderChar != null
                    && heightChar != null
                    && birthDateChar != null
                    && ageChar != null

                    && weightMeasurement != null
                    && weightFeature != null

                    && bodyCompositionMeasurement != null
                    && bodyCompositionFeature != null

                    && vendorWriteChar != null // 0xfff2
                    && vendorReadChar != null  // 0xfff1
                    && vendorDataChar != null // ffe1
                    && vendorControlChar != null; // ffe2
        }

        /**
         * Builds the subscriptions to set up after discovery, in a fixed order: notifications for
         * current time, notifications for fff1, indications for the user control point, then
         * notifications for ffe1. Each one is skipped if its characteristic is null. Weight and
         * body-composition indications are not set up here; they are requested later as queued
         * commands through dispatchWrite.
         */
        @Override
        public Queue<Operation> buildOperations(BluetoothGatt gatt) {
            LinkedList<BleGattManager.Operation> linkedList = new LinkedList<>();

            if (null != currentTime) {
                linkedList.add(Operation.enableNotifications(currentTime));
            }
            if (null != vendorReadChar) {
                linkedList.add(Operation.enableNotifications(vendorReadChar));
            }
            if (null != userControlPoint) {
                // The user control point is subscribed with indications rather than notifications,
                // so this line builds the operation directly instead of using the notification
                // factory.
                linkedList.add(new Operation(Operation.Type.ENABLE_INDICATIONS, userControlPoint));
            }
            if (null != vendorDataChar) {
                linkedList.add(Operation.enableNotifications(vendorDataChar));
            }

            return linkedList;
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            // When nothing is queued, this call only clears lastValue, which reopens write() for
            // direct sends.
            sendNext(ScaleGattProfile.this);
        }

        @Override
        public void onCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            sendNext(ScaleGattProfile.this);
        }

        /**
         * Changed values are tagged with the currentSequence set by the most recent dispatch, not with
         * the command that triggered them.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Changed values are reported without calling sendNext, because they do not complete
            // any queued command.
            callback.onValue(characteristic, currentSequence);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is reported before the queue advances, so it carries the sequence of the
            // read's own command.
            callback.onValue(characteristic, currentSequence);
            Logger2.log(logTag, "onCharacteristicRead," + ScaleBleUtils.bytesToHexDump(characteristic.getValue()));
            sendNext(ScaleGattProfile.this);
        }

        /**
         * A completed write reports the value and advances the queue, like a read.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            callback.onValue(characteristic, currentSequence);
            // The reference comparison with the field decides when onFinished fires; a write to
            // any other characteristic only reports its value.
            if (characteristic == vendorUserChar) {
                callback.onFinished();
            }
            sendNext(ScaleGattProfile.this);
        }

        @Override
        public void clearCharacteristics() {
            // Only the characteristic references are cleared. The services, pendingWrites,
            // lastValue and currentSequence keep their values, so queued commands for the cleared
            // fields will fail their null checks and be skipped.
            currentTime = null;
            userControlPoint = null;
            genderChar = null;
            heightChar = null;
            birthDateChar = null;
            ageChar = null;
            weightFeature = null;
            weightMeasurement = null;
            bodyCompositionMeasurement = null;
            bodyCompositionFeature = null;
            vendorWriteChar = null;
            vendorReadChar = null;
            vendorDataChar = null;
            vendorControlChar = null;
        }
    }

    @Override
    public BleGattManager<ScaleGattProfile.ScaleCallback>.Callback getCallback() {
        // The same gattCallback instance is returned on every call.
        return gattCallback;
    }

    /**
     * The scale's events are delivered through the inherited callback field: onValue comes from
     * reads, writes and changed values, onReady from dispatchWrite, and onFinished from
     * onCharacteristicWrite.
     */
    public interface ScaleCallback extends BleCallback {

        /**
         * Called after indications for the weight measurement were requested.
         */
        void onReady();

        /**
         * Called after a value was written to the vendor user characteristic.
         */
        void onFinished();

        /**
         * sequence is that of the most recently dispatched command, not necessarily the
         * one this value answers.
         */
        void onValue(final BluetoothGattCharacteristic characteristic, final int sequence);
    }

    /**
     * Sends the command right away when no write is pending, otherwise queues it.
     */
    @Override
    public synchronized void write(final CommandData data) {
        // lastValue doubles as the "write in flight" flag: non-null means a dispatch is
        // outstanding, so new commands queue until sendNext drains them.
        if (null == lastValue) {
            // The dispatch runs while this monitor is held, so a failed dispatch drains queued
            // commands through sendNext before write() returns.
            dispatchWrite(data.uuid, data.payload, data.sequence);
        } else {
            // The queue is unbounded, so commands pile up here for as long as the command in
            // flight gets no completion callback.
            pendingWrites.offer(data);
        }
    }
}
