/*
 * A single null-safe static test with no state.
 */
package cn.com.lorlelin.mobile.home.adapter;

/**
 * Tells whether a link or text from the home data holds nothing but white space.
 */
public class BlankChecker {

    /**
     * True for null, "" and text of spaces only.
     */
    public static boolean isBlank(String text) {
        // trim strips every char up to U+0020, so tabs and line breaks count as blank as well as
        // spaces.
        return text == null || text.trim().length() == 0;
    }
}
