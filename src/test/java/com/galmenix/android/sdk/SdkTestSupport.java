package com.galmenix.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.nim.account.HHNIMAccount;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** For SDK tests: the server stand-in, a login as the app does it, and waiting for answers on the main looper. */
public class SdkTestSupport {

    public static SdkServer start() throws Exception {
        return SdkServer.start();
    }

    /** Runs the main looper until the condition holds (10 s at most); false on timeout. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // The real sleep gives work on other threads time to post its answer to the main
            // looper. 1000 rounds of 10 ms make the 10 s ceiling.
            Thread.sleep(10);
        }
        return false;
    }

    /** HHNIMAccount.login with the token; null on success, else the error text. */
    public static String login(String token) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        HHNIMAccount.login(RuntimeEnvironment.getApplication(), token, listener(result));
        return await(result);
    }

    public static HHLoginListener listener(AtomicReference<String> result) {
        return new HHLoginListener() {
            @Override
            public void onSuccess() {
                // Success is stored as an empty string, so null can keep meaning "no answer yet".
                result.set("");
            }

            @Override
            public void onError(String msg) {
                result.set(msg);
            }
        };
    }

    public static String await(AtomicReference<String> result) throws InterruptedException {
        if (!idleUntil(() -> result.get() != null)) throw new AssertionError("no login result");
        // The success marker maps back to null, and an error text that is itself empty also maps
        // to null.
        return result.get().isEmpty() ? null : result.get();
    }
}
