/*
 * Computes MD5 digests as 32-character lower-case hex strings, either of a UTF-8 string or of a
 * file's contents, and checks a file against an expected digest. The two verify methods share one
 * comparison rule. They differ only in whether the file comes as a path or as a File, and each
 * reads through a helper that returns null when the file is missing or unreadable.
 */
package com.calrovio.security;

import android.util.Log;

import com.calrovio.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * Serves only as the log tag; the digest methods request "MD5" directly.
     */
    static String algorithm = "MD5";

    /***
     * 计算字符串的Md5值
     */
    public static String md5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(s.getBytes("UTF-8"));
            byte[] md = mdInst.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            // Each digest byte becomes two hex characters, high nibble first. The >>> 4 & 0xf
            // keeps the nibble right for negative bytes: 0xA5 (-91) gives 'a' then '5'. Any
            // exception, including a null input, is printed and null is returned.
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 计算文件的MD5校验值
     */
    public static String fileMd5(String path) {
        File file = new File(path);
        byte[] buffer = new byte[1024];
        int len;
        if (file.exists()) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                try (FileInputStream in = new FileInputStream(file)) {
                    while ((len = in.read(buffer, 0, 1024)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                }
                // Signum 1 reads the digest as a positive number, and toString(16) drops leading
                // zeros, so the loop puts them back. A digest starting with byte 0x0f gives 31
                // digits and gets one "0" prepended.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                String create_MD5 = bigInt.toString(16);
                while (create_MD5.length() < 32) {
                    create_MD5 = "0" + create_MD5;
                }
                Logger.logError(algorithm, "create_MD5=" + create_MD5);
                return create_MD5;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Computes the same digest as fileMd5, but takes a File and logs through android.util.Log.
     * Returns null when the file is missing or unreadable.
     */
    private static String md5File(File file) {
        byte[] buffer = new byte[1024];
        String result = null;
        int len;
        if (file.exists()) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                try (FileInputStream in = new FileInputStream(file)) {
                    while ((len = in.read(buffer, 0, 1024)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                }
                BigInteger bigInt = new BigInteger(1, digest.digest());
                String create_MD5 = bigInt.toString(16);
                while (create_MD5.length() < 32) {
                    create_MD5 = "0" + create_MD5;
                }
                Log.v(algorithm, "create_MD5=" + create_MD5);
                result = create_MD5.toLowerCase();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 验证文件md5值
     */
    public static boolean verifyMd5(String Md5, String file) {
        String md5sum = fileMd5(file);

        Logger.logWarn(algorithm, "file = " + file);
        Logger.logWarn(algorithm, "md5sum = " + md5sum);
        Logger.logWarn(algorithm, "Md5 = " + Md5);

        if (md5sum == null) {
            return false;
        }

        // The comparison ignores case. If it fails, the expected value is tried again without its
        // first character, so an expected digest with one extra leading character also passes. Md5
        // must not be null, and it must not be empty when the first test fails, because
        // substring(1) needs at least one character.
        if (Md5.toLowerCase().compareTo(md5sum.toLowerCase()) == 0) {
            return true;
        } else if (Md5.toLowerCase().substring(1).compareTo(md5sum.toLowerCase()) == 0) {
            //部分机器的md5值多出首位字符
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the same rule as verifyMd5, with the digest computed by md5File from a File.
     */
    public static boolean verifyFileMd5(String Md5, File file) {
        String md5sum = md5File(file);

        Logger.logWarn(algorithm, "file = " + file);
        Logger.logWarn(algorithm, "md5sum = " + md5sum);
        Logger.logWarn(algorithm, "Md5 = " + Md5);

        if (md5sum == null) {
            return false;
        }

        if (Md5.toLowerCase().compareTo(md5sum.toLowerCase()) == 0) {
            return true;
        } else if (Md5.toLowerCase().substring(1).compareTo(md5sum.toLowerCase()) == 0) {
            //部分机器的md5值多出首位字符
            return true;
        } else {
            return false;
        }
    }
}
