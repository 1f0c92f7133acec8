package ru.cylatra.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Хранилище AES-ключа устройства для расшифровки пушей.
 * Ключ генерируется один раз при первом обращении и лежит в SharedPreferences приложения.
 * Шифртекст пейлоада расшифровывается здесь (AES-256-GCM).
 */
final class PushKeys {

    private static final String PREFS = "neodin_push_crypto";
    private static final String KEY = "aes256";

    private PushKeys() {
    }

    /** Отдаёт ключ устройства (AES-256), создавая его при первом обращении. */
    static synchronized byte[] getOrCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String b64 = prefs.getString(KEY, null);
        if (b64 != null) {
            byte[] existing = Base64.decode(b64, Base64.NO_WRAP);
            // A stored value that does not decode to 32 bytes is replaced by a new key. Pushes
            // encrypted for the old key then fail to decrypt.
            if (existing.length == 32) {
                return existing;
            }
        }
        byte[] key = new byte[32];
        // If no key exists yet, a call from decrypt also creates one, and that decryption then
        // fails.
        new SecureRandom().nextBytes(key);
        // apply() writes asynchronously. Because the method is synchronized, concurrent callers in
        // one process cannot generate two different keys.
        prefs.edit().putString(KEY, Base64.encodeToString(key, Base64.NO_WRAP)).apply();
        return key;
    }

    static String getOrCreateBase64(Context context) {
        return Base64.encodeToString(getOrCreate(context), Base64.NO_WRAP);
    }

    /**
     * Расшифровывает AES-256-GCM шифртекст.
     * @param ivB64 base64(IV)
     * @param ctB64 base64(ciphertext||authTag)
     */
    static String decrypt(Context context, String ivB64, String ctB64) throws Exception {
        byte[] iv = Base64.decode(ivB64, Base64.NO_WRAP);
        byte[] ct = Base64.decode(ctB64, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // This expects a 128-bit tag at the end of ct. A wrong key, a wrong IV or altered data
        // makes doFinal throw.
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(getOrCreate(context), "AES"),
                new GCMParameterSpec(128, iv));
        return new String(cipher.doFinal(ct), StandardCharsets.UTF_8);
    }
}
