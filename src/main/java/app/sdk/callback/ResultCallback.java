/*
 * Reports an outcome as a status code and message; BleApi passes ErrorCode values through it.
 */
package app.sdk.callback;

public interface ResultCallback {
    void onResult(int statusCode, String message);
}
