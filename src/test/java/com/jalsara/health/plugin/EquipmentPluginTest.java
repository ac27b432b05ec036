/*
 * Exercises EquipmentPlugin through FeatureHost.call, whose JSON argument array starts with the
 * callback id the plug-in answers on. nearby() writes one line per device (a kind followed by
 * key=value fields, with fail=N for failed connects) to a temporary file, points the
 * "jambo.devices" property at it, and builds a fresh host. call() invokes a method, advances 20 s
 * of main-looper time and returns the messages recorded in host.callbacks for that call's id. A
 * test must call nearby() before any call, because the host is created there.
 */
package com.jalsara.health.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jianbao.fastble.JamBoHelper;

import io.dcloud.common.DHInterface.FeatureHost;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The plug-in as the uni-app host stand-in calls it, with the JamBo stand-in's devices nearby. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentPluginTest {

    private static final String CONNECTED = "设备连接成功，正在测量，请稍等。";
    private static final String BP = "blood_pressure systolic=128 diastolic=82 pulse=70";
    private static final String SCALE = "fat_scale weight=68.5 bodyFat=22.1 water=55.3 bmi=23.7 subcutaneousFat=19.8"
            + " visceralFat=8 skeletalMuscle=45.2 boneMass=2.9 protein=17.6 bmr=1520";
    /**
     * The ten scale values in SCALE's order, joined by commas.
     */
    private static final String TEN = "68.5,22.1,55.3,23.7,19.8,8,45.2,2.9,17.6,1520";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FeatureHost host;

    /**
     * A new host is built on each call, so a second nearby() in the same test starts from scratch.
     */
    private void nearby(String... devices) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), Arrays.asList(devices));
        System.setProperty("jambo.devices", file.getPath());
        host = new FeatureHost(RuntimeEnvironment.getApplication());
    }

    /** Calls the method as the page does, then lets the device's events come (20 s of main looper). */
    private List<String> call(String method, String json) throws Exception {
        host.call("EquipmentPlugin", method, new JSONArray(json));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The callback id is read back from the JSON's first element to filter the host's
        // messages.
        return texts(new JSONArray(json).getString(0));
    }

    private List<String> texts(String id) {
        List<String> texts = new ArrayList<>();
        // Locked on host.callbacks because messages can be added from another thread while this
        // copies them.
        synchronized (host.callbacks) {
            host.callbacks.stream().filter(c -> c.id.equals(id)).forEach(c -> texts.add(c.message));
        }
        return texts;
    }

    @Test
    public void connectScansTheKindAndTellsConnected() throws Exception {
        nearby(BP);
        assertEquals(Arrays.asList(CONNECTED), call("PluginConnectBluetoothFunction", "[\"c\",1]"));
    }

    @Test
    public void connectWithNoSuchDeviceNearbyFailsAfterTenSeconds() throws Exception {
        nearby(SCALE);
        long start = System.currentTimeMillis();
        // Twenty seconds of looper time produce no message: the failure timer runs in real time.
        assertEquals(new ArrayList<String>(), call("PluginConnectBluetoothFunction", "[\"c\",1]"));
        // Polls real time for up to 15 s until the failure message arrives.
        while (texts("c").isEmpty() && System.currentTimeMillis() - start < 15_000) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("设备连接失败，请检查设备是否已打开。"), texts("c"));
        assertTrue(System.currentTimeMillis() - start >= 10_000);
    }

    @Test
    public void connectRescansAfterFailuresAndGivesUpAtTheThird() throws Exception {
        // fail=2 lets the third attempt connect; fail=3 makes the third failure end the call with
        // the Bluetooth-and-device message.
        nearby("blood_pressure fail=2 systolic=128 diastolic=82 pulse=70");
        assertEquals(Arrays.asList(CONNECTED), call("PluginConnectBluetoothFunction", "[\"c\",1]"));
        nearby("blood_pressure fail=3 systolic=128 diastolic=82 pulse=70");
        assertEquals(Arrays.asList("设备连接失败，请检查蓝牙和设备是否已打开。"),
                call("PluginConnectBluetoothFunction", "[\"c\",1]"));
    }

    /** Each connect call counts its own failures: the device fails four times, then connects. */
    @Test
    public void aNewConnectRescansAfterAnEarlierCallGaveUp() throws Exception {
        nearby("blood_pressure fail=4 systolic=128 diastolic=82 pulse=70");
        assertEquals(Arrays.asList("设备连接失败，请检查蓝牙和设备是否已打开。"),
                call("PluginConnectBluetoothFunction", "[\"c\",1]"));
        // With fail=4, the first call gives up after three failures; the second call's first
        // attempt is the fourth failure, and its rescan then connects.
        assertEquals(Arrays.asList(CONNECTED), call("PluginConnectBluetoothFunction", "[\"d\",1]"));
    }

    @Test
    public void weightConnectSetsTheUserAndScansTheScale() throws Exception {
        nearby(SCALE);
        // Arguments are the callback id, user id, height, gender and a birthday in yyyy-MM-dd
        // form.
        assertEquals(Arrays.asList(CONNECTED),
                call("PluginWeightConnectFunction", "[\"w\",\"u1\",\"170\",1,\"1990-05-01\"]"));
        assertEquals("QnUser{userId=u1, height=170, gender=1, birthday=1990-05-01}",
                JamBoHelper.getInstance().getQnUser().toString());
    }

    @Test
    public void aBadBirthdayFallsBackToToday() throws Exception {
        nearby(SCALE);
        // A birthday with slashes does not parse and becomes today's date; a run that crosses
        // midnight could see the dates differ.
        call("PluginWeightConnectFunction", "[\"w\",\"u1\",\"170\",1,\"1990/05/01\"]");
        assertTrue(JamBoHelper.getInstance().getQnUser().toString()
                .endsWith("birthday=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "}"));
    }

    /** The page connects, then asks for readings: blood pressure, sugar and uric acid (its 6th field). */
    @Test
    public void equipmentSendsEachReadingInItsFormat() throws Exception {
        nearby(BP, "blood_sugar glucose=5.6", "uric_acid uricAcid=0.36");
        // Kinds 1, 2 and 3 select blood pressure, sugar and uric acid; blood pressure is sent as
        // systolic,diastolic,pulse.
        String[][] cases = {{"1", "128,82,70"}, {"2", "5.6"}, {"3", "0.36"}};
        for (String[] c : cases) {
            host.call("EquipmentPlugin", "PluginConnectBluetoothFunction", new JSONArray("[\"c\"," + c[0] + "]"));
            // 2.5 s of looper time lets the connect finish before the readings are asked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            // A separate callback id per case means each assertion sees only its own reading,
            // though the host keeps every earlier message.
            assertEquals(Arrays.asList(c[1]), call("PluginEquipmentFunction", "[\"r" + c[0] + "\"]"));
        }
    }

    /** The page sets the readings callback first, then connects: the readings still reach it. */
    @Test
    public void readingsSetBeforeTheConnectStillComeThrough() throws Exception {
        nearby(BP, SCALE);
        host.call("EquipmentPlugin", "PluginEquipmentFunction", new JSONArray("[\"r\"]"));
        assertEquals(Arrays.asList(CONNECTED), call("PluginConnectBluetoothFunction", "[\"c\",1]"));
        // The blood-pressure reading reaches the callback that was set before the connect.
        assertEquals(Arrays.asList("128,82,70"), texts("r"));
        host.call("EquipmentPlugin", "PluginWeightInfoFunction", new JSONArray("[\"i\",\"u1\",\"170\",1,\"\"]"));
        // An empty birthday is passed, and the scale's ten values still reach the info callback
        // registered just before.
        call("PluginWeightConnectFunction", "[\"w\",\"u1\",\"170\",1,\"\"]");
        assertEquals(Arrays.asList(TEN), texts("i"));
    }

    @Test
    public void weightEquipmentRescansEveryFailureToastsAndSendsTenValues() throws Exception {
        // The fail=4 field is spliced in after the kind; SCALE's remainder begins with a space.
        // All ten values arrive despite four failures, because this function rescans after every
        // failure instead of giving up at three.
        nearby("fat_scale fail=4" + SCALE.substring("fat_scale".length()));
        assertEquals(Arrays.asList(TEN),
                call("PluginWeightEquipmentFunction", "[\"w\",\"u1\",\"170\",1,\"1990-05-01\"]"));
        assertEquals("设备连接成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weightInfoSendsTheScaleReadingWithoutScanning() throws Exception {
        nearby(SCALE);
        String info = "[\"i\",\"u1\",\"170\",1,\"1990-05-01\"]";
        // Alone, the info call gets nothing: it does not scan. After the weight connect, the same
        // id receives exactly one message.
        assertEquals(new ArrayList<String>(), call("PluginWeightInfoFunction", info));
        host.call("EquipmentPlugin", "PluginWeightConnectFunction", new JSONArray("[\"w\",\"u1\",\"170\",1,\"\"]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Arrays.asList(TEN), call("PluginWeightInfoFunction", info));
    }
}
