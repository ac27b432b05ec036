/*
 * Robolectric tests for the video consultation started from the home screen's member picker.
 * callFromHome logs in and taps the first member. It then opens the NimVideoAct that the tap
 * started and advances the looper so the far end can ring, answer and join. The tests check the
 * call state, the doctor's name and both video streams, and that hanging up finishes and clears
 * the call. They also cover a busy doctor and the resume-video setting.
 */
package com.galmenix.android.sdk.video.chat;

import static com.galmenix.android.sdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.module.home.HomeAct;
import com.galmenix.android.sdk.module.video.widget.chat.FrameVideoView;
import com.galmenix.android.sdk.nim.VideoSetting;
import com.netease.nimlib.sdk.avchat.AVChatFarEnd;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The video consultation, called from the home screen's member picker. */
@RunWith(RobolectricTestRunner.class)
public class NimVideoActTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() throws Exception {
        SdkTestSupport.start();
        assertNull(SdkTestSupport.login("tok-zhang"));
    }

    /** Taps the first member in HomeAct's picker and opens the screen the call starts. */
    private NimVideoAct callFromHome() throws Exception {
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        home.findViewById(R.id.call_layout).performClick();
        assertTrue(idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null));
        // The picker's member rows are children of member_list; child 0 is the first member.
        LinearLayout members = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.member_list);
        members.getChildAt(0).performClick();
        Intent[] next = new Intent[1];
        // Other activities may be started on the way, and getNextStartedActivity consumes each
        // intent it returns, so the wait skips intents until one targets NimVideoAct.
        assertTrue(idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(NimVideoAct.class.getName())));
        NimVideoAct act = Robolectric.buildActivity(NimVideoAct.class, next[0]).setup().get();
        // Looper time, not wall time, is advanced, so the far end's delayed steps run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the far end rings, answers, joins
        return act;
    }

    /**
     * The frame's first child is taken to be the renderer, and its stream name shows what is
     * drawn: the local camera or a remote account.
     */
    private static String stream(NimVideoAct act, int frame) {
        FrameVideoView view = act.findViewById(frame);
        return ((AVChatSurfaceViewRenderer) view.getVideoFrame().getChildAt(0)).getStream();
    }

    @Test
    public void callConnectsShowsBothVideosAndHangUpFinishes() throws Exception {
        NimVideoAct act = callFromHome();
        TextView state = act.findViewById(R.id.hh_video_state);
        assertEquals("通话中", state.getText().toString());
        assertEquals("王医生", ((TextView) act.findViewById(R.id.hh_video_doctor)).getText().toString());
        assertEquals("front camera", stream(act, R.id.hh_video_local));
        // The remote frame shows account 900001, which the far end also reports as in the call.
        assertEquals("900001", stream(act, R.id.hh_video_remote));
        assertTrue(AVChatFarEnd.inCall("900001"));

        act.findViewById(R.id.hh_video_hangup).performClick();
        assertTrue(act.isFinishing());
        assertFalse(AVChatFarEnd.inCall("900001"));
        // After hang-up the far end has left and the current chat id is back to 0, so no call
        // remains open.
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
    }

    @Test
    public void resumeVideoUnmutesLocalVideo() {
        // Muting first makes the check meaningful: resumeVideo must undo an existing mute.
        AVChatManager.getInstance().muteLocalVideo(true);
        VideoSetting.resumeVideo();
        assertFalse(AVChatManager.getInstance().isLocalVideoMuted());
    }

    @Test
    public void busyDoctorReportsAndFinishes() throws Exception {
        // The busy flag is static state of the far end, so the finally block clears it even if an
        // assertion fails; otherwise later calls would be refused too.
        AVChatFarEnd.setBusy("900001", true);
        try {
            NimVideoAct act = callFromHome();
            assertTrue(act.isFinishing());
            assertEquals("医生正忙，请稍后再呼叫", ShadowToast.getTextOfLatestToast());
            assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
        } finally {
            AVChatFarEnd.setBusy("900001", false);
        }
    }
}
