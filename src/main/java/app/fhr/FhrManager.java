/*
 * Turns a raw byte stream written into pipeOut into fetal-heart readings and audio. startPlayback
 * connects the pipe, creates the ring buffer and an AudioTrack, and starts two threads: ReadThread
 * copies pipe bytes into the ring buffer, and DecodeThread cuts them into frames. Each frame
 * starts with 0x55 0xAA, and its type byte selects a 107-byte audio frame or a 10-byte FHR frame.
 * FHR frames go to the listener as FhrFrame objects, while audio frames are decoded to 8-bit PCM,
 * played, and appended to a WAV file while saving. The ring buffer's monitor guards its pointers
 * across both threads, and the manager's monitor guards the saving state and the pending counters.
 */
package app.fhr;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.fhr.audio.AudioOutput;
import app.fhr.data.FhrFrame;
import app.fhr.data.RawFrame;
import app.fhr.data.RingBuffer;
import app.fhr.thread.LoopThread;
import app.fhr.wav.WavHeader;
import app.fhr.wav.WavSession;

import com.luckcome.lmtpdecorder.help.ADPCM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class FhrManager {
	/**
	 * pipeOut is the producing end, and ReadThread blocks on reads from pipeIn.
	 */
	public PipedInputStream pipeIn = null;
	public PipedOutputStream pipeOut = null;
	public ReadThread reader = null;
	public RingBuffer ringBuffer = null;
	public DecodeThread decoder = null;
	public AudioOutput audioOutput = null;
	
	public FhrListener listener = null;
	public void setListener(FhrListener listener) {
		this.listener = listener;
	}
	/**
	 * Set true only at the end of a successful startPlayback and cleared by stopAll, so it gates
	 * startSaving and finishSaving.
	 */
	public boolean active = false;
	public boolean saving = false;
	public int pendingFlagOne = 0;  // 计数，在下一帧FHR数据时消费
	/**
	 * Consumed the same way as pendingFlagOne but sets markTwo; a value of 3 tags the next three
	 * FHR frames.
	 */
	public int pendingFlagTwo = 0;
	// 自动读取线程
	public class ReadThread extends LoopThread {
		public byte[] buffer = new byte[1024];
		public int bytesRead = 0;

		// 持续从管道读原始字节，存入环形缓冲区
		@Override
		public void step() {
			try {
				// Blocks until the pipe has data, then returns up to 1024 bytes, and only that
				// count is appended.
				this.bytesRead = pipeIn.read(buffer);
				ringBuffer.append(buffer, 0, bytesRead);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public WavSession wavSession = null;
	
	// 自动解码线程
	public class DecodeThread extends LoopThread {
		/**
		 * 有数据则简单处理，没数据就sleep
		 */
		@Override
		public void step() {
			boolean enough = false;
			// A quick check under the lock decides between parsing and sleeping. It is checked
			// again below, while the lock is held for the whole parse, so ReadThread cannot move
			// the pointers partway through a frame.
			synchronized(ringBuffer) {
				enough = ringBuffer.count > 107;
			}
			// The threshold asks for more than 107 bytes even before a 10-byte FHR frame, so
			// whichever type is found, all of its bytes are already buffered.
			if(enough) {
				// 解一包
				RawFrame frame = null;
				synchronized(ringBuffer) {
					if(ringBuffer.count > 107) {
						// byteAt wraps indices modulo 4096, so a header whose first byte is at
						// 4095 reads its second byte from index 0.
						if(0x55 == ringBuffer.byteAt(ringBuffer.readPos)
								&& (byte)0xAA == ringBuffer.byteAt(ringBuffer.readPos + 1)) {
							// 帧头正确
							frame = new RawFrame();
							//前两个字节是帧头，第三个字节是帧类型
							final int LEN = 107;
							final int FHR_LEN = 10;
							int advance = 0;
							// The type byte is 8 or 9 for audio and 1 or 3 for FHR; any other
							// value drops the 3 header bytes.
							if(9 == ringBuffer.byteAt(ringBuffer.readPos + 2)
									|| 8 == ringBuffer.byteAt(ringBuffer.readPos + 2)) {
								// 音频
								frame.type = 1;
								// z1len is the room left before the array end. Example: readPos
								// 4050 gives z1len 46, so 46 bytes are copied, readPos wraps to 0,
								// and the other 61 come from index 0, leaving advance 61.
								int z1len = 4096 - ringBuffer.readPos;
								if(z1len >= LEN) {
									// 从readPos开始读取LEN个字节
									System.arraycopy(ringBuffer.data, ringBuffer.readPos, frame.payload, 0, LEN);
									advance = LEN;
								} else {
									// 出现越界问题，从readPos开始读取z1len个字节，要分两次复制
									System.arraycopy(ringBuffer.data, ringBuffer.readPos, frame.payload, 0, z1len);
									ringBuffer.readPos = (ringBuffer.readPos + z1len) % 4096;
									advance = LEN - z1len;
									System.arraycopy(ringBuffer.data, ringBuffer.readPos, frame.payload, z1len, advance);
								}
							} else if(3 == ringBuffer.byteAt(ringBuffer.readPos + 2)
									|| 1 == ringBuffer.byteAt(ringBuffer.readPos + 2)) {
								// FHR
								frame.type = 2;
								int z1len = 4096 - ringBuffer.readPos;
								if(z1len >= FHR_LEN) {
									// 从readPos开始读取FHR_LEN个字节
									System.arraycopy(ringBuffer.data, ringBuffer.readPos, frame.payload, 0, FHR_LEN);
									advance = FHR_LEN;
								} else {
									// 出现越界问题，从readPos开始读取z1len个字节
									System.arraycopy(ringBuffer.data, ringBuffer.readPos, frame.payload, 0, z1len);
									ringBuffer.readPos = (ringBuffer.readPos + z1len) % 4096;
									//读完了readPos已经被推到了z1len，让advance补齐剩下的
									advance = FHR_LEN - z1len;
									System.arraycopy(ringBuffer.data, ringBuffer.readPos, frame.payload, z1len, advance);
								}
							} else {
								//非法指令
								ringBuffer.readPos = (ringBuffer.readPos + 3) % 4096;
								ringBuffer.count -= 3;
								frame = null;//解析结束
							}
							if(null != frame) {
								//读满了advance
								ringBuffer.readPos = (ringBuffer.readPos + advance) % 4096;
								// count drops by the full frame length, while readPos moves only
								// by advance because the first part of a split copy was already
								// applied.
								ringBuffer.count -= (frame.type == 1 ? LEN : FHR_LEN);
							}
						} else {
							// 帧头不对
							ringBuffer.readPos = (ringBuffer.readPos + 1) % 4096;
							ringBuffer.count -= 1;
							frame = null;//解析结束
						}
					}
				}//synchronized(ringBuffer)
				// 处理帧
				final int PLEN = 100;
				if(null != frame) {
					if(frame.type == 2) {
						//获取胎心相关
						FhrFrame fhrFrame = new FhrFrame();
						//开始位置为0+3
						fhrFrame.firstValue = frame.payload[0 + 3] & 0xFF;
						fhrFrame.secondValue = frame.payload[1 + 3] & 0xFF;
						fhrFrame.thirdValue = frame.payload[2 + 3];
						fhrFrame.fourthValue = frame.payload[3 + 3];
						fhrFrame.statusBits = (byte)(frame.payload[4 + 3] & 0x03);
						fhrFrame.statusFlag = (byte)((frame.payload[4 + 3] & 0x40) != 0 ? 1 : 0);
						fhrFrame.detailBits = (byte)(frame.payload[5 + 3] & 0x07);
						fhrFrame.detailBit4 = (byte)((frame.payload[5 + 3] & 0x10) != 0 ? 1 : 0);
						fhrFrame.detailBit5 = (byte)((frame.payload[5 + 3] & 0x20) != 0 ? 1 : 0);
						fhrFrame.detailBit6 = (byte)((frame.payload[5 + 3] & 0x40) != 0 ? 1 : 0);
						fhrFrame.detailBit7 = (byte)((frame.payload[5 + 3] & 0x80) != 0 ? 1 : 0);
					
						// Each FHR frame takes at most one unit from each counter.
						if(consumePendingFlagOne()) {
							fhrFrame.markOne = 1;
						}
						if(consumePendingFlagTwo()) {
							fhrFrame.markTwo = 1;
						}
					
						// The listener runs on the decoder thread, so a slow callback delays all
						// decoding.
						if(null != listener) {
							listener.fhrDataChanged(fhrFrame);
						}
					} else if(frame.type == 1) {

						// 200 bytes of PCM is 50 ms at 4000 Hz, 8-bit mono. Decoding reads from
						// payload offset 3 with length 100, and payload bytes 104–106 are passed
						// as extra arguments.
						byte[] pcmBuf = new byte[PLEN * 2];

						// 1. 提取音频数据并ADPCM解码
							ADPCM.decodeAdpcm(pcmBuf, 0, frame.payload, 3, PLEN, frame.payload[104],
									frame.payload[105], frame.payload[106]);

							// 2. 输出到扬声器
						if (null != audioOutput) {
							// In streaming mode this write can block until the track has room,
							// which paces the decoder to playback speed.
							audioOutput.track.write(pcmBuf, 0, pcmBuf.length);
						}

							// 3. 写入WAV文件（与startSaving/finishSaving同锁，避免中途被关闭）
							synchronized(FhrManager.this) {
								// Holding the manager lock keeps finishSaving from closing the
								// stream between this check and the write. Flushing every frame
								// keeps the file current.
								if (saving && null != wavSession && null != wavSession.output) {
									try {
										wavSession.output.write(pcmBuf);
										wavSession.output.flush();
										wavSession.bytesWritten += pcmBuf.length;
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
					}
				}
			} else {
				try {
					// Waits 40 ms when 107 or fewer bytes are buffered, instead of spinning.
					Thread.sleep(40L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Returns false when playback is inactive, the file cannot be opened, or the first header
	 * write fails. That header carries sizes of 0 until finishSaving rewrites it.
	 */
	public synchronized boolean startSaving(File dir, String fileName) {
		// Saving starts only while active is true, which startPlayback sets.
		this.saving = active;
		//检查是否在解析
		if(this.saving) {
			//新建WAV解析
			wavSession = new WavSession();
			wavSession.bytesWritten = 0;
			try {
				wavSession.file = new File(dir, fileName + ".wav");
				//“,true”表示追加而不是新建
				wavSession.output = new FileOutputStream(wavSession.file, true);
				wavSession.header = new WavHeader();
				// The header goes to offset 0, and since the stream appends, the PCM written later
				// lands after it.
				this.saving = wavSession.header.writeHeader(wavSession.file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				this.saving = false;
			}
		}
		
		return this.saving;
	}

	// 结束保存，关闭文件并回写WAV头
	public synchronized void finishSaving() {
		// This returns early when inactive, which is why stopAll calls it before clearing active.
		if(!this.active) return;
		if(this.saving && null != this.wavSession) {
			this.saving = false;
			if(null != this.wavSession.output) {
				try {
					this.wavSession.output.close();
					this.wavSession.output = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null != this.wavSession.header) {
				// 重新写头
				this.wavSession.header.riffSize = this.wavSession.bytesWritten + 36;
				this.wavSession.header.dataSize = this.wavSession.bytesWritten;
				this.wavSession.header.writeHeader(this.wavSession.file);
				this.wavSession.header = null;
			}
		}
	}
	
	public boolean startPlayback() {
		this.pipeIn = new PipedInputStream();
		this.pipeOut = new PipedOutputStream();
		try {
			this.pipeOut.connect(this.pipeIn);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				this.pipeIn.close();
				this.pipeOut.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			this.pipeIn = null;
			this.pipeOut = null;
			this.active = false;
			return this.active;
		}
		
		// ring buffer
		this.ringBuffer = new RingBuffer();
		
		// audio
		this.audioOutput = new AudioOutput();

		//音频流初始化 ----- 4000 是采样率，量化设为8位
		int bufferSize = AudioTrack.getMinBufferSize(4000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT) * 3;
		this.audioOutput.track = new AudioTrack(AudioManager.STREAM_MUSIC, 4000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT,
				bufferSize,
				AudioTrack.MODE_STREAM );

		//打开音频流
		this.audioOutput.track.play();
		
		// 启动读取与解码线程
		this.reader = new ReadThread();
		this.reader.start();
		this.decoder = new DecodeThread();
		this.decoder.start();
		
		// Playback is ready, so startSaving and finishSaving now take effect.
		this.active = true;
		
		return true;
	}
	
	public void stopAll() {
		// Saving must be finished while active is still true, otherwise finishSaving would skip
		// closing the file and rewriting its header.
		if(this.saving) {
			this.finishSaving();
		}
		
		this.active = false;
		if(null != this.reader && this.reader.running) {
			// Clearing running ends the loop after the current step. interrupt wakes a thread
			// waiting in sleep or in a pipe read, so it sees the flag promptly.
			this.reader.running = false;
			this.reader.interrupt();
		}
		this.reader = null;
		if(null != this.decoder && this.decoder.running) {
			this.decoder.running = false;
			this.decoder.interrupt();
		}
		this.decoder = null;
		// 停止并释放音频流，关闭管道
		if(null != this.audioOutput && null != this.audioOutput.track) {
			// After release the track cannot be reused, so a later startPlayback builds a new one.
			this.audioOutput.track.stop();
			this.audioOutput.track.release();
		}
		try {
			if(null != this.pipeIn) this.pipeIn.close();
			if(null != this.pipeOut) this.pipeOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decrements and returns true when the count is positive, and otherwise returns false. It uses
	 * the manager lock shared with the saving methods.
	 */
	public final synchronized boolean consumePendingFlagOne() {
		if(pendingFlagOne > 0) {
			pendingFlagOne--;
			return true;
		}
		return false;
	}
	public final synchronized boolean consumePendingFlagTwo() {
		if(pendingFlagTwo > 0) {
			pendingFlagTwo--;
			return true;
		}
		return false;
	}
	
}
