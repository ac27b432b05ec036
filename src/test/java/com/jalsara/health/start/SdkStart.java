package com.jalsara.health.start;

import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.nim.account.HHNIMAccount;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import sdkserver.HomeRoutes;
import sdkserver.SdkServer;

/**
 * {@code ./start sdk TOKEN [ACTIVITY-CLASS key=value ... push=N ...]}: starts the SDK server stand-in, logs in through
 * HHNIMAccount.login as the app does, prints the result and the cached NIM account; then opens the screen as the
 * screen mode does, where the step {@code push=N} has the server push a new card like card N of its data file.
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
            ScreenStart.run(args.subList(1, args.size()));
        }
    }
}
