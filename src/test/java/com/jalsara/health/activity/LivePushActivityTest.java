/*
 * Drives the live-hosting screen under Robolectric against the local AppServer and an in-memory IM
 * server (V2TIMServer). Before each test it resets the IM server and the click debounce, starts
 * the HTTP server and sets the token. host() and pushing() build the activity for live 103 and
 * wait until its details have loaded and its chat group exists. Tests then tap views through
 * LiveRoom helpers and advance the main looper, checking view state, the group's messages and the
 * intents the screen starts. The controller field and the pusher's static uplink bandwidth carry
 * state across a test, and stop() tears both down.
 */
package com.jalsara.health.activity;

import static com.jalsara.health.activity.LiveRoom.await;
import static com.jalsara.health.activity.LiveRoom.click;
import static com.jalsara.health.activity.LiveRoom.dialog;
import static com.jalsara.health.activity.LiveRoom.rows;
import static com.jalsara.health.activity.LiveRoom.text;
import static com.jalsara.health.activity.LiveRoom.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jalsara.health.R;
import com.jalsara.health.fragment.CopyFragment;
import com.jalsara.health.fragment.LiveIntroduceFragment;
import com.jalsara.health.fragment.ShareFragment;
import com.jalsara.health.fragment.TeacherInfoFragment;
import com.jalsara.health.helper.UserHelper;
import com.jalsara.health.server.AppServer;
import com.tencent.imsdk.v2.V2TIMServer;
import com.tencent.live2.impl.V2TXLivePusherImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Hosting a live: 王建国 (token tk-wang) hosts live 103 of the data file, an hour before it begins. */
@RunWith(RobolectricTestRunner.class)
public class LivePushActivityTest {

    /**
     * Kept so stop() can tear the activity down; it stays null in a test that fails before
     * building one.
     */
    private ActivityController<LivePushActivity> controller;

    @Before
    public void start() throws Exception {
        // Reset first so groups and messages from an earlier test never show up in texts().
        LiveRoom.reset();
        AppServer.start();
        // Must be set before host() builds the activity.
        UserHelper.setToken("tk-wang");
    }

    @After
    public void stop() {
        // The bandwidth is static on the pusher class, so the 300 set in
        // micCameraFlipMirrorNetworkAndBackKey would otherwise carry the weak-network state into
        // later tests.
        V2TXLivePusherImpl.setUplinkBandwidth(Integer.MAX_VALUE);
        // The null check covers tests that never built an activity; the destroyed check skips one
        // that is already destroyed instead of driving it through the lifecycle again.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        AppServer.stop();
    }

    /**
     * With allowed true, camera and microphone are granted before the build, so the preview opens
     * without a permission request; with false the screen must ask (see
     * theCameraOpensOnceThePermissionsAreAllowed).
     */
    private LivePushActivity host(boolean allowed) throws Exception {
        if (allowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePushActivity.class).putExtra("liveId", 103L);
        controller = Robolectric.buildActivity(LivePushActivity.class, intent).setup();
        LivePushActivity a = controller.get();
        // Waiting for the group as well as the room number lets later texts(room) calls read a
        // group that exists; await allows up to 200 rounds of 50 ms, about 10 s.
        await(() -> a.liveInfoBean != null && a.liveInfoBean.getRoomNumber() != null
                && V2TIMServer.getGroupIDs().contains(a.liveInfoBean.getRoomNumber()));
        return a;
    }

    /** The preview, then the push; the stream-on notice goes 10 s later. */
    private LivePushActivity pushing() throws Exception {
        LivePushActivity a = host(true);
        click(a.tvStart);
        click(a.tvStartLive);
        // The bottom bar turning visible marks that the push has started.
        await(() -> a.llBottomView.getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Throws ClassCastException unless the background is a plain ColorDrawable; the render view's
     * colour tells which camera is showing, or black when video is stopped.
     */
    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static String last(List<String> texts) {
        // Null on an empty list keeps "X".equals(last(...)) inside await false instead of
        // throwing.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    @Test
    public void hostsALiveFromThePreviewToTheEnd() throws Exception {
        LivePushActivity a = host(true);
        assertEquals("冠心病的预防", text(a.tvTitle));
        assertEquals("王建国", text(a.tvName1));
        // The countdown reads 59:ss because the live begins an hour after the test's start.
        await(() -> text(a.tvTime).matches("59:\\d\\d"));
        String room = a.liveInfoBean.getRoomNumber();

        click(a.tvStart);
        assertEquals(View.GONE, a.llCenter.getVisibility());
        assertEquals(View.VISIBLE, a.llEdit.getVisibility());
        assertEquals(V2TXLivePusherImpl.FRONT_CAMERA_COLOR, color(a.mPushRenderView));

        click(a.tvStartLive);
        await(() -> a.llBottomView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.llBottom.getVisibility());
        assertEquals(View.VISIBLE, a.llJinyan.getVisibility());
        // Splitting the 10 s into 9900 ms and 100 ms shows the stream-on notice does not go out
        // early, then that it goes out exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(texts(room).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Collections.singletonList("XC:liveStreamOn"), texts(room));

        V2TIMServer.memberEnter(room, "u200", "李明");
        V2TIMServer.sendText(room, "u200", "李明", "老师好");
        // A chat row reads as the sender's name, a space, then the text.
        await(() -> rows(a.lvMessage).equals(Arrays.asList("李明 老师好")) && text(a.tvPeopleNum).equals("观看人数2人"));

        click(a.llCloseLive);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the confirmation is showing nothing new has been sent: the last text is still the
        // chat message.
        assertEquals("老师好", last(texts(room)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // one task at a time: the end notice reaches the group before the room is deleted
        for (int i = 0; i < 20 && !texts(room).contains("XC:liveStreamEnd"); i++) {
            // The loop is bounded at 20 tasks, so a notice that never comes fails at the next
            // assertion instead of looping forever.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("XC:liveStreamEnd", last(texts(room)));
        await(a::isFinishing);
        // The group is deleted only after the end notice has been sent and the activity has
        // finished.
        assertFalse(V2TIMServer.getGroupIDs().contains(room));
        Intent over = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveOverActivity.class.getName(), over.getComponent().getClassName());
        assertEquals("王建国", over.getStringExtra("lecturerName"));
        // The extras are strings, so the count is compared as text.
        assertEquals("0", over.getStringExtra("peopleNum"));
    }

    @Test
    public void micCameraFlipMirrorNetworkAndBackKey() throws Exception {
        LivePushActivity a = pushing();
        String room = a.liveInfoBean.getRoomNumber();
        click(a.llVoice);
        assertEquals("解除静音", text(a.tvVoice));
        assertEquals(R.mipmap.ic_voice_close, shadowOf(a.ivVoice.getDrawable()).getCreatedFromResId());
        click(a.llVoice);
        assertEquals("静音", text(a.tvVoice));

        click(a.llVideo);
        assertEquals("开启视频", text(a.tvVideo));
        // Stopping video blacks out the render view and brings back the centre panel, with its
        // start button relabelled to resume.
        assertEquals(0xFF000000, color(a.mPushRenderView));
        assertEquals(View.VISIBLE, a.llCenter.getVisibility());
        assertEquals("我回来了", text(a.tvStart));
        // The stop notice goes to the group after the tap, hence await rather than a direct check.
        await(() -> "XC:liveStreamStop".equals(last(texts(room))));
        click(a.tvStart);
        assertEquals(View.GONE, a.llCenter.getVisibility());
        assertEquals("停止视频", text(a.tvVideo));
        assertEquals(V2TXLivePusherImpl.FRONT_CAMERA_COLOR, color(a.mPushRenderView));
        await(() -> "XC:liveStreamGo".equals(last(texts(room))));

        click(a.llFanzhuan);
        assertEquals(V2TXLivePusherImpl.BACK_CAMERA_COLOR, color(a.mPushRenderView));
        click(a.ivJingxiang);
        assertEquals("镜像已关闭", ShadowToast.getTextOfLatestToast());

        assertEquals("网络良好", text(a.tvNetworkState));
        // The network label only follows on a later quality update, so the change is awaited.
        V2TXLivePusherImpl.setUplinkBandwidth(300);
        await(() -> text(a.tvNetworkState).equals("网络较差"));

        // Both the down and the up events are consumed and the activity stays open: the back key
        // does not close a running push.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
    }

    @Test
    public void editsTheLecturersNameAndIntroduction() throws Exception {
        LivePushActivity a = host(true);
        click(a.tvStart);
        click(a.llUpdate);
        // The edit dialog is looked up only while it is showing.
        await(() -> dialog(a, LiveIntroduceFragment.class) != null);
        android.app.Dialog edit = dialog(a, LiveIntroduceFragment.class).getDialog();
        assertEquals("王建国", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("王主任");
        ((EditText) edit.findViewById(R.id.et_introduce)).setText("三十年心内科临床经验。");
        click(edit.findViewById(R.id.tv_save));
        // The new name lands in three views: the teacher name, the introduction header and the
        // name field.
        await(() -> text(a.tvTeacherName).equals("王主任"));
        assertEquals("三十年心内科临床经验。", text(a.tvIntroduce));
        assertEquals("王主任", text(a.tvName));
        assertFalse(edit.isShowing());
    }

    @Test
    public void theRoomIsJoinedWhenTheDetailsComeLast() throws Exception {
        List<Runnable> requests = new ArrayList<>();
        // Every IO-scheduled task is queued in requests instead of running, so no HTTP call goes
        // out until the test starts it.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.from(requests::add));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePushActivity.class).putExtra("liveId", 103L);
        controller = Robolectric.buildActivity(LivePushActivity.class, intent).setup();
        // Hooks are reset right after setup(), so only the requests made during creation are
        // captured.
        RxJavaHooks.reset();
        LivePushActivity a = controller.get();
        // onCreate asks registerRongyun, getInfoDetail and isAdministrators: the details are held back
        Runnable details = requests.remove(1);
        requests.forEach(r -> new Thread(r).start());
        // The room is joined from the other answers alone, before any details have arrived.
        await(() -> a.liveInfoBean != null && V2TIMServer.getGroupIDs().contains(a.liveInfoBean.getRoomNumber()));
        String room = a.liveInfoBean.getRoomNumber();
        new Thread(details).start();
        await(() -> text(a.tvTitle).equals("冠心病的预防"));
        // Details arriving last must not replace the room number already joined.
        assertEquals(room, a.liveInfoBean.getRoomNumber());
    }

    @Test
    public void withoutTheDetailsTheLecturerEditAndShareDoNothing() throws Exception {
        // With the server stopped, the details request fails and liveInfoBean stays unset.
        AppServer.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePushActivity.class).putExtra("liveId", 103L);
        controller = Robolectric.buildActivity(LivePushActivity.class, intent).setup();
        LivePushActivity a = controller.get();
        click(a.llUserInfo);
        click(a.llUpdate);
        assertNull(dialog(a, TeacherInfoFragment.class));
        assertNull(dialog(a, LiveIntroduceFragment.class));
        click(a.rlShare);
        // The share dialog itself still opens, since it is dereferenced here; only its WeChat item
        // does nothing.
        click(dialog(a, ShareFragment.class).getDialog().findViewById(R.id.ll_wechat));
        assertNull(dialog(a, CopyFragment.class));
    }

    @Test
    public void theCameraOpensOnceThePermissionsAreAllowed() throws Exception {
        LivePushActivity a = host(false);
        click(a.tvStart);
        // Tapping start without the permissions requests both, in this order, and the centre panel
        // stays up.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        assertEquals(View.VISIBLE, a.llCenter.getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The result is delivered by hand after granting, because the permission request is never
        // answered on its own.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Idling runs the camera opening that the permission result posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.llCenter.getVisibility());
        assertEquals(V2TXLivePusherImpl.FRONT_CAMERA_COLOR, color(a.mPushRenderView));
    }
}
