/*
 * Wraps an InputStream as an Ireader; once close nulls the stream, available reports -1 and read
 * reports 0, so polling callers such as Receive simply stop seeing data.
 */
package com.fennolor.base;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamReader implements Ireader {
	public InputStream inputStream;

	public InputStreamReader(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	@Override
	public void close() {
		Log.e("PC600", "InputStreamReader close");
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException e) {
				Log.e("PC600", "InputStreamReader close error:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public int available() throws IOException {
		// -1 signals that there is no stream; Receive only reads when this is above zero.
		int num = -1;
		if (inputStream != null) {
			num = inputStream.available();
		}
		return num;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int num = 0;
		if (inputStream != null) {
			num = inputStream.read(buffer);
		}
		return num;
	}

	@Override
	public void clean() {
	}

}
