/*
 * Turns an order-info JSON response, possibly holding HTML entities, into a model of product
 * names, price and count strings, min and max counts, and six lists of option groups and selected
 * entries. The string constructor runs unescapeHtml first, then parse, which builds a JSONObject
 * and hands it to loadFromJson; a malformed string throws JSONException from there. Values come
 * from optInt and optString, so missing keys become 0, empty strings or the stated defaults
 * instead of errors. Each list is appended to and never cleared, so loading twice into one
 * instance duplicates its entries.
 */
package cn.com.lorlelin.mobile.product.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrderInfo {
    private int code;
    private String errorMessage;
    private int minCnt;
    private int maxCnt;
    private String prdName;
    private String optionName;
    private String addPrdName;
    private String optionCnt;
    private String totalPrice;
    private String exchangePrice;
    private String totalCnt;
    private String dispCartYN;

    private List<OptionGroup> deliveryTypeOptions = new ArrayList<>();
    private List<OptionGroup> deliveryChargeOptions = new ArrayList<>();
    private List<OptionGroup> options = new ArrayList<>();
    private List<OptionGroup> addPrdOptions = new ArrayList<>();
    private List<SelectedOption> selectedOptions = new ArrayList<>();
    private List<SelectedAddOption> selectedAddOptions = new ArrayList<>();

    public ProductOrderInfo() {
    }

    /**
     * json must not be null: unescapeHtml calls replaceAll on it, which throws
     * NullPointerException before any parsing.
     */
    public ProductOrderInfo(String json) throws JSONException {
        this();
        parse(unescapeHtml(json));
    }

    /**
     * &amp; is replaced last so that "&amp;gt;" ends as "&gt;" rather than ">". &quot; becomes a
     * backslash-quote, which stays legal inside a JSON string value. &nbsp; is removed, not turned
     * into a space.
     */
    public String unescapeHtml(String htmlStr) {
        // replaceAll takes regular expressions; none of these patterns holds a metacharacter, but
        // a new entity containing characters such as . or ? would need quoting.
        htmlStr = htmlStr.replaceAll("&gt;", ">");
        htmlStr = htmlStr.replaceAll("&lt;", "<");
        htmlStr = htmlStr.replaceAll("&frasl;", "/");
        htmlStr = htmlStr.replaceAll("&quot;", "\\\\\"");
        htmlStr = htmlStr.replaceAll("&nbsp;", "");
        htmlStr = htmlStr.replaceAll("&amp;", "&");

        return htmlStr;
    }

    public int getCode() {
        return code;
    }

    public int getMinCnt() {
        return minCnt;
    }

    public int getMaxCnt() {
        return maxCnt;
    }

    public String getPrdName() {
        return prdName;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getOptionCnt() {
        return optionCnt;
    }

    public String getDispCartYN() {
        return dispCartYN;
    }

    public String getTotalCnt() {
        return totalCnt;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getExchangePrice() {
        return exchangePrice;
    }

    public List<OptionGroup> getDeliveryTypeOptions() {
        return deliveryTypeOptions;
    }

    public List<OptionGroup> getDeliveryChargeOptions() {
        return deliveryChargeOptions;
    }

    public List<OptionGroup> getOptions() {
        return options;
    }

    public List<OptionGroup> getAddPrdOptions() {
        return addPrdOptions;
    }

    public List<SelectedOption> getSelectedOptions() {
        return selectedOptions;
    }

    public List<SelectedAddOption> getSelectedAddOptions() {
        return selectedAddOptions;
    }

    public void parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        loadFromJson(jsonObject);
    }

    /**
     * Returns the parsed base-10 value, or the given default when parsing throws for any reason,
     * including null or empty input and values outside the int range.
     */
    private int parseIntOrDefault(String value, int result) {
        try {
            result = Integer.parseInt(value, 10);
        } catch (Exception ignore) {
        }
        return result;
    }

    public void loadFromJson(JSONObject json) {
        if (json != null) {
            code = json.optInt("code");
            errorMessage = json.optString("eMsg");
            prdName = json.optString("prdName");
            optionName = json.optString("optionName");
            addPrdName = json.optString("addPrdName");
            // Missing keys fall back to these defaults, e.g. no "optionCnt" gives "0" and no
            // "dispCartYN" gives "Y"; a key present with an empty string keeps the empty string.
            optionCnt = json.optString("optionCnt", "0");
            // Unlike the other fields, an empty totalPrice is also mapped to "0": "totalPrice":""
            // gives "0", while a missing key already yields "0" from the default.
            totalPrice = TextUtils.isEmpty(json.optString("totalPrice", "0")) ? "0" : json.optString("totalPrice", "0");
            totalCnt = json.optString("totalCnt", "0");
            dispCartYN = json.optString("dispCartYN", "Y");
            exchangePrice = json.optString("exchangePrice", "0");

            // counts may carry a unit suffix, strip it before parsing
            String minCntStr = json.optString("minCnt").replace("件", "");
            String maxCntStr = json.optString("maxCnt").replace("件", "");
            // An empty or non-numeric remainder falls back to 0, so a missing "minCnt" gives
            // minCnt 0, while "5" followed by the suffix gives 5.
            minCnt = parseIntOrDefault(minCntStr, 0);
            maxCnt = parseIntOrDefault(maxCntStr, 0);

            JSONArray deliveryTypeOptionsArray = json.optJSONArray("deliveryTypeOptions");
            if (deliveryTypeOptionsArray != null) {
                for (int i = 0; i < deliveryTypeOptionsArray.length(); ++i) {
                    // optJSONObject returns null for a non-object element; OptionGroup then keeps
                    // its defaults and an empty option list, and the entry is still added. The
                    // same holds for the loops below.
                    JSONObject optionObject = deliveryTypeOptionsArray.optJSONObject(i);
                    deliveryTypeOptions.add(new OptionGroup(optionObject));
                }
            }

            JSONArray deliveryChargeOptionsArray = json.optJSONArray("deliveryChargeOptions");
            if (deliveryChargeOptionsArray != null) {
                for (int i = 0; i < deliveryChargeOptionsArray.length(); ++i) {
                    JSONObject optionObject = deliveryChargeOptionsArray.optJSONObject(i);
                    deliveryChargeOptions.add(new OptionGroup(optionObject));
                }
            }

            JSONArray optionsArray = json.optJSONArray("options");
            if (optionsArray != null) {
                for (int i = 0; i < optionsArray.length(); ++i) {
                    JSONObject optionObject = optionsArray.optJSONObject(i);
                    options.add(new OptionGroup(optionObject));
                }
            }

            JSONArray addOptionArray = json.optJSONArray("addPrdOptions");
            if (addOptionArray != null) {
                for (int i = 0; i < addOptionArray.length(); ++i) {
                    JSONObject optionObject = addOptionArray.optJSONObject(i);
                    addPrdOptions.add(new OptionGroup(optionObject));
                }
            }

            // Entries under "selectedOptions" and "selectedAddPrdOptions" are read the same way
            // but kept in separate lists of separate types.
            JSONArray selectedOptionsArray = json.optJSONArray("selectedOptions");
            if (selectedOptionsArray != null) {
                for (int i = 0; i < selectedOptionsArray.length(); ++i) {
                    JSONObject optionObject = selectedOptionsArray.optJSONObject(i);
                    selectedOptions.add(new SelectedOption(optionObject));
                }
            }

            JSONArray selectedAddOptionArray = json.optJSONArray("selectedAddPrdOptions");
            if (selectedAddOptionArray != null) {
                for (int i = 0; i < selectedAddOptionArray.length(); ++i) {
                    JSONObject optionObject = selectedAddOptionArray.optJSONObject(i);
                    selectedAddOptions.add(new SelectedAddOption(optionObject));
                }
            }
        }
    }
}
