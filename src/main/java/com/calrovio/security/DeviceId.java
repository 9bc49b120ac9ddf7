/*
 * Builds a device identifier by trying sources in a fixed order and prefixing the result with a
 * tag for its source. The order is the CPU serial from /proc/cpuinfo, then the eth0 MAC address
 * from MacAddress, then the Android ID. getDeviceId makes the choice and falls back through the
 * two readers below it.
 */
package com.calrovio.security;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 获取设备ID
 * 主要利用硬件 识别码
 */
public class DeviceId {

    /**
     * The CPU serial is used only if it has at least 32 characters and is not the all-zero value,
     * giving "chip_id!<serial>"; a 16-character serial, for example, falls through to the MAC. An
     * empty MAC falls back to "aid!" plus the Android ID, which is "nil" when unavailable, so the
     * result is never null.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        String chipId = readCpuSerial();
        if (chipId != null && chipId.length() >= 32) {
            if (!chipId.equals("00000000000000000000000000000000")) {
                deviceId = "chip_id!" + chipId;
            }
        }
        if (deviceId == null) {
            String mac = MacAddress.getMacAddress();
            if (mac == null || mac.equals("")) {
                deviceId = "aid!" + getAndroidId(context);
            } else {
                deviceId = "mac!" + mac;
            }
        }
        return deviceId;
    }

    /**
     * Returns the trimmed text after the colon on the first line whose trimmed, lower-cased form
     * starts with "serial"; for example, "Serial : 00ab" gives "00ab". Returns null if reading
     * fails, and "" when no such line exists or the line does not split into exactly two parts at
     * colons.
     */
    public static String readCpuSerial() {
        String str = null, strCPU = null;
        String cpuAddress = null;
        BufferedReader buffBufferedReader = null;
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            buffBufferedReader = new BufferedReader(fr);
            while (true){
                if ((str = buffBufferedReader.readLine()) != null) {
                    if (str.trim().toLowerCase().startsWith("serial")) {
                        strCPU = str;
                        break;
                    }
                }else {
                    break;
                }
            }
        } catch (IOException ex) {
            // 读取失败时返回null
            return cpuAddress;
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ex) {
                }
            }

            if (buffBufferedReader != null) {
                try {
                    buffBufferedReader.close();
                } catch (IOException ex) {
                }
            }
        }

        if (strCPU != null) {
            String[] strs = strCPU.split(":");
            if (strs != null && strs.length == 2)
                cpuAddress = strs[1].trim();
            else
                cpuAddress = "";
        } else {
            cpuAddress = "";
        }

        return cpuAddress;
    }


    /**
     * A null or empty Settings.Secure.ANDROID_ID becomes "nil", so callers always get a non-empty
     * string.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "nil";
        }
        return androidId;
    }
}
