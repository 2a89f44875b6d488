package com.zalbezo.gp.utils;

import android.content.Context;
import android.util.Base64;

import com.zalbezo.gp.account.ConfigManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the payloads sent to the SDK server: Base64 of a random 16-byte IV followed by the
 * AES/CBC/PKCS5Padding cipher text, under the game's key of ConfigManager.
 */
public class AesUtil {
    private static AesUtil instance;
    private final SecureRandom random = new SecureRandom();

    public static AesUtil getInstance() {
        if (instance == null) {
            synchronized (AesUtil.class) {
                if (instance == null) {
                    instance = new AesUtil();
                }
            }
        }
        return instance;
    }

    /**
     * ConfigManager is always read before a payload is built, so its settings are loaded here.
     */
    public String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            byte[] key = ConfigManager.getConfig(null).aesKey.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This install's device id, made once and kept.
     */
    public String getDeviceUuid(Context context) {
        String uuid = (String) PrefsUtil.get(context, "android_device_id", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PrefsUtil.put(context, "android_device_id", uuid);
        }
        return uuid;
    }
}
