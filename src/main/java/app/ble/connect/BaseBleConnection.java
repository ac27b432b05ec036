/*
 * Drives one BLE GATT connection and reports each stage as a local broadcast carrying the device
 * address. connect removes any existing bond, closes an earlier GATT handle, arms the gatt
 * manager's connect-failed timeout and opens a new GATT link, after which the gatt manager calls
 * back through the BleCallback methods here. Each callback sends a broadcast, and error,
 * disconnect, connect failure and service discovery also cancel the pending timeout. Subclasses
 * supply the gatt manager through createGattManager, which the constructor calls; onError,
 * onDisconnected and release drop it, so a later connect on the same object only logs.
 */
package app.ble.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.ScanConfig;

import app.ble.log.Logger2;
import app.ble.scan.ScanConfigHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseBleConnection implements BleCallback {

    public Context context;
    /**
     * Set by the constructor and set to null by release, after which connect takes its
     * not-initialized branch.
     */
    public BleGattManager<BleCallback> gattManager;
    public Handler handler;
    public String macAddress;
    public String deviceName;
    /**
     * True from onConnected until onDisconnected, onConnectFail or release resets it.
     */
    public boolean connected;

    public void connect(String macAddress) {
        this.macAddress = macAddress;

        // Connection state 2 is broadcast before the address is checked, so listeners get it even
        // when no connection is attempted.
        Intent intent = new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intent.putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 2);
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);

        BluetoothManager mBluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        // TextUtils.isEmpty also covers null, so both null and empty addresses only log and
        // return.
        if (macAddress != null && !TextUtils.isEmpty(macAddress)) {
            // A malformed address makes getRemoteDevice throw IllegalArgumentException out of
            // connect.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
            if (device == null) {
                Logger2.b(new Object[]{"d", "通过蓝牙地址获取蓝牙设备失败:" + macAddress});
            } else {
                deviceName = device.getName();
                Logger2.c("d", "开始连接设备时，设备绑定状态:" + device.getBondState());
                // Any bond state other than BOND_NONE (bonding or bonded) is removed through the
                // hidden removeBond method, which is found by reflection; its result is only
                // logged, and connection goes ahead whether or not removal worked.
                if (device.getBondState() != BluetoothDevice.BOND_NONE) {
                    boolean bResult = false;
                    //设备删除绑定信息
                    try {
                        Method removeBond = device.getClass().getMethod("removeBond");
                        if (removeBond != null)
                            bResult = (Boolean) removeBond.invoke(device);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    Logger2.b(new Object[]{"d", "开始连接设备时，设备是绑定状态:" + bResult});
                }
                // A GATT handle from an earlier connect is closed and cleared first, so the new
                // connectGatt does not leave a second client handle open.
                if (this.gattManager != null) {
                    BluetoothGatt gatt = gattManager.gatt;
                    if (gatt != null) {
                        Logger2.b(new Object[]{"gatt.close()"});
                        gatt.close();
                        gattManager.gatt = null;
                    }
                    gattManager.deviceAddress = device.getAddress();
                    gattManager.deviceName = device.getName();
                    // connect timeout, overridable by the scan config
                    long connectTimeout = 15000L;
                    // A config in the holder replaces the 15000 ms default even when smaller; a
                    // value of zero or less arms no timeout, so nothing here will end a hanging
                    // attempt.
                    ScanConfig scanConfig = ScanConfigHolder.Holder.INSTANCE.scanConfig;
                    if (scanConfig != null) {
                        connectTimeout = scanConfig.e;
                    }
                    if (connectTimeout > 0L) {
                        // The posted connectFailedRunnable is removed by onServicesDiscovered,
                        // onError, onDisconnected, onConnectFail and release; if none of these
                        // runs within the delay, it fires on the gatt manager's handler.
                        gattManager.handler.postDelayed(gattManager.connectFailedRunnable, connectTimeout);
                    }
                    gattManager.connecting = true;
                    Logger2.b(new Object[]{"Connecting..."});
                    Logger2.b(new Object[]{"gatt = device.connectGatt(autoConnect = " + false + ")"});
                    int sdkInt = Build.VERSION.SDK_INT;
                    // autoConnect false makes a direct attempt. API 26 and up request LE transport
                    // on the 1M PHY, API 23 to 25 request LE transport, and older levels pass no
                    // transport, so only the first two keep dual-mode devices off classic
                    // Bluetooth.
                    gattManager.gatt = sdkInt >= Build.VERSION_CODES.O ? device.connectGatt(gattManager.context, false, gattManager.getGattCallback(), BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK)
                            : sdkInt >= Build.VERSION_CODES.M ? device.connectGatt(gattManager.context, false, gattManager.getGattCallback(), BluetoothDevice.TRANSPORT_LE)
                            : device.connectGatt(gattManager.context, false, gattManager.getGattCallback());
                } else {
                    Logger2.b(new Object[]{"d", "mBleManager还未初始化"});
                }
            }
        } else {
            Logger2.b(new Object[]{"d", "开始连接设备时，设备蓝牙地址异常:" + macAddress});
        }
    }
    
    /**
     * createGattManager runs inside the constructor, before subclass field initializers, so an
     * override must not depend on its own instance fields.
     */
    public BaseBleConnection(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.gattManager = createGattManager();
        this.gattManager.setCallback(this);
    }

    /**
     * Must not return null, since the constructor calls setCallback on the result at once.
     */
    public abstract BleGattManager createGattManager();

    @Override
    public void onError(String message, int code) {
        // The broadcast reads macAddress before release clears it. Teardown then runs
        // releaseByError on the gatt manager, followed by release here, which also calls the gatt
        // manager's release and drops it.
        Intent intent = new Intent("com.dravanex.ble.BROADCAST_ERROR");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        intent.putExtra("com.dravanex.ble.EXTRA_ERROR_MESSAGE", message);
        intent.putExtra("com.dravanex.ble.EXTRA_ERROR_CODE", code);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        this.gattManager.handler.removeCallbacks(this.gattManager.connectFailedRunnable);
        this.gattManager.releaseByError();
        this.release();
    }

    @Override
    public void onServicesDiscovered(boolean isSuccess) {
        // Discovery ends the connect timeout whether or not it succeeded. Here the primary extra
        // is always true and isSuccess goes in the secondary, while onServicesReady sends false
        // for both.
        gattManager.handler.removeCallbacks(gattManager.connectFailedRunnable);
        Intent intent = new Intent("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        intent.putExtra("com.dravanex.ble.EXTRA_SERVICE_PRIMARY", true);
        intent.putExtra("com.dravanex.ble.EXTRA_SERVICE_SECONDARY", isSuccess);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void onBonding() {
        Intent intent = new Intent("com.dravanex.ble.BROADCAST_BOND_STATE");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        intent.putExtra("com.dravanex.ble.EXTRA_BOND_STATE", BluetoothDevice.BOND_BONDING);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void onReady2() {
        Intent intent = new Intent("com.dravanex.ble.DEVICE_READY");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void onConnected() {
        // deviceName was taken from the device in connect and is sent only with this state.
        this.connected = true;
        Intent intent = new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intent.putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 1);
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_NAME", deviceName);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void onDisconnected() {
        this.connected = false;
        this.deviceName = null;
        if (this.gattManager != null && this.gattManager.handler != null) {
            this.gattManager.handler.removeCallbacks(this.gattManager.connectFailedRunnable);
        }

        Intent intent = new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intent.putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        // The address is cleared only after the broadcast so receivers still get it; release then
        // drops the gatt manager.
        macAddress = null;
        release();
    }

    @Override
    public void onConnectFail() {
        // Unlike onDisconnected, this keeps macAddress, deviceName and the gatt manager, so
        // connect can be called again on the same object.
        this.connected = false;
        if (gattManager != null && gattManager.handler != null) {
            gattManager.handler.removeCallbacks(gattManager.connectFailedRunnable);
        }

        Intent intent = new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intent.putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -1);
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void onBonded() {
        Intent intent = new Intent("com.dravanex.ble.BROADCAST_BOND_STATE");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        intent.putExtra("com.dravanex.ble.EXTRA_BOND_STATE", BluetoothDevice.BOND_BONDED);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void onConnecting() {
        Intent intent = new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intent.putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 3);
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void onServicesReady() {
        Intent intent = new Intent("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", macAddress);
        intent.putExtra("com.dravanex.ble.EXTRA_SERVICE_PRIMARY", false);
        intent.putExtra("com.dravanex.ble.EXTRA_SERVICE_SECONDARY", false);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    public void release() {
        try {
            // The guard checks this.handler, not the gatt manager's handler. A second call finds
            // gattManager null and only resets the fields. An exception from the gatt manager's
            // release skips the resets below and is only printed.
            if (this.gattManager != null && this.handler != null) {
                this.gattManager.handler.removeCallbacks(this.gattManager.connectFailedRunnable);
                this.gattManager.release();
            }

            this.gattManager = null;
            this.macAddress = null;
            this.deviceName = null;
            this.connected = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
