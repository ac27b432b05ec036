/*
 * Adds Wi-Fi setup on top of the base decoder: after the base class has parsed each packet,
 * replies from the scale drive a sequence of start command, name chunks, key-start command, key
 * chunks and a final result, each step sent only after the previous one is answered with status 1.
 * Any other status ends the sequence in state 21. wifiCommands and keyCommands hold the chunks,
 * and sentIndex counts chunks sent in the current phase, reset before each phase. retryTask
 * repeats the start command until its reply arrives.
 */
package app.scale.decoder;

import app.fhr.data.ScaleBleUtils;
import app.scale.base.log.QNLog;
import app.scale.ble.ScaleBleServiceManager;
import app.scale.sdk.config.ScaleProtocol;
import app.scale.sdk.constant.ScaleUuids;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 双模协议解码
 */
public class DoubleDecoderImpl extends BaseScaleDecoder implements ScaleProtocol {

    // wifi名字、密钥的分包数据
    public ArrayList<byte[]> wifiCommands;
    public ArrayList<byte[]> keyCommands;

    /**
     * Number of chunks sent in the current phase; the next chunk is taken at this index and
     * numbered one higher in its packet.
     */
    public int sentIndex;
    public int encryptionType;
    public int encryptionKey;
    /**
     * Start-command sends left to retryTask; restored to 3 when the start reply arrives.
     */
    public int retryCount = 3;

    public DoubleDecoderImpl(BleScale scale, BleUser user, ScaleCallback callback) {
        super(scale, user, callback);
    }

    @Override
    public void dispatchData(UUID uuid, byte[] data) {
        // Base parsing runs first, so state set here overrides state the base set for the same
        // packet; the null and battery checks repeat because returning from super does not end
        // this method.
        super.dispatchData(uuid, data);

        if (data == null)
            return;

        if (uuid.equals(ScaleUuids.CONTROL_UUID) && data.length == 1) {
            return;
        }

        byte cmd = data[0];

        switch (cmd) {
            case 108: {
                // Byte 2 equal to 1 gives state 24, anything else 25.
                int status = data[2] == 0x01 ? 24 : 25;
                setState(status);
            }
            break;
            case 18: {
                if (data.length < 15)
                    return;
                // Bit 7 of byte 10 set means no state change; the sign-extended shift still yields
                // 1 for a negative byte.
                boolean skip = ((data[10] >> 7) & 1) == 1;
                if (skip) {
                    return;
                }
                setState(23);
            }
            break;
            // 启动命令应答
            case 97: {
                // 停止重发启动命令
                retryCount = 3;
                mainHandler.removeCallbacks(retryTask);
                // A failed start status gives state 21; otherwise the first name chunk is sent.
                if (data[2] != 1) {
                    setState(21);
                    return;
                }
                sendWifiCommand(uuid, true);
            }
            break;

            // 密钥开始命令应答
            case 101: {
                if (data[2] != 1) {
                    setState(21);
                    return;
                }
                sendWifiCommand(uuid, false);
            }
            break;

            // wifi名字命令应答
            case 99: {
                if (data[2] != 1) {
                    setState(21);
                    return;
                }

                if (wifiCommands == null)
                    return;
                // sentIndex 0 means no name chunk has been sent yet, so such a reply is ignored.
                if (sentIndex == 0)
                    return;
                if (sentIndex == wifiCommands.size()) {
                    QNLog.log("DoubleDecoderImpl", "发送所有设置wifi名字的命令");
                    // 直接发送第一条秘钥的命令
                    if (keyCommands == null || keyCommands.isEmpty()) {
                        setState(21);
                        return;
                    }
                    // Reset so the key chunks start at index 0; the key-start packet gives the
                    // chunk count and the encryption settings.
                    sentIndex = 0;
                    byte[] keyCommand = ScaleBleUtils.buildPacket(100, keyCommands.size(), encryptionType, encryptionKey);
                    ((ScaleBleServiceManager) callback).sendData(uuid, keyCommand);
                    return;
                }

                sendWifiCommand(uuid, true);
            }
            break;

            // wifi密钥命令应答
            case 103: {
                if (data[2] != 1) {
                    setState(21);
                    return;
                }
                if (keyCommands == null)
                    return;
                if (sentIndex == 0)
                    return;
                // After the last key chunk nothing more is sent; the sequence waits for command
                // 104.
                if (sentIndex == keyCommands.size()) {
                    QNLog.log("DoubleDecoderImpl", "发送所有设置wifi秘钥的命令");
                    return;
                }

                sendWifiCommand(uuid, false);
            }
            break;

            case 104: {
                if (data[2] != 1) {
                    setState(21);
                } else {
                    setState(22);
                }
                // The status byte is echoed back in a 105 packet whether it reports success or
                // not.
                byte[] confirmCommand = ScaleBleUtils.buildPacket(105, data[2], new int[0]);
                ((ScaleBleServiceManager) callback).sendData(uuid, confirmCommand);
            }
            break;
        }
    }

    public Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // With retryCount 3, runs one to three send the start command 400 ms apart and the
            // fourth sets state 21; wifiCommands must be set before it runs.
            if (retryCount <= 0) {
                QNLog.error("已经发送了三次启动wifi配网的命令了");
                setState(21);
                return;
            }
            sentIndex = 0;
            // The start packet carries the number of name chunks; the UUID passed is null.
            byte[] bytes = ScaleBleUtils.buildPacket(96, wifiCommands.size(), new int[0]);
            ((ScaleBleServiceManager) callback).sendData(null, bytes);
            retryCount--;
            mainHandler.postDelayed(retryTask, 400);
        }
    };

    public final void sendWifiCommand(UUID uuid, boolean isName) {
        // Name chunks use command 98 and key chunks 102, sharing sentIndex.
        int command = 98;
        ArrayList<byte[]> commands = wifiCommands;
        if (!isName) {
            command = 102;
            commands = keyCommands;
        }

        if (commands == null || commands.isEmpty()) {
            QNLog.warn(new Object[]{"DoubleDecoderImpl", "构建WIFI配网命令数据异常"});
            return;
        }

        // Refuses to send past the last chunk and only logs.
        if (sentIndex > commands.size() - 1) {
            QNLog.warn(new Object[]{"DoubleDecoderImpl", "构建WIFI配网命令条数异常"});
            return;
        }
        int[] nexts = ScaleBleUtils.bytesToIntArray(commands.get(sentIndex));
        // The pre-increment numbers chunks from 1: with three chunks, sentIndex 0 sends chunk 0 as
        // number 1 and leaves sentIndex 1, and the reply handlers stop once it equals the size.
        byte[] nextCommand = ScaleBleUtils.buildPacket(command, ++sentIndex, nexts);
        ((ScaleBleServiceManager) callback).sendData(uuid, nextCommand);
    }
}
