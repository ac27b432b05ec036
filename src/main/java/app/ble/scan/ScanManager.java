/*
 * Base for BLE scan back ends: it stores the context, the adapter from ScaleBleUtils (possibly
 * null, which subclasses check) and a main-thread handler, while subclasses implement
 * internalStartScan and internalStopScan. getInstance lazily creates one shared
 * DefaultScanManager.
 */
package app.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.fhr.data.ScaleBleUtils;

public abstract class ScanManager {

    public Context context;
    public volatile boolean scanning = false;
    public BluetoothAdapter adapter;
    public final Handler handler;
    public static ScanManager instance;

    public ScanManager(Context context) {
        this.context = context;
        adapter = ScaleBleUtils.getBluetoothAdapter(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public static ScanManager getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored while the instance
        // exists.
        if (instance == null) {
            instance = new DefaultScanManager(context);
        }
        return instance;
    }

    public abstract void internalStartScan(ScanEventListener listener, boolean allowDuplicates);

    public abstract void internalStopScan();

    // no-op by default
    public void setListener(ScanEventListener listener) {
    }

    // no-op by default
    public void setListener(ScanEventListener listener, boolean allowDuplicates) {
    }
}
