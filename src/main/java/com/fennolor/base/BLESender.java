/*
 * Adapts a BLE operation object to the Isender interface; send passes each buffer to its writeData
 * and does nothing when no operation is set.
 */
package com.fennolor.base;

import com.fennolor.bluetooth.ble.BLEOpertion;

public class BLESender implements Isender {
	public BLEOpertion bleOperation;
	public BLESender(BLEOpertion bleOperation) {
		this.bleOperation = bleOperation;
	}

	@Override
	public void close() {
	}

	@Override
	public void send(byte[] buffer) {
		if(bleOperation != null){
			bleOperation.writeData(buffer);
		}
	}


}
