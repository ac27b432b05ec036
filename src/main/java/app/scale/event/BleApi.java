/*
 * Holds the SDK's process-wide state (app id, application context, preference store) and the
 * receivers that pass BLE broadcasts on to a DataListener. initSdk reads a config file from assets
 * or disk and parses it into FileData, then applies it to SdkConfig. It may fetch a fresh config
 * from the server, save it as the SDK file and call itself again with isLocal true. Each path ends
 * either in verifyAppPackage or in a direct error callback carrying initStatus. verifyAppPackage
 * checks appId against SdkConfig.appId and against the package list that initSdk fills, so it
 * gives a meaningful answer only after a config has been applied.
 */
package app.scale.event;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kitnew.ble.utils.EncryptUtils;
import com.dravanex.qnble.scanner.ScanConfig;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNUser;

import app.ble.constant.ErrorCode;
import app.ble.holder.BleManagerHolder;
import app.ble.model.FileData;
import app.ble.receiver.BleEventReceiver;
import app.ble.receiver.BluetoothStateReceiver;
import app.ble.scan.ScanConfigHolder;
import app.fhr.data.ScaleBleUtils;
import app.sdk.callback.DataListener;
import app.sdk.callback.ResultCallback;
import app.sdk.config.ConfigPrefs;
import app.sdk.config.InitClient;
import app.sdk.config.SdkConfig;
import app.sdk.config.WeakAsyncTask;
import app.ble.log.Logger2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK entry point. getInstance keeps one instance per process in ScaleBleUtils.bleApi.
 */
public class BleApi{

    /**
     * Reset to false at the start of every verifyAppPackage call and set true only when that call
     * ends with ErrorCode.OK.
     */
    public static boolean verified;
    /**
     * Static, so all instances share it; starts as not-initialised and afterwards holds the
     * outcome last passed to an init callback.
     */
    public static ErrorCode initStatus = ErrorCode.ERROR_NOT_INIT_SDK;
    /**
     * Must be non-null before initSdk reaches its app-id check, which calls equalsIgnoreCase on
     * it; it is also the preference key for the time of the last server request.
     */
    public String appId;
    public Context context;
    public ConfigPrefs configPrefs;
    public BleEventReceiver connectionReceiver;
    public BluetoothStateReceiver stateReceiver;
    public DataEventReceiver dataReceiver;
    public ScaleEventReceiver userReceiver;
    public ResultCallback initCallback;
    /**
     * Allowed package names, rebuilt by initSdk from the comma-separated package_name_array; an
     * empty list makes verifyAppPackage accept any package.
     */
    public List<String> packageNames = new ArrayList<>();

    public QNBleDevice device;
    public QNUser user;

    /**
     * Binds WeakAsyncTask to BleApi, so executing it with a file path runs initSdk on a background
     * thread while holding this instance only weakly.
     */
    public static class SdkTask extends WeakAsyncTask<String, Integer, Void, BleApi> {
        public SdkTask(BleApi target) {
            super(target);
        }

    }
    /**
     * Three outcomes: a missing or different app id gives ERROR_INVALIDATE_APP_ID; a matching id
     * with a non-empty package list that lacks the running package gives ERROR_PACKAGE_NAME;
     * anything else gives OK. Example: list ["a.b","c.d"] and package "c.d" matches on the second
     * entry, giving OK.
     */
    public final void verifyAppPackage(ResultCallback cb) {
        ErrorCode status = ErrorCode.ERROR_INVALIDATE_APP_ID;
        verified = false;
        // SdkConfig.appId is set by SdkConfig.applyConfig; while it is still null, equals returns
        // false and this branch is skipped.
        if (this.appId != null && this.appId.equals(SdkConfig.appId)) {
            if (!this.packageNames.isEmpty()) {
                status = ErrorCode.ERROR_PACKAGE_NAME;
                String packageName = context.getPackageName();
                for (String s : this.packageNames) {
                    if (s.equals(packageName)) {
                        status = ErrorCode.OK;
                         break;
                    }
                }
            } else {
                status = ErrorCode.OK;
            }
        } else {
            status = ErrorCode.ERROR_INVALIDATE_APP_ID;
        }

        // Stored before the callback runs, so the shared status already matches what the callback
        // receives.
        this.initStatus = status;
        if (this.initStatus.equals(ErrorCode.OK)) {
            // Each successful verification replaces the shared ScanConfigHolder settings with a
            // newly built ScanConfig holding fixed values.
            ScanConfigHolder scanConfigHolder = ScanConfigHolder.Holder.INSTANCE;
            ScanConfig config = new ScanConfig();
            config.a = 0L;
            ScanConfig.a(config, false);
            config.b = 0L;
            config.c = 6000L;
            config.e = 10000L;
            ScanConfig.b(config, false);
            scanConfigHolder.scanConfig = config;
            this.verified = true;
            // cb may be null; the outcome is still kept in initStatus and verified.
            if (cb != null) {
                cb.onResult(this.initStatus.code, this.initStatus.message);
            }
            Logger2.info("QNBleApi", "包名校验成功");
        } else {
            this.verified = false;
            if (cb != null) {
                cb.onResult(this.initStatus.code, this.initStatus.message);
            }
            Logger2.info("QNBleApi", "包名校验失败：" + initStatus.message);
        }
    }
    public final void initSdk(String firstDataFilePath, boolean isLocal, ResultCallback initCb) {
        // The path is accepted if it names an existing asset or a readable file; otherwise
        // ERROR_FIRST_DATA_FILE_URI is reported at once.
        if (ScaleBleUtils.isAssetExists(context, firstDataFilePath) || (new File(firstDataFilePath).exists() && new File(firstDataFilePath).canRead())) {
            try {
                firstDataFilePath = firstDataFilePath != null && firstDataFilePath.startsWith("file:///android_asset/")
                        ? ScaleBleUtils.readAssetFile(context, firstDataFilePath.replace("file:///android_asset/", ""))
                        : ScaleBleUtils.readFile(new File(firstDataFilePath));
            } catch (Exception e) {
                firstDataFilePath = null;
                e.printStackTrace();
                Logger2.error(new Object[]{"同步读取文件数据异常：" + e.getLocalizedMessage()});
            }
        } else {
            Logger2.log("QNBleApi", "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
            initStatus = ErrorCode.ERROR_FIRST_DATA_FILE_URI;
            initCb.onResult(initStatus.code, initStatus.message);
            return;
        }
        if (firstDataFilePath == null) {
            initStatus = ErrorCode.ERROR_FIRST_DATA_FILE_URI;
            initCb.onResult(initStatus.code, initStatus.message);
        } else {
// The regex \n removes every line break and trim strips the ends, so a file containing only
// whitespace becomes empty and is rejected below.
firstDataFilePath = firstDataFilePath.replaceAll("\\n", "").trim();
            Logger2.info("QNBleApi", "initSdk--初始化文件读取数据:" + firstDataFilePath + "；isLocal：" + isLocal);
            if (firstDataFilePath == null) {
                initStatus = ErrorCode.ERROR_FIRST_DATA_FILE_URI;
                initCb.onResult(initStatus.code, initStatus.message);
            } else if (firstDataFilePath.isEmpty()) {
                initStatus = ErrorCode.ERROR_FIRST_DATA_FILE_URI;
                initCb.onResult(initStatus.code, initStatus.message);
            } else {
                // The cleaned content is passed through EncryptUtils.a, and the resulting text is
                // parsed as JSON below.
                String decodeStr = EncryptUtils.a(firstDataFilePath);
                Logger2.log();
                FileData fileData = null;
                try {
                    // Missing keys fall back to the opt defaults ("" and 0). Any exception while
                    // parsing, for example when "models" is absent so objArr is null, leaves
                    // fileData null, which is reported as ERROR_INIT_FILE.
                    JSONObject obj = new JSONObject(decodeStr);
                    FileData data = new FileData();
                    data.appId = obj.optString("app_id");
                    data.serverType = obj.optInt("server_type");
                    data.packageNameArray = obj.optString("package_name_array");
                    data.connectOther = obj.optInt("connect_other");
                    data.defaultModel = obj.optString("default_model");
                    data.defaultMethod = obj.optInt("default_method");
                    data.defaultIndexFlag = obj.optLong("default_index_flag");
                    data.defaultAddedFlag = obj.optInt("default_added_flag");
                    data.updateTimeStamp = obj.optLong("update_time_stamp");
                    JSONArray objArr = obj.optJSONArray("models");
                    ArrayList<FileData.ModelBean> mds = new ArrayList<>();
                    // Each element of "models" becomes one ModelBean, in array order;
                    // SdkConfig.findModel later searches this list by internal_model.
                    for (int i = 0; i < objArr.length(); i++) {
                        FileData.ModelBean bean = new FileData.ModelBean();
                        JSONObject item = objArr.optJSONObject(i);
                        bean.model = item.optString("model");
                        bean.method = item.optInt("method");
                        bean.internalModel = item.optString("internal_model");
                        bean.bodyIndexFlag = item.optLong("body_index_flag");
                        bean.addedIndexFlag = item.optInt("added_index_flag");
                        mds.add(bean);
                    }
                    data.models = mds;
                    fileData = data;
                } catch (Exception e2) {
                    fileData = null;
                    e2.printStackTrace();
                }
                if (fileData == null) {
                    Logger2.error("QNBleApi", "decodeFileData--解析出来的数据异常：" + decodeStr);
                    initStatus = ErrorCode.ERROR_INIT_FILE;
                    initCb.onResult(initStatus.code, initStatus.message);
                } else {
                    fileData.toString();
                    // Becomes true only for a non-local file with server_type 0, and only then is
                    // the server refresh path below taken.
                    boolean needRequest = false;

                    // A local file is only applied when it is not older than the current config and belongs to the same app id
                    if (!isLocal || SdkConfig.updateTimeStamp <= fileData.updateTimeStamp && SdkConfig.appId.equals(fileData.appId)) {
                    // && binds tighter than ||, so the condition above reads: !isLocal ||
                    // (timestamp check && app-id check). Past it, the file's app id must still
                    // equal this.appId, ignoring case.
                    if (this.appId.equalsIgnoreCase(fileData.appId)) {
                        // A quick substring test on the raw comma-separated string; an empty value
                        // accepts any package. verifyAppPackage later repeats the test with exact
                        // matches against the split list.
                        if (TextUtils.isEmpty(fileData.packageNameArray) || fileData.packageNameArray.contains(context.getPackageName())) {
                            // Applying the config first makes SdkConfig.appId equal the file's app
                            // id, which is what verifyAppPackage compares against.
                            SdkConfig.applyConfig(fileData);
                            if (fileData.serverType == 0 && !isLocal) {
                                needRequest = true;
                            }
                            // Cleared first so names from an earlier config do not remain;
                            // splitting "a.b,c.d" gives the entries "a.b" and "c.d".
                            this.packageNames.clear();
                            if (!TextUtils.isEmpty(fileData.packageNameArray)) {
                                this.packageNames.addAll(Arrays.asList(fileData.packageNameArray.split(",")));
                            }
                            if (!needRequest) {
                                verifyAppPackage(initCb);
                            } else if ((System.currentTimeMillis() - this.configPrefs.prefs.getLong(this.appId, 0)) / 60000 >= 30) {
                                try {
                                    // A blocking network call; its raw response is kept in
                                    // initResult so it can be written to disk unchanged.
                                    String initResult = InitClient.requestInit(this.appId);
                                    String limit = EncryptUtils.a(initResult);
                                    String code = new JSONObject(limit).getString("code");
                                    // Code "50000" ends initialisation with
                                    // ERROR_INVALIDATE_APP_ID and no fallback; "20001" is thrown
                                    // into the catch below, which falls back to the cached file.
                                    if (code.equalsIgnoreCase("50000")) {
                                        initStatus = ErrorCode.ERROR_INVALIDATE_APP_ID;
                                        initCb.onResult(initStatus.code, initStatus.message);
                                    } else if (code.equalsIgnoreCase("20001")) {
                                        Logger2.error("QNBleApi", "请求服务器数据时，服务器提示频繁");
                                        throw new Exception("请求服务器数据时，服务器提示频繁");
                                    } else {
                                        // The request time is saved only for a response with
                                        // another code; commit writes it synchronously before the
                                        // recursive call.
                                        long curr = System.currentTimeMillis();
                                        SharedPreferences.Editor edit = this.configPrefs.prefs.edit();
                                        edit.putLong(this.appId, curr);
                                        edit.commit();
                                        if (ScaleBleUtils.writeStringToFile(initResult, ScaleBleUtils.getSdkFilePath(this.context))) {
                                            // With isLocal true, the saved file passes the local
                                            // check and needRequest stays false, so the recursion
                                            // ends in verifyAppPackage rather than another
                                            // request; the return stops this call from doing more.
                                            initSdk(ScaleBleUtils.getSdkFilePath(this.context), true, initCb);
                                            return;
                                        } else {
                                            Logger2.error("QNBleApi", "写文件到本地时出错");
                                            throw new Exception("写文件到本地时出错");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger2.error("QNBleApi", "请求异常" + e.getLocalizedMessage());
                                    // After any failure in the request path, the cached SDK file
                                    // is used if it exists; otherwise the config already applied
                                    // is verified.
                                    if (!ScaleBleUtils.hasSdkFile(this.context)) {
                                        verifyAppPackage(initCb);
                                    } else {
                                        initSdk(ScaleBleUtils.getSdkFilePath(this.context), true, initCb);
                                    }
                                }
                            } else {
                                // Inside the 30-minute window the cached SDK file is reloaded as a
                                // local file; if it does not exist, that call reports
                                // ERROR_FIRST_DATA_FILE_URI.
                                initSdk(ScaleBleUtils.getSdkFilePath(this.context), true, initCb);
                            }
                        } else {
                            initStatus = ErrorCode.ERROR_PACKAGE_NAME;
                            initCb.onResult(initStatus.code, initStatus.message);
                        }
                    } else {
                        initStatus = ErrorCode.ERROR_INVALIDATE_APP_ID;
                        initCb.onResult(initStatus.code, initStatus.message);
                    }
                    } else {
                        // A local file that is older or belongs to another app id is ignored, and
                        // the config already in SdkConfig is verified instead.
                        verifyAppPackage(initCb);
                    }
                }
            }
        }
    }
    
    /**
     * Keeps its Context through a WeakReference, so a queued message does not keep that context
     * reachable.
     */
    public static class WeakHandler extends Handler {
        public final WeakReference<Context> contextRef;

        public WeakHandler(Context context) {
            super();
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = this.contextRef.get();
        }
    }

    /**
     * Later calls ignore their context argument and return the stored instance.
     */
    public static BleApi getInstance(Context context) {
        if (ScaleBleUtils.bleApi == null) {
            ScaleBleUtils.bleApi = new BleApi(context.getApplicationContext());
        }
        return ScaleBleUtils.bleApi;
    }

    /**
     * Only the application context is stored, so the passed Activity or Service is not retained.
     * Receivers are not registered here; registerConnectionReceivers and setDataListener do that.
     */
    public BleApi(Context context) {
        super();
        new ArrayList<>();
        this.context = context.getApplicationContext();
        new WeakHandler(context.getApplicationContext());
        this.configPrefs = ConfigPrefs.getInstance(context.getApplicationContext());
        BleManagerHolder.getInstance().setListener(new Placeholder());
    }

    /**
     * BLE connection events come through LocalBroadcastManager, which delivers only in-process
     * broadcasts. The adapter STATE_CHANGED action is a system broadcast, so it needs
     * context.registerReceiver instead.
     */
    public final void registerConnectionReceivers() {
        {
            this.connectionReceiver = new BleEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
            filter.addAction("com.dravanex.ble.BROADCAST_ERROR");

            filter.addAction("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
            filter.addAction("com.dravanex.ble.DEVICE_READY");
            filter.addAction("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");

            LocalBroadcastManager.getInstance(this.context).registerReceiver(this.connectionReceiver, filter);

            this.stateReceiver = new BluetoothStateReceiver();
            IntentFilter stateFilter = new IntentFilter();
            stateFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            this.context.registerReceiver(this.stateReceiver, stateFilter);
        }
    }

    /**
     * Does nothing on devices without BLE. A null listener unregisters both receivers. A non-null
     * listener replaces them with new receivers around the device and user held at this moment, so
     * later changes to those fields do not reach them.
     */
    public void setDataListener(DataListener listener) {
        if (!ScaleBleUtils.isBleSupported(context)) {
            Logger2.error("QNBleApi", "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }

        if (listener == null) {
            Logger2.error("QNBleApi", "setDataListener--listener==null");
            if (this.dataReceiver != null) {
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.dataReceiver);
                this.dataReceiver = null;
            }
            if (this.userReceiver != null) {
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.userReceiver);
                this.userReceiver = null;
            }
        } else {
            Logger2.info("QNBleApi", "setDataListener--设置蓝牙数据监听");
            // The old receivers are unregistered before replacements are created, so changing the
            // listener does not leave two receivers delivering the same broadcast.
            if (this.dataReceiver != null) {
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.dataReceiver);
            }
            if (this.userReceiver != null) {
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.userReceiver);
            }
            this.dataReceiver = new DataEventReceiver(device, user, listener);
            this.registerDataReceivers();

            this.userReceiver = new ScaleEventReceiver(device, user, listener);
            this.registerUserReceivers();
        }
    }

    /**
     * Must run after dataReceiver has been assigned. Both this receiver and the user receiver also
     * listen for connection-state broadcasts.
     */
    public final void registerDataReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.dataReceiver, filter);
    }
    public final void registerUserReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.userReceiver, filter);
    }
}
