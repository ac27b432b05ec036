/*
 * Holds one WAV recording: its file, its append stream, the header to rewrite on finish, and the
 * count of PCM bytes written.
 */
package app.fhr.wav;

import app.fhr.data.ScaleBleUtils;

import java.io.File;
import java.io.FileOutputStream;

public class WavSession {
	public File file = null;
	public FileOutputStream output = null;
	public WavHeader header = null;
	public int bytesWritten = 0;
	
	public WavSession() {
		ScaleBleUtils.getDataDir();
		String.valueOf(System.currentTimeMillis());
	}
}
