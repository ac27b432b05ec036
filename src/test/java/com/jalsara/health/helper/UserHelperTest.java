package com.jalsara.health.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.jalsara.health.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    /** UserHelper keeps the application context of the first test that loaded it. */
    private SharedPreferences prefs() {
        return UserHelper.context.getSharedPreferences(UserHelper.FILE_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void savesUserDataInUserInfoPrefsThroughTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        UserHelper.setToken("tok-1");
        UserHelper.setUserId("42");
        UserHelper.setUserName("张三");
        UserHelper.setUserAccount("13800000000");
        UserHelper.setPwd("secret");
        UserHelper.setUserType("1");
        UserHelper.setLatitude("30.5");
        UserHelper.setLongitude("114.3");

        assertEquals("tok-1", UserHelper.getToken());
        assertEquals("42", UserHelper.getUserId());
        assertEquals("张三", UserHelper.getUserName());
        assertEquals("13800000000", UserHelper.getUserAccount());
        assertEquals("secret", UserHelper.getPwd());
        assertEquals("1", UserHelper.getUserType());
        assertEquals("30.5", UserHelper.getLatitude());
        assertEquals("114.3", UserHelper.getLongitude());
        assertEquals("tok-1", prefs().getString("token", null));
        assertEquals("13800000000", prefs().getString("login_name", null));
    }

    @Test
    public void clearUserDataEmptiesLoginAndSaveLoginDefaultsToTrue() {
        prefs().edit().clear().commit();
        assertTrue(UserHelper.isSaveLogin());
        UserHelper.setSaveLogin(false);
        assertFalse(UserHelper.isSaveLogin());

        UserHelper.setToken("tok-2");
        UserHelper.setPwd("pw");
        UserHelper.setUserAccount("acc");
        UserHelper.setUserName("kept");
        UserHelper.clearUserData();

        assertEquals("", prefs().getString("token", null));
        assertEquals("", prefs().getString("login_pwd", null));
        assertEquals("", prefs().getString("login_name", null));
        assertEquals("kept", UserHelper.getUserName());
    }
}
