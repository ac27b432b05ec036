package app.fhr.data;

/**
 * RingBuffer.java — 数据环形缓冲区
 * 作用：接收管道传来的原始字节流，存入4096字节环形缓冲区，
 * 供DecodeThread按帧提取。append()由ReadThread调用。
 */
public class RingBuffer {
	/** 底层字节数组 */
	public byte[] data = null;
	/** 写指针：下次写入的位置 */
	public int writePos = 0;
	/** 读指针：下次读取的位置 */
	public int readPos = 0;
	/** 当前缓冲区中有效字节数 */
	public int count = 0;

	public RingBuffer() {
		this.data = new byte[4096];
	}

	/**
	 * 追加 buf[start, end) 的原始数据到缓冲区末尾
	 * 超出缓冲区时自动覆盖最老的数据（移动readPos）
	 */
	public synchronized void append(byte[] buf, int start, int end) {
		// The third argument is an end index, so ReadThread's bytesRead works as a length only
		// because start is 0.
		for(int i = 0; i < end - start; i++) {
			data[writePos] = buf[start + i];
			writePos++;
			if(writePos >= 4096) {
				writePos = 0;
			}
			// Once count reaches 4096 the write above has overwritten the oldest byte, so readPos
			// moves past it.
			if(count < 4096) {
				count++;
			} else {
				// buffer已满，删除最老的数据（向前推一步）
				readPos++;
				if(readPos >= 4096) {
					readPos = 0;
				}
			}
		}
	}

	/**
	 * 按下标读取字节（自动取模，支持跨越缓冲区边界）
	 */
	public final byte byteAt(int pos) {
		// Lets callers pass readPos plus an offset without wrapping it first.
		pos = pos % 4096;//可以防止指针跑太远
		return data[pos];
	}

}
