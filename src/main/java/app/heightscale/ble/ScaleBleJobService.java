/*
 * Runs height-scale connect and disconnect requests as queued background work: start packs the
 * scale and user into an intent and enqueues it, and onHandleWork later dispatches on the action
 * to the shared HeightScaleBleManager instance, creating it first if needed.
 */
package app.heightscale.ble;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.ble.connect.BaseBleJobService;
import app.ble.log.Logger2;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

public class ScaleBleJobService extends BaseBleJobService {

    @Override
    public void onHandleWork(Intent intent) {
        Logger2.info("HeightScaleBleService", "onHandleWork:" + intent.getAction());
        // Intents without an action are ignored; any action other than the two below also has no
        // effect.
        if (intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "ACTION_HEIGHT_SCALE_BLE_START_CONNECT":
                // If either extra is absent, connect receives null and clears or releases instead
                // of connecting.
                BleUser mUser = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER");
                BleScale mScale = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_SCALE");
                Context context = getApplicationContext();
                if (HeightScaleBleManager.instance == null) {
                    HeightScaleBleManager.instance = new HeightScaleBleManager(context);
                }
               HeightScaleBleManager.instance.connect(mScale, mUser);
                break;
            case "ACTION_HEIGHT_SCALE_BLE_DISCONNECT":
                // A disconnect with no existing instance still builds one so release runs, which
                // leaves instance null afterwards.
                if (HeightScaleBleManager.instance == null) {
                    HeightScaleBleManager.instance = new HeightScaleBleManager(getApplicationContext());
                }
                HeightScaleBleManager.instance.release();
                break;
        }
    }

    public static void start(Context context, BleScale mScale, BleUser mUser) {
        Intent intent = new Intent("ACTION_HEIGHT_SCALE_BLE_START_CONNECT");
        intent.putExtra("com.dravanex.scale.constant.EXTRA_SCALE", mScale);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_USER", mUser);
        // Every request from start is enqueued under this same job id for this service.
        JobIntentService.enqueueWork(context, ScaleBleJobService.class, 10009, intent);
    }
}
