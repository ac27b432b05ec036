package com.jalsara.health.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsara.health.server.AppServer;
import com.tencent.imsdk.v2.V2TIMServer;
import com.tencent.live2.impl.V2TXLivePusherImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * {@code ./start screen ACTIVITY-CLASS [key=value ...] [click=ID ...] [wait=MS ...] [--token T] [--data FILE]}:
 * starts the app server stand-in on loopback, opens the screen with the extras (a number is a long
 * extra, {@code int:N} an int, {@code str:X} a string, anything else a string), lets it settle,
 * then runs the steps in order (click the view of that id name, in the top dialog or the screen;
 * wait so many ms). After the start and each step it prints the texts of the screen and its
 * dialogs and the new toasts, and draws them to out/SCREEN[-STEP].png.
 * Live steps: {@code type=ID:TEXT} types into a view, {@code item=ID:N} taps row N of a list,
 * {@code im=USER:NAME:TEXT} delivers a text from another user and {@code enter=USER:NAME} /
 * {@code leave=USER} a member event to the IM groups, {@code uplink=KBPS} sets the pusher's
 * network; {@code --allow} grants camera and microphone. A screen the screen starts becomes the
 * screen.
 */
public class ScreenStart {

    private static int toasts;

    /** Steps other modes add (name=value runs the consumer with the screen and the value), e.g. sdk's push. */
    public static final Map<String, BiConsumer<Activity, String>> STEPS = new HashMap<>();
    /** Extras other modes give the screen, e.g. Serializable ones. */
    public static final Bundle EXTRAS = new Bundle();

    public static void run(List<String> args) throws Exception {
        String data = AppServer.DEFAULT_DATA;
        List<String> rest = new ArrayList<>();
        for (int i = 1; i < args.size(); i++) {
            if (args.get(i).equals("--data")) {
                data = args.get(++i);
            } else if (args.get(i).equals("--allow")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            } else if (args.get(i).equals("--token")) {
                com.jalsara.health.helper.UserHelper.setToken(args.get(++i));
            } else {
                rest.add(args.get(i));
            }
        }
        System.out.println("app server: " + AppServer.start(data));
        String name = args.get(0).contains(".") ? args.get(0) : "com.jalsara.health.activity." + args.get(0);
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(EXTRAS);
        List<String> steps = new ArrayList<>();
        for (String arg : rest) {
            String key = arg.substring(0, arg.indexOf('=')), value = arg.substring(arg.indexOf('=') + 1);
            if (key.matches("click|wait|type|item|im|enter|leave|uplink") || STEPS.containsKey(key)) {
                steps.add(arg);
            } else if (value.startsWith("int:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(4)));
            } else if (value.startsWith("str:")) {
                intent.putExtra(key, value.substring(4));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(key, Long.parseLong(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        toasts = ShadowToast.shownToastCount();
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(500);
        show(activity, cls.getSimpleName());
        for (int n = 0; n < steps.size(); n++) {
            String step = steps.get(n), value = step.substring(step.indexOf('=') + 1);
            System.out.println("== " + step);
            if (step.startsWith("wait=")) {
                settle(Long.parseLong(value));
            } else if (STEPS.containsKey(step.substring(0, step.indexOf('=')))) {
                STEPS.get(step.substring(0, step.indexOf('='))).accept(activity, value);
                settle(500);
            } else if (step.startsWith("click=")) {
                click(activity, value);
                settle(500);
            } else {
                live(activity, step.substring(0, step.indexOf('=')), value.split(":", 3));
                settle(500);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settle(500);
            }
            show(activity, activity.getClass().getSimpleName() + "-" + (n + 1));
        }
        AppServer.stop();
    }

    /** Runs the main looper, its clock keeping pace, until the server has been quiet for quietMs. */
    public static void settle(long quietMs) throws InterruptedException {
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        int seen = AppServer.requests();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (AppServer.requests() != seen) {
                seen = AppServer.requests();
                quietSince = System.currentTimeMillis();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live steps: type, item, im, enter, leave, uplink (see the class comment). */
    private static void live(Activity activity, String step, String[] v) {
        View view = step.equals("type") || step.equals("item") ? find(activity, v[0]) : null;
        for (String group : step.matches("im|enter|leave") ? V2TIMServer.getGroupIDs() : new ArrayList<String>()) {
            if (step.equals("im") && V2TIMServer.sendText(group, v[0], v[1], v[2]) != 0) System.out.println("im refused in " + group + ": " + v[0] + " is muted");
            if (step.equals("enter")) V2TIMServer.memberEnter(group, v[0], v[1]);
            if (step.equals("leave")) V2TIMServer.memberLeave(group, v[0]);
        }
        if (step.equals("type")) ((TextView) view).setText(v[1]);
        if (step.equals("item")) ((ListView) view).performItemClick(null, Integer.parseInt(v[1]), 0);
        if (step.equals("uplink")) V2TXLivePusherImpl.setUplinkBandwidth(Integer.parseInt(v[0]));
    }

    /** Clicks the view of that id name, found as {@link #find} finds it. */
    public static void click(Activity activity, String idName) {
        find(activity, idName).performClick();
    }

    /** The view of that id name: in the newest showing dialog that has it, else the showing popup, else the screen. */
    private static View find(Activity activity, String idName) {
        int id = idName.startsWith("android:") ? activity.getResources().getIdentifier(idName.substring(8), "id", "android")
                : activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<Dialog> dialogs = showing();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).getWindow().getDecorView().findViewById(id);
            if (v != null) return v;
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup != null && popup.isShowing() ? popup.getContentView().findViewById(id) : null;
        if (v == null) v = activity.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName);
        return v;
    }

    /** Prints the texts of the screen, its dialogs and new toasts, and draws them to out/NAME.png. */
    public static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        texts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : showing()) {
            System.out.println("dialog " + dialog.getClass().getSimpleName());
            View d = dialog.getWindow().getDecorView();
            texts(d);
            boolean full = dialog.getWindow().getAttributes().width == ViewGroup.LayoutParams.MATCH_PARENT;
            d.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
            d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            boolean bottom = (dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f,
                    bottom ? bitmap.getHeight() - d.getHeight() : (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("popup");
            View p = popup.getContentView();
            texts(p);
            p.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
            p.layout(0, 0, p.getMeasuredWidth(), p.getMeasuredHeight());
            canvas.save();
            canvas.translate(0, bitmap.getHeight() - p.getHeight());
            p.draw(canvas);
            canvas.restore();
        }
        for (int n = ShadowToast.shownToastCount(); toasts < n; toasts = n) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("out", name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png);
    }

    private static List<Dialog> showing() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) list.add(d);
        }
        return list;
    }

    private static void texts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
