/*
 * Reads the MAC address text of the eth0 interface from sysfs and returns it upper-cased, or ""
 * when it cannot be read.
 */
package com.calrovio.security;

import com.calrovio.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class MacAddress {
    /**
     * 获取MacAddress
     */
    public static String getMacAddress() {
        String mac = null;
        try {
            FileInputStream fstream = new FileInputStream("/sys/class/net/eth0/address");

            // Reads at most 0x11 (17) bytes in one call; a missing file raises an IOException that
            // leaves mac null, and the blank check below turns that into "".
            int len = 0x11;
            byte[] buffer = new byte[len];
            fstream.read(buffer, 0, len);
            mac = new String(buffer);
            fstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (StringUtils.isBlank(mac)) {
            return "";
        }
        return mac.toUpperCase();
    }
}
