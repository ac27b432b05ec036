package com.jalsara.health.start;

import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.nim.account.HHNIMAccount;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * {@code ./start sdk TOKEN [ACTIVITY-CLASS key=value ...]}: starts the SDK server stand-in, logs in through
 * HHNIMAccount.login as the app does, prints the result and the cached NIM account; then opens the screen as
 * {@link ScreenStart} does (its extras and steps).
 */
public class SdkStart {

    public static void run(List<String> args) throws Exception {
        SdkTestSupport.start();
        String error = SdkTestSupport.login(args.get(0));
        System.out.println(error == null ? "login: success" : "login: error " + error);
        LoginInfo info = HHNIMAccount.getInstance().getCacheInfo(RuntimeEnvironment.getApplication());
        System.out.println("getCacheInfo: "
                + (info == null ? "null" : "account=" + info.getAccount() + " token=" + info.getToken()));
        if (args.size() > 1) ScreenStart.run(args.subList(1, args.size()));
    }
}
