/*
 * Stands in for the JamBo BLE SDK's com.jianbao.fastble.JamBoHelper: the BLE device side. The
 * devices nearby and their readings are the run's input: the file named by the system property
 * "jambo.devices", one device a line, "KIND [fail=N] field=value ..." (KIND blood_pressure,
 * blood_sugar, uric_acid or fat_scale; fail=N: its first N connections fail; see
 * stubs/ble-devices.txt). No file: nothing nearby. A scan finds the first device of its kind,
 * connects and, once measured, hands on its reading; with none there it reports NOT_FOUND. States
 * and readings reach the one data callback later, on the main thread.
 */
package com.jianbao.fastble;

import android.os.Handler;
import android.os.Looper;

import com.jianbao.jamboble.BleState;
import com.jianbao.jamboble.callbacks.BleDataCallback;
import com.jianbao.jamboble.data.BTData;
import com.jianbao.jamboble.data.BloodPressureData;
import com.jianbao.jamboble.data.BloodSugarData;
import com.jianbao.jamboble.data.FatScaleData;
import com.jianbao.jamboble.data.QnUser;
import com.jianbao.jamboble.data.UricAcidData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JamBoHelper {

    /** Milliseconds: a scan finds a nearby device, connects, measures; or gives up finding one. */
    private static final long FIND = 1000, CONNECT = 1000, MEASURE = 3000, SCAN = 5000;

    private static JamBoHelper instance;
    private BleDataCallback callback;
    private QnUser qnUser;
    private String devicesFile;
    private final List<Device> nearby = new ArrayList<>();

    public static synchronized JamBoHelper getInstance() {
        if (instance == null) {
            instance = new JamBoHelper();
        }
        return instance;
    }

    public void setBleDataCallBack(BleDataCallback callback) {
        this.callback = callback;
    }

    public void updateQnUser(QnUser qnUser) {
        this.qnUser = qnUser;
    }

    /** The fat scale's user, as last set (the start shows it). */
    public QnUser getQnUser() {
        return qnUser;
    }

    public void scanBloodPressureDevice() {
        scan("blood_pressure");
    }

    public void scanBloodSugarDevice() {
        scan("blood_sugar");
    }

    public void scanUricAcidDevice() {
        scan("uric_acid");
    }

    public void scanFatScaleDevice() {
        scan("fat_scale");
    }

    private void scan(String kind) {
        state(BleState.SCAN_START, 0);
        Device device = find(kind);
        if (device == null) {
            state(BleState.SCAN_STOP, SCAN);
            state(BleState.NOT_FOUND, SCAN);
            return;
        }
        state(BleState.SCAN_STOP, FIND);
        state(BleState.CONNECTING, FIND);
        if (device.fail > 0) {
            device.fail--;
            state(BleState.CONNECT_FAILED, FIND + CONNECT);
            return;
        }
        state(BleState.CONNECTED, FIND + CONNECT);
        later(FIND + CONNECT + MEASURE, () -> {
            if (callback != null) {
                callback.onBTDataReceived(device.reading());
            }
        });
        state(BleState.DISCONNECT, FIND + CONNECT + MEASURE);
    }

    private void state(BleState state, long delay) {
        later(delay, () -> {
            if (callback != null) {
                callback.onBTStateChanged(state);
            }
        });
    }

    private void later(long delay, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    private Device find(String kind) {
        String file = System.getProperty("jambo.devices", "");
        if (!file.equals(devicesFile)) {
            devicesFile = file;
            nearby.clear();
            try {
                for (String line : file.isEmpty() ? new ArrayList<String>()
                        : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        nearby.add(new Device(line.split("\\s+")));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (Device device : nearby) {
            if (device.kind.equals(kind)) {
                return device;
            }
        }
        return null;
    }

    /** A nearby device and what it measures. */
    private static class Device {
        final String kind;
        final Map<String, String> values = new HashMap<>();
        int fail;

        Device(String[] words) {
            kind = words[0];
            for (int i = 1; i < words.length; i++) {
                String[] kv = words[i].split("=", 2);
                values.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            fail = values.containsKey("fail") ? Integer.parseInt(values.get("fail")) : 0;
        }

        BTData reading() {
            switch (kind) {
                case "blood_pressure":
                    return new BloodPressureData(i("systolic"), i("diastolic"), i("pulse"));
                case "blood_sugar":
                    return new BloodSugarData(d("glucose"));
                case "uric_acid":
                    return new UricAcidData(new Date(), d("uricAcid"));
                default:
                    return new FatScaleData(d("weight"), d("bodyFat"), d("water"), d("bmi"), d("subcutaneousFat"),
                            i("visceralFat"), d("skeletalMuscle"), d("boneMass"), d("protein"), i("bmr"));
            }
        }

        private String v(String name) {
            String v = values.get(name);
            if (v == null) {
                throw new IllegalArgumentException(kind + " has no " + name + "= in " + System.getProperty("jambo.devices"));
            }
            return v;
        }

        private int i(String name) {
            return Integer.parseInt(v(name));
        }

        private double d(String name) {
            return Double.parseDouble(v(name));
        }
    }
}
