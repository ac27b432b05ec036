package com.jalsara.health.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the live-screen tests share: waiting for answers, the showing dialog, the chat and the group. */
final class LiveRoom {

    /**
     * A fresh IM server, and ButterKnife's click debounce open again: a test that ends right after
     * a tap leaves it shut, as its reopening task is dropped with the test's main looper.
     */
    static void reset() throws Exception {
        V2TIMServer.reset();
        // A private static field; if it is renamed, getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // null target, since the field is static.
        enabled.set(null, true);
    }

    /** Runs the main looper (its clock in step) until the condition holds; answers come over HTTP. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms each: up to 10 s of looper time and about 10 s of wall time. The
        // sleep lets HTTP threads answer.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last check, so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Taps the view and lets the main looper run what the tap posted (also the click debounce). */
    static void click(android.view.View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only a showing dialog counts; dismissed fragments still held by the manager are
            // skipped.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (T) f;
            }
        }
        return null;
    }

    /** The rows of a chat list as shown. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row each time; every row must hold tv_content.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(com.jalsara.health.R.id.tv_content)).getText().toString());
        }
        return rows;
    }

    /** The texts the group got. */
    static List<String> texts(String groupID) {
        List<String> texts = new ArrayList<>();
        for (V2TIMMessage m : V2TIMServer.getMessages(groupID)) {
            // Every group message must have a text element.
            texts.add(m.getTextElem().getText());
        }
        return texts;
    }

    static String text(TextView v) {
        return v.getText().toString();
    }
}
