/*
 * Shares one holder of the scale event listener, created when getInstance first touches
 * InstanceHolder; setListener overwrites the field, which stays null until it is set.
 */
package app.ble.holder;

import app.ble.event.ScaleEventListener;

/**
 * 单例类：持有事件监听者
 */
public class BleManagerHolder {

    public static BleManagerHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ScaleEventListener mEventListener;

    public void setListener(ScaleEventListener listener) {
        this.mEventListener = listener;
    }

    public static class InstanceHolder {
        public static BleManagerHolder INSTANCE = new BleManagerHolder();
    }
}
