/*
 * Forwards a deprecated static login call unchanged to HHNIMAccount.login, passing the same
 * context, user id and listener.
 */
package com.galmenix.android.sdk.compat;

import android.content.Context;

import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.nim.account.HHNIMAccount;

public class HHCompatLogin {
    @Deprecated
    public static void login(Context context, long userId, HHLoginListener listener){
        HHNIMAccount.login(context, userId, listener);
    }
}
