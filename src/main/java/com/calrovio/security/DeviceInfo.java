/*
 * Builds a device tag from the build model and a hexadecimal vendor ID. The vendor ID comes from a
 * settings class reached by reflection. When that class or its methods are absent, the lookup
 * fails softly and leaves the ID empty. getVendorHex converts the decimal ID to hex,
 * getVendorIdPadded pads it to four digits, and buildDeviceTag uses that when no vendorId is
 * passed in.
 */
package com.calrovio.security;

import android.content.Context;
import android.os.Build;

import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceInfo {

    /**
     * Uses the given vendorId unless it is blank. An empty model gives "", and an empty or "0"
     * vendor ID gives the trimmed model alone. Otherwise the result is "model/vendor"; for
     * example, model X1 with vendor 00ff gives "X1/00ff".
     */
    public static String buildDeviceTag(Context context, String vendorId) {
        if (StringUtils.isBlank(vendorId)) {
            vendorId = getVendorIdPadded(context);
        }
        Logger.logVerbose("info", "checkPath28:" + vendorId);
        String model = Build.MODEL;
        String deviceTag = "";
        if (model.equals("")) {
            deviceTag = "";
        } else if (vendorId.equals("") || vendorId.equals("0")) {// 获取不到 Vendor ID
            deviceTag = model.trim();
        } else {
            deviceTag = String.format("%s/%s", model, vendorId);
        }
        return deviceTag;
    }

    /**
     * Loads the settings class by name, gets a manager from its static factory that takes a
     * Context, and calls getVendorID on that manager. Each failure is caught and printed, which
     * leaves the ID empty.
     */
    public static String getVendorHex(Context context) {

        Logger.logVerbose("verdor", "get into sdk2");

        String tVendorId = "";
        try {
            Class<?> manager_class = Class.forName("com.yunos.settings.SettingApiManager");
            Method getInfoCollectionUtils = manager_class.getMethod("getInfoCollectionUtils", Context.class);
            Object manager = getInfoCollectionUtils.invoke(null, context);
            Method getVendorID = manager.getClass().getMethod("getVendorID");
            Object id = getVendorID.invoke(manager);
            Logger.logVerbose("info", "checkPath  getSDK2VendorIDHex  id=" + id);
            if (id != null) {
                tVendorId = id.toString();
            }
            Logger.logVerbose("info", "checkPath  getSDK2VendorIDHex   vendorid=" + tVendorId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String vendorHex = "";
        if (!(StringUtils.isBlank(tVendorId) || tVendorId.equals("0"))) {
            // A non-blank ID other than "0" is parsed as a decimal int and converted to lower-case
            // hex; for example, "255" becomes "ff". The parse sits outside the try, so a
            // non-numeric ID throws NumberFormatException to the caller.
            int dec = Integer.parseInt(tVendorId);
            vendorHex = Integer.toHexString(dec);
        }
        Logger.logError("verdor", vendorHex + "");
        return vendorHex;
    }

    /**
     * Returns the VendorId as hexadecimal string, left-padded with zeros
     * to at least 4 chars.
     *
     * @return padded hexadecimal VendorId, or an empty string when no data available.
     */
    public static String getVendorIdPadded(Context context) {

        Logger.logVerbose("info", "checkPath120");
        String tVendorId = getVendorHex(context);
        Logger.logVerbose("info", "getVendorID  tVendorId=" + tVendorId + "---" + tVendorId.length());
        String res = "";
        if (!(StringUtils.isBlank(tVendorId) || tVendorId.equals("0"))) {

            String tmp = "0000";
            // Prepends only the number of zeros still missing, so one pass reaches four
            // characters; for example, "ff" gets "00" and becomes "00ff".
            while (tVendorId.length() < 4) {
                tVendorId = tmp.substring(0, 4 - tVendorId.length()) + tVendorId;
            }
            res = tVendorId;
        }
        return res;
    }
}
