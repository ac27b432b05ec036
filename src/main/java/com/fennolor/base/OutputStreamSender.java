/*
 * Wraps an OutputStream as an Isender, flushing after every write so each buffer leaves
 * immediately, and flushing then closing the stream on close.
 */
package com.fennolor.base;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamSender implements Isender {
	public OutputStream outputStream;
	public OutputStreamSender(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
	
	@Override
	public void close() {
		if(outputStream != null){
			try {
				// Flush before close so buffered bytes are written first; close runs even when the
				// flush fails.
				try {
					outputStream.flush();
				} finally {
					outputStream.close();
				}
				// Reached only if flush and close both succeed; otherwise the field keeps the
				// stream and the error is logged.
				outputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("OutputStreamSender", "OutputStreamSender close error:" + e.getMessage());
			}
		}
		
	}

	@Override
	public void send(byte[] buffer) throws IOException {
		if(outputStream != null){
			outputStream.write(buffer);
			outputStream.flush();
		}
		
	}

}
