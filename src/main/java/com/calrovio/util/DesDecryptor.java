/*
 * Runs one DES operation in either direction; the cipher transformation comes from
 * Constants.DES_INFO and the key from the UTF-8 bytes of a string.
 */
package com.calrovio.util;

import com.calrovio.http.Constants;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密，算法见 Constants.DES_INFO
 */
public class DesDecryptor {

    public static byte[] decryptDes(byte[] data, String key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    static byte[] doFinal(int mode, byte[] data, String key) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance(Constants.DES_INFO);
        // DESKeySpec uses only the first 8 key bytes and throws InvalidKeyException when there are
        // fewer than 8.
        cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher.doFinal(data);
    }
}
