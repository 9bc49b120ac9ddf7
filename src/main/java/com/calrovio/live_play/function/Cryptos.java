package com.calrovio.live_play.function;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the app's data: the source URLs of info.json come as standard
 * Base64 of the ciphertext. getInstance(null) uses the app's own key.
 */
public class Cryptos {
    private static final String DEFAULT_KEY = "C4lr0v10L1veK3y!";
    private static Cryptos instance;

    private final SecretKeySpec keySpec;

    private Cryptos(String key) {
        keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public static synchronized Cryptos getInstance(String key) {
        if (key != null) {
            return new Cryptos(key);
        }
        if (instance == null) {
            instance = new Cryptos(DEFAULT_KEY);
        }
        return instance;
    }

    public String aesDecrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new CryptException(e);
        }
    }
}
