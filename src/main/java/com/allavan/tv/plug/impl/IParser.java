/*
 * Defines a single operation that turns a JSON object into a string result.
 */
package com.allavan.tv.plug.impl;

import org.json.JSONObject;

public interface IParser {
	String parse(JSONObject obj);
}
