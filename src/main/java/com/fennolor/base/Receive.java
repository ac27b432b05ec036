/*
 * Background thread that polls an Ireader and appends every byte it gets to a static Vector shared
 * by all Receive instances. Pause makes the loop block in wait until Continue, which also clears
 * the collected data. Whatever ends the loop (stop, a missing reader or an exception), the
 * callback's OnConnectLose runs and the data is cleared.
 */
package com.fennolor.base;

import android.util.Log;

import java.util.Vector;

public class Receive extends BaseThread {
	public Ireader reader;
	public IBaseCallBack callBack;
	public static Vector<Byte> originalData = new Vector<Byte>();
	public byte[] buffer = new byte[64];

	public Receive(Ireader reader, IBaseCallBack callBack) {
		this.reader = reader;
		this.callBack = callBack;
	}

	@Override
	public void Continue() {
		super.Continue();
		cleanData();
	}

	/**
	 * clean all data
	 */
	public void cleanData() {
		if (originalData != null)
			originalData.clear();
	}

	@Override
	public void run() {
		super.run();
		this.setName("receive thread");
		try {
			synchronized (this) {
				while (!stopped && reader != null) {
					if (paused) {
						wait();
					}
					if (reader.available() > 0) {
						int realReceived;
						
						realReceived = reader.read(buffer);
						
						// Copies only the count that read reports, so a 0 or -1 result adds
						// nothing.
						for (int i = 0; i < realReceived; i++) {
							originalData.add(buffer[i]);
						}
					}

				}
			}
		} catch (Exception e) {
			Log.e("Receive", "Receive Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			callBack.OnConnectLose();
			Log.e("Receive", "Receive finally cleanData");
			synchronized (this) {
				cleanData();
			}

		}

	}

}
