package com.jalsara.health.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.module.card.CardParser;
import com.galmenix.android.sdk.module.drug.ele.EleData;
import com.galmenix.android.sdk.module.drug.rx.RxBuy;
import com.galmenix.android.sdk.module.drug.rx.RxData;
import com.galmenix.android.sdk.nim.account.HHNIMAccount;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sdkserver.HomeRoutes;
import sdkserver.SdkServer;

/**
 * {@code ./start sdk TOKEN [ACTIVITY-CLASS key=value ... push=N ...]}: starts the SDK server stand-in, logs in through
 * HHNIMAccount.login as the app does, prints the result and the cached NIM account; then opens the screen as the
 * screen mode does, where the step {@code push=N} has the server push a new card like card N of its data file.
 * RealUserAct takes {@code card=N}: it opens as the buy button of drug card N does (RxBuy asks the server whether
 * the patient has a real name; the form opens for one without).
 */
public class SdkStart {

    public static void run(List<String> args) throws Exception {
        SdkServer server = SdkTestSupport.start();
        String error = SdkTestSupport.login(args.get(0));
        System.out.println(error == null ? "login: success" : "login: error " + error);
        LoginInfo info = HHNIMAccount.getInstance().getCacheInfo(RuntimeEnvironment.getApplication());
        System.out.println("getCacheInfo: "
                + (info == null ? "null" : "account=" + info.getAccount() + " token=" + info.getToken()));
        if (args.size() > 1) {
            ScreenStart.STEPS.put("push", (activity, id) -> {
                JsonObject card = server.find("cards", "id", id);
                long uuid = Long.parseLong(Caches.getUUID(activity));
                System.out.println("push: card " + HomeRoutes.pushCard(server, uuid, card.get("command").getAsString(),
                        card.getAsJsonObject("content").deepCopy(), card.get("talkName").getAsString()));
            });
            List<String> rest = new ArrayList<>(args.subList(1, args.size()));
            if (rest.get(0).endsWith(".RealUserAct")) buyForRealName(server, rest);
            ScreenStart.run(rest);
        }
    }

    private static void buyForRealName(SdkServer server, List<String> rest) throws Exception {
        String card = rest.stream().filter(a -> a.startsWith("card=")).findFirst().orElse("card=0").substring(5);
        rest.removeIf(a -> a.startsWith("card="));
        JsonObject info = server.find("cards", "id", card);
        CardParser.DrugJson drug = new Gson().fromJson(info.get("content"), CardParser.DrugJson.class);
        RxData data = new RxData();
        data.patientUUID = info.get("patientUuid").getAsLong();
        data.mDrugCount = drug.drugCount;
        data.rx = true;
        data.mDrugOrderId = drug.drugOrderId;
        data.mRecordId = drug.medicRecordId;
        data.mEleData = EleData.getEleUrl(drug);
        data.mMessageId = info.get("id").getAsLong();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new RxBuy(from).buy(data.patientUUID, data);
        Intent[] next = new Intent[1];
        SdkTestSupport.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        System.out.println("buy card " + card + ": opens " + (next[0] == null ? "nothing" : next[0].getComponent().getShortClassName()));
        if (next[0] != null && next[0].getExtras() != null) ScreenStart.EXTRAS.putAll(next[0].getExtras());
    }
}
