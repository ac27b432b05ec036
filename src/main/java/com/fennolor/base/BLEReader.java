/*
 * Adapts a BLE operation object to the Ireader interface, so a Receive thread can poll it for
 * available bytes, copy them into its buffer and clear pending data.
 */
package com.fennolor.base;

import com.fennolor.bluetooth.ble.BLEOpertion;

public class BLEReader implements Ireader {
	public BLEOpertion bleOperation;
	
	public BLEReader(BLEOpertion bleOperation) {
		this.bleOperation = bleOperation;
	}

	@Override
	public void close() {

	}

	@Override
	public int available() {
		return bleOperation.available();
	}

	@Override
	public int read(byte[] buffer) {
		if(bleOperation != null){
			return bleOperation.read(buffer);
		}
		return 0;
	}

	@Override
	public void clean() {
		if(bleOperation != null){
			bleOperation.cleanData();
		}
	}

}
