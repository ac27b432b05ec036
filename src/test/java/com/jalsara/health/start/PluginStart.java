package com.jalsara.health.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.jianbao.fastble.JamBoHelper;
import com.jianbao.jamboble.data.QnUser;

import io.dcloud.common.DHInterface.FeatureHost;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code ./start plugin FEATURE METHOD 'JSON-ARRAY' [METHOD 'JSON-ARRAY' ...] [--devices FILE]}: calls
 * the plug-in's methods by name as the page does, with the BLE devices of FILE nearby (none without
 * it). A further method is called once the one before has answered, as the page calls
 * PluginEquipmentFunction after "设备连接成功". Prints every callback and toast as it comes; the
 * main looper's clock moves with real time (the plug-in's 10 s timeout runs on a java.util.Timer),
 * and a call's run ends 10.5 s after the last device event.
 */
public class PluginStart {

    private static final long QUIET = 10_500, STEP = 100;

    public static void run(List<String> args) throws Exception {
        List<String> a = new ArrayList<>(args);
        int d = a.indexOf("--devices");
        if (d >= 0) {
            System.setProperty("jambo.devices", new File(a.get(d + 1)).getAbsolutePath());
            a.subList(d, d + 2).clear();
        } else {
            System.clearProperty("jambo.devices");
        }
        String feature = a.get(0);
        FeatureHost host = new FeatureHost(RuntimeEnvironment.getApplication());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        int callbacks = 0, toasts = 0;
        QnUser user = null;
        for (int i = 1; i + 1 < a.size(); i += 2) {
            String id = new JSONArray(a.get(i + 1)).optString(0);
            boolean last = i + 3 >= a.size();
            print(start, "call " + feature + "." + a.get(i) + " " + a.get(i + 1));
            host.call(feature, a.get(i), new JSONArray(a.get(i + 1)));
            long quietSince = System.currentTimeMillis();
            boolean answered = false;
            while (System.currentTimeMillis() - quietSince < QUIET && (last || !answered)) {
                Duration next = looper.getNextScheduledTaskTime();
                if (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + STEP) {
                    quietSince = System.currentTimeMillis();
                }
                looper.idleFor(Duration.ofMillis(STEP));
                Thread.sleep(STEP);
                if (JamBoHelper.getInstance().getQnUser() != user) {
                    user = JamBoHelper.getInstance().getQnUser();
                    print(start, "scale user: " + user);
                }
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    print(start, "toast: " + ShadowToast.getTextOfLatestToast());
                }
                for (; callbacks < host.callbacks.size(); callbacks++) {
                    FeatureHost.Callback c = host.callbacks.get(callbacks);
                    answered |= c.id.equals(id);
                    print(start, "callback " + c.id + " " + (c.status == JSUtil.OK ? "OK" : "status " + c.status)
                            + (c.keepCallback ? " (kept)" : "") + ": " + c.message);
                }
            }
        }
    }

    private static void print(long start, String line) {
        System.out.printf("[%5.1f s] %s%n", (System.currentTimeMillis() - start) / 1000.0, line);
    }
}
