/*
 * Builds signed request tokens for the device, backed by a persistent LocalStore and a TokenEngine
 * obtained from ConfigProvider. There is one process-wide instance from getInstance. init then
 * records the screen type, request body, an optional net client and a timer, and decides whether
 * to start an upload right away. Uploads (uploadOnce, uploadSync, TokenUploadTask) send a token
 * produced by the engine and set the static verified or uploadDone flags when the response code is
 * 200. fetchToken ties these steps together: it sets the timeout, creates a nonce, uploads
 * synchronously if one is due, waits for verification and returns an encoded JSON request. Most
 * state is static and shared with TokenUploadTask, which reads localStore and cachedSignature
 * directly.
 */
package com.netease.mobsecurity.rjsb;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import com.netease.mobsecurity.SecException;
import com.netease.mobsecurity.config.ConfigProvider;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class TokenManager {

    private static volatile TokenManager instance = null;

    /**
     * Screen class code: 5 for small or normal screens, 8 for large and above. init sets it
     * through getScreenType.
     */
    private int screenType = 5;

    /**
     * Set only by init when a timer is requested. scheduleTimer does nothing while it is false.
     */
    private static boolean timerStarted;

    private static String token = "";

    private static String lastResponseKey = "";

    private static String nonce = "";

    String requestBody = "";

    /**
     * Timeout in seconds used by verifyRequest and uploadOnce. Each fetchToken call sets it anew.
     */
    private int timeoutSeconds = 0;

    private Timer timer = null;

    /**
     * A TimerTask can be scheduled only once, so a second scheduleTimer call with the same task
     * makes java.util.Timer throw IllegalStateException.
     */
    TimerTask timerTask = new HeartbeatTask(this);

    private String lastRequestId = "";

    private static int sequence;

    private static ConfigProvider configProvider;

    private static TokenEngine tokenEngine;

    private static Context appContext;

    static LocalStore localStore;

    private static String deviceId = "";

    private static String appId = "";

    private static String uuidCache = "";

    /**
     * Written by TokenUploadTask on its own thread after a successful upload and polled by
     * verifyRequest, hence volatile.
     */
    static volatile boolean uploadDone;

    /**
     * Set to true when the fetch in verifyRequest or uploadOnce ends with a 200 code. It decides
     * whether buildRequestJson attaches a signature.
     */
    private static volatile boolean verified = false;

    private boolean debugMode = false;

    /**
     * Key built lazily from localStore.buildKey and reused by every TokenUploadTask of this
     * instance.
     */
    String cachedSignature = "";

    /**
     * Same lazy key as cachedSignature, but used only by uploadOnce.
     */
    String cachedResponseKey = "";

    private static AbstractNetClient netClient = null;

    /**
     * Clamps to the range 1 to 10: 0 becomes 1, 15 becomes 10, and 4 stays 4.
     */
    private int clampTimeout(int value) {
        return value < 1 ? 1 : (value > 10 ? 10 : value);
    }

    public static AbstractNetClient getNetClient() {
        return netClient;
    }

    /**
     * Double-checked locking on a volatile field. Only the first caller's context is used, and
     * later contexts are ignored.
     */
    public static TokenManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * A null context returns before localStore is set, while most other methods dereference
     * localStore, so callers must pass a non-null context.
     */
    private TokenManager(Context appContext) {
        sequence = 0;
        TokenManager.appContext = appContext;
        if (appContext == null) {
            return;
        }
        // The provider and engine are static and fetched once per process.
        if (configProvider == null)
            configProvider = ConfigProvider.getInstance(appContext);
        if (configProvider != null) {
            if (tokenEngine == null) {
                tokenEngine = configProvider.getTokenEngine();
            }
        }
        localStore = new LocalStore(appContext);
        // Starts from the token persisted in the store.
        TokenManager.token = localStore.getStoredToken();
    }

    /**
     * A null deviceId means a fresh identity. One is generated, falling back to the cached device
     * id, and the flag is set so that a signature is always attached.
     */
    private String buildSignedToken(String responseKey, String deviceId) {
        boolean deviceIdentityFlag = false;
        if (deviceId == null) {
            deviceId = generateToken();
            if (deviceId == null) {
                deviceId = getCachedDeviceId();
            }
            deviceIdentityFlag = true;
        } else {
            deviceIdentityFlag = false;
        }
        return buildRequestJson(responseKey, deviceId, deviceIdentityFlag);
    }

    private String digestToken(String numericString, String responseKey, String deviceId) {
        // Hashes the concatenated screen type, response key and device id, then Base64-encodes the
        // digest.
        byte[] hash = hashBytes((numericString + responseKey + deviceId + "").getBytes());
        return encodeBase64(hash);
    }

    private String buildRequestJson(String responseKey, String deviceId, boolean identityEstablished) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("", screenType);

            requestBody.put("", responseKey);
            requestBody.put("", deviceId);

            // The signature is only attached while the identity is new or not yet verified
            if (identityEstablished || !verified) {
                // For example, screenType 8 contributes the string "8" at the start of the hashed
                // input.
                String signature = digestToken(screenType + "", responseKey, deviceId);
                requestBody.put("", signature);
            }
            return RequestEncoder.encode(requestBody.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Waits for a pending upload, then verifies the request id within the timeout
    private void verifyRequest(String requestId) {
        // Recorded so that buildToken and buildFallbackToken include this id as part 2 of their
        // input.
        lastRequestId = requestId;
        if (localStore.checkToken(requestId)) {

            // Polls every 100 ms for up to timeoutSeconds times 10 checks, so with 3 seconds that
            // is 30 checks, about 3 s. It stops early once an upload has finished.
            for (int waitCycles = 0; waitCycles < timeoutSeconds * 10; waitCycles++) {
                if (uploadDone) break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The fetch runs on its own thread and get waits at most timeoutSeconds more, so the
            // whole call can take about twice the timeout. A timeout or failure leaves verified
            // unchanged.
            FetchCallable fetchTask = new FetchCallable(this);
            FutureTask<Integer> futureTask = new FutureTask<Integer>(fetchTask);
            new Thread(futureTask).start();
            try {
                int resultCode = futureTask.get(timeoutSeconds, TimeUnit.SECONDS);
                if (resultCode == 200) {
                    verified = true;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
            }
        }
    }

    public static int getScreenType(Context context) {
        // Only the size bits are kept. LARGE and XLARGE give 8, while small, normal and undefined
        // give 5.
        int layoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 8;
        } else {
            return 5;
        }
    }

    final void scheduleTimer() {
        // Does nothing unless init enabled the timer. Otherwise the first heartbeat runs after 3
        // minutes, then every 5 minutes.
        if (!timerStarted) {
            return;
        }
        if (timer != null) {
            timer.schedule(timerTask, 180000, 300000);
        }
    }

    private void startUploadThread() {

        new StartupThread(this).start();
    }

    /**
     * Asynchronous upload. uploadSync below runs the same task but blocks until it ends and
     * swallows any interruption.
     */
    final void startUploadTask() {
        new TokenUploadTask(this).start();
    }

    final void uploadSync() {

        try {
            TokenUploadTask task = new TokenUploadTask(this);
            task.start();
            task.join();

        } catch (Exception e) {

        }
    }

    /**
     * Upload is skipped only when a request id and a cached key are both stored and the window
     * check passes. Otherwise the store's enabled flag decides. Example: last upload 1000, now
     * 1400, expiry 900 gives a delta of 400 (at least 300) and an expiry at or before 1000, so
     * with both values present it returns false.
     */
    final boolean shouldUpload() {
        boolean needsUpload;
        long currTime = localStore.currentTime();

        long delta = currTime - localStore.lastUploadTime();

        boolean requestIdEmpty = localStore.getRequestId().equals("");

        boolean keyEmpty = localStore.getCachedKey().equals("");

        long ttl = localStore.expireTime();

        boolean withinWindow = (currTime >= localStore.lastUploadTime() && delta >= 300 && ttl <= localStore.lastUploadTime()) ? true : false;

        if (!requestIdEmpty && !keyEmpty && withinWindow) {
            needsUpload = false;
        } else {
            needsUpload = localStore.isEnabled() ? true : false;
        }

        return needsUpload;
    }

    private String getResponseKey() {

        lastResponseKey = localStore.getCachedKey();
        return lastResponseKey;
    }

    /**
     * The ten input fields are passed to the engine in this fixed order. Engine calls are
     * serialised on the class lock. The method returns an empty string when there is no engine,
     * and any failure becomes SecException 699.
     */
    final String buildToken() throws SecException {
        int counter;
        String result = "";

        String timestamp = Long.toString(localStore.timestamp());
        counter = nextSequence();
        String numericString = Integer.toString(counter);
        String uuid = randomSuffix();

        String responseKey = getResponseKey();

        try {

            if (tokenEngine != null) {
                token = localStore.getStoredToken();
                String[] parts = new String[10];
                parts[0] = deviceId;
                parts[1] = appId;
                parts[2] = lastRequestId;
                parts[3] = nonce;
                parts[4] = uuid;
                parts[5] = timestamp;
                parts[6] = numericString;
                parts[7] = token;
                parts[8] = responseKey;
                parts[9] = requestBody;
                synchronized (TokenManager.class) {
                    result = tokenEngine.sign(parts);
                }
            }
        } catch (Exception e) {

            throw new SecException(699);
        }

        return result;
    }

    /**
     * Same inputs as buildToken but in a different order and passed to encrypt. uploadOnce uses
     * this variant.
     */
    private String buildFallbackToken() throws SecException {

        String result = "";

        String nonce = TokenManager.nonce;

        String timestamp = Long.toString(localStore.timestamp());

        int counter = nextSequence();
        String numericString = Integer.toString(counter);
        String uuid = randomSuffix();

        String responseKey = getResponseKey();

        try {

            if (tokenEngine != null) {
                token = localStore.getStoredToken();
                String[] parts = new String[10];
                parts[0] = deviceId;
                parts[1] = appId;
                parts[2] = lastRequestId;
                parts[3] = token;
                parts[4] = numericString;
                parts[5] = timestamp;
                parts[6] = uuid;
                parts[7] = nonce;
                parts[8] = responseKey;
                parts[9] = requestBody;
                synchronized (TokenManager.class) {
                    result = tokenEngine.encrypt(parts);
                }
            }
        } catch (Exception e) {

            throw new SecException(699);
        }

        return result;
    }

    private static String cachedDeviceId;

    private String getCachedDeviceId() {
        if (cachedDeviceId == null) {
            cachedDeviceId = generateToken();
        }
        return cachedDeviceId;
    }

    /**
     * 24 bytes: the 16 UUID bytes followed by their first 8 again, computed once per process and
     * then cached.
     */
    private String getUuidToken() {

        if (uuidCache.equals("")) {
            byte[] temp = new byte[24];

            byte[] uuidBytes = uuidToBytes(UUID.randomUUID());
            System.arraycopy(uuidBytes, 0, temp, 0, 16);
            System.arraycopy(uuidBytes, 0, temp, 16, 8);
            uuidCache = encodeBase64(temp);
        }

        return uuidCache;
    }

    private String randomSuffix() {

        return UUID.randomUUID().toString().replace("", "");
    }

    final void updateTimestamps() {

        // Multiplying before dividing keeps precision in long arithmetic. For example, last 1000
        // and interval 60000 give 1000 + 300000/6000 = 1050.
        long nextTime = localStore.lastUploadTime() + localStore.interval() * 5L / 6000L;
        localStore.setNextTime(nextTime);
        localStore.setLastTime(localStore.lastUploadTime());
    }

    /**
     * Wraps after 65534, so returned values run from 0 to 65534.
     */
    private int nextSequence() {
        if (sequence >= 65535) {
            sequence = 0;
        }
        return sequence++;
    }

    /**
     * verified is cleared first, so it stays false unless this upload succeeds. A 420 code or no
     * response leads to one retry with a freshly built token. The method returns 200 on success
     * and 0 otherwise, with exceptions swallowed.
     */
    final int uploadOnce() {

        int result = 0;
        try {

            boolean ok = false;

            String token = "";

            verified = false;

            token = buildFallbackToken();

            if (token == null) {
                return 0;
            }

            if (cachedResponseKey.isEmpty()) {
                cachedResponseKey = localStore.buildKey("", "");
            }

            ResponseParser parser = new ResponseParser();

            JSONObject json = ResponseParser.request(cachedResponseKey, token, timeoutSeconds);

            if (json != null) {

                int errorCode = localStore.checkResponse(json);
                switch (errorCode) {
                    case 200:
                        ok = true;
                        break;
                    case 420:

                        token = buildFallbackToken();

                        parser = new ResponseParser();

                        json = ResponseParser.request(cachedResponseKey, token, timeoutSeconds);

                        if (json != null && localStore.checkResponse(json) == 200)

                        {
                            ok = true;
                        }
                }
            } else {

                token = buildFallbackToken();

                parser = new ResponseParser();

                json = ResponseParser.request(cachedResponseKey, token, timeoutSeconds);

                if (json != null && localStore.checkResponse(json) == 200) {

                    ok = true;
                }
            }

            if (ok) {

                verified = true;
                result = 200;

            }
        } catch (Exception e) {
        }

        return result;
    }


    /**
     * The timer is created only on the first init that asks for one. If the last check is newer
     * than the last upload, an upload starts only when due and the timer is scheduled. Otherwise
     * the startup thread runs. Any exception is swallowed.
     */
    public void init(Context context, String requestBody, boolean debugMode, AbstractNetClient netClient, boolean timerStarted) {

        try {

            this.debugMode = debugMode;
            screenType = getScreenType(context);
            this.requestBody = requestBody;


            if (timerStarted && timer == null) {
                timer = new Timer();
                TokenManager.timerStarted = timerStarted;
            }


            if (netClient != null) {
                TokenManager.netClient = netClient;
            }


            if (localStore.lastCheckTime() > localStore.lastUploadTime()) {

                if (this.shouldUpload()) {
                    startUploadTask();
                    scheduleTimer();
                }
            } else {
                startUploadThread();
            }

        } catch (Exception e) {

        }

    }

    public String fetchToken(String reference, int mode) {

        // Mode 9876 takes the stored timeout, any other value is clamped to 1..10 seconds
        timeoutSeconds = (mode == 9876 ? localStore.getTimeoutMillis() > 0 ? localStore.getTimeoutMillis() / 1000 : 3 : clampTimeout(mode));

        // For example, with mode 9876 and a stored 4500 ms the timeout is 4 s, and a stored 0
        // gives 3 s. The nonce is new on each call.
        nonce = generateToken();

        if (shouldUpload()) {
            uploadSync();
        }

        lastResponseKey = getResponseKey();
        verifyRequest(reference);

        // generateToken returns at least an empty string, so the nonce is never null here. The
        // identity flag is therefore false, and the signature depends only on verified.
        return buildSignedToken(lastResponseKey, nonce);
    }

    public byte[] uuidToBytes(UUID uuid) {
        // Packs the UUID as 16 big-endian bytes, most significant half first.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        return buffer.array();
    }

    public byte[] hashBytes(byte[] input) {
        byte[] result = new byte[0];
        try {
            // Any failure, including an unavailable algorithm, yields an empty array instead of an
            // exception.
            MessageDigest digest = MessageDigest.getInstance("");
            digest.reset();
            digest.update(input);
            result = digest.digest();
        } catch (Exception e) {
        }
        return result;
    }

    public String encodeBase64(byte[] data) {
        String encoded = Base64.encodeToString(data, Base64.DEFAULT);
        return encoded.replaceAll("", "");
    }

    public void refreshIfNeeded() {
        if (shouldUpload())
            startUploadTask();

    }

    public void noop() {
    }

    /**
     * Builds a 24-byte payload: the first 8 bytes of a hash over the random UUID bytes plus the
     * prefix, then the 16 UUID bytes, all Base64-encoded. If hashing yields fewer than 8 bytes,
     * the copy throws and the result stays empty.
     */
    public String generateToken() {

        String token = "";

        try {
            byte[] prefix = "".getBytes();
            byte[] payload = new byte[24];
            byte[] uuidBytes = uuidToBytes(UUID.randomUUID());
            byte[] buffer = new byte[uuidBytes.length + prefix.length];

            System.arraycopy(uuidBytes, 0, buffer, 0, uuidBytes.length);
            System.arraycopy(prefix, 0, buffer, uuidBytes.length, prefix.length);

            // 8 bytes of the hash followed by the 16 raw uuid bytes
            System.arraycopy(hashBytes(buffer), 0, payload, 0, 8);
            System.arraycopy(uuidBytes, 0, payload, 8, 16);
            token = encodeBase64(payload);

        } catch (Exception e) {
        }

        return token;
    }

    public void flushStore() {
        try {
            localStore.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when buildToken throws.
     */
    public String getToken() {
        String token = null;

        try {
            token = buildToken();

        } catch (Exception e) {

        }

        return token;
    }

}
