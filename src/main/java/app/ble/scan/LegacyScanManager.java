/*
 * Runs a BLE scan through the adapter's older startLeScan API, with one fixed callback that turns
 * each advertisement into a ScanResult (device, a ScanRecord built from the raw bytes, and RSSI)
 * and passes it to the stored listener on the callback's own thread. internalStartScan stores the
 * listener before starting, and internalStopScan clears it before stopping.
 */
package app.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;

import app.ble.log.Logger2;

public class LegacyScanManager extends ScanManager {

    public ScanEventListener listener;

    // the same callback instance is needed to stop the scan it started
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            final ScanRecord record = ScanRecord.a(scanRecord);

            // Copied to a local so a concurrent internalStopScan cannot clear it between the check
            // and the call.
            ScanEventListener listener = LegacyScanManager.this.listener;
            if (listener != null) {
                ScanResult result = new ScanResult(device, record, rssi);
                listener.onDeviceFound(result);
            }
        }
    };

    public LegacyScanManager(Context context) {
        super(context);
    }

    @Override
    public void internalStartScan(ScanEventListener listener, boolean allowDuplicates) {
        this.listener = listener;

        // With no adapter the scan is never started, and only the log line records false.
        boolean started = adapter != null ? adapter.startLeScan(leScanCallback) : false;
        Logger2.b(new Object[]{"LegacyScanManager", "internalStartScan:" + started});
    }

    @Override
    public void internalStopScan() {
        Logger2.b(new Object[]{"LegacyScanManager", "internalStopScan:内部调用停止扫描"});
        this.listener = null;

        if (adapter != null) {
            Logger2.b(new Object[]{"LegacyScanManager", "internalStopScan:内部停止扫描"});
            adapter.stopLeScan(leScanCallback);
        }
    }
}
