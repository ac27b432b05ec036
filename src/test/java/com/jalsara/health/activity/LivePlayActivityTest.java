/*
 * Robolectric tests for watching a live, using the local AppServer for details and the group chat
 * server for room @TGS#1001. watch sets the user token and opens the screen, then waits until the
 * details are loaded, the room is joined and the user id is known. Only after that wait are
 * messages sent to the room seen. The host controls the screen with "XC:" text commands: stop, go,
 * end and stream on. Viewers chat, see the viewer count, and are refused when muted or when the
 * text is empty. An admin can mute from the message list and lift mutes from the mute list. A
 * pusher on the same address ends playback when it stops.
 */
package com.jalsara.health.activity;

import static com.jalsara.health.activity.LiveRoom.await;
import static com.jalsara.health.activity.LiveRoom.click;
import static com.jalsara.health.activity.LiveRoom.dialog;
import static com.jalsara.health.activity.LiveRoom.rows;
import static com.jalsara.health.activity.LiveRoom.text;
import static com.jalsara.health.activity.LiveRoom.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalsara.health.R;
import com.jalsara.health.fragment.CopyFragment;
import com.jalsara.health.fragment.LiveManageFragment;
import com.jalsara.health.fragment.ProhibitionManageFragment;
import com.jalsara.health.fragment.ShareFragment;
import com.jalsara.health.fragment.TeacherInfoFragment;
import com.jalsara.health.helper.UserHelper;
import com.jalsara.health.server.AppServer;
import com.tencent.imsdk.v2.V2TIMServer;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.impl.V2TXLivePusherImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Watching a live, its chat and moderation; live 102 of the data file, room @TGS#1001. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayActivityTest {

    private static final String ROOM = "@TGS#1001";
    private ActivityController<LivePlayActivity> controller;

    @Before
    public void start() throws Exception {
        LiveRoom.reset();
        AppServer.start();
    }

    @After
    public void stop() {
        // Some tests end with the screen finishing itself, so destroy is only driven when the
        // activity is not already destroyed.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        AppServer.stop();
    }

    /** Opens live 102 as the user of the token, in the chat once joined. */
    private LivePlayActivity watch(String token, String userName, long liveId, String playUrl) throws Exception {
        UserHelper.setToken(token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class).putExtra("liveId", liveId)
                .putExtra("playUrl", playUrl).putExtra("roomNumber", ROOM).putExtra("userName", userName);
        controller = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        LivePlayActivity a = controller.get();
        // All three must hold before messages are sent; a message sent before the room is joined
        // would never reach the list.
        await(() -> a.liveInfoBean != null && V2TIMServer.getGroupIDs().contains(ROOM) && a.userId != null);
        return a;
    }

    @Test
    public void playsTheLiveAndFollowsTheHostsTexts() throws Exception {
        LivePlayActivity a = watch("tk-li", "李明", 102, "rtmp://push.health.local/live/102");
        assertEquals("陈静", text(a.tvName));
        assertEquals("内分泌科副主任医师", text(a.tvNameDes));
        // Once playing, the placeholder image hides and the player view shows.
        await(() -> a.ivGirl.getVisibility() == View.GONE && a.mPlayRenderView.getVisibility() == View.VISIBLE);

        // Host command texts change the screen's state but are not listed as chat rows, as the
        // empty list below shows.
        V2TIMServer.sendText(ROOM, "u101", "陈静", "XC:liveStreamStop");
        await(() -> text(a.tvCenter).contains("主播暂时离开，马上回来"));
        assertEquals(View.VISIBLE, a.ivGirl.getVisibility());
        assertEquals(View.VISIBLE, a.llCenter.getVisibility());
        V2TIMServer.sendText(ROOM, "u101", "陈静", "XC:liveStreamGo");
        await(() -> a.ivGirl.getVisibility() == View.GONE && a.llCenter.getVisibility() == View.GONE);
        assertTrue(rows(a.lvMessage).isEmpty());

        V2TIMServer.sendText(ROOM, "u101", "陈静", "XC:liveStreamEnd");
        await(() -> "直播已结束".equals(ShadowToast.getTextOfLatestToast()));
        // The end toast comes before the finish, which happens later, so the test first checks
        // that the screen is still open.
        assertTrue(!a.isFinishing());
        await(a::isFinishing);
    }

    @Test
    public void aStreamOnWhilePlayingLeavesOnePlayer() throws Exception {
        LivePlayActivity a = watch("tk-li", "李明", 102, "rtmp://push.health.local/live/102");
        await(() -> a.mPlayRenderView.getVisibility() == View.VISIBLE);
        // The request count before the command shows when the stream-on handling has asked the
        // server again; the 300 ms wall-clock wait lets it settle.
        int asked = AppServer.requests();
        V2TIMServer.sendText(ROOM, "u101", "陈静", "XC:liveStreamOn");
        await(() -> AppServer.requests() > asked);
        long settled = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > settled);
        // the stream ends: only a player still playing hears of it
        V2TXLivePusherImpl host = new V2TXLivePusherImpl(a, V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP);
        host.startPush("rtmp://push.health.local/live/102");
        host.stopPush();
        await(a::isFinishing);
        host.startPush("rtmp://push.health.local/live/102"); // on air again for the other cases
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutTheDetailsTheLecturerAndShareDoNothing() throws Exception {
        // The server is down, so the details never load and the screen runs without them.
        AppServer.stop();
        UserHelper.setToken("tk-li");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class).putExtra("liveId", 102L)
                .putExtra("playUrl", "").putExtra("roomNumber", ROOM);
        controller = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        LivePlayActivity a = controller.get();
        click(a.llUserInfo);
        assertNull(dialog(a, TeacherInfoFragment.class));
        click(a.rlShare);
        // The share dialog still opens, but its WeChat option opens no copy dialog without the
        // details.
        click(dialog(a, ShareFragment.class).getDialog().findViewById(R.id.ll_wechat));
        assertNull(dialog(a, CopyFragment.class));
    }

    @Test
    public void beforeTheStartItCountsDown() throws Exception {
        UserHelper.setToken("tk-li");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class).putExtra("liveId", 103L)
                .putExtra("playUrl", "").putExtra("roomNumber", ROOM);
        controller = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        LivePlayActivity a = controller.get();
        // Live 103 has not started, so the screen counts down with a minutes-and-seconds clock,
        // and the placeholder replaces the player.
        await(() -> text(a.tvTime).matches("5\\d:\\d\\d"));
        assertEquals(View.VISIBLE, a.tvTimeHint.getVisibility());
        assertEquals(View.VISIBLE, a.llCenter.getVisibility());
        assertTrue(text(a.tvCenter).matches("直播将于\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\s*正式开始"));
        assertEquals(View.GONE, a.mPlayRenderView.getVisibility());
    }

    @Test
    public void aLostStreamEndsTheScreen() throws Exception {
        LivePlayActivity a = watch("tk-li", "李明", 102, "rtmp://push.health.local/live/102");
        await(() -> a.mPlayRenderView.getVisibility() == View.VISIBLE);
        // Starting and stopping a push on the live's address ends the stream, which is enough to
        // close the screen with the end toast.
        V2TXLivePusherImpl host = new V2TXLivePusherImpl(a, V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP);
        host.startPush("rtmp://push.health.local/live/102");
        host.stopPush();
        await(a::isFinishing);
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatListsTextsSendsAndCountsViewers() throws Exception {
        LivePlayActivity a = watch("tk-li", "李明", 102, "rtmp://push.health.local/live/102");
        V2TIMServer.sendText(ROOM, "u201", "赵敏", "大家好");
        // the list shows "name  content" as HTML, which draws the two spaces as one
        await(() -> rows(a.lvMessage).equals(Arrays.asList("赵敏 大家好")));

        a.etSend.setText("老师好");
        click(a.tvSend);
        await(() -> rows(a.lvMessage).size() == 2);
        assertEquals("李明 老师好", rows(a.lvMessage).get(1));
        // Index 1 because the room already holds the other viewer's text at index 0.
        assertEquals("老师好", texts(ROOM).get(1));
        assertEquals("", text(a.etSend));

        // A member entering and leaving moves the count up and back, so the count follows
        // membership events, not only the initial value.
        V2TIMServer.memberEnter(ROOM, "u202", "孙强");
        await(() -> text(a.tvPeopleNum).equals("观看人数2人"));
        V2TIMServer.memberLeave(ROOM, "u202");
        await(() -> text(a.tvPeopleNum).equals("观看人数1人"));
    }

    @Test
    public void aMutedOrEmptySendIsRefused() throws Exception {
        LivePlayActivity a = watch("tk-li", "李明", 102, "rtmp://push.health.local/live/102");
        click(a.tvSend);
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());

        // u200 is this viewer's own id, as the admin test below shows, so the next send hits the
        // 600-second mute.
        V2TIMServer.muteGroupMember(ROOM, "u200", 600);
        a.etSend.setText("老师好");
        click(a.tvSend);
        await(() -> "您已被管理员禁言".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send still clears the field, and nothing reaches the room or the list.
        assertEquals("", text(a.etSend));
        assertTrue(texts(ROOM).isEmpty());
        assertTrue(rows(a.lvMessage).isEmpty());
    }

    @Test
    public void anAdminMutesAUserAndLiftsMutesFromTheList() throws Exception {
        LivePlayActivity a = watch("tk-zhao", "赵敏", 102, "rtmp://push.health.local/live/102");
        // The mute-list button is shown only to an admin, so its visibility shows the admin role
        // has loaded.
        await(() -> a.ivJinyan.getVisibility() == View.VISIBLE);
        V2TIMServer.sendText(ROOM, "u200", "李明", "老师好");
        await(() -> rows(a.lvMessage).size() == 1);

        // Tapping the message row opens the admin actions for its sender.
        a.lvMessage.performItemClick(null, 0, 0);
        await(() -> dialog(a, LiveManageFragment.class) != null);
        click(dialog(a, LiveManageFragment.class).getDialog().findViewById(R.id.tv_jinyan));
        await(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));

        // the seeded mute of 孙强 and the new one of 李明
        click(a.ivJinyan);
        await(() -> dialog(a, ProhibitionManageFragment.class) != null);
        Dialog list = dialog(a, ProhibitionManageFragment.class).getDialog();
        ListView rows = list.findViewById(R.id.lv_prohibition);
        // Two rows: the mute seeded in the data file and the one just added.
        assertEquals(2, rows.getAdapter().getCount());
        click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_jinyan));
        await(() -> "解除禁言成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows.getAdapter().getCount());
        // Lifting the last mute closes the list dialog, and opening it again only toasts that no
        // one is muted.
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_jinyan));
        await(() -> dialog(a, ProhibitionManageFragment.class) == null);

        click(a.ivJinyan);
        await(() -> "暂无被禁言用户".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aViewerGetsNoModeration() throws Exception {
        LivePlayActivity a = watch("tk-li", "李明", 102, "rtmp://push.health.local/live/102");
        V2TIMServer.sendText(ROOM, "u201", "赵敏", "大家好");
        await(() -> rows(a.lvMessage).size() == 1);
        // For a viewer, the same tap opens no admin dialog, and the mute-list button stays hidden.
        a.lvMessage.performItemClick(null, 0, 0);
        assertNull(dialog(a, LiveManageFragment.class));
        assertEquals(View.GONE, a.ivJinyan.getVisibility());
    }
}
