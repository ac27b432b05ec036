/*
 * Fixed UUIDs of the scale's GATT service and of its notify and write characteristics, read by
 * ScaleGattCallback.
 */
package app.heightscale.uuid;

import java.util.UUID;

public interface ScaleGattUuids {
    UUID serviceUuid = UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb");
    UUID notifyUuid = UUID.fromString("0000abf1-0000-1000-8000-00805f9b34fb");
    UUID writeUuid = UUID.fromString("0000abf2-0000-1000-8000-00805f9b34fb");
}
