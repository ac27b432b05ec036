/*
 * Robolectric tests for the SDK home screen, run against a local SdkServer loaded from the data
 * file. Without a login, the screen toasts and finishes. After a token login it lists that user's
 * cards in server order, binds each card kind, and appends a card the server pushes later. The
 * tests also check that a host-set message filter drops the drug cards, and that tapping the call
 * area opens a member picker. Each test reads the server's data and compares it with the views
 * through the idsOf and texts helpers.
 */
package com.galmenix.android.sdk.module.home;

import static com.galmenix.android.sdk.SdkTestSupport.idleUntil;
import static com.galmenix.android.sdk.SdkTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.config.MessageOptions;
import com.galmenix.android.sdk.module.card.CardAdapter;
import com.galmenix.android.sdk.module.card.entity.CardAdapterEntity;
import com.galmenix.android.sdk.uikit.adapter.BaseViewHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdkserver.HomeRoutes;
import sdkserver.SdkServer;

/** The SDK home screen. The user tok-zhang (uuid 100001) of the data file. */
@RunWith(RobolectricTestRunner.class)
public class HomeActTest {
    private SdkServer server;

    @Before
    public void startServer() throws Exception {
        server = SdkTestSupport.start();
    }

    @Test
    public void notLoggedInTellsAndFinishes() {
        // No login happened in this test, so creating the activity alone must toast and finish it.
        HomeAct act = Robolectric.buildActivity(HomeAct.class).setup().get();
        assertEquals("请先登录后使用", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    @Test
    public void listsTheServersCardsNewestLastRendersEachKindAndAppendsAPushedCard() throws Exception {
        assertNull(login("tok-zhang"));
        HomeAct act = Robolectric.buildActivity(HomeAct.class).setup().get();
        RecyclerView recycler = act.findViewById(R.id.recycler);
        List<Long> ids = new ArrayList<>();
        // The expected order is the data file's order of this user's cards, so the adapter must
        // keep the server order with the newest last.
        for (JsonElement e : server.data.getAsJsonArray("cards")) {
            if (e.getAsJsonObject().get("uuid").getAsLong() == 100001) ids.add(e.getAsJsonObject().get("id").getAsLong());
        }
        // The adapter is set once the card request answers; the extra 20 ms lets the posted work
        // that shows the list run before its visibility is checked.
        assertTrue(idleUntil(() -> recycler.getAdapter() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.VISIBLE, recycler.getVisibility());
        CardAdapter adapter = (CardAdapter) recycler.getAdapter();
        assertEquals(ids, idsOf(adapter));

        // Each kind the data file holds shows its own content.
        String[] shown = {"医生视频咨询总结", "布洛芬缓释胶囊 0.3g*20粒", "春季过敏怎么办", "家庭医生会员",
                "服务提供   安心护理", "主任医师", "预约专家：陈主任", "咨询师   周老师", "阿莫西林胶囊 0.25g*24粒"};
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is created and bound directly, so every card kind is checked whether
            // or not the RecyclerView has laid that row out.
            BaseViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            String texts = texts(holder.itemView);
            assertTrue(texts, texts.contains(shown[i]));
        }

        JsonObject content = new JsonObject();
        content.addProperty("medicRecordId", 504);
        content.addProperty("orderId", "E2002");
        content.addProperty("name", "张明");
        // pushCard adds a card for user 100001 and returns its id; the screen must append it at
        // the end without a reload, so the id goes last in the expected list.
        long id = HomeRoutes.pushCard(server, 100001, "summaryByFam", content, "陈主任");
        ids.add(id);
        assertTrue(idleUntil(() -> adapter.getItemCount() == ids.size()));
        assertEquals(ids, idsOf(adapter));
    }

    @Test
    public void hostOptionsLeaveOutTheDrugCards() throws Exception {
        MessageOptions options = new MessageOptions();
        options.isFilterMedicinal = true;
        // HHConfig.mMessageOptions is static and outlives the test, so the finally block resets it
        // to null; otherwise the filter would leak into later tests.
        HHConfig.mMessageOptions = options;
        try {
            assertNull(login("tok-zhang"));
            RecyclerView recycler = Robolectric.buildActivity(HomeAct.class).setup().get().findViewById(R.id.recycler);
            assertTrue(idleUntil(() -> recycler.getAdapter() != null));
            // With the filter on, ids 2 and 9 are missing from the list, and ids 2 and 9 are the
            // positions whose expected texts are drug names.
            assertEquals(Arrays.asList(1L, 3L, 4L, 5L, 6L, 7L, 8L), idsOf((CardAdapter) recycler.getAdapter()));
        } finally {
            HHConfig.mMessageOptions = null;
        }
    }

    @Test
    public void callAreaOpensThePickerWithTheServersMembers() throws Exception {
        assertNull(login("tok-zhang"));
        HomeAct act = Robolectric.buildActivity(HomeAct.class).setup().get();
        // The picker is a PopupWindow shown after the member request, so the test waits for the
        // application to report one.
        act.findViewById(R.id.call_layout).performClick();
        assertTrue(idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        String texts = texts(picker.getContentView());
        for (String name : new String[]{"张明", "张小明", "刘秀英"}) assertTrue(texts, texts.contains(name));
        // The dimmed background behind the picker is shown together with it.
        assertEquals(View.VISIBLE, act.findViewById(R.id.pop_bg).getVisibility());
    }

    /**
     * Card ids in adapter order, for whole-list comparison.
     */
    private static List<Long> idsOf(CardAdapter adapter) {
        List<Long> res = new ArrayList<>();
        for (CardAdapterEntity e : adapter.getData()) res.add(e.getId());
        return res;
    }

    /**
     * Gathers the text of every TextView under the view depth-first, each followed by "|". Any
     * other non-group view adds nothing, so "contains" checks can match text from any nested row.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
