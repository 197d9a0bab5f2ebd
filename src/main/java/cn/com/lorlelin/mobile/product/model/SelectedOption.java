/*
 * Reads one selected option entry from JSON: index from "idx", count from "cnt", plus title and
 * price strings, and exposes index and count through OptionQuantity.
 */
package cn.com.lorlelin.mobile.product.model;

import org.json.JSONObject;

public class SelectedOption implements OptionQuantity {
    private int index;
    private int count;
    private String title;
    private String price;

    public SelectedOption(JSONObject json) {
        loadFromJson(json);
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Null input leaves index and count at 0 and title and price null; missing keys give 0 or
     * empty strings.
     */
    public void loadFromJson(JSONObject json) {
        if (json != null) {
            index = json.optInt("idx");
            count = json.optInt("cnt");
            title = json.optString("title");
            price = json.optString("price");
        }
    }
}
