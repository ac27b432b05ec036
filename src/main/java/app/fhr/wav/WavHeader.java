/*
 * Writes the 44-byte WAV header at the start of a file: PCM format 1, mono, 4000 Hz, byte rate
 * 4000, block align 1, 8 bits per sample. RandomAccessFile writes big-endian, so each value first
 * goes through the ScaleBleUtils helpers. riffSize and dataSize come from the caller.
 */
package app.fhr.wav;

import app.fhr.data.ScaleBleUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavHeader {
	public static final byte[] riffTag = new byte[] { 'R', 'I', 'F', 'F' };
	public static final byte[] waveTag = new byte[] { 'W', 'A', 'V', 'E' };
	public static final byte[] fmtTag = new byte[] { 'f', 'm', 't', ' ' };
	public static final byte[] dataTag = new byte[] { 'd', 'a', 't', 'a' };
	public int riffSize;
	public int dataSize;

	/**
	 * 写头
	 * @param file 目标WAV文件
	 * @return 写入成功为true
	 */
	public boolean writeHeader(File file) {
		// "rw" mode neither truncates nor appends, so seeking to 0 overwrites only the header and
		// keeps any PCM already after it. Returns false on any I/O error.
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(0L);
			raf.write(WavHeader.riffTag);
			raf.writeInt(ScaleBleUtils.reverseBytesInt(this.riffSize));
			raf.write(WavHeader.waveTag);
			raf.write(WavHeader.fmtTag);
			raf.writeInt(ScaleBleUtils.reverseBytesInt(16));
			raf.writeShort(ScaleBleUtils.reverseBytesShort((short) 1));
			raf.writeShort(ScaleBleUtils.reverseBytesShort((short) 1));
			raf.writeInt(ScaleBleUtils.reverseBytesInt(4000));
			raf.writeInt(ScaleBleUtils.reverseBytesInt(4000));
			raf.writeShort(ScaleBleUtils.reverseBytesShort((short) 1));
			raf.writeShort(ScaleBleUtils.reverseBytesShort((short) 8));
			raf.write(WavHeader.dataTag);
			raf.writeInt(ScaleBleUtils.reverseBytesInt(this.dataSize));
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
