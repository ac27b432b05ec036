/*
 * Empty marker type; WspSendManager casts it to ScaleGattProfile before each write.
 */
package app.ble.scale;

public interface CommandSink {
}
