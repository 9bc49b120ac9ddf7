/*
 * Wraps DesDecryptor for text. Encryption turns the plain string's UTF-8 bytes into DES ciphertext
 * and then into Base64 with no line breaks, and decryption reverses those steps. Both methods log
 * any failure as a warning and return null, so callers must check for null.
 */
package com.calrovio.util;

import android.util.Base64;

import javax.crypto.Cipher;

/**
 * 字符串的 DES 加解密，密文为 Base64 文本
 */
public class DesCipher {

    public static String encryptString(String key, String plain) {
        try {
            byte[] data = DesDecryptor.doFinal(Cipher.ENCRYPT_MODE, plain.getBytes("UTF-8"), key);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logWarn("DesCipher", "encryptString: " + e);
            return null;
        }
    }

    public static String decryptString(String key, String base64) {
        try {
            return new String(DesDecryptor.decryptDes(Base64.decode(base64, Base64.NO_WRAP), key), "UTF-8");
        } catch (Exception e) {
            Logger.logWarn("DesCipher", "decryptString: " + e);
            return null;
        }
    }
}
