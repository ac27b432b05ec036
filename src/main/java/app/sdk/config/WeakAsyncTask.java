/*
 * Runs BleApi.initSdk on AsyncTask's background thread while holding the BleApi only through a
 * WeakReference, so each step does nothing once that instance is collected. The first parameter is
 * the config file path, and BleApi.initCallback receives the result. onPostExecute then clears
 * initCallback, so the callback is not kept after the run.
 */
package app.sdk.config;

import android.os.AsyncTask;
import android.text.TextUtils;
import app.ble.log.Logger2;

import app.scale.event.BleApi;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {
    public final WeakReference<WeakTarget> targetRef;

    public WeakAsyncTask(WeakTarget target) {
        this.targetRef = new WeakReference<>(target);
    }

    @Override
    public void onPreExecute() {
        WeakTarget target = this.targetRef.get();
        if (target != null) {
            BleApi bleApi = (BleApi) target;
        }
    }

    @Override
    public Result doInBackground(Params... params) {
        WeakTarget target = this.targetRef.get();
        if (target != null) {
            String filePath = ((String[]) params)[0];
            BleApi bleApi = (BleApi) target;
            // An empty path or a missing callback is only logged and no callback fires. Otherwise
            // initSdk runs on this worker thread, so initCallback is invoked off the main thread.
            if (!TextUtils.isEmpty(filePath) && bleApi.initCallback != null) {
                bleApi.initSdk(((String[]) params)[0], false, bleApi.initCallback);
            } else {
                Logger2.error("QNAsyncTask", "doInBackground中数据异常:" + filePath);
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public void onPostExecute(Result result) {
        WeakTarget target = this.targetRef.get();
        if (target != null) {
            ((BleApi) target).initCallback = null;
        }

    }
}
