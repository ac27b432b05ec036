/*
 * Decodes notification packets from a height-and-weight scale, answers them over the manager's
 * sendCommand, and drives a numbered state machine through setState. onDataReceived dispatches on
 * the first byte of each packet. A device-info packet (0x12) fixes precision and feature flags and
 * triggers a user-parameter reply and a time-sync packet. Live packets (0x10) report real-time
 * weight, arm a stability timer, and on completion build a measurement for the heightProcessor;
 * history packets (0x23) pile up until the last package index. The remaining opcodes answer
 * time-sync and history requests or step wifi provisioning towards success or failure states.
 * Until a device-info packet arrives, precision stays at 100, heart-rate handling is off and
 * pkgNum is 0.
 */
package app.scale.height;

import app.fhr.data.ScaleBleUtils;
import app.scale.base.config.ScaleConfigManager;
import app.scale.base.decode.BaseScaleDecoder;
import app.heightscale.ble.HeightScaleBleManager;
import app.scale.protocol.ProtocolConfig;
import app.scale.common.log.Logger2;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * 描述：身高体重称协议解析的实现;这是一个比较大的状态机
 */

public class HeightScaleDecoder extends BaseScaleDecoder {

    //身高体重称回调
    public HeightScaleCallback listener;
    // 设置
    public ProtocolConfig settings;
    /**
     * Bit 4 of the device-info config byte; when set a task is posted after 100 ms, otherwise the
     * manager is told the battery level is -1.
     */
    public boolean isCharging;
    //称重精度
    public double precision = 100d;
    /**
     * Bit 5 of the config byte; decides whether a 0x01 completion waits for heart rate (state 8)
     * or finishes at once, and whether history records read heart rate from byte 14.
     */
    public boolean hasHeartRate;
    /**
     * Bit 1 of the config byte; consulted only when the stored protocol version is 0x04, choosing
     * 0x04 over 0x01 as the first reply parameter.
     */
    public boolean impedanceEnabled;
    /**
     * Bit 2 of the config byte; consulted only for version 0x08, choosing 0x08 over 0x02.
     */
    public boolean extendedFlag;
    /**
     * Taken from byte 2 of each device-info packet and reused as the sequence argument of most
     * outgoing packets.
     */
    public int sequence;
    /**
     * Last history package index, from byte 13 of device-info; a 0x23 packet whose byte 3 equals
     * it ends a batch, and 0x21 is answered only while it is positive.
     */
    public int pkgNum;
    /**
     * Raw two-byte height times 0.1, e.g. raw 1705 gives 170.5.
     */
    public double height;
    /**
     * Written only from byte 15 of a live packet with status 0x04, then stamped onto later records
     * via setHeightMode.
     */
    public int mode;
    /**
     * Its size is used as the sequence argument of the 0x60 packet in wifiSendTask.
     */
    public ArrayList<byte[]> packets;

    /**
     * Unix time in seconds, overwritten by every time-sync packet sent.
     */
    public long timestamp = 0;
    /**
     * Guards the one-time move from state 1 to state 5 on the first device-info packet.
     */
    public boolean initialized; //已经初始化了

    /**
     * The callback is stored both by the base class and as the typed listener; the protocol
     * version comes from the current scale config, falling back to 1 when none is stored.
     */
    public HeightScaleDecoder(BleScale data, BleUser user, HeightScaleCallback callback) {
        super(data, user, callback);
        listener = callback;
        settings = new ProtocolConfig();
        data.a();
        BleScaleConfig currentConfig = ScaleConfigManager.getInstance().getConfig();
        settings.setVersion(currentConfig == null ? 1 : currentConfig.a());
    }

    /**
     * Byte 0 is the opcode; packets matching no case are ignored.
     */
    @Override
    public void onDataReceived(UUID uuid, byte[] value) {
        switch (value[0]) {

            case 0x23: { //历史测量数据

                // Raw weight from bytes 8-9, converted with the precision taken from the last
                // device-info packet.
                int code = ScaleBleUtils.combineBytes(value[8], value[9]);
                double weight = convertWeight(code, precision);

                // Height is stored on the decoder even when the record is dropped below.
                double mHeight = ScaleBleUtils.combineBytes(value[15], value[16]) * 0.1;
                this.height = mHeight;

                // A zero-weight record leaves the case here, so it neither joins the batch nor
                // reaches the pkgNum check, even when its index is the last one.
                if (weight == 0.0) break;

                //体重测量时间
                long timestampM = (((value[7] << 24) & 0xff000000)
                        + ((value[6] << 16) & 0x00ff0000)
                        + ((value[5] << 8) & 0x0000ff00)
                        + (value[4] & 0x000000ff)) * 1000L;
                // The sum above reads bytes 4..7 as a little-endian count of seconds and scales it
                // to milliseconds; bytes 00 00 01 00 give 65536 s, or 65,536,000 ms.
                Logger2.debug("HeightScaleDecoderImpl","测量时间戳为：" + timestampM);
                int impedance = ScaleBleUtils.combineBytes(value[10], value[11]);
                int arm_impedance = ScaleBleUtils.combineBytes(value[12], value[13]);
                // Readings of 60000 or more count as no reading and become 0, the same rule the
                // live-packet branches use.
                if (impedance >= 60000){
                    impedance = 0;
                }
                if (arm_impedance >= 60000){
                    arm_impedance = 0;
                }
                // History records are always flagged as lacking complete impedance data.
                BleScaleData data = buildScaleData(weight, new Date(timestampM), impedance, arm_impedance,false);
                data.setHeight(mHeight);
                data.setHeightMode(mode);
                // Heart rate is byte 14 read as unsigned, and is read only when device-info
                // reported heart-rate support.
                if (hasHeartRate) {
                    int hr = value[14] & 0xff;
                    data.setHeartRate(hr);
                }
                // History records use this.user directly, while live measurements use copyUser.
                ScaleMeasuredBean mData = buildMeasuredBean(data, this.user);
                // Records from every history packet pile up until the packet whose index matches
                // pkgNum arrives; the list is then handed over and a new one collects the next sync.
                measuredBeans.add(mData);

                // With pkgNum 3, records keep collecting until a packet whose byte 3 is 3 arrives.
                if (value[3] == pkgNum) {
                    if (measuredBeans.size() > 0) {
                        ((HeightScaleBleManager)listener).handleStoredData(measuredBeans);
                    }
                    // A fresh list replaces the delivered one, so records from the next sync are
                    // not added to it.
                    measuredBeans = new ArrayList<>();


                }
                break;
            }
            case 0x12: {
                // The sequence is updated before the length check, so even a short packet changes
                // it.
                this.sequence = value[2] & 0xff;
                // A packet shorter than 15 bytes ends here and leaves the flags, version reply and
                // time sync untouched.
                if (value.length < 15) return;
                pkgNum = value[13];

                if (!initialized && state == 1) {
                    initialized = true;
                    setState(5);
                }


                this.deviceModel = value[9];
                this.firmwareVersion = value[11];
                byte config = value[10];

                Objects.requireNonNull(settings);
                // Bit 0 picks precision 100 or 10; e.g. config 0x21 gives precision 100 and heart
                // rate on, with charging, impedance and the extended flag off.
                this.precision = (config & 1) == 1 ? 100.0d : 10.0d;

                this.isCharging = (config >> 4 & 1) == 1;
                this.hasHeartRate = (config >> 5 & 1) == 1;
                this.impedanceEnabled = (config >> 1 & 1) == 1;
                this.extendedFlag = (config >> 2 & 1) == 1;

                BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getConfig();

                // Defaults of 1 and 16 apply when no scale config is stored.
                int version = 1, imp_version = 16;
                if (scaleConfig != null) {
                    version = scaleConfig.a;
                }
                if (scaleConfig != null) {
                    imp_version = scaleConfig.b;
                }
                int[] buf = new int[5];
                // Version 0x02 maps to itself, 0x04 falls back to 0x01 without impedance, 0x08
                // falls back to 0x02 without the extended flag, and any other version sends 0x01.
                switch (version) {
                    case 0x02:
                        buf[0] = 0x02;
                        break;
                    case 0x04:
                        buf[0] = impedanceEnabled ? 0x04 : 0x01;
                        break;
                    case 0x08:
                        buf[0] = extendedFlag ? 0x08 : 0x02;
                        break;
                    default:
                        buf[0] = 0x01;
                }
                buf[1] = imp_version;
                buf[2] = user.a_5;
                buf[3] = user.a();
                // The last parameter is 0 when user.c is 1 and 1 for any other value.
                buf[4] = user.c == 1 ? 0 : 1;

                // params copies buf element by element and goes out as opcode 0x13 with the
                // device's sequence.
                int[] params = new int[5];
                params[0] = buf[0];
                params[1] = buf[1];
                params[2] = buf[2];
                params[3] = buf[3];
                params[4] = buf[4];
                byte[] data = ScaleBleUtils.buildPacket(0x13, this.sequence, params);
                ((HeightScaleBleManager)listener).sendCommand(uuid, data);

                //连秤时候是否开启心率阻抗测量
                ((HeightScaleBleManager)listener).setHeartRateEnabled(hasHeartRate);


                // A charging model gets a task after 100 ms; any other model reports a battery
                // level of -1.
                if (isCharging) {
                    Logger2.info("HeightScaleDecoderImpl","充电款秤");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.info("HeightScaleDecoderImpl","发送读取命令");
                            Objects.requireNonNull((HeightScaleBleManager) listener);
                        }
                    },100);
                }else{
                    ((HeightScaleBleManager)listener).setBatteryLevel( -1);
                }


                // Time sync follows the reply at once: Unix seconds split into four bytes, low
                // byte first, so 0x12345678 becomes 78 56 34 12.
                this.timestamp = System.currentTimeMillis() / 1000;
                params = new int[4];
                for (int i = 0; i < 4; i++) {
                    params[i] = (int) (timestamp >> i * 8) & 0xff;
                }
                data = ScaleBleUtils.buildPacket(0x20, sequence, params);

                ((HeightScaleBleManager)listener).sendCommand(uuid, data);
                break;
            }
            // Same time-sync packet as after device-info, sent on request with the stored
            // sequence.
            case 0x14: { //同步时间
                this.timestamp = System.currentTimeMillis() / 1000;
                int[] params = new int[4];
                for (int i = 0; i < 4; i++) {
                    params[i] = (int) (timestamp >> i * 8) & 0xff;
                }
                byte[] data = ScaleBleUtils.buildPacket(0x20, sequence, params);

                ((HeightScaleBleManager)listener).sendCommand(uuid, data);
                break;
            }
            // Live packet; byte 5 is the status, weight is bytes 3-4, impedances are bytes 6-7 and
            // 8-9, and height is bytes 11-12.
            case 0x10:
                // Byte 15 is read for the mode, so shorter packets are dropped.
                if (value.length < 16) return;

                double weight = convertWeight(ScaleBleUtils.combineBytes(value[3], value[4]), precision);
                double mHeight = ScaleBleUtils.combineBytes(value[11], value[12]) * 0.1;
                this.height = mHeight;
                int impedance = ScaleBleUtils.combineBytes(value[6], value[7]);
                int arm_impedance = ScaleBleUtils.combineBytes(value[8], value[9]);

                if (value[5] == 0x00) { //测量中
                    // The weight and time recorded here feed the completeness check of a later
                    // completion packet.
                    setState(6);
                    this.lastWeight = weight;
                    lastMeasureTime = System.currentTimeMillis();
                    ((HeightScaleBleManager)listener).onRealTimeWeight(weight, 0);

                    //1500ms 后体重未变化则视为稳定
                    handler.removeCallbacks(stableCheckTask);
                    // The timer is cancelled on every in-progress packet and re-armed only for
                    // positive weight, so state 7 is reached only after 1500 ms without another
                    // in-progress packet.
                    if(weight>0){
                        handler.postDelayed(stableCheckTask, 1500);
                    }

                } else if (value[5] == 0x01) { //测量完成
                    // With heart rate, the completion is acknowledged with a simple 0x10 packet
                    // and the record waits for status 0x02.
                    if (hasHeartRate) {
                        byte[] dat = ScaleBleUtils.buildSimplePacket(sequence, 0x10);
                        ((HeightScaleBleManager)listener).sendCommand(uuid, dat);
                    }

                    boolean hasComposeData = false; //是否有阻抗，默认没有
                    if (impedance >= 60000){
                        impedance = 0;
                    }
                    if (arm_impedance >= 60000){
                        arm_impedance = 0;
                    }
                    // Complete impedance needs the final weight to equal the last in-progress
                    // weight at least 4500 ms after that packet; in-progress at 10,000 ms and
                    // completion at 14,600 ms gives true, at 14,000 ms false.
                    if (lastWeight == weight && (System.currentTimeMillis() - lastMeasureTime) >= 4500) {
                        hasComposeData = true;
                    }
                    Logger2.debug("HeightScaleDecoderImpl", "本次测量时是否有完整的阻抗测量：" + hasComposeData);
                    BleScaleData data = buildScaleData(weight, Calendar.getInstance().getTime(), impedance, arm_impedance,hasComposeData);

                    data.setHeight(mHeight);
                    data.setHeightMode(mode);
                    ScaleMeasuredBean mData = buildMeasuredBean(data, copyUser());

                    // Without heart rate the result goes out at once; a repeated completion in
                    // state 9 skips re-delivery, and onWeightFinished runs either way.
                    if (!hasHeartRate) {
                        if (state != 9) {
                            setState(9);
                            if (((HeightScaleBleManager)listener).heightProcessor != null) {
                                ((HeightScaleBleManager)listener).heightProcessor.onMeasured(mData);
                            }
                        }

                    } else {
                        setState(8);
                    }

                    ((HeightScaleBleManager)listener).onWeightFinished(weight);

                    break;
                } else if (value[5] == 0x02) {//测量完成，带心率
                    // Status 0x02 is always acknowledged and carries heart rate in byte 10, read
                    // as unsigned.
                    byte[] buf = ScaleBleUtils.buildSimplePacket(sequence, 0x10);
                    ((HeightScaleBleManager)listener).sendCommand(uuid, buf);

                    boolean hasComposeData = false; //是否有阻抗，默认没有
                    if (impedance >= 60000){
                        impedance = 0;
                    }
                    if (arm_impedance >= 60000){
                        arm_impedance = 0;
                    }
                    if (lastWeight == weight && (System.currentTimeMillis() - lastMeasureTime) >= 4500) {
                        hasComposeData = true;
                    }
                    Logger2.debug("HeightScaleDecoderImpl", "本次测量时是否有完整的阻抗测量：" + hasComposeData);
                    BleScaleData data = buildScaleData(weight, Calendar.getInstance().getTime(), impedance, arm_impedance,hasComposeData);
                    data.setHeight(mHeight);
                    data.setHeightMode(mode);
                    data.setHeartRate(value[10] & 0xff);
                    ScaleMeasuredBean mData = buildMeasuredBean(data, copyUser());

                    // Once in state 9, later completions build a record but deliver nothing; this
                    // path never calls onWeightFinished.
                    if (state == 9) return;
                    setState(9);
                    if (((HeightScaleBleManager)listener).heightProcessor == null) return;
                    ((HeightScaleBleManager)listener).heightProcessor.onMeasured( mData);
                } else if (value[5] == 0x03) {//忽略

                } else if (value[5] == 0x04) {

                    // The mode is stored before the check, so a nonzero mode still reaches the
                    // records built afterwards.
                    mode = value[15];

                    // Only mode 0 is acknowledged and turned into a measurement.
                    if ((value[15] & 0xff) != 0x00) { //只处理模式0
                        return;
                    }


                    byte[] buf = ScaleBleUtils.buildSimplePacket(sequence, 0x10);

                    ((HeightScaleBleManager)listener).sendCommand(uuid, buf);

                    if (impedance >= 60000){
                        impedance = 0;
                    }
                    if (arm_impedance >= 60000){
                        arm_impedance = 0;
                    }
                    boolean hasComposeData = false; //是否有阻抗，默认没有
                    if (lastWeight == weight && (System.currentTimeMillis() - lastMeasureTime) >= 4500) {
                        hasComposeData = true;
                    }
                    Logger2.debug("HeightScaleDecoderImpl", "本次测量时是否有完整的阻抗测量：" + hasComposeData);
                    BleScaleData data = buildScaleData(weight, Calendar.getInstance().getTime(), impedance, arm_impedance,hasComposeData);
                    data.setHeight(mHeight);
                    data.setHeightMode(mode);
                    data.setHeartRate(value[10] & 0xff);
                    ScaleMeasuredBean mData = buildMeasuredBean(data, copyUser());

                    if (state == 9) return;
                    setState(9);
                    if (((HeightScaleBleManager)listener).heightProcessor == null) return;
                    ((HeightScaleBleManager)listener).heightProcessor.onMeasured(mData);
                }


                break;
            // A history request is answered with 0x22 only when device-info reported a positive
            // pkgNum.
            case 0x21:
                if (pkgNum <= 0)return;
                byte[] data = ScaleBleUtils.buildPacket(0x22, sequence, new int[0]);
                ((HeightScaleBleManager)listener).sendCommand(uuid, data);
                break;

            // Byte 2 of 1 means the scale joined the network; 0x75 then 0x76 are sent with a fixed
            // sequence of 1, and anything else sets state 21.
            case 0x74:
                if (value[2] == 0x01) {
                    Logger2.debug("HeightScaleDecoderImpl", "秤端配网成功");


                    byte[] config1 = ScaleBleUtils.buildPacket(0x75, 1, new int[0]);

                    ((HeightScaleBleManager)listener).sendCommand(uuid, config1);

                    byte[] config2 = ScaleBleUtils.buildPacket(0x76, 1, new int[0]);

                    ((HeightScaleBleManager)listener).sendCommand(uuid, config2);


                } else {
                    setState(21);
                    Logger2.debug("HeightScaleDecoderImpl", "秤端配网失败");
                }

                break;

            // The response resets the retry budget and cancels the pending wifiSendTask, ending
            // its 400 ms resend loop.
            case 0x61: //开启wifi配网的响应
                wifiRetriesLeft = 3;
                handler.removeCallbacks(wifiSendTask);

                if (value[2] == 0x01) {
                    sendWifiCommand(true);
                } else {
                    setState(21);
                }
                break;
            // A confirmed name moves on to the password step.
            case 0x65: //wifi 名称
                if (value[2] == 0x01) {
                    sendWifiCommand(false);
                } else {
                    setState(21);
                }
                break;
            // Failures in the server steps set state 31, while the wifi steps use state 21.
            case 0x69: //wifi 服务器ip
                if (value[2] == 0x01) {
                    sendServerUrlCommand(0);
                } else {
                    Logger2.debug("HeightScaleDecoderImpl", "server ip设置失败");
                    setState(31);
                }
                break;
            case 0x6F: //wifi fota url
                if (value[2] == 0x01) {
                    sendServerUrlCommand(1);
                } else {
                    Logger2.debug("HeightScaleDecoderImpl", "启动fotaurl设置失败");
                    setState(31);
                }
                break;
            // A confirmed key ends server setup with state 32.
            case 0x73: //wifi 加密密钥
                if (value[2] == 0x01) {
                    setState(32);
                    Logger2.debug("HeightScaleDecoderImpl", "加密密钥设置成功");
                    Logger2.debug("HeightScaleDecoderImpl", "WIFI服务器配置完成");
                } else {
                    Logger2.debug("HeightScaleDecoderImpl", "加密密钥设置失败");
                    setState(31);
                }
                break;
            // State 34 when byte 2 is 1, state 35 for any other value.
            case 0x77:

                if (value[2] != 0x01) {
                    setState(35);
                    Logger2.debug("HeightScaleDecoderImpl", "wifi未连接");
                } else {
                    setState(34);
                    Logger2.debug("HeightScaleDecoderImpl", "wifi已成功");

                }
                break;

        }
    }

    /**
     * true selects the name step and false the password step, as the log message shows.
     */
    public final void sendWifiCommand(boolean isSendName) {
        if (isSendName) {
            Logger2.debug("HeightScaleDecoderImpl", "发送设置wifi名称命令");
        } else {
            Logger2.debug("HeightScaleDecoderImpl", "发送设置wifi密码命令");
        }
        Logger2.debug("HeightScaleDecoderImpl", "构建WIFI配网命令数据异常");
    }


    /**
     * Decremented on each wifiSendTask send and reset to 3 by a 0x61 response.
     */
    public int wifiRetriesLeft = 3;
    public int pendingCount = 0;
    public int wifiRetryCount;


    /**
     * Type 0 selects the server URL step; any other value selects the fota URL step.
     */
    public final void sendServerUrlCommand(int type) {
        if (type == 0) {
            Logger2.debug("HeightScaleDecoderImpl","发送设置server URL命令");
        } else {
            Logger2.debug("HeightScaleDecoderImpl", "发送设置fota lUrl命令");
        }
        Logger2.debug("HeightScaleDecoderImpl","构建配置服务器命令数据异常");
    }

    /**
     * A shallow copy of six user fields gives each live measurement its own BleUser; other fields
     * keep BleUser's defaults.
     */
    public final BleUser copyUser() {
        BleUser u = new BleUser();
        u.o=this.user.o;
        u.b_3=this.user.b_3;
        u.a_5=this.user.a_5;
        u.c=this.user.c;
        u.d=this.user.d;
        u.h=this.user.h;
        return u;
    }


    /**
     * Sends 0x60 with a null uuid and reposts itself every 400 ms; starting from 3, it sends at 0,
     * 400 and 800 ms, and the run at 1200 ms sets state 21 unless a 0x61 response cancels it
     * first.
     */
    public Runnable wifiSendTask = new Runnable() {
        @Override
        public void run() {
            if (wifiRetriesLeft <= 0) {
                Logger2.error("HeightScaleDecoderImpl","已经发送了三次启动wifi配网的命令了");
                setState(21);
                return;
            }

            wifiRetryCount = 0;
            byte[] data = ScaleBleUtils.buildPacket(0x60, packets.size(), new int[0]);
            ((HeightScaleBleManager)listener).sendCommand(null, data);
            wifiRetriesLeft--;

            Logger2.debug("HeightScaleDecoderImpl","发送开启wifi配网命令");
            handler.postDelayed(wifiSendTask, 400);

        }
    };

    // 历史测量数据
    public List<ScaleMeasuredBean> measuredBeans = new ArrayList<>();
    /**
     * Last in-progress weight, compared with the final weight and checked for non-zero by
     * stableCheckTask.
     */
    public double lastWeight;
    public long lastMeasureTime;

    /**
     * Moves state 6 to 7 only while still measuring, with a non-zero last weight and a listener
     * set.
     */
    public Runnable stableCheckTask = new Runnable() {
        @Override
        public void run() {
            if (lastWeight != 0) {
                if (listener != null ) {
                    if (state == 6) {
                        setState(7);
                    }
                }
            }
        }
    };
}
