/*
 * Sends the SDK init request over HTTP and returns the raw response text. BleApi.initSdk passes
 * the result through EncryptUtils.a, checks its code field and saves the raw text as the SDK file.
 * requestInit builds its body with buildEncryptedBody, writes it, then reads the whole response.
 */
package app.sdk.config;

import com.kitnew.ble.utils.EncryptUtils;
import app.ble.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitClient {

    /**
     * Posts the app id and SDK version as an encrypted plain-text body. The connect timeout is 30
     * s and the read timeout 10 s. Any failure is printed, the connection disconnected, and the
     * failure rethrown, including an error status that makes getInputStream throw.
     */
    public static String requestInit(String appId) throws IOException {
        // Both values are sent as strings; the reported SDK version is fixed here.
        Map<String, Object> params = new HashMap<>();
        params.put("business_app_id", appId);
        params.put("current_sdk_version", "0.1.0");

        String url = "https://sdk.vendor.example/" + "/open_api/sdk/init";
        Logger2.log();
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-type", "text/plain");
            // The body is written and the stream closed before getInputStream, which sends the
            // request and waits for the response.
            OutputStream outputStream = urlConnection.getOutputStream();
            String paramStr = buildEncryptedBody(params);
            Logger2.info("QNNetUtils", "请求参数加密:", paramStr);
            outputStream.write(paramStr.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            // Read in 1024-byte chunks until read returns -1, so the full response of any length
            // is collected before being decoded as UTF-8.
            InputStream inputStream = urlConnection.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            inputStream.close();
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            throw e;
        }
    }

    /**
     * Null values are skipped and every other value is stored as its toString(), so numbers become
     * JSON strings. Key order follows HashMap iteration and is not fixed. The JSON text is passed
     * through EncryptUtils.b.
     */
    public static String buildEncryptedBody(Map<String, Object> params) {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                try {
                    object.put(entry.getKey(), entry.getValue().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return EncryptUtils.b(object.toString());
    }
}
