/* Replacement for the secure shared preferences library (not served): each key and value is kept AES-encrypted in a private preferences file. */
package com.github.rtoshiro.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores boolean and long settings in a private preferences file, with each name and value AES-CBC
 * encrypted and Base64 coded. The key and IV both come from one SHA-256 of the package name plus
 * ANDROID_ID, so a given name always encrypts to the same stored key, which is how read finds it
 * again.
 */
public class SecureSharedPreferences {
    private static final String FILE = "secure_preferences";

    private final SharedPreferences preferences;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    /** The key comes from the app's package and the device's id, so the file reads only here. */
    public SecureSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        String secret = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(hash, 0, 16, "AES");
            iv = new IvParameterSpec(hash, 16, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean getBoolean(String name, boolean defValue) {
        String value = read(name);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public long getLong(String name, long defValue) {
        String value = read(name);
        return value == null ? defValue : Long.parseLong(value);
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    private String read(String name) {
        String stored = preferences.getString(crypt(Cipher.ENCRYPT_MODE, name), null);
        return stored == null ? null : crypt(Cipher.DECRYPT_MODE, stored);
    }

    /** Encrypts text to Base64, or decrypts Base64 back to text. */
    private String crypt(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, iv);
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public final class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putBoolean(String name, boolean value) {
            editor.putString(crypt(Cipher.ENCRYPT_MODE, name), crypt(Cipher.ENCRYPT_MODE, String.valueOf(value)));
            return this;
        }

        public Editor putLong(String name, long value) {
            editor.putString(crypt(Cipher.ENCRYPT_MODE, name), crypt(Cipher.ENCRYPT_MODE, String.valueOf(value)));
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
