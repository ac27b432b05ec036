/*
 * Decodes notification packets from a body scale, chosen by the first byte, and answers the scale
 * through the callback, which every handler casts to ScaleBleServiceManager to send packets and
 * broadcast results. A device-info packet (18) sets protocolType, the weight resolution and
 * feature flags that later packets read, replies with the user settings, then schedules a battery
 * read and a time sync; until one arrives, protocolType stays 0 and resolution 100. Weight packets
 * (16) use byte 5 to choose between real-time and final readings, while history packets (35) are
 * gathered in measuredList until the batch ends. lastWeight and lastStableTime link real-time
 * packets to the final one and to stableTimeoutTask.
 */
package app.scale.decoder;

import app.fhr.data.ScaleBleUtils;
import app.scale.base.log.QNLog;
import app.scale.measure.MeasureBroadcaster;
import app.scale.ble.ScaleBleServiceManager;
import app.scale.ble.ScaleGattManager;
import app.scale.sdk.config.ScaleConfigManager;
import app.scale.sdk.config.ScaleInfo;
import app.scale.sdk.constant.ScaleUuids;
import app.scale.sdk.decoder.ScaleDecoder;
import app.scale.protocol.ProtocolConfig;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * All state is public and shared with the posted runnables, which read fields when they run rather
 * than when they are posted.
 */
public class BaseScaleDecoder extends ScaleDecoder {

    /**
     * Weight from the most recent real-time packet (byte 5 is 0); a final packet counts as a full
     * impedance measurement only if its weight equals this value.
     */
    public double lastWeight;
    /**
     * Arrival time of the most recent real-time packet, not of a stable reading; a final packet
     * compares its arrival against it with a 4500 ms threshold.
     */
    public long lastStableTime;

    public int protocolType;
    /**
     * Passed to decodeWeight; stays 100.0 until a device-info packet clears bit 0 of its options
     * byte, which selects 10.0.
     */
    public double resolution = 100.0;

    public ProtocolConfig configHolder;
    public boolean hasBattery;
    public boolean isNewDevice;
    public boolean hasLeftWeight;
    public boolean hasHeartRateFlag;
    public boolean hasSignal;
    public long lastSyncTime = 0L;

    /**
     * Ensures the move from state 1 to state 5 happens once, on the first device-info packet of at
     * least 15 bytes.
     */
    public boolean startSent;

    /**
     * Collects the history records of the current batch; replaced, not cleared, once the batch is
     * broadcast.
     */
    public List<ScaleMeasuredBean> measuredList = new ArrayList<>();

    public ScaleCallback callback;

    // 实时重量超时未更新时结束实时测量状态
    public Runnable stableTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Rescheduled on each real-time packet, so it runs only after 1500 ms without one; it
            // changes nothing unless the state is still 6.
            if (lastWeight == 0 || callback == null)
                return;

            if (state != 6)
                return;

            setState(7);
        }
    };

    public BaseScaleDecoder(BleScale scale, BleUser user, ScaleCallback callback) {
        super(scale, user, callback);
        this.callback = callback;
        configHolder = new ProtocolConfig();
        scale.a();
        // 获取当前称的配置版本
        BleScaleConfig config = ScaleConfigManager.getInstance().getConfig();
        // Falls back to version 1 when no scale configuration is loaded.
        configHolder.setVersion(config == null ? 1 : config.a());
    }

    public void dispatchData(UUID uuid, byte[] data) {
        if (data == null)
            return;

        // A single-byte packet on CONTROL_UUID is a battery level read as 0–255 and is not passed
        // to parseNotify.
        if (uuid.equals(ScaleUuids.CONTROL_UUID) && data.length == 1) {
            int level = data[0] & 0xFF;
            ((ScaleBleServiceManager) callback).broadcastBatteryData(level);
            return;
        }

        parseNotify(uuid, data);
    }

    /**
     * 解析返回数据
     *
     * @param uuid 特征UUID
     * @param data 原始数据
     */
    @Override
    public void parseNotify(UUID uuid, byte[] data) {

        // Expects at least one byte; the command byte selects the handler, and unknown commands
        // are ignored.
        byte cmd = data[0];

        switch (cmd) {
            // 测量数据
            case 16:
                // Bytes 3–4 hold the raw weight, scaled by the resolution from the last
                // device-info packet; byte 5 then selects real-time (0), final (1) or final with
                // heart rate (2).
                double weight = decodeWeight(ScaleBleUtils.combineBytes(data[3], data[4]), resolution);
                if (data[5] == 0) {
                    // 实时数据
                    setState(6);
                    lastWeight = weight;
                    lastStableTime = System.currentTimeMillis();
                    double leftWeight = 0;
                    // When byte 1 is 14 the packet also carries a left weight in bytes 11–12;
                    // otherwise 0 is broadcast.
                    if (data[1] == 14) {
                        leftWeight = decodeWeight(ScaleBleUtils.combineBytes(data[11], data[12]),
                                resolution);
                    }
                    ((ScaleBleServiceManager) callback).broadcastRealTimeWeight(weight, leftWeight);
                    // Cancel then re-post, so the timeout counts from the latest real-time packet;
                    // a zero weight cancels it without re-arming.
                    mainHandler.removeCallbacks(stableTimeoutTask);
                    if (weight > 0)
                        mainHandler.postDelayed(stableTimeoutTask, 1500);
                } else if (data[5] == 1) {
                    // Older protocols must acknowledge the final packet; new-protocol scales
                    // instead receive body fat and BMI below.
                    if (!isNewProtocol()) {
                        byte[] confirmData = ScaleBleUtils.buildSimplePacket(protocolType, 16);
                        ((ScaleBleServiceManager) callback).sendData(uuid, confirmData);
                    }
                    int min = ScaleBleUtils.combineBytes(data[6], data[7]);
                    int max = ScaleBleUtils.combineBytes(data[8], data[9]);
                    // Values of 60000 or more are reported as 0; for example 65535 becomes 0 while
                    // 520 stays 520.
                    int minLimit = min < 60000 ? min : 0;
                    int maxLimit = max < 60000 ? max : 0;
                    // True only if the final weight matches the last real-time weight and at least
                    // 4500 ms passed since that packet; last real-time 70.2 at t=0 with final 70.2
                    // at t=5000 gives true, at t=3000 false.
                    boolean hasComposeData = lastWeight == weight && (System.currentTimeMillis() - lastStableTime) >= 4500;
                    QNLog.warn(new Object[]{"QNDecoderImpl", "本次测量时是否有完整的阻抗测量：" + hasComposeData});
                    BleScaleData scaleData = buildScaleData(weight, Calendar.getInstance().getTime(), minLimit, maxLimit, hasComposeData);
                    if (data[1] == 14) {
                        double leftWeight = decodeWeight(ScaleBleUtils.combineBytes(data[11], data[12]), resolution);
                        scaleData.setLeftWeight(leftWeight);
                    }
                    ScaleMeasuredBean measuredBean = toMeasuredBean(scaleData, buildUser(data));
                    if (!isNewProtocol()) {
                        // The measured data is broadcast once; further final packets while the
                        // state is 9 only produce the stable-weight broadcast.
                        if (state != 9) {
                            setState(9);
                            MeasureBroadcaster broadcaster = ((ScaleBleServiceManager) callback).measureBroadcaster;
                            if (broadcaster != null) {
                                broadcaster.broadcastMeasuredData(measuredBean);
                            }
                        }
                    } else {
                        setState(8);
                        // 把体脂率、BMI发回给称
                        ScaleBleServiceManager manager = (ScaleBleServiceManager) callback;
                        // The reply goes through the decoder held by the manager, using its
                        // protocolType and callback, which need not be this object.
                        ScaleMeasuredBean bleMeta = measuredBean.a();
                        BaseScaleDecoder decoder = manager.decoder;
                        if (decoder != null && bleMeta != null) {
                            BleScaleData impData = bleMeta.a_5;
                            // Each value is sent times ten as high and low byte plus a digit count
                            // of 1 below 10 and 2 otherwise; body fat 23.47 becomes 234, bytes 0
                            // and 234, digits 2, and BMI 9.8 becomes 98 with digits 1. The cast
                            // truncates.
                            double bodyfat = impData.getBodyfat();
                            int bodyfatDigits = impData.getBodyfat() < 10.0 ? 1 : 2;
                            double bmi = impData.getBmi();
                            int bmiDigits = impData.getBmi() < 10.0 ? 1 : 2;
                            int bodyfatValue = (int) (bodyfat * 10.0);
                            int bmiValue = (int) (bmi * 10.0);
                            byte[] impCommand = ScaleBleUtils.buildPacket(31, decoder.protocolType, 16,
                                    bodyfatValue >> 8, bodyfatValue & 0xff, bodyfatDigits,
                                    bmiValue >> 8, bmiValue & 0xff, bmiDigits);
                            ((ScaleBleServiceManager) decoder.callback).sendData(uuid, impCommand);
                        }
                    }

                    ((ScaleBleServiceManager) callback).broadcastStableWeight(weight);

                } else if (data[5] == 2) {
                    // 发送应答
                    byte[] confirmData = ScaleBleUtils.buildSimplePacket(protocolType, 16);
                    ((ScaleBleServiceManager) callback).sendData(uuid, confirmData);

                    // Byte 5 equal to 2 is acknowledged whatever the protocol and adds a heart
                    // rate from byte 10 (0–255); unlike byte 5 equal to 1 it sends no
                    // stable-weight broadcast.
                    int min = ScaleBleUtils.combineBytes(data[6], data[7]);
                    int max = ScaleBleUtils.combineBytes(data[8], data[9]);
                    int minLimit = min < 60000 ? min : 0;
                    int maxLimit = max < 60000 ? max : 0;
                    boolean hasComposeData = lastWeight == weight && (System.currentTimeMillis() - lastStableTime) >= 4500;
                    QNLog.warn(new Object[]{"QNDecoderImpl", "本次测量时是否有完整的阻抗测量：" + hasComposeData});
                    BleScaleData scaleData = buildScaleData(weight, Calendar.getInstance().getTime(), minLimit, maxLimit, hasComposeData);
                    if (data[1] == 14) {
                        double leftWeight = decodeWeight(ScaleBleUtils.combineBytes(data[11], data[12]), resolution);
                        scaleData.setLeftWeight(leftWeight);
                    }
                    scaleData.setHeartRate(data[10] & 0xff);
                    ScaleMeasuredBean measuredBean = toMeasuredBean(scaleData, buildUser(data));
                    if (state != 9) {
                        setState(9);
                        MeasureBroadcaster broadcaster = ((ScaleBleServiceManager) callback).measureBroadcaster;
                        if (broadcaster != null) {
                            broadcaster.broadcastMeasuredData(measuredBean);
                        }
                    }
                }
                break;
            // 历史数据
            case 35:
                // Bytes 5–8 form a little-endian seconds count; the offset is added and the sum
                // turned into milliseconds.
                long timestamp = 0;
                for (int i = 0; i < 4; i++) {
                    timestamp |= ((data[i + 5] & 0xFFL) << (8 * i));
                }
                long now = System.currentTimeMillis();
                timestamp += 946656000L;
                timestamp *= 1000;

                // Drops records dated after now or more than 31536000000 ms (365 days) old.
                if (now < timestamp || now - timestamp > 31536000000L)
                    return;

                double w = decodeWeight(ScaleBleUtils.combineBytes(data[9], data[10]), resolution);
                if (w == 0)
                    return;

                int min = ScaleBleUtils.combineBytes(data[11], data[12]);
                int max = ScaleBleUtils.combineBytes(data[13], data[14]);
                // Same 60000 cut-off as for live data; history records never claim a full
                // impedance measurement.
                int minLimit = min >= 60000 ? 0 : min;
                int maxLimit = max >= 60000 ? 0 : max;
                BleScaleData scaleData = buildScaleData(w, new Date(timestamp), minLimit, maxLimit, false);
                // Heart rate sits at byte 15 only for the new protocol; the left weight moves to
                // bytes 16–17 when byte 1 is 14.
                if (isNewProtocol())
                    scaleData.setHeartRate(data[15] & 0xFF);

                if (data[1] == 14) {
                    double leftWeight = decodeWeight(ScaleBleUtils.combineBytes(data[16], data[17]), resolution);
                    scaleData.setLeftWeight(leftWeight);
                }

                // History records use the stored user unchanged rather than buildUser.
                ScaleMeasuredBean storeBean = toMeasuredBean(scaleData, user);
                measuredList.add(storeBean);
                QNLog.log("QNDecoderImpl", "storeList:" + measuredList.size());
                // Bytes 3 and 4 are taken to be the index and total; the list is broadcast when
                // the last record arrives, and a new list collects the next batch.
                if (data[3] == data[4] && measuredList.size() > 0) {
                    ((ScaleBleServiceManager) callback).broadcastStoreData(measuredList);
                    // A new list is assigned rather than clearing the old one, so the list handed
                    // to broadcastStoreData is not emptied afterward.
                    measuredList = new ArrayList<>();
                }
                break;
            // 时间同步
            case 20:
                // Answers a time request only once the manager reports finished; the payload
                // encodes lastSyncTime, set by the last device-info packet, not the current time.
                if (((ScaleBleServiceManager) callback).finished) {
                    byte[] timeData = ScaleBleUtils.buildPacket(32, protocolType,
                            ScaleBleUtils.encodeTimestamp(lastSyncTime));
                    ((ScaleBleServiceManager) callback).sendPreferredData(uuid, timeData);
                }
                break;
            // 获取型号
            case 65:
                byte lowB = data[3];
                byte highB = data[4];
                // Bytes 4 then 3 as unsigned hex, so high 0x12 and low 0x34 give "1234"; the
                // result is only logged.
                String type = String.format("%02X%02X", highB, lowB);
                QNLog.info("获取型号:" + type);
                // 置空称型号的配置信息
                ScaleInfo.info.modelConfig = null;
                ((ScaleBleServiceManager) callback).broadcastWriteScaleModelSuccess();
                break;
            case 33:
                // Acknowledges command 33 with an empty packet 34.
                byte[] response = ScaleBleUtils.buildPacket(34, protocolType, new int[]{});
                ((ScaleBleServiceManager) callback).sendPreferredData(uuid, response);
                break;
            // 设备信息
            case 18:
                // protocolType is stored before the length check, so even a packet shorter than 15
                // bytes changes it.
                protocolType = data[2] & 0xFF;

                if (data.length < 15)
                    return;

                if (!startSent && state == 1) {
                    startSent = true;
                    setState(5);
                }
                // battery and wifiRssi keep the signed byte values.
                battery = data[9];
                wifiRssi = data[11];
                int options = data[10];
                // Options bit 0 picks resolution, bit 1 left weight, bit 2 heart rate; bits 4 and
                // 5 and bit 6 of byte 12 are read only for protocol 255, so for other protocols
                // those flags keep earlier values.
                resolution = (options & 0x01) == 1 ? 100.0 : 10.0;
                BleScaleConfig config = ScaleConfigManager.Holder.INSTANCE.getConfig();
                // Without a configuration, mode 1 and result value 16 are used.
                int mode = config == null ? 1 : config.a;
                int results = config == null ? 16 : config.b;
                hasLeftWeight = ((options >> 1) & 0x01) == 1;
                hasHeartRateFlag = ((options >> 2) & 0x01) == 1;
                if (protocolType == 255) {
                    hasBattery = ((options >> 4) & 0x01) == 1;
                    isNewDevice = ((options >> 5) & 0x01) == 1;
                    hasSignal = ((data[12] >> 6) & 0x01) == 1;
                }

                ((ScaleBleServiceManager) callback).broadcastWriteScaleModel(scale.b, scale.d);
                ((ScaleBleServiceManager) callback).broadcastIsSupportData(isNewProtocol());

                int scaleType;
                // A mode needing a feature the scale lacks falls back: mode 4 without left weight
                // becomes 1, mode 8 without heart rate becomes 2, and unknown modes become 1.
                switch (mode) {
                    case 2:
                        scaleType = 2;
                        break;
                    case 4:
                        scaleType = hasLeftWeight ? 4 : 1;
                        break;
                    case 8:
                        scaleType = hasHeartRateFlag ? 8 : 2;
                        break;
                    default:
                        scaleType = 1;
                }

                // Replies with scale type, result value and user fields; the last byte is 0 when
                // user.c is 1 and 1 otherwise.
                byte[] confirmData = ScaleBleUtils.buildPacket(19, protocolType, scaleType, results,
                        user.a_5, user.a(),
                        user.c == 1 ? 0 : 1);
                ((ScaleBleServiceManager) callback).sendData(uuid, confirmData);
                // The battery characteristic is read 100 ms later for protocol 32 or scales
                // flagged with a battery; otherwise -1 is broadcast.
                if (protocolType == 32 || hasBattery) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QNLog.log("QNDecoderImpl", "发送读取命令");
                            ScaleGattManager gattManager = ((ScaleBleServiceManager) callback).scaleGattManager;
                            BluetoothGattCharacteristic characteristic;
                            boolean result;
                            // Without a GATT manager or battery characteristic the read is logged
                            // as failed.
                            if (gattManager != null && (characteristic = gattManager.batteryCharacteristic) != null) {
                                result = gattManager.readCharacteristic(characteristic);
                            } else {
                                result = false;
                            }
                            QNLog.log("ScaleBleServiceManager", "readBattery:" + result);
                        }
                    }, 100);
                } else
                    ((ScaleBleServiceManager) callback).broadcastBatteryData(-1);

                // While not finished, the time is sent 300 ms later; the runnable reads
                // lastSyncTime when it runs, so it sends the value assigned just below.
                if (!((ScaleBleServiceManager) callback).finished) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            byte[] timeData = ScaleBleUtils.buildPacket(32, protocolType,
                                    ScaleBleUtils.encodeTimestamp(lastSyncTime));
                            ((ScaleBleServiceManager) callback).sendPreferredData(uuid, timeData);
                        }
                    }, 300);
                }
                lastSyncTime = System.currentTimeMillis();
                break;
        }
    }

    /** 是否新协议 */
    public final boolean isNewProtocol() {
        // Protocol 33, or protocol 255 with options bit 5 set, counts as the new protocol.
        return protocolType == 33 || isNewDevice;
    }

    /**
     * Returns a new BleUser; the stored user object is not modified.
     */
    public final BleUser buildUser(byte[] data) {
        BleUser mUser = new BleUser();

        mUser.o = user.o;
        mUser.b_3 = user.b_3;
        mUser.a_5 = user.a_5;
        mUser.c = user.c;
        mUser.d = user.d;
        mUser.h = user.h;
        // Only packets of at least 19 bytes carry user fields (up to data[18]); shorter packets keep
        // a copy of the stored user.
        if (data.length > 18) {
            // e is byte 11 as a signed decimal string, c is 0 when byte 12 is 1 and 1 otherwise,
            // and a_5 is byte 13 unsigned.
            mUser.e = (int) data[11] + "";
            mUser.c = (data[12] & 0xff) == 1 ? 0 : 1;
            mUser.a_5 = data[13] & 0xFF;
            int age = data[14] & 0xFF;

            Date now = new Date();
            Calendar birthday = Calendar.getInstance();
            // Birth year is the current year minus byte 14; month and day come from the stored
            // birthday, or stay today's when it is null.
            birthday.set(Calendar.YEAR, now.getYear() + 1900 - age);
            if (user.b_3 != null) {
                birthday.set(Calendar.MONTH, user.b_3.getMonth());
                birthday.set(Calendar.DATE, user.b_3.getDate());
            }
            mUser.b_3 = birthday.getTime();
            // Bytes 15–16 and 17–18 are tenths, so a combined 1705 gives 170.5.
            mUser.f = ScaleBleUtils.combineBytes(data[15], data[16]) * 0.1;
            mUser.g = ScaleBleUtils.combineBytes(data[17], data[18]) * 0.1;
        }
        return mUser;
    }
}
