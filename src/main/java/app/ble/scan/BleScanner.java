/*
 * Coordinates BLE scanning as a singleton over the shared ScanManager, with a timeout for scans
 * that find nothing and an optional periodic restart. Each found device goes to the static
 * ScanListener on a worker pool, or to a local broadcast when no listener is set. All timers use
 * one main-thread handler: startScan arms scanTimeoutRunnable and restartRunnable, a found device
 * cancels the timeout, and restartRunnable schedules scanRestartRunnable, which calls startScan
 * again. Adapter state changes either schedule a restart or reset the scanning flag. Scan failures
 * send a check exception for known codes, clear the found-address set and stop the scan.
 */
package app.ble.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanResult;

import app.ble.log.Logger2;
import app.fhr.data.ScaleBleUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleScanner {

    public static BleScanner instance;
    /**
     * Static, so it outlives release; set here only on the first device that passes isQnScale, and
     * cleared only through setForceScan.
     */
    public static boolean forceScan;
    public static boolean scanRunning;
    /**
     * startScan and the adapter-state receiver act only while this set is non-empty; onScanFail
     * and release clear it.
     */
    public Set<String> foundAddresses;
    public Handler handler;
    public boolean scanning;
    public ScanManager scanManager;
    /**
     * Volatile because worker threads read it while stopScan and release clear it; after a clear,
     * found devices go out as broadcasts until a listener is set again.
     */
    public static volatile ScanListener listener;
    public boolean allowDuplicates;
    public final ExecutorService executor;
    public BroadcastReceiver stateReceiver;
    public ScanEventListener scanCallback;
    public Context context;

    public BleScanner(Context context) {
        this.scanning = false;
        this.foundAddresses = new HashSet<>();
        this.allowDuplicates = false;
        // Up to 10 worker threads run listener deliveries, so one listener can get results
        // concurrently and out of order.
        this.executor = Executors.newFixedThreadPool(10);
        this.stateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    // A state change with Bluetooth enabled and a non-empty address set schedules
                    // a restart 1500 ms later. Any other case only resets the scanning flag,
                    // without calling stopScan.
                    if (ScaleBleUtils.isBluetoothEnabled(BleScanner.this.context) && !BleScanner.this.foundAddresses.isEmpty()) {
                        BleScanner.this.handler.postDelayed(BleScanner.this.scanRestartRunnable, 1500L);
                    } else {
                        BleScanner.setScanning(BleScanner.this, false);
                    }
                }
            }
        };
        this.scanCallback = new ScanEventListener() {
            @Override
            public void onScanFail(int errorCode) {
                Logger2.b(new Object[]{"e", "扫描失败:" + errorCode});
                // Codes with no case, such as 3, send no check exception but still clear and stop
                // below; code 6 is also what scanTimeoutRunnable passes.
                switch (errorCode) {
                    case 1:
                        ScaleBleUtils.sendCheckException(BleScanner.this.context, 1200);
                        break;
                    case 2:
                    case 4:
                        ScaleBleUtils.sendCheckException(BleScanner.this.context, 1203);
                        break;
                    case 5:
                        ScaleBleUtils.sendCheckException(BleScanner.this.context, 1202);
                        break;
                    case 6:
                        ScaleBleUtils.sendCheckException(BleScanner.this.context, 1210);
                        break;
                    case 7:
                        ScaleBleUtils.sendCheckException(BleScanner.this.context, 1201);
                        break;
                }
                foundAddresses.clear();
                stopScan();
                Intent intent = new Intent("action_scan_fail");
                intent.putExtra("extra_scan_fail_type", errorCode);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onDeviceFound(final ScanResult result) {
                Logger2.b(new Object[]{"e", "扫描到设备" + result});
                if (forceScan == false && ScaleBleUtils.isQnScale(result)) {
                    forceScan = true;
                }

                BleScanner.scanRunning = true;
                // One result is enough to cancel this scan's timeout.
                BleScanner.this.handler.removeCallbacks(BleScanner.this.scanTimeoutRunnable);

                if (listener != null) {
                    BleScanner.this.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Read again at run time because stopScan may have cleared the
                            // listener after the task was queued.
                            ScanListener listener = BleScanner.listener;
                            if (listener != null) {
                                listener.onDeviceFound(result);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent("action_device_appear");
                    intent.putExtra("extra_device_appear", result);
                    LocalBroadcastManager.getInstance(BleScanner.this.context).sendBroadcast(intent);
                }
            }
        };
        this.restartRunnable = new Runnable() {
            @Override
            public void run() {
                Logger2.b(new Object[]{"e", "重启扫描"});
                BleScanner.this.scanManager.setListener(BleScanner.this.scanCallback);
                // Resetting the flag before scheduling lets the startScan call made by
                // scanRestartRunnable pass its scanning check.
                BleScanner.setScanning(BleScanner.this, false);
                ScanConfig scanConfig = ScanConfigHolder.Holder.INSTANCE.scanConfig;
                long restartInterval;
                if (scanConfig == null) {
                    scanConfig = new ScanConfig();
                    scanConfig.a = 0L;
                    ScanConfig.a(scanConfig, false);
                    scanConfig.b = 0L;
                    scanConfig.c = 6000L;
                    scanConfig.e = 10000L;
                    ScanConfig.b(scanConfig, false);
                }

                // With no holder config, the defaults built above put 0 here, so nothing is
                // rescheduled and the cycle ends after one restart tick.
                restartInterval = scanConfig.b;
                if (restartInterval > 0L) {
                    BleScanner.this.handler.postDelayed(BleScanner.this.scanRestartRunnable, restartInterval);
                }

            }
        };
        this.scanRestartRunnable = new Runnable() {
            @Override
            public void run() {
                BleScanner.this.startScan(BleScanner.this.allowDuplicates);
            }
        };
        this.scanTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Logger2.b(new Object[]{"e", "不能扫描到任何设备"});
                if (BleScanner.this.scanCallback != null) {
                    BleScanner.this.scanCallback.onScanFail(6);
                }

            }
        };
        this.context = context;
        this.scanManager = ScanManager.getInstance(this.context);
        this.handler = new Handler(Looper.getMainLooper());
        this.context.registerReceiver(this.stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
    }


    public static BleScanner getInstance(Context context) {
        if (instance == null) {
            instance = new BleScanner(context);
        }
        return instance;
    }

    public final void startScan(boolean allowDuplicates) {
        if (!ScaleBleUtils.isBluetoothEnabled(this.context)) {
            this.scanCallback.onScanFail(1);
        } else {
            // Calling this while already scanning, or with an empty address set, does nothing and
            // reports no failure.
            if (!this.scanning && !this.foundAddresses.isEmpty()) {
                this.scanning = true;
                this.scanManager.setListener(this.scanCallback, allowDuplicates);
                ScanConfig scanConfig = ScanConfigHolder.Holder.INSTANCE.scanConfig;
                long delay;
                if (scanConfig == null) {
                    scanConfig = new ScanConfig();
                    scanConfig.a = 0L;
                    ScanConfig.a(scanConfig, false);
                    scanConfig.b = 0L;
                    scanConfig.c = 6000L;
                    scanConfig.e = 10000L;
                    ScanConfig.b(scanConfig, false);
                }

                // With the defaults above, this gives a 6000 ms timeout and, because the value
                // read next is 0, no restart timer.
                delay = scanConfig.c;
                if (delay > 0L) {
                    this.handler.postDelayed(this.scanTimeoutRunnable, delay);
                }

                // Pending restart tasks are removed before re-arming so repeated starts do not
                // stack restart timers.
                this.handler.removeCallbacks(this.restartRunnable);
                this.handler.removeCallbacks(this.scanRestartRunnable);
                delay = scanConfig.a;
                if (delay > 0L) {
                    this.handler.postDelayed(this.restartRunnable, delay);
                }

            }
        }
    }

    public final void stopScan() {
        this.handler.removeCallbacks(this.scanTimeoutRunnable);
        this.handler.removeCallbacks(this.restartRunnable);
        this.handler.removeCallbacks(this.scanRestartRunnable);
        // The platform scan is stopped, if at all, by the scan manager's setListener; this class
        // only cancels timers and clears state.
        this.scanManager.setListener(this.scanCallback);
        this.scanning = false;
        listener = null;
    }

    public void release() {
        if (this.stateReceiver != null && this.context != null) {
            // the receiver was registered on the context, not on the local broadcast manager
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored so release can run more than once.
                this.context.unregisterReceiver(this.stateReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            this.stopScan();
        }

        // After shutdown the executor rejects new tasks, so this object must not be reused;
        // clearing instance makes getInstance build a fresh one.
        this.executor.shutdown();
        this.foundAddresses.clear();
        listener = null;
        instance = null;
    }

    public Runnable scanTimeoutRunnable;
    public Runnable restartRunnable;
    public Runnable scanRestartRunnable;

    public static boolean setScanning(final BleScanner scanner, final boolean value) {
        return scanner.scanning = value;
    }

    public static boolean setForceScan(final boolean value) {
        return forceScan = value;
    }

    public static boolean setScanRunning(final boolean value) {
        return scanRunning = value;
    }


    public interface ScanListener {
        void onDeviceFound(ScanResult result);
    }
}
