/*
 * Reads one option choice from JSON: its text, value and selected flag, where missing keys give
 * empty strings and false; null input leaves the fields untouched.
 */
package cn.com.lorlelin.mobile.product.model;

import org.json.JSONObject;

public class TextOption {
    private String text;
    private String value;
    private boolean selected;

    public TextOption() {
    }

    public TextOption(JSONObject json) {
        loadFromJson(json);
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void loadFromJson(JSONObject json) {
        if (json != null) {
            text = json.optString("text");
            value = json.optString("value");
            selected = json.optBoolean("selected");
        }
    }
}
