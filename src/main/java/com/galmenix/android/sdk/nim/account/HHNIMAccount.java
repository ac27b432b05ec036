/*
 * Logs the current user into the IM service and reports the result through a one-shot listener. On
 * success it turns on notifications, registers the custom-notification observer and caches the IM
 * account and token in shared preferences. The static login entry points first log into the app
 * account by token or uuid and then chain into IM login. Before that, they log out of both
 * accounts if the cached token or uuid belongs to someone else. One shared instance holds the
 * pending listener, so a second login before the first finishes replaces the earlier listener.
 */
package com.galmenix.android.sdk.nim.account;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.base.user.HHUser;
import com.galmenix.android.sdk.base.utils.cache.HHSharedPreferences;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.nim.message.NimCustomMessage;
import com.galmenix.android.sdk.module.account.HHAccount;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.orhanobut.logger.Logger;

public class HHNIMAccount {

    private static final String NIM_ACCOUNT = "NIM_ACCOUNT";
    private static final String NIM_TOKEN = "NIM_TOKEN";

    /**
     * Created lazily by getInstance and shared by the static login helpers and the logout paths in
     * checkToken and checkUUID.
     */
    private static HHNIMAccount instance;

    public static HHNIMAccount getInstance() {
        synchronized (HHNIMAccount.class) {
            if (instance == null) {
                instance = new HHNIMAccount();
            }
        }
        return instance;
    }

    public interface OnNimLogin {
        void onResult(boolean success, String err);
    }

    /**
     * Pending login callback: set by login and nulled right after a result is delivered, so each
     * stored listener hears one result at most.
     */
    private OnNimLogin mNimLoginListener;

    public void login(final Context context, final OnNimLogin listener) {
        mNimLoginListener = listener;
        // Every preference access in this class is preceded by this call, as in getCacheInfo and
        // logOut.
        HHSharedPreferences.check(context);
        HHUser user = Caches.getUserInfo(context);
        // The IM account is the user's uuid as a decimal string and the token is videoToken; a
        // missing user or an empty token fails at once without contacting the service.
        if (user != null && ! TextUtils.isEmpty(user.videoToken)) {
            LoginInfo info = new LoginInfo(String.valueOf(user.uuid), user.videoToken);
            doLogin(info);
        } else {
            error("缺少登录参数");
        }
    }

    private void doLogin(LoginInfo info) {
        // The result arrives asynchronously, and every branch ends in loginSuccess or error, both
        // of which fire and then clear the listener.
        NIMSDK.getAuthService()
                .login(info)
                .setCallback(new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        loginSuccess(loginInfo);
                    }

                    @Override
                    public void onFailed(int code) {
                        error(getTips(code));
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        error("呼叫出错");
                    }
                });
    }

    /**
     * Maps a failed login code to a user message: 408 and 415 get fixed texts, and any other code
     * is embedded in the default text, e.g. 302 yields that text ending in 302.
     */
    private String getTips(int code) {
        String tips = "";
        switch (code) {
            case 408:
                tips = "呼叫超时";
                break;
            case 415:
                tips = "当前网络不可用";
                break;
            default:
                tips = "呼叫异常-->错误码:" + code;
                break;
        }
        return tips;
    }

    private void loginCallback() {
        if (mNimLoginListener != null) mNimLoginListener.onResult(true, "");
        releaseListener();
    }

    private void error(String msg) {
        if (mNimLoginListener != null) mNimLoginListener.onResult(false, msg);
        releaseListener();
    }

    private void releaseListener() {
        mNimLoginListener = null;
    }

    /**
     * The setup steps run in order; an exception in one is logged and skips the later ones, but
     * the finally block still reports success because the IM login itself already succeeded.
     */
    private void loginSuccess(LoginInfo loginInfo) {
        try {

            //初始化通知配置
            initNotificationConfig();

            // Card pushes (custom notifications) reach the home screen from now on.
            NimCustomMessage.getInstance().register(true);

            //本地化缓存登录信息
            addCacheInfo(loginInfo);

            Logger.e("NIM login success");
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            loginCallback();
        }
    }

    /**
     * Stored under NIM_ACCOUNT and NIM_TOKEN; getCacheInfo reads these keys back and logOut
     * removes them.
     */
    private void addCacheInfo(LoginInfo loginInfo) {
        if (loginInfo == null) return;
        try {
            HHSharedPreferences.putString(NIM_ACCOUNT, loginInfo.getAccount());
            HHSharedPreferences.putString(NIM_TOKEN, loginInfo.getToken());
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Returns null unless both cached values are non-empty; preference errors are logged and also
     * yield null.
     */
    public LoginInfo getCacheInfo(Context context) {
        LoginInfo info = null;
        try {
            HHSharedPreferences.check(context);
            String account = HHSharedPreferences.getValue(NIM_ACCOUNT);
            String token = HHSharedPreferences.getValue(NIM_TOKEN);
            if (! TextUtils.isEmpty(account)
                    && ! TextUtils.isEmpty(token)) {
                info = new LoginInfo(account, token);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return info;
    }

    public void logOut(Context context) {
        // Logs out of the IM service before clearing the cached credentials, after which
        // getAccount returns an empty string.
        NIMSDK.getAuthService().logout();
        HHSharedPreferences.check(context);
        HHSharedPreferences.removeKey(NIM_ACCOUNT);
        HHSharedPreferences.removeKey(NIM_TOKEN);
    }


    /**
     * Result callbacks are empty, so a failure to switch mixed push per HHConfig.ENABLE_PUSH never
     * changes the login outcome.
     */
    private void initNotificationConfig() {
        NIMClient.toggleNotification(true);
        NIMClient.getService(MixPushService.class)
                .enable(HHConfig.ENABLE_PUSH)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }


    public String getAccount(Context context) {
        LoginInfo info = getCacheInfo(context);
        // Empty string rather than null when nothing is cached.
        return info == null ? "" : info.getAccount();
    }


    public static boolean isUnLogin() {
        return NIMClient.getStatus().shouldReLogin();
    }

    /**
     * The token check runs before the app login so a different user's session is torn down first;
     * IM login follows only a successful app login, and an app failure goes straight to onError.
     */
    public static void login(Context context, String token, HHLoginListener listener) {
        checkToken(context, token);
        HHAccount.loginByToken(context, token, (success, msg) -> {
            if (success) {
                loginNim(context, listener);
            } else {
                if (listener != null) listener.onError(msg);
            }
        });
    }

    public static void login(Context context, long uuid, HHLoginListener listener) {
        // The uuid is compared as its decimal string against the cached uuid.
        checkUUID(context, uuid + "");
        HHAccount.loginByUUID(context, uuid, (success, msg) -> {
            if (success) {
                loginNim(context, listener);
            } else {
                if (listener != null) listener.onError(msg);
            }
        });
    }

    /**
     * Adapts the boolean IM result to HHLoginListener; with a null listener the result is dropped.
     */
    private static void loginNim(Context context, HHLoginListener listener) {
        HHNIMAccount.getInstance().login(context, (success, msg) -> {
            if (listener != null) {
                if (success) listener.onSuccess();
                else listener.onError(msg);
            }
        });
    }

    /**
     * Logs out of both app and IM only when a previous token exists and differs from the new one;
     * an empty previous token or the same token keeps the session, and errors are only logged so
     * login continues.
     */
    private static void checkToken(Context context, String token) {
        if (context == null) return;
        try {
            Caches.protectedCache(context);
            String before = Caches.getUserToken(context);
            if (! TextUtils.isEmpty(before) && ! TextUtils.equals(token, before)) {
                HHAccount.logOut(context);
                HHNIMAccount.getInstance().logOut(context);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    private static void checkUUID(Context context, String uuid) {
        if (context == null) return;
        try {
            Caches.protectedCache(context);
            String before = Caches.getUUID(context);
            if (! TextUtils.isEmpty(before) && ! TextUtils.equals(uuid, before)) {
                HHAccount.logOut(context);
                HHNIMAccount.getInstance().logOut(context);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }
}
