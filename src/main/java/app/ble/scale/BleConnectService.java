/*
 * Turns scale connect and disconnect requests into queued background work. start packs a scale and
 * a user into an intent and enqueues it. onHandleWork reads the action back and hands the request
 * to the shared ScaleWspBleServiceManager, which does the connecting or releasing.
 */
package app.ble.scale;

import android.content.Context;
import android.content.Intent;

import app.ble.connect.BaseJobIntentService;
import app.ble.util.Logger2;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import androidx.core.app.JobIntentService;

public class BleConnectService extends BaseJobIntentService {

    public static final String TAG = "";

    /**
     * onHandleWork acts only on these two action strings; an intent with any other action passes
     * through the switch and nothing happens.
     */
    private static final String ACTION_START_CONNECT = "ACTION_WSP_SCALE_BLE_START_CONNECT";
    private static final String ACTION_DISCONNECT = "ACTION_WSP_SCALE_BLE_DISCONNECT";


    @Override
    public void onHandleWork(Intent intent) {
        Logger2.log(new Object[]{TAG, "onHandleWork:" + intent.getAction()});
        // Switching on a null String throws a NullPointerException, so an intent with no action is
        // logged and then dropped here.
        if (intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {

            case ACTION_START_CONNECT:
                // These extra keys must match the ones start writes, or both values come back
                // null.
                BleUser bleUser = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER");
                BleScale bleScale = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_SCALE");

                ScaleWspBleServiceManager.getInstance(getApplicationContext())
                        .connect(bleScale, bleUser);
                break;

            case ACTION_DISCONNECT:
                ScaleWspBleServiceManager.getInstance(getApplicationContext())
                        .release();
                break;
        }
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        Intent intent = new Intent(ACTION_START_CONNECT);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_SCALE", bleScale);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_USER", bleUser);
        // JobIntentService expects one fixed job ID for all work enqueued to the same service
        // class, so every call here uses 10003.
        JobIntentService.enqueueWork(context, BleConnectService.class,
                10003,
                intent);
    }

}
