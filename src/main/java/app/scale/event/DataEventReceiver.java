/*
 * Turns scale broadcasts into DataListener callbacks for one bound device and user, dispatching on
 * the intent action. Connection-state codes are remapped to scale state codes, and real-time
 * weight and battery level are forwarded as plain numbers. A real-time measurement becomes a
 * QNScaleData whose item list depends on the feature bits of the device's ModelBean. A batch of
 * stored measurements becomes a list of StoredScaleData. The device, user and listener fields are
 * shared by every branch, and each callback receives the same device object that gates the
 * handler.
 */
package app.scale.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kitnew.ble.utils.EncryptUtils;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNScaleData;
import com.yolanda.health.qnblesdk.out.QNScaleItemData;
import com.yolanda.health.qnblesdk.out.QNUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.fhr.data.ScaleBleUtils;
import app.sdk.callback.DataListener;
import app.sdk.config.SdkConfig;
import app.ble.constant.GoalType;
import app.ble.constant.ShapeType;
import app.ble.model.FileData.ModelBean;
import app.util.log.core.Logger;

/**
 * Holds no state besides the three public fields, so one instance serves exactly one device, user
 * and listener combination at a time.
 */
public class DataEventReceiver extends BroadcastReceiver {
    /**
     * Public and mutable; onReceive reads it on each broadcast, so reassigning it rebinds later
     * broadcasts without re-creating the receiver.
     */
    public QNBleDevice device;
    public QNUser user;
    /**
     * Optional: every callback is guarded, so with a null listener each branch still runs its
     * conversion and logging but delivers nothing.
     */
    public DataListener listener;

    /**
     * Runs once per broadcast; all work happens synchronously inside this call, including building
     * item lists and JSON.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent carries no action or extras, so it is dropped before any logging.
        if (intent == null) {
            return;
        }
        // Device and user are required for every action, battery included, so with either unset
        // all broadcasts are ignored with only an error log.
        if (device == null) {
            Logger.error("DataEventReceiver", "当前绑定的设备为null");
            return;
        }
        if (user == null) {
            Logger.error("DataEventReceiver", "当前绑定的用户为null");
            return;
        }
        // A switch on a String needs a non-null value, so an intent whose action is null makes
        // this switch throw NullPointerException instead of reaching the default case.
        switch (intent.getAction()) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                //连接状态，映射为秤的状态码后回调
                int status = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                // Codes 5 to 9 are passed through unchanged, while the WIFI codes are remapped: 20
                // to 10, 22 to 11, 21 to 12; any other value, including the missing-extra default
                // 0, is ignored.
                switch (status) {
                    case 5:
                        //蓝牙秤开始测量数据
                        if (listener != null) {
                            listener.onScaleStateChange(device, 5);
                        }
                        Logger.debug("DataEventReceiver", "蓝牙秤开始测量数据");
                        break;
                    case 6:
                        //蓝牙秤正在测试实时体重
                        if (listener != null) {
                            listener.onScaleStateChange(device, 6);
                        }
                        Logger.debug("DataEventReceiver", "蓝牙秤正在测试实时体重");
                        break;
                    case 7:
                        //蓝牙秤正在测试生物阻抗
                        if (listener != null) {
                            listener.onScaleStateChange(device, 7);
                        }
                        Logger.debug("DataEventReceiver", "蓝牙秤正在测试生物阻抗");
                        break;
                    case 8:
                        //蓝牙秤正在测试心率
                        if (listener != null) {
                            listener.onScaleStateChange(device, 8);
                        }
                        Logger.debug("DataEventReceiver", "蓝牙秤正在测试心率");
                        break;
                    case 9:
                        //测量完成
                        if (listener != null) {
                            listener.onScaleStateChange(device, 9);
                        }
                        Logger.debug("DataEventReceiver", "蓝牙秤测量完成");
                        break;
                    // Example: a status of 20 reaches the listener as state 10, not 20.
                    case 20:
                        //正在设置WIFI
                        if (listener != null) {
                            listener.onScaleStateChange(device, 10);
                        }
                        Logger.debug("DataEventReceiver", "蓝牙秤正在设置WIFI");
                        break;
                    case 22:
                        //设置WIFI成功
                        if (listener != null) {
                            listener.onScaleStateChange(device, 11);
                        }
                        Logger.debug("DataEventReceiver", "蓝牙秤设置WIFI成功");
                        break;
                    // Note the remapping is not in numeric order: failure (21) maps to 12, after
                    // success (22) maps to 11.
                    case 21:
                        //设置WIFI失败
                        if (listener != null) {
                            listener.onScaleStateChange(device, 12);
                        }
                        Logger.debug("DataEventReceiver", "蓝牙秤设置WIFI失败");
                        break;
                    default:
                        break;
                }
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT":
                //实时体重
                double realTimeWeight = intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0);
                if (listener != null) {
                    listener.onGetUnsteadyWeight(device, realTimeWeight);
                }
                Logger.debug("DataEventReceiver", "获取到实际体重：" + realTimeWeight);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA":
                //实时数据
                ScaleMeasuredBean realTime = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA");
                // A missing parcel or one without measurement data makes bleScaleData null, and
                // the whole branch is skipped without a log.
                BleScaleData bleScaleData = realTime == null ? null : realTime.a_5;
                // The sender's address is compared below with device.a, so data from any other
                // device is rejected.
                String address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // Three nested gates: data present, address present, address equal to device.a;
                // only the last one logs when it fails.
                if (bleScaleData != null) {
                    if (address != null) {
                        // Plain String.equals, so the comparison is case-sensitive and exact.
                        if (device.a.equals(address)) {
                            QNScaleData qnScaleData = new QNScaleData();
                            //当前绑定的蓝牙设备
                            QNBleDevice qnBleDevice = device;
                            qnScaleData.a = user;
                            qnScaleData.b = bleScaleData.getMeasureTime();
                            qnScaleData.e = bleScaleData.getHeight();
                            qnScaleData.f = bleScaleData.getHeightMode();
                            // Clearing first guarantees the list holds only the items built from
                            // this broadcast.
                            qnScaleData.d.clear();
                            // Weight and BMI are added for every model; later items are appended
                            // in fixed order, so consumers see weight first and BMI second.
                            QNScaleItemData itemWeight = new QNScaleItemData();
                            itemWeight.d = "weight";
                            itemWeight.a = 1;
                            itemWeight.b = bleScaleData.getWeight();
                            itemWeight.c = 0;
                            qnScaleData.d.add(itemWeight);

                            QNScaleItemData itemBmi = new QNScaleItemData();
                            itemBmi.d = "BMI";
                            itemBmi.a = 2;
                            itemBmi.b = bleScaleData.getBmi();
                            itemBmi.c = 0;
                            qnScaleData.d.add(itemBmi);

                            ModelBean modelBean;
                            if (qnBleDevice == null) {
                                modelBean = SdkConfig.createDefaultModel();
                                Logger.debug("QNScaleData", "构建测量数据时，当前设备为null");
                            } else {
                                // The model looked up from device.c decides which optional items
                                // follow; each isBitSet check below gates one item.
                                modelBean = SdkConfig.findModel(qnBleDevice.c);
                            }

                            // For bits 3 to 15 and 17, bit n adds exactly one item whose a equals
                            // n; for example, with only bits 5 and 9 set, visceral fat (5) and BMR
                            // (9) follow BMI.
                            if (modelBean.isBitSet(3)) {
                                QNScaleItemData itemFat = new QNScaleItemData();
                                itemFat.d = "body fat rate";
                                itemFat.a = 3;
                                itemFat.b = bleScaleData.getBodyfat();
                                itemFat.c = 0;
                                qnScaleData.d.add(itemFat);
                            }

                            if (modelBean.isBitSet(4)) {
                                QNScaleItemData itemSubcutaneousFat = new QNScaleItemData();
                                itemSubcutaneousFat.d = "subcutaneous fat";
                                itemSubcutaneousFat.a = 4;
                                itemSubcutaneousFat.b = bleScaleData.getSubfat();
                                itemSubcutaneousFat.c = 0;
                                qnScaleData.d.add(itemSubcutaneousFat);
                            }

                            if (modelBean.isBitSet(5)) {
                                //内脏脂肪
                                QNScaleItemData itemVisceralFat = new QNScaleItemData();
                                itemVisceralFat.d = "visceral fat";
                                itemVisceralFat.a = 5;
                                itemVisceralFat.b = bleScaleData.getVisfat();
                                // Unlike most items, visceral fat sets c to 1, as do BMR, body
                                // type, heart rate and metabolic age.
                                itemVisceralFat.c = 1;
                                qnScaleData.d.add(itemVisceralFat);
                            }

                            if (modelBean.isBitSet(6)) {
                                //水分含量
                                QNScaleItemData itemWaterRate = new QNScaleItemData();
                                itemWaterRate.d = "body water rate";
                                itemWaterRate.a = 6;
                                itemWaterRate.b = bleScaleData.getWater();
                                itemWaterRate.c = 0;
                                qnScaleData.d.add(itemWaterRate);
                            }
                            if (modelBean.isBitSet(7)) {
                                //骨骼肌率，肌肉率
                                QNScaleItemData itemMuscle = new QNScaleItemData();
                                itemMuscle.d = "muscle rate";
                                itemMuscle.a = 7;
                                itemMuscle.b = bleScaleData.getMuscle();
                                itemMuscle.c = 0;
                                qnScaleData.d.add(itemMuscle);
                            }

                            if (modelBean.isBitSet(8)) {
                                //骨量
                                QNScaleItemData itemBoneMass = new QNScaleItemData();
                                itemBoneMass.d = "bone mass";
                                itemBoneMass.a = 8;
                                itemBoneMass.b = bleScaleData.getBone();
                                itemBoneMass.c = 0;
                                qnScaleData.d.add(itemBoneMass);
                            }
                            if (modelBean.isBitSet(9)) {
                                //基础代谢率
                                QNScaleItemData itemBaseRate = new QNScaleItemData();
                                itemBaseRate.d = "BMR";
                                itemBaseRate.a = 9;
                                itemBaseRate.b = bleScaleData.getBmr();
                                itemBaseRate.c = 1;
                                qnScaleData.d.add(itemBaseRate);
                            }
                            if (modelBean.isBitSet(10)) {
                                //体型
                                QNScaleItemData itemBodyType = new QNScaleItemData();
                                itemBodyType.d = "body type";
                                itemBodyType.a = 10;
                                itemBodyType.b = bleScaleData.getBodyShape();
                                itemBodyType.c = 1;
                                qnScaleData.d.add(itemBodyType);
                            }
                            if (modelBean.isBitSet(11)) {
                                //蛋白质
                                QNScaleItemData itemProtein = new QNScaleItemData();
                                itemProtein.d = "protein";
                                itemProtein.a = 11;
                                itemProtein.b = bleScaleData.getProtein();
                                itemProtein.c = 0;
                                qnScaleData.d.add(itemProtein);
                            }
                            if (modelBean.isBitSet(12)) {
                                //瘦体重
                                QNScaleItemData itemLbm = new QNScaleItemData();
                                itemLbm.d = "lean body weight";
                                itemLbm.a = 12;
                                itemLbm.b = bleScaleData.getLbm();
                                itemLbm.c = 0;
                                qnScaleData.d.add(itemLbm);
                            }
                            if (modelBean.isBitSet(13)) {
                                //肌肉量
                                QNScaleItemData itemMuscleMass = new QNScaleItemData();
                                itemMuscleMass.d = "muscle mass";
                                itemMuscleMass.a = 13;
                                itemMuscleMass.b = bleScaleData.getMuscleMass();
                                itemMuscleMass.c = 0;
                                qnScaleData.d.add(itemMuscleMass);
                            }
                            if (modelBean.isBitSet(14)) {
                                //身体年龄
                                QNScaleItemData itemAge = new QNScaleItemData();
                                itemAge.d = "metabolic age";
                                itemAge.a = 14;
                                itemAge.b = bleScaleData.getBodyAge();
                                itemAge.c = 1;
                                qnScaleData.d.add(itemAge);
                            }
                            if (modelBean.isBitSet(15)) {
                                //健康评分
                                QNScaleItemData itemScore = new QNScaleItemData();
                                itemScore.d = "health score";
                                itemScore.a = 15;
                                itemScore.b = bleScaleData.getScore();
                                itemScore.c = 0;
                                qnScaleData.d.add(itemScore);
                            }
                            // Heart rate is added when the reading is non-negative even if bit 16
                            // is clear; for example, a reading of 72 without bit 16 gives 72, and
                            // a reading of -1 with bit 16 gives 0.
                            if (bleScaleData.getHeartRate() >= 0 || modelBean.isBitSet(16)) {
                                //心率
                                QNScaleItemData itemHeartRate = new QNScaleItemData();
                                itemHeartRate.d = "heart rate";
                                itemHeartRate.a = 16;
                                double heartRateValue = bleScaleData.getHeartRate() >= 0 ? bleScaleData.getHeartRate() : 0;
                                itemHeartRate.b = heartRateValue;
                                itemHeartRate.c = 1;
                                qnScaleData.d.add(itemHeartRate);
                            }
                            if (modelBean.isBitSet(17)) {
                                QNScaleItemData itemHeartRateIndex = new QNScaleItemData();
                                itemHeartRateIndex.d = "heart index";
                                itemHeartRateIndex.a = 17;
                                itemHeartRateIndex.b = bleScaleData.getHeartIndex();
                                itemHeartRateIndex.c = 0;
                                qnScaleData.d.add(itemHeartRateIndex);
                            }

                            // Bit 19 appends two items built by ScaleBleUtils for codes 33 then
                            // 34, and bit 18 then appends code 32 after them, so list order is 33,
                            // 34, 32.
                            if (modelBean.isBitSet(19)) {
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 33));
                            }
                            if (modelBean.isBitSet(19)) {
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 34));
                            }
                            if (modelBean.isBitSet(18)) {
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 32));
                            }
                            // Only a model whose internalModel equals 1 gets these extra entries.
                            boolean needDebugButNoData = modelBean.internalModel == 1;
                            if (needDebugButNoData) {
                                // Codes 21 through 31 are appended in ascending order, eleven
                                // items in total, each built from the same user and measurement.
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 21));
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 22));
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 23));
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 24));
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 25));
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 26));
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 27));
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 28));
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 29));
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 30));
                                qnScaleData.d.add(ScaleBleUtils.buildScaleItem(qnScaleData.a, bleScaleData, 31));
                            }
                            // The resistance readings, adjusted and raw at 50 and 500, plus two
                            // zero placeholders, are serialized and passed through EncryptUtils.b,
                            // and the result is stored in qnScaleData.c.
                            JSONObject adcJson = new JSONObject();
                            try {
                                adcJson.put("resistance_50_adjust", bleScaleData.getResistance50());
                                adcJson.put("resistance_500_adjust", bleScaleData.getResistance500());
                                adcJson.put("resistance_50", bleScaleData.getTrueResistance50());
                                adcJson.put("resistance_500", bleScaleData.getTrueResistance500());
                                adcJson.put("last_resistance_50_adjust", 0);
                                adcJson.put("last_resistance_500_adjust", 0);
                                qnScaleData.c = EncryptUtils.b(adcJson.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The callback fires only after the whole item list and c are filled
                            // in, so the listener never sees a partial object.
                            if (listener != null) {
                                listener.onGetScaleData(device, qnScaleData);
                            }
                            Logger.debug("DataEventReceiver", "获取到实时数据");
                        } else {
                            Logger.error("DataEventReceiver", "获取数据的当前设备和传递绑定的设备不同:" + address + ";mCurDevice:" + device.a);
                        }
                    }
                }
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA":
                //存储数据
                List<ScaleMeasuredBean> list = intent.getParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_STORE_DATAS");
                if (list != null && !list.isEmpty()) {
                    // Copied into a CopyOnWriteArrayList so the loop iterates a stable snapshot of
                    // the received entries.
                    CopyOnWriteArrayList<ScaleMeasuredBean> bleStoreDatas = new CopyOnWriteArrayList<>();
                    bleStoreDatas.addAll(list);
                    CopyOnWriteArrayList<StoredScaleData> qnStoreDatas = new CopyOnWriteArrayList<>();
                    for (ScaleMeasuredBean scaleMeasuredBean : bleStoreDatas) {
                        // Null entries or entries without measurement data are skipped, so the
                        // delivered list can be shorter than the received one, even empty.
                        if (scaleMeasuredBean != null && scaleMeasuredBean.a_5 != null) {
                            StoredScaleData qnStoreData = new StoredScaleData();
                            //判断是否完整数据
                            int dataStatus = scaleMeasuredBean.c;
                            // Only entries whose c equals 1 can set stable; other entries are
                            // still converted and delivered with stable at its initial value.
                            if (dataStatus == 1) {
                                BleUser bleUser = scaleMeasuredBean.b_3;
                                int age = bleUser.k;
                                // Ages of 0 or below and the value 255 are rejected; for example,
                                // k = 30 sets stable to true, while k = 255 leaves it unchanged.
                                if (age > 0 && age != 255) {
                                    QNUser qnUser = new QNUser();
                                    String sex = bleUser.c == 1 ? "male" : "female";
                                    qnUser.a(bleUser.d, bleUser.a_5, sex, bleUser.b_3, bleUser.o, ShapeType.SHAPE_NONE, GoalType.GOAL_NONE,
                                            bleUser.h, bleUser.k, bleUser.l);
                                    if(qnStoreData.stable){
                                        Logger.error("QNScaleStoreData", "完整的数据无需调用setUser");
                                    }
                                    qnStoreData.stable = true;
                                }
                            }

                            BleScaleData storeScaleData = scaleMeasuredBean.a_5;
                            //当前绑定的蓝牙设备
                            QNBleDevice qnBleDevice = device;

                            // Copies the raw measurement fields one by one; mac comes from the
                            // bound device, not from the stored entry.
                            qnStoreData.resistance50 = storeScaleData.getResistance50();
                            qnStoreData.resistance500 = storeScaleData.getResistance500();
                            qnStoreData.measureTime = storeScaleData.getMeasureTime();
                            qnStoreData.weight = storeScaleData.getWeight();
                            qnStoreData.mac = qnBleDevice.a;
                            qnStoreData.heartRate = storeScaleData.getHeartRate();
                            storeScaleData.getHeight();

                            double weightValue = qnStoreData.weight; //体重值
                            Date dateValue = qnStoreData.measureTime; //日期值
                            String macValue = qnStoreData.mac; //MAC地址
                            int resistance50Value = qnStoreData.resistance50; //50阻抗值
                            int resistance500Value = qnStoreData.resistance500; //500阻抗值
                            int heartRateValue = qnStoreData.heartRate; //心率值
                            String modelIdValue = qnBleDevice.c; //型号标识
                            // Created per entry because SimpleDateFormat is not thread-safe; the
                            // pattern gives second precision, for example 2-digit month and
                            // 24-hour time.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            // 需要加密的整体数据，包括测量值和设备信息
                            try {
                                // 创建JSON对象
                                JSONObject dataJson = new JSONObject();

                                // 添加测量值
                                dataJson.put("weight", weightValue);                    // 体重
                                dataJson.put("measure_time", formatter.format(dateValue)); // 测量时间
                                dataJson.put("mac", macValue);                          // MAC地址
                                dataJson.put("resistance_50", resistance50Value);       // 50阻抗值
                                dataJson.put("resistance_500", resistance500Value);     // 500阻抗值
                                dataJson.put("heart_rate", heartRateValue);             // 心率
                                dataJson.put("model_id", modelIdValue);                 // 型号标识

                                // 将JSON对象转换为字符串用于加密
                                String jsonString = dataJson.toString();

                                // 加密，结果未使用
                                EncryptUtils.b(jsonString);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Each surviving entry is added whether or not stable was set.
                            qnStoreDatas.add(qnStoreData);
                        }
                    }

                    // Fires even when every entry was filtered out, in which case the listener
                    // receives an empty list.
                    if (listener != null) {
                        listener.onGetStoredScale(device, qnStoreDatas);
                    }
                    Logger.debug("DataEventReceiver", "获取到存储数据");
                }
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA":
                //电池数据
                int elec = intent.getIntExtra("com.dravanex.scale.constant.EXTRA_BATTERY_DATA", 0);
                // A zero level is treated the same as a missing extra, so a reading of exactly 0
                // is never forwarded.
                if (elec != 0) {
                    if (listener != null) {
                        listener.onGetElectric(device, elec);
                    }
                    Logger.debug("DataEventReceiver", "获取到电量：" + elec);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the arguments without checks; null values are accepted, but onReceive then drops
     * broadcasts until device and user are assigned.
     */
    public DataEventReceiver(QNBleDevice device, QNUser user, DataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }
}
