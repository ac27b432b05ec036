/*
 * Robolectric tests for the SDK account: a token login that signs in to the chat server, caches
 * the account, and clears it on logout. They also cover each error message that reaches the login
 * listener, and a later login by uuid that replaces the current session. Each login goes through
 * SdkTestSupport against the local server.
 */
package com.galmenix.android.sdk.nim.account;

import static com.galmenix.android.sdk.SdkTestSupport.await;
import static com.galmenix.android.sdk.SdkTestSupport.listener;
import static com.galmenix.android.sdk.SdkTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.compat.HHCompatLogin;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HHNIMAccountTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        SdkTestSupport.start();
    }

    @Test
    public void tokenLoginSignsInToNimCachesTheAccountAndLogOutClearsIt() throws Exception {
        assertNull(login("tok-zhang"));

        // The cached login holds the uuid as the account and the chat token the server registered
        // for it.
        LoginInfo info = HHNIMAccount.getInstance().getCacheInfo(context);
        assertEquals("100001", info.getAccount());
        assertEquals("vt-100001", info.getToken());
        assertEquals("100001", NimServer.loggedInAccount());
        assertTrue(Caches.checkLogin(context));
        assertFalse(HHNIMAccount.isUnLogin());

        // Logout clears the cached login info and the logged-in flag together.
        HHNIMAccount.getInstance().logOut(context);
        assertNull(HHNIMAccount.getInstance().getCacheInfo(context));
        assertTrue(HHNIMAccount.isUnLogin());
    }

    @Test
    public void errorsReachTheListenerAndAnotherUuidReplacesTheSession() throws Exception {
        // Each bad token maps to its own listener text: an unknown user, missing login data, and a
        // chat-server rejection carrying its error code.
        assertEquals("登录失败，用户不存在", login("tok-nobody"));
        assertEquals("缺少登录参数", login("tok-wang"));
        // Registering a revoked chat token for 100002 makes the chat sign-in fail after the SDK
        // login succeeds, which produces the 302 text.
        NimServer.register("100002", "revoked");
        assertEquals("呼叫异常-->错误码:302", login("tok-li"));

        assertNull(login("tok-zhang"));
        AtomicReference<String> result = new AtomicReference<>();
        // The valid chat token is registered again, so the uuid login below can complete.
        NimServer.register("100002", "vt-100002");
        // Logging in by uuid while 100002's token owner is tok-li switches the session: the
        // account becomes 100002 and the cached user token becomes tok-li.
        HHCompatLogin.login(context, 100002, listener(result));
        assertNull(await(result));
        assertEquals("100002", HHNIMAccount.getInstance().getAccount(context));
        assertEquals("tok-li", Caches.getUserToken(context));
    }
}
