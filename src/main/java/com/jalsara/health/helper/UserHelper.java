/*
 * Keeps the signed-in user's details in the private preferences file user_info, one string or
 * boolean per fixed key, through static getters and setters that all go through the generic get
 * and put helpers at the bottom. Only the password is transformed: setPwd encrypts it with AES/GCM
 * under an Android Keystore key, and getPwd decrypts it, with any failure giving an empty string.
 * Every read and write reopens the preferences from the application context. Writes are handed to
 * SharedPreferencesCompat, which uses apply when it can find it and commit otherwise.
 */
package com.jalsara.health.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.jalsara.health.application.MyApplication;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * @Description: 用户信息存储
 */

public class UserHelper {

    /**
     * 保存用户信息的XML文件名
     */
    public static final String FILE_NAME = "user_info";

    private static SharedPreferences sp;
    /**
     * Read once, when the class is loaded, so MyApplication.mContext has to be set before any
     * method here is first called.
     */
    static Context context = MyApplication.mContext;


    /**
     * 清除用户信息
     */
    public static void clearUserData() {
        // Only the token, password and account are blanked; user id, name, type, location and the
        // save-login flag keep their values. The empty password is stored as is, because
        // encryptPwd passes it through unchanged.
        setToken("");
        setPwd("");
        setUserAccount("");
    }

    /**
     * 是否保存登陆
     */
    public static boolean isSaveLogin() {
        // Returns true when nothing has been stored yet.
        return getBoolean(context, "is_save_login", true);
    }

    public static void setSaveLogin(boolean isSaveLogin) {
        putBoolean(context, "is_save_login", isSaveLogin);
    }

    /**
     * 获得纬度
     */
    public static String getLatitude() {
        return getString(context, "latitude", "");
    }

    public static void setLatitude(String latitude) {
        putString(context, "latitude", latitude);
    }

    /**
     * 获得经度
     */
    public static String getLongitude() {
        return getString(context, "longitude", "");
    }

    public static void setLongitude(String longitude) {
        putString(context, "longitude", longitude);
    }

    /**
     * 获得用户Id
     */
    public static String getUserId() {
        return getString(context, "user_id", "");
    }

    public static void setUserId(String userId) {
        putString(context, "user_id", userId);
    }

    /**
     * 获得Token
     */
    public static String getToken() {
        return getString(context, "token", "");
    }

    public static void setToken(String token) {
        putString(context, "token", token);
    }

    /**
     * 获得用户姓名
     */
    public static String getUserName() {
        return getString(context, "name", "");
    }

    public static void setUserName(String userName) {
        putString(context, "name", userName);
    }

    /**
     * 获得用户账号
     */
    public static String getUserAccount() {
        return getString(context, "login_name", "");
    }

    public static void setUserAccount(String userAccount) {
        putString(context, "login_name", userAccount);
    }

    /**
     * 获取用户类型
     */
    public static String getUserType() {
        return getString(context, "userType", "");
    }

    public static void setUserType(String userType) {
        putString(context, "userType", userType);
    }

    /**
     * 获得用户密码
     */
    public static String getPwd() {
        // When nothing is stored, the default "" comes back, and decryptPwd returns it without
        // touching the Keystore.
        return decryptPwd(getString(context, "login_pwd", ""));
    }

    public static void setPwd(String pwd) {
        // A null password leaves the stored value unchanged: encryptPwd returns null, and
        // putString skips nulls.
        putString(context, "login_pwd", encryptPwd(pwd));
    }

    /**
     * The password is saved as Base64 of a 12-byte IV and its AES/GCM ciphertext, under a key that
     * stays in the Android Keystore. An empty password stays "", and one that cannot be encrypted
     * is not saved ("").
     */
    private static String encryptPwd(String pwd) {
        if (pwd == null || pwd.isEmpty())
            return pwd;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher picks a fresh random one for each encryption, which
            // the next line reads back.
            cipher.init(Cipher.ENCRYPT_MODE, pwdKey());
            byte[] iv = cipher.getIV();
            byte[] data = cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV followed by the ciphertext with its 16-byte tag. For a 5-byte
            // password that is 12 + 5 + 16 = 33 bytes, which Base64 turns into 44 characters.
            byte[] saved = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, saved, iv.length, data.length);
            return Base64.encodeToString(saved, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            // The empty string replaces whatever password was stored before.
            return "";
        }
    }

    /**
     * A saved value that does not decrypt (none saved, or a password saved in the clear by an
     * earlier version) gives "".
     */
    private static String decryptPwd(String saved) {
        if (saved.isEmpty())
            return saved;
        try {
            byte[] data = Base64.decode(saved, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are used as the IV, and a 128-bit tag is expected, matching what
            // encryptPwd writes.
            cipher.init(Cipher.DECRYPT_MODE, pwdKey(), new GCMParameterSpec(128, data, 0, 12));
            // A wrong key or altered bytes fail the tag check and throw. Input that is shorter
            // than 12 bytes, or is not Base64, throws IllegalArgumentException. All of these cases
            // end in "".
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * The Keystore's AES key "login_pwd", made on first use. Keystore AES keys need API 23.
     */
    private static SecretKey pwdKey() throws GeneralSecurityException, IOException {
        // Below API 23, every encryption and decryption therefore ends in the catch blocks, so no
        // password is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            throw new KeyStoreException("no AES keys in the Keystore before API 23");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded, with a null parameter, before it can be queried.
        keyStore.load(null);
        // Reusing the existing key keeps earlier saved passwords decryptable; a new key would make
        // all of them read as "".
        if (keyStore.containsAlias("login_pwd"))
            return (SecretKey) keyStore.getKey("login_pwd", null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is limited to encryption and decryption with GCM and no padding, which matches
        // the transformation used above.
        generator.init(new KeyGenParameterSpec.Builder("login_pwd",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    ///////////////////////////////////////////////////////
    // 以下为SharedPreferences的基本操作

    /**
     * 获取保存在sp的String类型的值
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * 向sp中存放String型值
     */
    public static void putString(Context context, String key, String value) {
        // Null values are ignored, so the key keeps its old value rather than being removed.
        if (value == null)
            return;
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取保存在sp的Boolean类型的值
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 向sp中存放Boolean型值
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 优先用apply异步提交，找不到apply方法时用commit
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when SharedPreferencesCompat is first used.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                // A successful apply returns here. A failed reflective call falls through to
                // commit, which writes synchronously.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            editor.commit();
        }
    }
}
