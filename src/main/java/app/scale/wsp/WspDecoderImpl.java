/*
 * Decodes scale replies over BLE to drive user management and a multi-step Wi-Fi provisioning
 * exchange. handleResponse switches on the first byte of each reply. Code 32 reports user
 * register, visit and delete results through the ScaleBroadcaster. The other codes move a chain
 * forward, where each acknowledgement triggers the next packet: network name, then password,
 * server URL, FOTA URL, and finally the status replies. wifiRetryTask opens the chain and repeats
 * the start packet until reply 97 cancels it. The send helpers and handleResponse both read and
 * advance the chunk lists and the two chunk indexes, so each phase's list must be filled before
 * that phase is reached.
 */
package app.scale.wsp;

import app.ble.log.Logger2;
import app.fhr.data.ScaleBleUtils;
import app.scale.callback.BaseScaleDecoder;
import app.scale.config.BleDataListener;
import app.scale.config.ScaleConfigManager;
import app.scale.protocol.ProtocolConfig;
import app.ble.scale.ScaleWspBleServiceManager;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WspDecoderImpl extends BaseScaleDecoder implements BleDataListener {
    public List<ScaleMeasuredBean> measuredBeans = new ArrayList<>();
    /**
     * Created in the constructor and given the configured version, or 1 when no configuration
     * exists.
     */
    public ProtocolConfig protocolConfig;

    public int maxRetryCount = 4;
    public int maxPollCount = 4;

    //********************* WIFI相关参数begin **********************
    public ArrayList<byte[]> wifiNameChunks;
    /**
     * Each list holds payload slices that go out one per packet. A null list stops its phase. An
     * empty name or password list still produces one blank packet.
     */
    public ArrayList<byte[]> wifiPasswordChunks;
    public ArrayList<byte[]> serverUrlChunks;
    public ArrayList<byte[]> fotaUrlChunks;

    public String fotaUrl;
    /**
     * The name and password phases share this index. Each phase resets it to 0 when it starts, and
     * every chunk sent advances it by one.
     */
    public int wifiChunkIndex;
    public boolean wifiReady;
    /**
     * Attempts left for the start packet. wifiRetryTask counts it down, and any reply with code 97
     * resets it to 3.
     */
    public int wifiRetryCount = 3;

    public int wifiNameStep = 1;
    public int wifiPasswordStep = 1;

    public int serverStep = 1;
    public int fotaStep = 1;

    public boolean wifiConnected = false;
    //********************* WIFI相关参数end **********************
    public BleUser pendingUser;
    public BleScaleData pendingScaleData;

    public int registerStep = 1;
    public int visitStep = 1;
    public int deleteStep = 1;
    public int keyStep = 1;

    public int bindStep = 1;
    public int resultStep = 1;
    public int sendStep = 1;
    public int ackStep = 1;

    public int replyStep = 1;
    public int timeoutStep = 1;
    public int retryStep = 1;
    public int finishStep = 1;

    public int doneStep = 1;

    public BleUser lastUser;
    public BleScaleData lastScaleData;
    /**
     * Chunk counter for the server and FOTA URL phases, kept separate from wifiChunkIndex.
     */
    public int chunkIndex = 0;
    /**
     * The same object handed to the base class, stored here so it can be cast to
     * ScaleWspBleServiceManager for sends and broadcasts.
     */
    public WspCallback device;

    public ConcurrentLinkedQueue<byte[]> commandQueue = new ConcurrentLinkedQueue<byte[]>();

    /**
     * The device must be a ScaleWspBleServiceManager, because every send and broadcast in this
     * class casts it to that type.
     */
    public WspDecoderImpl(BleScale scale, BleUser user, WspCallback device) {
        super(scale, user, device);
        this.device = device;
        this.scale = scale;
        protocolConfig = new ProtocolConfig();
        scale.a();
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getConfig();
        protocolConfig.setVersion(scaleConfig == null ? 1 : scaleConfig.a());
    }

    /**
     * Copies each computed value onto ble through its matching setter. The resistance pair is the
     * only value that can be changed on the way.
     */
    public final void fillMeasuredData(BleScaleData ble, Date measureTime, int bmr, double muscle, double muscleMass, double lbm,
                                  double water, int true50, int true500, double bodyfat, double bone, int visfat,
                                  double subfat, double protein, int bodyAge, int heartRate, double score, int bodyShape,
                                  double heartIndex, int method ) {

        ble.setBodyfat(bodyfat);
        ble.setMeasureTime(measureTime);
        ble.setBmr(bmr);
        ble.setMuscle(muscle);
        ble.setMuscleMass(muscleMass);
        ble.setLbm(lbm);
        ble.setWater(water);
        ble.setTrueResistance50(true50);
        ble.setTrueResistance500(true500);
        // With no body fat, only the plain resistances are zeroed and the true ones keep their raw
        // values. For example, bodyfat 0 and true50 480 give trueResistance50 480 but resistance50
        // 0.
        if (bodyfat == 0) {
            true50 = 0;
            true500 = 0;
        }
        ble.setResistance50(true50);
        ble.setResistance500(true500);

        ble.setBone(bone);
        ble.setVisfat(visfat);
        ble.setSubfat(subfat);
        ble.setProtein(protein);
        ble.setBodyAge(bodyAge);
        ble.setHeartRate(heartRate);
        ble.setScore(score);
        ble.setBodyShape(bodyShape);
        ble.setHeartIndex(heartIndex);
        ble.setMethod(method);
    }

    /**
     * Sends the next chunk of the network name (command 98) or password (command 102).
     * wifiChunkIndex serves both as the packet's sequence number and as the count of chunks sent
     * so far. Replies 97 and 99 call this for the name, and 101 and 103 for the password, until
     * that count reaches the list size.
     */
    public final void sendWifiChunk(boolean isName) {
        int cmd;
        ArrayList<byte[]> chunks;
        byte[] data;
        if (isName) {
            cmd = 98;
            chunks = wifiNameChunks;
            Logger2.log("WspDoubleDecoderImpl", "发送设置wifi名称命令");
        } else {
            cmd = 102;
            chunks = wifiPasswordChunks;
            Logger2.log("WspDoubleDecoderImpl", "发送设置wifi密码命令");
        }
        if (chunks == null) {
            Logger2.log("WspDoubleDecoderImpl", "构建WIFI配网命令数据异常");
            return;
        }

        // An empty list still sends one packet with no payload and sequence 1, which leaves the
        // index at 1.
        if (!chunks.isEmpty()) {
            // Stops once every chunk has been sent. With three chunks, for example, index 3 lies
            // past the last slot, 2.
            if (wifiChunkIndex > chunks.size() - 1) {
                Logger2.log("WspDoubleDecoderImpl", "构建WIFI配网命令条数异常");
                return;
            }
            byte[] chunk = chunks.get(wifiChunkIndex);
            int[] dataArr = ScaleBleUtils.bytesToIntArray(chunk);
            // The pre-increment sends the chunk in slot 0 with sequence 1 and leaves the index at
            // 1.
            data = ScaleBleUtils.buildPacket(cmd, ++wifiChunkIndex, dataArr);
        } else {
            data = ScaleBleUtils.buildPacket(cmd, ++wifiChunkIndex, new int[0]);
        }
        ((ScaleWspBleServiceManager) device).sendWifiConfig(data);
    }


    /**
     * Uses the same scheme as sendWifiChunk, but advances chunkIndex instead. urlType 0 sends
     * server URL chunks with command 106, and any other urlType sends FOTA URL chunks with command
     * 112. Unlike the Wi-Fi helper, an empty list sends nothing here.
     */
    public final void sendServerUrlChunk(int urlType) {
        int cmd;
        ArrayList<byte[]> chunks;
        byte[] data;
        if (urlType == 0) {
            cmd = 106;
            chunks = serverUrlChunks;
            Logger2.log("WspDoubleDecoderImpl", "发送设置server URL命令");
        } else {
            cmd = 112;
            chunks = fotaUrlChunks;
            Logger2.log("WspDoubleDecoderImpl", "发送设置fota lUrl命令");
        }
        if (chunks == null || chunks.isEmpty()) {
            Logger2.log("WspDoubleDecoderImpl", "构建配置服务器命令数据异常");
            return;
        }

        if (chunkIndex > chunks.size() - 1) {
            Logger2.log("WspDoubleDecoderImpl", "构建配置服务器命令条数异常");
            return;
        }

        byte[] chunk = chunks.get(chunkIndex);
        int[] datarr = ScaleBleUtils.bytesToIntArray(chunk);
        data = ScaleBleUtils.buildPacket(cmd, ++chunkIndex, datarr);
        ((ScaleWspBleServiceManager) device).sendWifiConfig(data);
    }

    @Override
    public void onDataReceived(UUID characterId, byte[] value) {
    }

    /**
     * Dispatches on the reply code in data[0]. Every branch that checks data[2] treats 1 as
     * success. Only the visit and delete branches read dataLenth, copying it into result.b and
     * into the log.
     */
    public void handleResponse(byte[] data, int dataLenth) {
        int index;
        byte[] packet;
        switch (data[0]) {
            case 32:
                // Sub-code data[1] selects the user operation: 1 is register, 2 is visit, 3 is
                // delete. Any other value broadcasts nothing.
                if (data[1] == 1) {
                    UserRegisterResult result = new UserRegisterResult();
                    boolean isSuccess = data[2] == 1;
                    result.a = isSuccess;
                    if (isSuccess) {
                        // The index is read unsigned, so a byte of 0xFE becomes 254 rather than
                        // -2. It is then stored on the current user, and user.i is set before
                        // sendUserInfo is called.
                        index = data[3] & 0xFF;
                        result.b = index;
                        result.c = user.d;
                        user.k = index;
                        user.i = true;
                        ((ScaleWspBleServiceManager) device).sendUserInfo();
                        Logger2.log("WspDoubleDecoderImpl", "注册用户成功,userIndex=" + index);
                    } else {
                        result.c = user.d;
                        Logger2.log("WspDoubleDecoderImpl", "注册用户失败，超过秤端最大用户");
                    }
                    // measureListener may be null, and then the result is only logged.
                    ScaleBroadcaster broadcaster = ((ScaleWspBleServiceManager) device).measureListener;
                    if (broadcaster != null) {
                        broadcaster.broadcastUserRegister(result);
                    }
                } else if (data[1] == 2) {
                    UserVisitResult result = new UserVisitResult();
                    result.b = dataLenth;
                    result.a = data[2] & 0xFF;
                    ScaleBroadcaster broadcaster = ((ScaleWspBleServiceManager) device).measureListener;
                    if (broadcaster != null) {
                        broadcaster.broadcastUserVisit(result);
                    }
                    Logger2.log("WspDoubleDecoderImpl", "用户(" + dataLenth + ")访问结果：" + (data[2] & 0xFF) + "，1-访问成功 4-访问失败(UserIndex 错误）5-访问失败（Key错误)");
                } else if (data[1] == 3) {
                    UserDeleteResult result = new UserDeleteResult();
                    result.b = dataLenth;
                    result.a = data[2] & 0xFF;
                    ScaleBroadcaster broadcaster = ((ScaleWspBleServiceManager) device).measureListener;
                    if (broadcaster != null) {
                        broadcaster.broadcastUserDelete(result);
                    }
                    Logger2.log("WspDoubleDecoderImpl", "用户(" + dataLenth + ")删除结果：" + (int) data[2] + "，1-删除成功，其他-删除失败");
                }
                break;
            case 97:
                // Any reply with this code, failures included, refills the retries and cancels the
                // pending wifiRetryTask, so the start packet is not sent again once the scale has
                // answered.
                wifiRetryCount = 3;
                handler.removeCallbacks(wifiRetryTask);
                // A status other than 1 ends provisioning with decoder state 21 and check
                // exception 1243.
                if (data[2] != 1) {
                    setDecoderState(21);
                    ScaleBleUtils.sendCheckException(((ScaleWspBleServiceManager) device).context, 1243);
                    return;
                }
                sendWifiChunk(true);
                break;
            case 99:
                // Ignores the reply when no name chunk has been sent yet in this phase.
                if (wifiNameChunks == null || wifiChunkIndex == 0) return;
                // Once the acknowledged count reaches the chunk total, the name is done; the index
                // resets and the password start packet carries the password chunk count. As for the
                // password, an empty name list, whose single packet makes the index 1, is done too.
                if (wifiChunkIndex >= wifiNameChunks.size()) {
                    Logger2.log("WspDoubleDecoderImpl", "发送设置wifi名字的命令完成");
                    // Without a password list the chain cannot continue, so it stops with state 21
                    // and code 1243.
                    if (wifiPasswordChunks != null) {
                        wifiChunkIndex = 0;
                        packet = ScaleBleUtils.buildPacket(100, wifiPasswordChunks.size(), new int[0]);
                        ((ScaleWspBleServiceManager) device).sendWifiConfig(packet);
                        return;
                    }
                    setDecoderState(21);
                    ScaleBleUtils.sendCheckException(((ScaleWspBleServiceManager) device).context, 1243);
                    return;
                }
                sendWifiChunk(true);
                break;
            case 101:
                if (data[2] != 1) {
                    setDecoderState(21);
                    ScaleBleUtils.sendCheckException(((ScaleWspBleServiceManager) device).context, 1243);
                    return;
                }
                // The password start was accepted, so this sends the first password chunk.
                // wifiChunkIndex was reset to 0 before command 100 went out.
                sendWifiChunk(false);
                break;
            case 103:
                if (wifiPasswordChunks == null || wifiChunkIndex == 0) return;
                // The password phase is done once the sent count equals or passes the list size.
                // For example, with two chunks the index is 2 after the second send, and this
                // branch runs.
                if (wifiChunkIndex == wifiPasswordChunks.size() || wifiChunkIndex > wifiPasswordChunks.size()) {
                    Logger2.log("WspDoubleDecoderImpl", "发送设置wifi秘钥命令完成");
                    setDecoderState(30);
                    chunkIndex = 0;
                    // Enters state 30 and opens the server URL phase with command 104, whose
                    // sequence field carries the server chunk count. serverUrlChunks must already
                    // be set here, because its size is read.
                    packet = ScaleBleUtils.buildPacket(104, serverUrlChunks.size(), new int[0]);
                    ((ScaleWspBleServiceManager) device).sendWifiConfig(packet);
                    Logger2.log("WspDoubleDecoderImpl", "启动服务器配置的命令");
                    return;
                }
                sendWifiChunk(false);
                break;
            case 105:
                if (data[2] == 1) {
                    sendServerUrlChunk(0);
                    return;
                }
                Logger2.log("WspDoubleDecoderImpl", "server ip设置失败");
                setDecoderState(31);
                ScaleBleUtils.sendCheckException(((ScaleWspBleServiceManager) device).context, 1243);
                break;
            case 107:
                // Follows the password-phase pattern but counts with chunkIndex. Exact equality is
                // enough here, because sendServerUrlChunk never lets the index go past the list
                // size.
                if (serverUrlChunks == null || chunkIndex == 0) return;
                if (chunkIndex == serverUrlChunks.size()) {
                    chunkIndex = 0;
                    Logger2.log("WspDoubleDecoderImpl", "serverURL数据发送完成");
                    // Starts the FOTA URL phase with command 110, carrying that list's chunk
                    // count, so fotaUrlChunks must already be set.
                    packet = ScaleBleUtils.buildPacket(110, fotaUrlChunks.size(), new int[0]);
                    ((ScaleWspBleServiceManager) device).sendWifiConfig(packet);
                    return;
                }
                sendServerUrlChunk(0);
                break;
            case 111:
                if (data[2] == 1) {
                    sendServerUrlChunk(1);
                    return;
                }
                Logger2.log("WspDoubleDecoderImpl", "启动fotaurl设置失败");
                setDecoderState(31);
                ScaleBleUtils.sendCheckException(((ScaleWspBleServiceManager) device).context, 1243);
                break;
            case 113:
                if (fotaUrlChunks == null || chunkIndex == 0) return;
                if (chunkIndex == fotaUrlChunks.size()) {
                    chunkIndex = 0;
                    Logger2.log("WspDoubleDecoderImpl", "fotaurl数据发送完成");
                    // After the last FOTA chunk, the whole fotaUrl string goes out once more in a
                    // single packet with sequence 1, built with buildPacketWithSum instead of
                    // buildPacket.
                    packet = ScaleBleUtils.buildPacketWithSum(114, 1, ScaleBleUtils.bytesToIntArray(ScaleBleUtils.stringToBytes(fotaUrl)));
                    ((ScaleWspBleServiceManager) device).sendWifiConfig(packet);
                    return;
                }
                sendServerUrlChunk(1);
                break;
            case 119: {
                // A status other than 1 uses code 1240 and state 35 instead of 1243. The
                // connection status is broadcast in both cases.
                if (data[2] != 1) {
                    setDecoderState(35);
                    ScaleBleUtils.sendCheckException(((ScaleWspBleServiceManager) device).context, 1240);
                    Logger2.log("WspDoubleDecoderImpl", "wifi未连接");
                } else {
                    setDecoderState(34);
                    Logger2.log("WspDoubleDecoderImpl", "wifi已成功");
                }
                ScaleBroadcaster broadcaster = ((ScaleWspBleServiceManager) device).measureListener;
                if (broadcaster != null) {
                    broadcaster.broadcastWifiStatus(data[2] == 1);
                }
                break;
            }
            case 115:
                // Success ends the configuration with state 32, and this branch sends nothing
                // further.
                if (data[2] == 1) {
                    setDecoderState(32);
                    Logger2.log("WspDoubleDecoderImpl", "加密密钥设置成功");
                    Logger2.log("WspDoubleDecoderImpl", "WIFI服务器配置完成");
                    return;
                }
                Logger2.log("WspDoubleDecoderImpl", "加密密钥设置失败");
                setDecoderState(31);
                ScaleBleUtils.sendCheckException(((ScaleWspBleServiceManager) device).context, 1243);
                break;
            case 116:
                // On success, two follow-up packets go out back to back, command 117 and then 118,
                // each with sequence 1 and no payload.
                if (data[2] == 1) {
                    Logger2.log("WspDoubleDecoderImpl", "秤端配网成功");
                    packet = ScaleBleUtils.buildPacket(117, 1, new int[0]);
                    ((ScaleWspBleServiceManager) device).sendWifiConfig(packet);
                    packet = ScaleBleUtils.buildPacket(118, 1, new int[0]);
                    ((ScaleWspBleServiceManager) device).sendWifiConfig(packet);
                    return;
                }
                setDecoderState(21);
                Logger2.log("WspDoubleDecoderImpl", "秤端配网失败");
                ScaleBleUtils.sendCheckException(((ScaleWspBleServiceManager) device).context, 1240);
                break;
        }
    }

    /**
     * Builds a new BleUser that holds only the seven fields listed from the current user. Every
     * other field keeps its default value.
     */
    public final BleUser copyUser() {
        BleUser bleUser = new BleUser();
        bleUser.o = user.o;
        bleUser.b_3 = user.b_3;
        bleUser.a_5 = user.a_5;
        bleUser.c = user.c;
        bleUser.d = user.d;
        bleUser.h = user.h;
        bleUser.m = user.m;
        return bleUser;
    }

    // Resends the start-wifi-config command until the scale answers or the retries run out
    public Runnable wifiRetryTask = new Runnable() {
        @Override
        public void run() {
            // Starting from a count of 3, the start packet goes out at most three times, 400 ms
            // apart. If no reply 97 has cancelled the task, the fourth run reports code 1242 and
            // sets state 21.
            if (wifiRetryCount <= 0) {
                Logger2.logWithTag("WspDoubleDecoderImpl", "已经发送了三次启动wifi配网的命令了");
                ScaleBleUtils.sendCheckException(((ScaleWspBleServiceManager) device).context, 1242);
                setDecoderState(21);
                return;
            }
            // Each attempt resets the name index. Command 96 carries the name chunk count, so
            // wifiNameChunks must be set before the first run.
            wifiChunkIndex = 0;
            byte[] packet = ScaleBleUtils.buildPacket(96, wifiNameChunks.size(), new int[0]);
            ((ScaleWspBleServiceManager) device).sendWifiConfig(packet);
            wifiRetryCount--;
            Logger2.log("WspDoubleDecoderImpl", "发送开启wifi配网命令");
            handler.postDelayed(wifiRetryTask, 400L);
        }
    };
}
