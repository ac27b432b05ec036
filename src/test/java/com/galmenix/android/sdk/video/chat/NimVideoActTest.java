package com.galmenix.android.sdk.video.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.module.call.CallType;
import com.galmenix.android.sdk.module.call.data.entity.Call;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.module.video.widget.chat.FrameVideoView;
import com.galmenix.android.sdk.video.NimVideo;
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

/** H4: the video consultation. */
@RunWith(RobolectricTestRunner.class)
public class NimVideoActTest {

    @Before
    public void login() throws Exception {
        SdkTestSupport.start();
        assertNull(SdkTestSupport.login("tok-zhang"));
    }

    private NimVideoAct open(long doctor) {
        Application app = RuntimeEnvironment.getApplication();
        Call call = new Call();
        call.orderId = "order-" + doctor;
        call.doctor = new HHDoctorInfo();
        call.doctor.uuid = doctor;
        call.doctor.name = "王医生";
        NimVideo.forCall(app, call, CallType.all);
        Intent intent = shadowOf(app).getNextStartedActivity();
        NimVideoAct act = Robolectric.buildActivity(NimVideoAct.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return act;
    }

    private static String stream(NimVideoAct act, int frame) {
        FrameVideoView view = act.findViewById(frame);
        return ((AVChatSurfaceViewRenderer) view.getVideoFrame().getChildAt(0)).getStream();
    }

    @Test
    public void callConnectsShowsBothVideosAndHangUpFinishes() {
        NimVideoAct act = open(2001);
        assertEquals("通话中", ((TextView) act.findViewById(R.id.hh_video_state)).getText().toString());
        assertEquals("front camera", stream(act, R.id.hh_video_local));
        assertEquals("2001", stream(act, R.id.hh_video_remote));
        assertTrue(AVChatFarEnd.inCall("2001"));

        act.findViewById(R.id.hh_video_hangup).performClick();
        assertTrue(act.isFinishing());
        assertFalse(AVChatFarEnd.inCall("2001"));
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
    }

    @Test
    public void busyDoctorReportsAndFinishes() {
        AVChatFarEnd.setBusy("2002", true);
        NimVideoAct act = open(2002);
        assertEquals("医生正忙，请稍后再呼叫", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
    }
}
