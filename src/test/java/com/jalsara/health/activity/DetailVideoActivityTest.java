/*
 * Robolectric tests for the replay screen of a finished live, against the local AppServer. The
 * screen loads the live's details to fill in the lecturer, plays REPLAY with a clock and a seek
 * bar, and offers share and lecturer-card dialogs built from those details. The tests cover
 * pausing, seeking, the end of the replay, the share and copy flow, and the two ways the details
 * can fail. LiveRoom's helpers do the waiting and dialog lookup, and every test destroys its
 * activity and stops the server afterwards.
 */
package com.jalsara.health.activity;

import static com.jalsara.health.activity.LiveRoom.await;
import static com.jalsara.health.activity.LiveRoom.click;
import static com.jalsara.health.activity.LiveRoom.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsara.health.R;
import com.jalsara.health.fragment.CopyFragment;
import com.jalsara.health.fragment.ShareFragment;
import com.jalsara.health.fragment.TeacherInfoFragment;
import com.jalsara.health.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailVideoActivityTest {

    private static final String REPLAY = "http://vod.health.local/replay/101.mp4";
    /**
     * Kept so the After method can take the activity through pause, stop and destroy, which ends
     * its playback and timers before the next test.
     */
    private ActivityController<DetailVideoActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Shared state is reset before the server starts, so each test sees the data file as
        // loaded.
        LiveRoom.reset();
        AppServer.start();
    }

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
        AppServer.stop();
    }

    private DetailVideoActivity open(long liveId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailVideoActivity.class)
                .putExtra("liveId", liveId).putExtra("playbackUrl", REPLAY);
        controller = Robolectric.buildActivity(DetailVideoActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void replayShowsLecturerAndClockAndPausesAndResumes() throws Exception {
        DetailVideoActivity a = open(101);
        await(() -> a.tvName.getText().toString().equals("王建国"));
        assertEquals("心内科主任医师", a.tvNameDes.getText().toString());
        // 2013 gave the length (75.2 s, counted as 76), 2004 closed the loading dialog and started the clock
        await(() -> a.tvTime.getText().toString().startsWith("00:02/01:16"));
        // The bar reads 2 at 2 s of 76 s, which fits a bar scaled 0 to 100: 2 of 76 is about 2.6
        // %, truncated to 2.
        assertEquals(2, a.sbVideo.getProgress());
        // The first dialog shown is the loading dialog, so the clock only starts once it closes.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(View.VISIBLE, a.mPlayerView.getVisibility());

        a.ivVideo.performClick();
        assertEquals(View.VISIBLE, a.ivCenter.getVisibility());
        assertEquals(R.mipmap.ic_start, shadowOf(a.ivVideo.getDrawable()).getCreatedFromResId());
        String paused = a.tvTime.getText().toString();
        // Looper time and wall-clock time both pass, more than a one-second tick, so a clock
        // driven by either would have moved if the pause had not held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, a.tvTime.getText().toString());

        a.ivCenter.performClick();
        assertEquals(View.GONE, a.ivCenter.getVisibility());
        // Tapping the centre button resumes playback; it hides and the clock moves on from the
        // paused reading.
        await(() -> !a.tvTime.getText().toString().equals(paused));

        // a double tap on the video pauses too
        a.mPlayerView.performClick();
        a.mPlayerView.performClick();
        assertEquals(View.VISIBLE, a.ivCenter.getVisibility());
    }

    @Test
    public void seekingGoesOnFromThePlaceAndTheEndResetsTheReplay() throws Exception {
        DetailVideoActivity a = open(101);
        await(() -> a.tvTime.getText().toString().startsWith("00:01/01:16"));
        SeekBar.OnSeekBarChangeListener seek = shadowOf(a.sbVideo).getOnSeekBarChangeListener();
        // onStopTrackingTouch is called by hand because setProgress alone does not run it. Here 50
        // is half of the 76 s length, so the clock resumes near 38 s and the wait catches 00:39.
        a.sbVideo.setProgress(50);
        seek.onStopTrackingTouch(a.sbVideo);
        await(() -> a.tvTime.getText().toString().equals("00:39/01:16"));
        // Seeking to the end runs the end handling: the centre button comes back, and the clock
        // and bar return to zero.
        a.sbVideo.setProgress(100);
        seek.onStopTrackingTouch(a.sbVideo);
        await(() -> a.ivCenter.getVisibility() == View.VISIBLE);
        assertEquals("00:00/01:16", a.tvTime.getText().toString());
        assertEquals(0, a.sbVideo.getProgress());
    }

    @Test
    public void shareOpensTheCopyDialogForWechatAndMomentsAndCopiesTheText() throws Exception {
        DetailVideoActivity a = open(101);
        await(() -> a.liveInfoBean != null);
        // The share text comes from the loaded details and carries the live's code, so the dialogs
        // must show exactly this string.
        String text = a.liveInfoBean.getPasswordInformation();
        assertTrue(text.contains("HX101"));
        // WeChat and Moments both lead to the same copy dialog, and closing it must dismiss it
        // before the next round.
        for (int target : new int[]{R.id.ll_wechat, R.id.ll_moments}) {
            a.rlShare.performClick();
            await(() -> dialog(a, ShareFragment.class) != null);
            dialog(a, ShareFragment.class).getDialog().findViewById(target).performClick();
            await(() -> dialog(a, CopyFragment.class) != null);
            Dialog copy = dialog(a, CopyFragment.class).getDialog();
            assertEquals(text, ((TextView) copy.findViewById(R.id.tv_content)).getText().toString());
            copy.findViewById(R.id.iv_close).performClick();
            await(() -> dialog(a, CopyFragment.class) == null);
        }
        a.rlShare.performClick();
        await(() -> dialog(a, ShareFragment.class) != null);
        // The copy option closes the share dialog, toasts, and puts the same text on the
        // clipboard.
        dialog(a, ShareFragment.class).getDialog().findViewById(R.id.ll_copy).performClick();
        await(() -> dialog(a, ShareFragment.class) == null);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getText().toString());
    }

    @Test
    public void lecturerCardShowsTheLecturerFromTheServer() throws Exception {
        DetailVideoActivity a = open(101);
        await(() -> a.liveInfoBean != null);
        a.llUserInfo.performClick();
        await(() -> dialog(a, TeacherInfoFragment.class) != null);
        Dialog card = dialog(a, TeacherInfoFragment.class).getDialog();
        assertEquals("王建国", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("心内科主任医师", ((TextView) card.findViewById(R.id.tv_name_des)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.tv_content)).getText().toString().startsWith("从事心血管内科"));
        card.findViewById(R.id.iv_close).performClick();
        assertFalse(card.isShowing());
    }

    @Test
    public void anUnknownLiveToastsTheServersMessage() throws Exception {
        DetailVideoActivity a = open(999);
        // The server's message for an unknown live is toasted, and the lecturer name is not filled
        // in.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("直播不存在", ShadowToast.getTextOfLatestToast());
        assertNotEquals("王建国", a.tvName.getText().toString());
    }

    @Test
    public void aFailedInfoRequestIsToastedAndLecturerAndShareStayShut() throws Exception {
        // The server is stopped before the screen opens, so the details request fails and the
        // network-error toast shows.
        AppServer.stop();
        DetailVideoActivity a = open(101);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // Without details, neither tap opens its dialog.
        click(a.llUserInfo);
        click(a.rlShare);
        assertNull(dialog(a, TeacherInfoFragment.class));
        assertNull(dialog(a, ShareFragment.class));
    }
}
