/*
 * Gets a string from a JSON object's "url" field. parse returns null when parseUrl throws. The
 * default parseUrl(String) returns null, so subclasses supply the result by overriding it.
 */
package com.allavan.tv.plug.impl;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser implements IParser {

	@Override
	public String parse(JSONObject obj) {
		String liveKey = null;
		try {
			liveKey = parseUrl(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return liveKey;
	}

	public String parseUrl(JSONObject liveHtml) {
		try {
			String url = liveHtml.getString("url");
			String streamId = url.split("/")[5];
			return this.parseUrl(streamId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String parseUrl(String streamId) {
		return null;
	}

	public static String base64_encode(String src) {
		// Base64.DEFAULT breaks long output into lines, so the line breaks are stripped to leave
		// one unbroken string.
		String strRst = Base64.encodeToString(src.getBytes(), Base64.DEFAULT);
		strRst = strRst.replaceAll("[\n\r]", "");
		strRst = strRst.trim();
		return strRst;
	}
}
