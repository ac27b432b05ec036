package app.fhr.data;

/**
 * RawFrame.java — 环形缓冲区中解析出的单帧数据
 * 从RingBuffer提取后由DecodeThread处理。
 * type: 1=音频(107字节ADPCM), 2=FHR(10字节结构化数据)
 */
public class RawFrame {
	/** 帧类型：1=音频，2=FHR */
	public int type = 0;
	/** 帧载荷，容量107 */
	public byte[] payload = new byte[107];
}
