/*
 * Builds BLE advertisement payloads that pack a device MAC, a model id and a unit byte into one
 * 128-bit service UUID, and starts or stops non-connectable advertising with them.
 * buildAdvertiseData and buildQs1AdvertiseData assemble a hex string, pass it through
 * ScaleBleUtils.formatUuid and parse it with UUID.fromString, returning null when any step fails.
 * startAdvertising combines such a payload with buildSettings and an empty scan response. The
 * shared advertiseCallback reports the asynchronous outcome to the static statusListener. The
 * advertising flag is the only state linking start and stop, and InstanceHolder holds one shared
 * instance.
 */
package app.ble.broadcast;

import app.fhr.data.ScaleBleUtils;
import app.scale.ble.core.AdvertiseStatusListener;
import app.scale.common.log.Logger2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * 广播管理类
 */
public class AdvertiseManager {

    //广播状态回调
    public static AdvertiseStatusListener statusListener;
    /**
     * Set true once a start request has been handed to the advertiser and false after
     * stopAdvertising reaches the advertiser; it does not show whether onStartSuccess or
     * onStartFailure has fired yet.
     */
    public boolean advertising;

    /**
     * One callback object is reused for every start and stop, because the platform identifies an
     * advertising session by its callback; both handlers call statusListener without a null check,
     * so it must be assigned before startAdvertising.
     */
    public AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            statusListener.onAdvertiseFailure();
            Logger2.log(new Object[]{"QNAdvertiseManager", "AdvertiseStatusCallback--onStartFailure:" + errorCode});
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            statusListener.onAdvertiseSuccess();
            Logger2.log(new Object[]{"QNAdvertiseManager", "AdvertiseStatusCallback--onStartSuccess"});
        }
    };

    /**
     * 构建广播数据
     *
     * @param mac     设备的mac地址
     * @param modelId 设备modelId
     * @param unit    设备当前内置的单位
     * @return AdvertiseData广播数据
     */
    public final AdvertiseData buildAdvertiseData(String mac, String modelId, int unit) {
        // Each failure path sets uuid to null instead of returning, so the single check below logs
        // the inputs and returns null once.
        UUID uuid;
        if (TextUtils.isEmpty(mac)) {
            Logger2.logWithTag("ConvertUtils", "buildUuid时mac为空");
            uuid = null;
        } else {
            // The MAC must split into exactly six colon-separated parts; anything else takes the
            // error branch.
            String[] macBytes = mac.split(":");
            if (macBytes != null && macBytes.length == 6) {
                String uuidData = "fefe";
                // Octets are appended in reverse order after the "fefe" prefix, so
                // AA:BB:CC:DD:EE:FF becomes "fefeFFEEDDCCBBAA".
                for (int i = macBytes.length - 1; i >= 0; i--) {
                    uuidData = uuidData + macBytes[i];
                }
                uuidData = uuidData + modelId;
                // The unit is padded to two hex digits when short: unit 10 gives "a", sent as
                // "0a". Values above 255 give three or more digits and are not trimmed, which
                // shifts everything after them. Ten zero digits follow, and an empty result from
                // formatUuid counts as failure.
                String unitStr = Integer.toHexString(unit);
                uuidData = ScaleBleUtils.formatUuid(uuidData + (unitStr.length() == 1 ? "0" + unitStr : unitStr) + "0000000000");
                if (TextUtils.isEmpty(uuidData)) {
                    uuid = null;
                } else {
                    Logger2.logWithTag("ConvertUtils", "buildUuid时数据为:" + uuidData);
                    try {
                        // UUID.fromString throws IllegalArgumentException on malformed input, for
                        // example when modelId has an unexpected length; the exception is caught
                        // and turned into a null result.
                        uuid = UUID.fromString(uuidData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uuid = null;
                    }
                }
            } else {
                Logger2.logWithTag("ConvertUtils", "buildUuid时mac数据异常:" + mac);
                uuid = null;
            }
        }
        if (uuid == null) {
            Logger2.log(new Object[]{"QNAdvertiseManager", "buildScanData失败，mac:" + mac + ";modelId:" + modelId + ";unit:" + unit});
            return null;
        }
        // Only the service UUID is advertised; device name and TX power level are left out of the
        // packet.
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.setIncludeDeviceName(false);
        builder.addServiceUuid(new ParcelUuid(uuid));//设置广播数据
        builder.setIncludeTxPowerLevel(false);
        return builder.build();
    }


    /**
     * 构建QS1的广播数据，UUID中带有APP的mac和当前时间戳
     */
    public final AdvertiseData buildQs1AdvertiseData(String mac, String modelId, int unit,
                                                     boolean isAuth, boolean is100kgModel, int step) {
        // The phone's own wlan0 MAC supplies three bytes of the UUID; it must also split into six
        // colon-separated parts or the build fails.
        String appMac = ScaleBleUtils.getWlan0MacAddress();
        Logger2.log(new Object[]{"appMac=" + appMac});
        UUID uuid;
        if (TextUtils.isEmpty(mac)) {
            Logger2.logWithTag("ConvertUtils", "buildUuidQS1时mac为空");
            uuid = null;
        } else {
            int i;
            String[] macBytes = mac.split(":");
            if (macBytes != null && macBytes.length == 6) {
                String uuidData;
                String unitStr;

                String[] appMacBytes = appMac.split(":");
                if (appMacBytes == null || appMacBytes.length != 6) {
                    Logger2.logWithTag("ConvertUtils", "buildUuidQS1时APPmca数据异常:" + mac);
                    uuid = null;
                } else {
                    // The phone MAC's last three octets are taken in reverse, so 11:22:33:44:55:66
                    // contributes "665544".
                    String appMacLast3Bytes = appMacBytes[5] + appMacBytes[4] + appMacBytes[3];
                    // Unlike buildAdvertiseData, there is no "fefe" prefix; the string starts
                    // directly with the reversed device MAC.
                    uuidData = "";
                    for (i = macBytes.length - 1; i >= 0; i--) {
                        uuidData = uuidData + macBytes[i];
                    }
                    uuidData = uuidData + modelId;
                    // The unit byte depends on the flags, and is100kgModel is checked before
                    // isAuth. For 100 kg models the low nibble of step fills the high nibble and
                    // the low two bits of unit fill the bottom: step 2 and unit 1 give 0x21. With
                    // isAuth the high nibble is forced to F, so unit 1 gives "f1". Otherwise the
                    // plain unit is used.
                    if (is100kgModel) {
                        unitStr = Integer.toHexString(((step << 4) & 255) | (unit & 3));
                    } else {
                        if (!isAuth) {
                            unitStr = Integer.toHexString(unit);
                        } else {
                            unitStr = Integer.toHexString((unit & 3) | 240);
                        }
                    }
                    Logger2.logWithTag("ConvertUtils", "unitStr:" + unitStr);
                    uuidData = (uuidData + (unitStr.length() == 1 ? "0" + unitStr : unitStr)) + appMacLast3Bytes;

                    // Seconds since the epoch, written as four bytes lowest first in upper-case
                    // hex: 0x12345678 is appended as "78563412". Bits above 32 are dropped.
                    long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
                    String byte0 = String.format("%02X", timestamp & 0xFF);
                    String byte1 = String.format("%02X", (timestamp >> 8) & 0xFF);
                    String byte2 = String.format("%02X", (timestamp >> 16) & 0xFF);
                    String byte3 = String.format("%02X", (timestamp >> 24) & 0xFF);
                    uuidData = ScaleBleUtils.formatUuid(uuidData + byte0 + byte1 + byte2 + byte3);
                    if (TextUtils.isEmpty(uuidData)) {
                        uuid = null;
                    } else {
                        Logger2.log(new Object[]{"ConvertUtils", "buildUuidQS1时数据为:" + uuidData});
                        try {
                            uuid = UUID.fromString(uuidData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uuid = null;
                        }
                    }
                }
            } else {
                Logger2.logWithTag("ConvertUtils", "buildUuidQS1时mac数据异常:" + mac);
                uuid = null;
            }
        }
        if (uuid == null) {
            return null;
        }
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.setIncludeDeviceName(false);
        builder.addServiceUuid(new ParcelUuid(uuid));
        builder.setIncludeTxPowerLevel(false);
        return builder.build();
    }


    /**
     * 发送广播数据
     *
     * @param mac     设备的mac地址
     * @param modelId 设备modelId
     * @param unit    设备当前内置的单位
     * @return true 表示发送广播成功，否则为失败
     */
    public boolean startAdvertising(Context context, String mac, String modelId, int unit) {
        // Any exception raised while reaching the adapter or advertiser is caught and reported as
        // false.
        try {
            BluetoothAdapter bluetoothAdapter = ScaleBleUtils.getBluetoothAdapter(context);
            if (bluetoothAdapter == null) {
                Logger2.log(new Object[]{"QNAdvertiseManager", "发送广播时，蓝牙adapter为null"});
                return false;
            } else if (!ScaleBleUtils.isBluetoothEnabled(context)) {
                return false;
            } else {
                BluetoothLeAdvertiser advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
                if (advertiser == null) {
                    return false;
                } else {
                    AdvertiseSettings settings = buildSettings();
                    // An empty scan response is supplied, so only the advertise packet carries
                    // data.
                    AdvertiseData scanResponseData = new AdvertiseData.Builder()
                            .setIncludeDeviceName(false).setIncludeTxPowerLevel(false).build();

                    AdvertiseData advertiseData = buildAdvertiseData(mac, modelId, unit);
                    if (advertiseData == null) {
                        Logger2.log(new Object[]{"QNAdvertiseManager",
                                "发送广播时，构建扫描数据失败"});
                        return false;
                    } else if (advertising) {
                        stopAdvertising(context);
                        advertiser.startAdvertising(settings, advertiseData, scanResponseData,
                                advertiseCallback);
                        advertising = true;
                    } else {
                        advertiser.startAdvertising(settings, advertiseData, scanResponseData,
                                advertiseCallback);
                        advertising = true;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 停止发送广播
     */
    public boolean stopAdvertising(Context context) {
        try {
            BluetoothAdapter bluetoothAdapter = ScaleBleUtils.getBluetoothAdapter(context);
            if (bluetoothAdapter == null) {
                Logger2.log(new Object[]{"QNAdvertiseManager", "停止广播时，蓝牙adapter为null"});
                return false;
            } else if (!ScaleBleUtils.isBluetoothEnabled(context)) {
                return false;
            } else {
                BluetoothLeAdvertiser advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
                if (advertiser == null) {
                    return false;
                } else {
                    // The session is matched by the shared callback instance, so this ends
                    // whatever session startAdvertising last began.
                    advertiser.stopAdvertising(advertiseCallback);
                    advertising = false;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log(new Object[]{"QNAdvertiseManager", "停止广播时失败，错误为：" + e.getMessage()});
            return false;
        }
    }

    /**
     * 设置发送广播参数
     */
    public final AdvertiseSettings buildSettings() {
        // Non-connectable, low-latency, high-power advertising; a timeout of 0 means no time
        // limit, so it runs until stopAdvertising.
        return new AdvertiseSettings.Builder()
                .setConnectable(false)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setTimeout(0)
                .build();
    }

    /**
     * The shared instance is created when InstanceHolder is first accessed. AdvertiseManager still
     * has a public default constructor, so other instances can exist.
     */
    public static class InstanceHolder {
        public static AdvertiseManager instance = new AdvertiseManager();
    }

}
