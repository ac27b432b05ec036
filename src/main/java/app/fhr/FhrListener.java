package app.fhr;

import app.fhr.data.FhrFrame;

/**
 * FHR 数据监听器
 */
public interface FhrListener {

    /**
     * 每解出一帧FHR数据时触发
     * @param frame 解码后的数据帧
     */
    void fhrDataChanged(FhrFrame frame);

    /**
     * 发送命令
     */
    void sendCommand(byte[] data);

}
