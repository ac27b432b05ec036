/*
 * Runs a BLE scan through BluetoothLeScanner in low-latency mode with an empty filter list, so
 * every advertising device is reported. The single ScanCallback made in the constructor turns each
 * platform result into the library ScanResult and hands it to the stored listener on the main
 * thread. internalStartScan sets the listener before starting, and internalStopScan stops with the
 * same callback object and then clears the listener.
 */
package app.ble.scan;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.dravanex.qnble.scanner.ScanRecord;

import app.ble.log.Logger2;

import java.util.ArrayList;

public class LollipopScanManager extends ScanManager {

    public ScanEventListener listener;
    public ScanCallback scanCallback;

    public LollipopScanManager(Context context) {
        super(context);
        this.scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(final int callbackType, final ScanResult result) {
                // Parsing happens on the binder thread. Only the delivery of the result is posted
                // to the main handler. A result without an advertisement record is skipped.
                if (result.getScanRecord() == null) {
                    return;
                }
                final ScanRecord record = ScanRecord.a(result.getScanRecord().getBytes());

                LollipopScanManager.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read at delivery time, so results already posted after
                        // internalStopScan are dropped.
                        ScanEventListener listener = LollipopScanManager.this.listener;
                        if (listener != null) {
                            com.dravanex.qnble.scanner.ScanResult scanResult = new com.dravanex.qnble.scanner.ScanResult(
                                    result.getDevice(), record, result.getRssi());

                            listener.onDeviceFound(scanResult);
                        }
                    }
                });
            }
        };
    }

    @Override
    public void internalStartScan(ScanEventListener listener, boolean allowDuplicates) {
        this.listener = listener;
        // An empty filter list puts no limit on which devices are reported.
        ArrayList<ScanFilter> filters = new ArrayList<>();
        ScanSettings settings = (new ScanSettings.Builder()).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            // A null scanner, for example while Bluetooth is off, leaves the scan unstarted with
            // no error; only the log line marks the call.
            scanner.startScan(filters, settings, this.scanCallback);
        }
        Logger2.b(new Object[]{"LollipopScanManager", "internalStartScan"});
    }

    @Override
    public void internalStopScan() {
        Logger2.b(new Object[]{"LollipopScanManager", "internalStopScan"});
        // stopScan must receive the same callback instance given to startScan; a null scanner
        // skips the platform call, but the listener is still cleared.
        if (adapter != null && adapter.getBluetoothLeScanner() != null && this.scanCallback != null) {
            adapter.getBluetoothLeScanner().stopScan(this.scanCallback);
        }
        this.listener = null;
    }
}
