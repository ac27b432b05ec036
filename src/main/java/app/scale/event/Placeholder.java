/*
 * Empty type that the BleApi constructor installs as the BleManagerHolder listener.
 */
package app.scale.event;

public class Placeholder {
}
