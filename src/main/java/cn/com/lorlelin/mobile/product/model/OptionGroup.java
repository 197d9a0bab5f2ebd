/*
 * Holds one option group read from a JSON object: its index, label, value, display type, selected
 * text and value, plus one TextOption per element of the "option" array. The JSON constructor runs
 * loadFromJson on the freshly initialised empty list.
 */
package cn.com.lorlelin.mobile.product.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionGroup {
    private int index;
    private String label;
    private String value;
    private String dispType;
    private String selectedText;

    private String selectedValue;

    /**
     * Filled only by loadFromJson, which appends and never clears it, so loading twice into one
     * instance doubles the entries.
     */
    private List<TextOption> options = new ArrayList<>();

    public OptionGroup() {
    }

    public OptionGroup(JSONObject json) {
        this();
        loadFromJson(json);
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getDispType() {
        return dispType;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public List<TextOption> getOptions() {
        return options;
    }

    public void loadFromJson(JSONObject json) {
        if (json != null) {
            index = json.optInt("idx");
            label = json.optString("label");
            value = json.optString("value");
            dispType = json.optString("dispType");
            selectedText = json.optString("selectedText");
            selectedValue = json.optString("selectedValue");

            JSONArray optionArray = json.optJSONArray("option");
            if (optionArray != null) {
                for (int i = 0; i < optionArray.length(); ++i) {
                    // A non-object element yields null here, and TextOption skips null input, so
                    // an entry with null text and value is still added.
                    JSONObject option = optionArray.optJSONObject(i);
                    options.add(new TextOption(option));
                }
            }
        }
    }
}
