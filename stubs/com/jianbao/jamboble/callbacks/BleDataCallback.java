/*
 * Stands in for the JamBo BLE SDK's com.jianbao.jamboble.callbacks.BleDataCallback: the one
 * callback JamBoHelper reports states and readings to, on the main thread.
 */
package com.jianbao.jamboble.callbacks;

import com.jianbao.jamboble.BleState;
import com.jianbao.jamboble.data.BTData;

public interface BleDataCallback {

    void onBTStateChanged(BleState bleState);

    void onBTDataReceived(BTData data);

    void onLocalBTEnabled(boolean bluetoothOn);
}
