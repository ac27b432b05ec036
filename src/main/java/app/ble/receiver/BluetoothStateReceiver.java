/*
 * Receives Bluetooth adapter broadcasts and reads the state extra, with -1 as the default, but
 * neither keeps nor forwards the value.
 */
package app.ble.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * description： 蓝牙开关广播监听
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
    }
}
