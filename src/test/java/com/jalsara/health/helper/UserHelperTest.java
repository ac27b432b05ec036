/*
 * Checks that UserHelper stores user data in its preferences file and reads it back. Before each
 * test it registers an in-memory provider under the name "AndroidKeyStore", so code asking for
 * that keystore or for an AES key generator gets this provider. Generator puts each new key into
 * the static KEYS map under the alias from its KeyGenParameterSpec, and Store answers lookups from
 * the same map, so a key made in one call is found by a later one. The tests also read the
 * preferences file directly to see the stored form of each value.
 */
package com.jalsara.health.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import org.robolectric.RuntimeEnvironment;

import com.jalsara.health.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    /**
     * Stands in for the device's Android Keystore (Robolectric has no keystore service): AES keys
     * made by KeyGenerator "AES" from a KeyGenParameterSpec, kept by alias in memory.
     */
    public static class DeviceKeyStore extends Provider {
        /**
         * Shared by Generator and Store, and never cleared between tests, so a key made in an
         * earlier test is still found later in the same JVM.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        public DeviceKeyStore() {
            // The name must be "AndroidKeyStore" so that lookups of that keystore type resolve to
            // this provider.
            super("AndroidKeyStore", "1", "Android Keystore stand-in");
            // Each "Type.Algorithm" entry maps to a class name the security framework creates by
            // reflection, which is why both classes are public, static and have no-argument
            // constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;
            protected void engineInit(SecureRandom random) {}
            protected void engineInit(int keySize, SecureRandom random) {}
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                // Only this init records an alias; a spec of any other type throws
                // ClassCastException.
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            protected SecretKey engineGenerateKey() {
                // 16 random bytes make a 128-bit key; generating again under the same alias
                // replaces the earlier key in KEYS.
                byte[] key = new byte[16];
                new SecureRandom().nextBytes(key);
                SecretKey k = new SecretKeySpec(key, "AES");
                KEYS.put(alias, k);
                return k;
            }
        }

        /**
         * Holds only secret-key entries: certificate queries answer null or false, the set methods
         * ignore their input, and load and store do nothing because KEYS is already live.
         */
        public static class Store extends KeyStoreSpi {
            public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            /**
             * Every alias present in KEYS counts as a key entry.
             */
            public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            public int engineSize() { return KEYS.size(); }
            public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            public void engineLoad(InputStream in, char[] password) {}
            public void engineStore(OutputStream out, char[] password) {}
            public Certificate[] engineGetCertificateChain(String alias) { return null; }
            public Certificate engineGetCertificate(String alias) { return null; }
            public Date engineGetCreationDate(String alias) { return null; }
            public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain) {}
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {}
            public void engineSetCertificateEntry(String alias, Certificate cert) {}
            public boolean engineIsCertificateEntry(String alias) { return false; }
            public String engineGetCertificateAlias(Certificate cert) { return null; }
        }
    }

    @Before
    public void deviceKeyStore() {
        // Security.addProvider does nothing when a provider of the same name is already installed,
        // so the old one is removed first to let this instance in.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new DeviceKeyStore());
    }

    /** UserHelper keeps the application context of the first test that loaded it. */
    private SharedPreferences prefs() {
        // Reading the same file that UserHelper writes lets the tests see stored values as raw
        // strings.
        return UserHelper.context.getSharedPreferences(UserHelper.FILE_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void savesUserDataInUserInfoPrefsThroughTheApplication() {
        // UserHelper writes through MyApplication, the application the tests run under.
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
        // The token is stored under "token" and the account under "login_name".
        assertEquals("tok-1", prefs().getString("token", null));
        assertEquals("13800000000", prefs().getString("login_name", null));
    }

    @Test
    public void thePasswordIsNotSavedInTheClear() {
        UserHelper.setPwd("secret");
        // The stored password string does not contain the plain text, yet the getter returns it
        // unchanged.
        assertFalse(prefs().getString("login_pwd", "").contains("secret"));
        assertEquals("secret", UserHelper.getPwd());
    }

    @Test
    public void clearUserDataEmptiesLoginAndSaveLoginDefaultsToTrue() {
        // Clearing first leaves the save-login flag absent, and an absent flag reads as true.
        prefs().edit().clear().commit();
        assertTrue(UserHelper.isSaveLogin());
        UserHelper.setSaveLogin(false);
        assertFalse(UserHelper.isSaveLogin());

        UserHelper.setToken("tok-2");
        UserHelper.setPwd("pw");
        UserHelper.setUserAccount("acc");
        UserHelper.setUserName("kept");
        UserHelper.clearUserData();

        // clearUserData writes empty strings rather than removing the keys, since the null default
        // is not returned; the user name is left as it was.
        assertEquals("", prefs().getString("token", null));
        assertEquals("", prefs().getString("login_pwd", null));
        assertEquals("", prefs().getString("login_name", null));
        assertEquals("kept", UserHelper.getUserName());
    }
}
