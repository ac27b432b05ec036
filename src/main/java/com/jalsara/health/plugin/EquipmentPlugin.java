/*
 * Bridges a JavaScript page to Bluetooth health meters through a helper singleton that holds one
 * data callback at a time. Readings methods install a callback that turns each reading's toString
 * text into comma-joined values and sends them to the page. Connect methods start a scan and
 * install a state callback with a 10-second timeout and up to three scans, and that callback
 * forwards readings to the stored readings callback. So the page calls a readings method first and
 * a connect method second. PluginWeightEquipmentFunction alone both scans and parses. The fields
 * timer, number and dataCallBack are shared by every call on the same plug-in.
 */
package com.jalsara.health.plugin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jianbao.fastble.JamBoHelper;
import com.jianbao.jamboble.BleState;
import com.jianbao.jamboble.callbacks.BleDataCallback;
import com.jianbao.jamboble.data.BTData;
import com.jianbao.jamboble.data.BloodPressureData;
import com.jianbao.jamboble.data.BloodSugarData;
import com.jianbao.jamboble.data.FatScaleData;
import com.jianbao.jamboble.data.QnUser;
import com.jianbao.jamboble.data.UricAcidData;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Each public method taking an IWebview and a JSONArray is called from the page, and argument 0 of
 * the array is always the callback ID that its results are sent back to.
 */
public class EquipmentPlugin extends StandardFeature {
    /**
     * Installs and stores the readings callback for the blood pressure, blood sugar and uric acid
     * data types. It starts no scan and ignores state changes, so it relies on
     * PluginConnectBluetoothFunction, called after it, to find and connect the meter. Each reading
     * sends one callback with the CallBackID given here.
     */
    public void PluginEquipmentFunction(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        // The assignment also keeps the callback in dataCallBack, so a later connect call can
        // still pass readings to it after replacing it in the helper.
        JamBoHelper.getInstance().setBleDataCallBack(dataCallBack = new BleDataCallback() {
            @Override
            public void onBTStateChanged(BleState bleState) {
            }
            @Override
            public void onBTDataReceived(BTData data) {
                if (data instanceof BloodPressureData){
                    Log.i("devtester",data.toString());
                    String  s=data.toString();
                    // The value of each piece is everything after its first '='. For a string such
                    // as X{a=120, b=80, c=70} the pieces give 120, 80 and 70, and the last piece
                    // also drops its final character, here the brace. Fewer than three pieces, or
                    // a piece without '=', makes the parsing throw, and nothing is sent.
                    String[] arr=s.split(",");
                    String ss1=arr[0];
                    String tm1=ss1.substring(0,(arr[0]).indexOf("="));
                    String gaoya=ss1.substring((tm1.length()+1),ss1.length());
                    String ss2=arr[1];
                    String tm2=ss2.substring(0,(arr[1]).indexOf("="));
                    String diya=ss2.substring((tm2.length()+1),ss2.length());
                    String ss3=arr[2];
                    String tm3=ss3.substring(0,(arr[2]).indexOf("="));
                    String xinlv=ss3.substring((tm3.length()+1),ss3.length()-1);
                    Log.i("devtester","高压:"+gaoya+"低压:"+diya+"心率:"+xinlv);
                    // The page receives the three values as one comma-joined string, for the
                    // example above 120,80,70.
                    StringBuffer str=new StringBuffer();
                    str.append(gaoya);
                    str.append(",");
                    str.append(diya);
                    str.append(",");
                    str.append(xinlv);
                    Log.i("devtester",str.toString());
                    JSUtil.execCallback(pWebview, CallBackID,str.toString(),
                            JSUtil.OK, false);
                }
                //血糖
                if (data instanceof BloodSugarData){
                    Log.i("devtester",data.toString());
                    String  s=data.toString();
                    // The value is the text after the first '=' with the last character dropped.
                    // So X{v=5.6} gives 5.6, while a string with more fields, such as X{v=5.6,
                    // u=1}, would send 5.6, u=1.
                    String tm1=s.substring(0,s.indexOf("="));
                    String xt=s.substring((tm1.length()+1),s.length()-1);
                    Log.i("devtester",xt);
                    JSUtil.execCallback(pWebview, CallBackID,xt,
                            JSUtil.OK, false);
                }
                //尿酸
                if (data instanceof UricAcidData){
                    Log.i("devtester",data.toString());
                    String  s=data.toString();
                    // Only the sixth piece, index 5, is read, and its last character is dropped as
                    // with the final piece elsewhere. A string with fewer than six pieces throws
                    // ArrayIndexOutOfBoundsException inside the callback.
                    String[] ss=s.split(",");
                    String tm1=ss[5].substring(0,ss[5].indexOf("="));
                    String ns=ss[5].substring((tm1.length()+1),ss[5].length()-1);
                    JSUtil.execCallback(pWebview, CallBackID,ns,
                            JSUtil.OK, false);
                }
            }
            @Override
            public void onLocalBTEnabled(boolean bluetoothOn) {
            }
        });
    }
    /**
     * Self-contained fat-scale path that sets the user profile, scans, and installs one callback
     * that both handles states and parses readings. It does not set dataCallBack, so a connect
     * method called later will not forward readings to this callback. It also starts no timeout
     * and puts no cap on retries.
     */
    public void PluginWeightEquipmentFunction(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        String tizhonguser=array.optString(1);
        String height=array.optString(2);
        // optInt gives 0 when argument 3 is missing or not a number.
        int xb=array.optInt(3);
        String nl=array.optString(4);
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        Date date=null;
        // A missing argument 4 gives an empty string, which fails to parse. On any parse failure
        // the date falls back to the current time instead of ending the call.
        try {
            date=dateFormat.parse(nl);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date==null){
            date=new Date();
        }
        QnUser qnUser=new QnUser(tizhonguser,height,xb,date);
        JamBoHelper.getInstance().updateQnUser(qnUser);
        Log.i("devtester","执行扫描了");
        JamBoHelper.getInstance().scanFatScaleDevice();

        // Installing this callback replaces whatever callback the helper held, including one set
        // by a readings or connect method.
        JamBoHelper.getInstance().setBleDataCallBack(new BleDataCallback() {
            @Override
            public void onBTStateChanged(BleState bleState) {
                switch (bleState) {
                    // 开始扫描
                    case SCAN_START:
                        Log.i("devtester","开始扫描...");
                        break;

                    // 停止扫描
                    case SCAN_STOP:
                        Log.i("devtester","开始扫描");
                        break;

                    // 未找到目标BLE设备
                    case NOT_FOUND:
                        Log.i("devtester","请打开蓝牙");
                        break;

                    // BLE连接中
                    case CONNECTING:
                        // This path never starts a timer itself. The lock and null check cancel
                        // one left by a connect method's SCAN_START, so that method's 10-second
                        // failure message is not sent once this connection begins.
                        synchronized (EquipmentPlugin.this) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                        Log.i("devtester","连接中");
                        break;
                    // BLE已连接
                    case CONNECTED:
                        Log.i("devtester","设备连接成功");
                        // Unlike the connect methods, success is shown as a native toast through
                        // the plug-in context, not sent to the page.
                        Toast.makeText(getDPluginContext(), "设备连接成功", Toast.LENGTH_LONG).show();
                        break;

                    // BLE断开连接
                    case DISCONNECT:
                        Log.i("devtester","断开连接");
                        break;

                    // BLE连接失败
                    case CONNECT_FAILED:
                        Log.i("devtester","连接失败");
                        // Each failure starts a new fat-scale scan, with no count and no limit on
                        // attempts.
                        JamBoHelper.getInstance().scanFatScaleDevice();
                        break;

                    // 超时
                    case TIMEOUT:
                        Log.i("devtester","超时");
                        break;

                    default:
                        break;
                }
            }
            @Override
            public void onBTDataReceived(BTData data) {
                if (data instanceof FatScaleData){
                    Log.i("devtester",data.toString());
                    String  s=data.toString();
                    // Same parsing as the blood-pressure branch, but over ten pieces, indexes 0 to
                    // 9 in order. Each value is taken after its first '=', and the tenth also
                    // loses its final character. A string with fewer than ten pieces throws
                    // ArrayIndexOutOfBoundsException inside the callback, and nothing is sent.
                    String[] arr=s.split(",");
                    String ss1=arr[0];
                    String tm1=ss1.substring(0,(arr[0]).indexOf("="));
                    String tizhong=ss1.substring((tm1.length()+1),ss1.length());
                    String ss2=arr[1];
                    String tm2=ss2.substring(0,(arr[1]).indexOf("="));
                    String zhifang=ss2.substring((tm2.length()+1),ss2.length());
                    String ss3=arr[2];
                    String tm3=ss3.substring(0,(arr[2]).indexOf("="));
                    String shuifen=ss3.substring((tm3.length()+1),ss3.length());
                    String ss4=arr[3];
                    String tm4=ss4.substring(0,(arr[3]).indexOf("="));
                    String bmi=ss4.substring((tm4.length()+1),ss4.length());
                    String ss5=arr[4];
                    String tm5=ss5.substring(0,(arr[4]).indexOf("="));
                    String pxzfl=ss5.substring((tm5.length()+1),ss5.length());
                    String ss6=arr[5];
                    String tm6=ss6.substring(0,(arr[5]).indexOf("="));
                    String neizanzhifang=ss6.substring((tm6.length()+1),ss6.length());
                    String ss7=arr[6];
                    String tm7=ss7.substring(0,(arr[6]).indexOf("="));
                    String guehalv=ss7.substring((tm7.length()+1),ss7.length());
                    String ss8=arr[7];
                    String tm8=ss8.substring(0,(arr[7]).indexOf("="));
                    String guliang=ss8.substring((tm8.length()+1),ss8.length());
                    String ss9=arr[8];
                    String tm9=ss9.substring(0,(arr[8]).indexOf("="));
                    String danbaizhi=ss9.substring((tm9.length()+1),ss9.length());
                    String ss10=arr[9];
                    String tm10=ss10.substring(0,(arr[9]).indexOf("="));
                    String jicherl=ss10.substring((tm10.length()+1),ss10.length()-1);
                    Log.i("devtester","体重:"+tizhong+"脂肪:"+zhifang+"水分:"+shuifen+"BMI:"+bmi+"皮下脂肪率:"+pxzfl+"内脏脂肪等级:"+neizanzhifang+"骨骼肌率:"+guehalv+"骨量:"+guliang+"蛋白质含量:"+danbaizhi+"基础代谢:"+jicherl);
                    // The ten values go to the page in the order they were read, joined by commas,
                    // so the page must read them by position.
                    StringBuffer str=new StringBuffer();
                    str.append(tizhong);
                    str.append(",");
                    str.append(zhifang);
                    str.append(",");
                    str.append(shuifen);
                    str.append(",");
                    str.append(bmi);
                    str.append(",");
                    str.append(pxzfl);
                    str.append(",");
                    str.append(neizanzhifang);
                    str.append(",");
                    str.append(guehalv);
                    str.append(",");
                    str.append(guliang);
                    str.append(",");
                    str.append(danbaizhi);
                    str.append(",");
                    str.append(jicherl);
                    Log.i("devtester",str.toString());
                    JSUtil.execCallback(pWebview, CallBackID,str.toString(),
                            JSUtil.OK, false);
                }
            }
            @Override
            public void onLocalBTEnabled(boolean bluetoothOn) {
            }
        });
    }
    /**
     * number counts the connection failures of the latest call to a connect method, which starts
     * it at 0.
     */
    private int number;
    /**
     * The pending connection timeout. SCAN_START in a connect method creates it, and CONNECTING in
     * any state callback or the timeout task itself sets it back to null, always under the
     * plug-in's lock. The null check in the task keeps the failure message from being sent once it
     * has been cleared.
     */
    private Timer timer;
    /**
     * The readings callback last set by PluginEquipmentFunction or PluginWeightInfoFunction. The
     * helper keeps one callback, so the connect methods, which replace it, hand readings on to it.
     */
    private BleDataCallback dataCallBack;
    /**
     * Argument 1 picks which of the four helper scans to start, values 1 to 4. Any other value
     * scans nothing but still replaces the helper's callback with the one below.
     */
    public void PluginConnectBluetoothFunction(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        int type = array.optInt(1);
        // Resets the shared failure count so each call gets its own three scans. Because the field
        // is shared, this also restarts the count of any call still retrying.
        number = 0;
        if (type==1){
            JamBoHelper.getInstance().scanBloodPressureDevice();
        }else if (type ==2){
            JamBoHelper.getInstance().scanBloodSugarDevice();
        }else if (type==3){
            JamBoHelper.getInstance().scanUricAcidDevice();
        }else if (type ==4){
            JamBoHelper.getInstance().scanFatScaleDevice();
        }

        // This callback handles connection states. Readings go on to the readings callback, such
        // as the one set by PluginEquipmentFunction.
        JamBoHelper.getInstance().setBleDataCallBack(new BleDataCallback() {
            @Override
            public void onBTStateChanged(BleState bleState) {
                switch (bleState) {
                    // 开始扫描
                    case SCAN_START:
                        Log.i("devtester","开始扫描...");

                        // An existing Timer is reused, so a rescan after CONNECT_FAILED adds
                        // another 10-second task to it. The first task to run cancels the Timer,
                        // which discards the others, so one Timer sends at most one timeout
                        // message.
                        if (timer == null) {
                            timer = new Timer();
                        }
                        // Example: SCAN_START at 0 s with no CONNECTING by 10 s sends the failure
                        // message. If CONNECTING arrives at 4 s, it cancels the Timer and nulls
                        // the field, so the task never runs.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // CONNECTING sets the field to null, so this check keeps a timeout
                                // from firing once a connection has begun. The task runs on the
                                // Timer thread, not the UI thread, so both hold the plug-in's lock.
                                synchronized (EquipmentPlugin.this) {
                                    if (timer!=null){
                                        JSUtil.execCallback(pWebview, CallBackID,"设备连接失败，请检查设备是否已打开。",
                                                JSUtil.OK, false);
                                        timer.cancel();
                                        timer=null;
                                    }
                                }
                            }
                        }, 10 * 1000);
                        break;

                    // 停止扫描
                    case SCAN_STOP:
                        Log.i("devtester","开始扫描");
                        break;

                    // 未找到目标BLE设备
                    case NOT_FOUND:
                        Log.i("devtester","请打开蓝牙");
                        break;

                    // BLE连接中
                    case CONNECTING:

                        synchronized (EquipmentPlugin.this) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                        isConnect = true;
                        Log.i("devtester","连接中");
                        break;

                    // BLE已连接
                    case CONNECTED:
                        Log.i("devtester","连接设备成功");
                        // This message uses the connect call's CallBackID, while readings use the
                        // ID given to the readings method, so the page gets status and values on
                        // separate callbacks.
                        JSUtil.execCallback(pWebview, CallBackID,"设备连接成功，正在测量，请稍等。",
                                JSUtil.OK, false);
                        break;

                    // BLE断开连接
                    case DISCONNECT:
                        Log.i("devtester","断开连接");
                        break;

                    // BLE连接失败
                    case CONNECT_FAILED:
                        Log.i("devtester","连接失败");
                        // Worked count: the first and second failures rescan, giving up to three
                        // scans, and the third failure sends the message and stops. type comes
                        // from the enclosing call, so each rescan repeats the original choice.
                        number++;
                        if (number < 3) {
                            if (type == 1) {
                                JamBoHelper.getInstance().scanBloodPressureDevice();
                            } else if (type == 2) {
                                JamBoHelper.getInstance().scanBloodSugarDevice();
                            } else if (type == 3) {
                                JamBoHelper.getInstance().scanUricAcidDevice();
                            } else if (type == 4) {
                                JamBoHelper.getInstance().scanFatScaleDevice();
                            }
                        } else {
                            JSUtil.execCallback(pWebview, CallBackID,"设备连接失败，请检查蓝牙和设备是否已打开。",
                                    JSUtil.OK, false);

                        }
                        break;

                    // 超时
                    case TIMEOUT:
                        Log.i("devtester","超时");
                        break;

                    default:
                        break;
                }
            }
            @Override
            public void onBTDataReceived(BTData data) {
                // Readings reach the page only if a readings method ran on this plug-in before.
                // Otherwise dataCallBack is null and the reading is dropped.
                if (dataCallBack != null) {
                    dataCallBack.onBTDataReceived(data);
                }
            }
            @Override
            public void onLocalBTEnabled(boolean bluetoothOn) {
            }
        });
    }
    private boolean isConnect;
    /**
     * Same profile setup and fat-scale scan as PluginWeightEquipmentFunction, but with the timeout
     * and retry handling of the connect method. Readings go on to the callback set by
     * PluginWeightInfoFunction.
     */
    public void PluginWeightConnectFunction(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        number = 0;
        String tizhonguser=array.optString(1);
        String height=array.optString(2);
        int xb=array.optInt(3);
        String nl=array.optString(4);
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        Date date=null;
        try {
            date=dateFormat.parse(nl);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date==null){
            date=new Date();
        }
        QnUser qnUser=new QnUser(tizhonguser,height,xb,date);
        JamBoHelper.getInstance().updateQnUser(qnUser);
        Log.i("devtester","执行扫描了");
        JamBoHelper.getInstance().scanFatScaleDevice();

        JamBoHelper.getInstance().setBleDataCallBack(new BleDataCallback() {
            @Override
            public void onBTStateChanged(BleState bleState) {
                switch (bleState) {
                    // 开始扫描
                    case SCAN_START:
                        Log.i("devtester","开始扫描...");
                        // As in PluginConnectBluetoothFunction, a rescan reuses the Timer and adds
                        // another timeout task, and the first to run cancels the rest.
                        if (timer == null) {
                            timer = new Timer();
                        }
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (EquipmentPlugin.this) {
                                    if (timer!=null){
                                        JSUtil.execCallback(pWebview, CallBackID,"设备连接失败，请检查设备是否已打开。",
                                                JSUtil.OK, false);
                                        timer.cancel();
                                        timer=null;
                                    }
                                }
                            }
                        }, 10 * 1000);
                        break;

                    // 停止扫描
                    case SCAN_STOP:
                        Log.i("devtester","开始扫描");
                        break;

                    // 未找到目标BLE设备
                    case NOT_FOUND:
                        Log.i("devtester","请打开蓝牙");
                        break;

                    // BLE连接中
                    case CONNECTING:
                        synchronized (EquipmentPlugin.this) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                        isConnect=true;
                        Log.i("devtester","连接中");
                        break;

                    // BLE已连接
                    case CONNECTED:
                        Log.i("devtester","连接设备成功");
                        JSUtil.execCallback(pWebview, CallBackID,"设备连接成功，正在测量，请稍等。",
                                JSUtil.OK, false);
                        break;

                    // BLE断开连接
                    case DISCONNECT:
                        Log.i("devtester","断开连接");
                        break;

                    // BLE连接失败
                    case CONNECT_FAILED:
                        Log.i("devtester","连接失败");
                        // As in PluginConnectBluetoothFunction, the third failure of this call
                        // sends the failure message instead of scanning again.
                        number++;
                        if (number < 3) {
                            JamBoHelper.getInstance().scanFatScaleDevice();
                        }else {
                            JSUtil.execCallback(pWebview, CallBackID,"设备连接失败，请检查蓝牙和设备是否已打开。",
                                    JSUtil.OK, false);
                        }
                        break;

                    // 超时
                    case TIMEOUT:
                        Log.i("devtester","超时");
                        break;

                    default:
                        break;
                }
            }
            @Override
            public void onBTDataReceived(BTData data) {
                // Fat-scale readings are parsed only if PluginWeightInfoFunction set dataCallBack
                // last. The callback set by PluginEquipmentFunction has no FatScaleData branch and
                // ignores them.
                if (dataCallBack != null) {
                    dataCallBack.onBTDataReceived(data);
                }
            }
            @Override
            public void onLocalBTEnabled(boolean bluetoothOn) {
            }
        });
    }
    /**
     * Sets the profile like the other weight methods but starts no scan and ignores state changes.
     * It only installs and stores the fat-scale readings callback, so the page calls it before
     * PluginWeightConnectFunction, whose state callback forwards readings here.
     */
    public void PluginWeightInfoFunction(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        String tizhonguser=array.optString(1);
        String height=array.optString(2);
        int xb=array.optInt(3);
        String nl=array.optString(4);
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        Date date=null;
        try {
            date=dateFormat.parse(nl);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date==null){
            date=new Date();
        }
        QnUser qnUser=new QnUser(tizhonguser,height,xb,date);
        JamBoHelper.getInstance().updateQnUser(qnUser);
        Log.i("devtester","执行扫描了");

        // Calling this after a connect method replaces that method's state callback. CONNECTING
        // would then no longer cancel a pending timeout, and no failure would trigger a rescan.
        JamBoHelper.getInstance().setBleDataCallBack(dataCallBack = new BleDataCallback() {
            @Override
            public void onBTStateChanged(BleState bleState) {
            }

            @Override
            public void onBTDataReceived(BTData data) {
                if (data instanceof FatScaleData){
                    Log.i("devtester",data.toString());
                    String  s=data.toString();
                    // Parsing and output match the fat-scale branch of
                    // PluginWeightEquipmentFunction: ten pieces read in order, with the last
                    // losing its final character.
                    String[] arr=s.split(",");
                    String ss1=arr[0];
                    String tm1=ss1.substring(0,(arr[0]).indexOf("="));
                    String tizhong=ss1.substring((tm1.length()+1),ss1.length());
                    String ss2=arr[1];
                    String tm2=ss2.substring(0,(arr[1]).indexOf("="));
                    String zhifang=ss2.substring((tm2.length()+1),ss2.length());
                    String ss3=arr[2];
                    String tm3=ss3.substring(0,(arr[2]).indexOf("="));
                    String shuifen=ss3.substring((tm3.length()+1),ss3.length());
                    String ss4=arr[3];
                    String tm4=ss4.substring(0,(arr[3]).indexOf("="));
                    String bmi=ss4.substring((tm4.length()+1),ss4.length());
                    String ss5=arr[4];
                    String tm5=ss5.substring(0,(arr[4]).indexOf("="));
                    String pxzfl=ss5.substring((tm5.length()+1),ss5.length());
                    String ss6=arr[5];
                    String tm6=ss6.substring(0,(arr[5]).indexOf("="));
                    String neizanzhifang=ss6.substring((tm6.length()+1),ss6.length());
                    String ss7=arr[6];
                    String tm7=ss7.substring(0,(arr[6]).indexOf("="));
                    String guehalv=ss7.substring((tm7.length()+1),ss7.length());
                    String ss8=arr[7];
                    String tm8=ss8.substring(0,(arr[7]).indexOf("="));
                    String guliang=ss8.substring((tm8.length()+1),ss8.length());
                    String ss9=arr[8];
                    String tm9=ss9.substring(0,(arr[8]).indexOf("="));
                    String danbaizhi=ss9.substring((tm9.length()+1),ss9.length());
                    String ss10=arr[9];
                    String tm10=ss10.substring(0,(arr[9]).indexOf("="));
                    String jicherl=ss10.substring((tm10.length()+1),ss10.length()-1);
                    Log.i("devtester","体重1:"+tizhong+"脂肪:"+zhifang+"水分:"+shuifen+"BMI:"+bmi+"皮下脂肪率:"+pxzfl+"内脏脂肪等级:"+neizanzhifang+"骨骼肌率:"+guehalv+"骨量:"+guliang+"蛋白质含量:"+danbaizhi+"基础代谢:"+jicherl);
                    StringBuffer str=new StringBuffer();
                    str.append(tizhong);
                    str.append(",");
                    str.append(zhifang);
                    str.append(",");
                    str.append(shuifen);
                    str.append(",");
                    str.append(bmi);
                    str.append(",");
                    str.append(pxzfl);
                    str.append(",");
                    str.append(neizanzhifang);
                    str.append(",");
                    str.append(guehalv);
                    str.append(",");
                    str.append(guliang);
                    str.append(",");
                    str.append(danbaizhi);
                    str.append(",");
                    str.append(jicherl);
                    Log.i("devtester",str.toString());
                    JSUtil.execCallback(pWebview, CallBackID,str.toString(),
                            JSUtil.OK, false);
                }
            }
            @Override
            public void onLocalBTEnabled(boolean bluetoothOn) {
            }
        });

    }
    /**
     * Left empty, because all state here is set by the page-facing methods when they are called.
     */
    @Override
    public void onStart(Context context, Bundle bundle, String[] strings) {

    }
}
