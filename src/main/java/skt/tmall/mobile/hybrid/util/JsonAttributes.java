/*
 * Reads view attributes from a JSONObject and turns their strings into booleans, visibility,
 * layout sizes and enum values from the components package. Every read uses opt* methods, so a
 * missing key gives "" or 0 instead of throwing. The enum readers pass that string to valueOf,
 * which throws IllegalArgumentException for "" or any unknown name, and nothing here catches it.
 */
package skt.tmall.mobile.hybrid.util;

import java.util.regex.Pattern;

import org.json.JSONObject;

import android.view.ViewGroup;

import skt.tmall.mobile.hybrid.components.Alignment;
import skt.tmall.mobile.hybrid.components.HorizontalAlign;
import skt.tmall.mobile.hybrid.components.LayoutType;
import skt.tmall.mobile.hybrid.components.Side;
import skt.tmall.mobile.hybrid.components.VerticalAlign;

public class JsonAttributes {

	public static String getString(JSONObject obj, String attributeName) {
		return obj.optString(attributeName);
	}

	/**
	 * Only the exact lowercase string "true" gives true, which includes a JSON boolean true;
	 * "TRUE", "1" or a missing key give false.
	 */
	public static boolean getBoolean(JSONObject obj, String attributeName) {
		String str = obj.optString(attributeName);
		if ("true".equals(str)) {
			return true;
		}

		return false;
	}

	/**
	 * A view counts as visible by default, since a missing key gives "". Only the four exact
	 * strings checked below hide it.
	 */
	public static boolean isVisible(JSONObject obj, String attributeName) {
		String str = obj.optString(attributeName);
		if ("invisible".equals(str) || "hidden".equals(str)) {
			return false;
		}
		if ("false".equals(str) || "n".equals(str)) {
			return false;
		}

		return true;
	}

	/**
	 * "auto" and "full" both map to MATCH_PARENT, and "120" gives 120. A missing key, 0 or any
	 * non-numeric text gives optInt's 0, which becomes WRAP_CONTENT.
	 */
	public static int getLayoutSize(JSONObject obj, String attributeName) {
		int value = -1;
		String str = obj.optString(attributeName);
		// W, H, non-int string: "auto", "full"
		if ("auto".equals(str) || "full".equals(str)) {
			value = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			value = obj.optInt(attributeName);
			if (value == 0) {
				// 0 -> ViewGroup.LayoutParams.WRAP_CONTENT
				value = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
		return value;
	}

	public static int getInt(JSONObject obj, String attributeName) {
		return obj.optInt(attributeName);
	}

	public static Alignment getAlignment(JSONObject obj, String attributeName) {
		Alignment alignment = new Alignment();
		String str = obj.optString(attributeName);
		Pattern p = Pattern.compile("[\\s]+");
		// Splits on whitespace into at most two tokens, so "left top" sets both fields. A single
		// "left" or "right" sets only horizontal, and any other single word, including the lone ""
		// token from a missing key, goes to VerticalAlign.valueOf.
		String[] values = p.split(str, 2);
		if (values.length >= 2) {
			alignment.horizontal = HorizontalAlign.valueOf(values[0]);
			alignment.vertical = VerticalAlign.valueOf(values[1]);
		} else if (values.length == 1) {
			if ("left".equals(values[0]) || "right".equals(values[0])) {
				alignment.horizontal = HorizontalAlign.valueOf(values[0]);
			} else {
				alignment.vertical = VerticalAlign.valueOf(values[0]);
			}
		} else {
			alignment.horizontal = HorizontalAlign.left;
			alignment.vertical = VerticalAlign.top;
		}

		return alignment;
	}

	public static Side getDisplayMode(JSONObject obj, String attributeName) {
		Side side = Side.none;
		String str = obj.optString(attributeName);
		side = Side.valueOf(str);

		return side;
	}

	public static LayoutType getPlacement(JSONObject obj, String attributeName) {
		LayoutType type = LayoutType.none;
		String str = obj.optString(attributeName);
		type = LayoutType.valueOf(str);

		return type;
	}
}
