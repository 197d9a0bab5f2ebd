/*
 * Converts loosely typed values, usually taken from maps, to int or String and falls back to a
 * caller-given default instead of throwing. getInt and the getString overloads look up a key and
 * treat a missing or null entry as the default. getInt passes the value found to toInt, which
 * handles the standard numeric wrapper types and parses anything else from its text.
 */
package skt.tmall.mobile.dialog;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

public class ValueUtil {
    /**
     * Narrowing follows Java's rules: Double 3.9 becomes 3, and Long 4294967297 keeps its low 32
     * bits and becomes 1.
     */
    public static int toInt(Object value, int defaultValue) {
        int intval = defaultValue;
        try {
            if (value != null) {
                if (value instanceof BigDecimal) {
                    BigDecimal v = (BigDecimal) value;
                    intval = v.intValue();
                } else if (value instanceof Integer) {
                    intval = (Integer) value;
                } else if (value instanceof Double) {
                    intval = ((Double) value).intValue();
                } else if (value instanceof Long) {
                    intval = ((Long) value).intValue();
                } else if (value instanceof Float) {
                    intval = ((Float) value).intValue();
                } else if (value instanceof Short) {
                    intval = ((Short) value).intValue();
                } else if (value instanceof BigInteger) {
                    intval = ((BigInteger) value).intValue();
                } else if (value instanceof Byte) {
                    intval = ((Byte) value).intValue();
                } else {
                    // Text must be a plain integer: "12" gives 12, while "12.5" or "abc" throws,
                    // and the default is kept.
                    intval = Integer.parseInt(value.toString());
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return intval;
    }

    public static int getInt(Map<String, ?> map, String key, int defaultValue) {
        int intval = defaultValue;
        try {
            // A key that maps to null, or is absent, leaves the default unchanged.
            if (map != null && map.get(key) != null) {
                intval = toInt(map.get(key), intval);
            }
        } catch (Exception e) {
            // ignore
        }
        return intval;
    }

    public static String getString(Map<String, ?> map, String key) {
        return getString(map, key, "");
    }

    public static String getString(Map<String, ?> map, String key, String defaultValue) {
        String v = defaultValue;
        try {
            if (map != null && map.get(key) != null) {
                // The value's toString is trimmed, so " ab " gives "ab", but an empty or "null"
                // string is returned as it is.
                v = map.get(key).toString().trim();
            }
        } catch (Exception e) {
            // ignore
        }
        return v;
    }

    public static String asString(Object v) {
        return asString(v, "");
    }

    public static String asString(Object v, String defaultValue) {
        try {
            // The strings "" and "null" count as no value and give the default, which suits data
            // where null was turned into text.
            if (v != null && !"".equals(v) && !"null".equals(v)) {
                return v.toString();
            }
        } catch (Exception e) {
            // ignore
        }
        return defaultValue;
    }
}
