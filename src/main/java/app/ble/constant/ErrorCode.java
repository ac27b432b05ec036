/*
 * Defines the SDK's error outcomes as constants, each pairing an English message for display or
 * logs with a numeric code. Success is 0, and failures sit in blocks of a hundred by area: basic
 * setup from 1000, phone Bluetooth and permissions from 1100, call arguments from 1200, and the
 * coder from 1300. Callers read the public fields directly; for example,
 * ErrorCode.ERROR_BLE_CONNECT_OVERTIME.code hands 1113 to a connection listener.
 */
package app.ble.constant;

/**
 * Description: 错误码
 */

public enum ErrorCode {
    OK("success", 0),

    //1000 - 1099 与基本调用错误相关----------------------------------------
    ERROR_INVALIDATE_APP_ID("app id is invalidate", 1001),
    ERROR_NOT_INIT_SDK("please call the method \"initSdk\" first", 1002),
    ERROR_FIRST_DATA_FILE_URI("the first data file uri is error, please provide the correct one", 1003),
    ERROR_PACKAGE_NAME("the Android Package Name is Error ,Please Check it Or Contact the SDK Provider", 1004),
    ERROR_BUNDLE_ID("the IOS APP Bundle Id is Error ,Please Check it Or Contact the SDK Provider", 1005),
    ERROR_INIT_FILE("The config file content is wrong ,Please provide the correct one", 1006),

    //1100 - 1199 与手机蓝牙、权限相关-------------------------------------------------
    ERROR_BLUETOOTH_CLOSED("the bluetooth is closed,please enable it first", 1101),
    ERROR_LOCATION_PERMISSION("your app need the android authorize the location permission", 1102),
    ERROR_BLE_ERROR("bluetooth internal error occurred", 1103),
    ERROR_CONNECT_WHEN_CONNECTING("bluetooth is doing connect, you should not call connect right now", 1104),
    ERROR_CONNECT_WHEN_HAS_CONNECTED("bluetooth is connected another scale, please disconnect it first", 1105),
    /**
     * Codes within a block are not contiguous: this one jumps from 1105 to 1108, and the next two
     * are 1112 and 1113, so map constants by their code value, not by ordinal.
     */
    ERROR_BLUETOOTH_UNSUPPORTED("the phone/pad is not support BLE, try another phone/pad", 1108),
    ERROR_BLE_NONE_SCAN("No bluetooth device has been scanned", 1112),
    ERROR_BLE_CONNECT_OVERTIME("Connect device timeout", 1113),

    //1200 - 1299 与接口调用参数相关-------------------------------------------------
    ERROR_ILLEGAL_ARGUMENT("illegal argument,please check the api document", 1201),
    ERROR_MISS_DISCOVERY_LISTENER("miss the discovery listener, please set the listener first", 1202),
    ERROR_MISS_DATA_LISTENER("miss the data listener, please set the listener first", 1203),
    ERROR_USER_ID_EMPTY("the user id argument is null or empty", 1204),
    ERROR_USER_GENDER("the gender argument is wrong, please pass the \"male\" or \"female\"", 1205),
    /**
     * The 40 to 240 cm range exists only in this message text; no check on height is made here.
     */
    ERROR_USER_HEIGHT("the height argument is wrong, please pass the value within 40 and 240 cm", 1206),
    ERROR_USER_BIRTHDAY("the birthday argument is wrong, please pass the date before today", 1207),
    ERROR_START_SERVICE_BACKGROUND("Not allowed to start service in background", 1208),
    ERROR_USER_ATHLETE_TYPE("the athleteType argument is wrong, only allow  0 or 1", 1209),
    ERROR_USER_SHAPE_GOAL_TYPE("the shape or goal argument is wrong", 1210),

    /**
     * The codes from here to 1217 continue the 1200 block, covering device, Wi-Fi and user-index
     * arguments.
     */
    ERROR_DEVICE_TYPE("the device type is wrong", 1211),
    ERROR_WIFI_PARAMS("the WiFi params is wrong", 1212),
    ERROR_REGISTER_DEVICE("register device is fail", 1213),
    ERROR_NOCOMPLETE_MEASURE("you can get data when measurement complete", 1214),
    ERROR_NOSUPPORT_MODIFY("not supported modifying units", 1215),
    ERROR_WSP_USER_INDEX("the user's index is wrong", 1216),
    ERROR_WSP_USER_SECRET("the user's secret index", 1217),

    //1300 - 1399 与解码器相关------------------------------------------------------
    ERROR_CODER("coder is error", 1301),
    ERROR_CODER_INVALID("coder invalid", 1302);

    /**
     * Both fields are public and not final, so an assignment anywhere changes the message or code
     * seen by every later user of that constant.
     */
    public String message;
    public int code;

    ErrorCode(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
