/*
 * Plain holder for popover styling and item data: direction, spacing, padding, text color and
 * shadow, font size, separator, three background colors, item size and an ordered item list. Each
 * grouped setter overwrites all of its fields at once, and each getter returns the stored value
 * unchanged. Numeric fields start at 0, color strings start empty and direction starts as
 * DIRECTION_UP.
 */
package skt.tmall.mobile.hybrid.components.impl;

import java.util.LinkedList;

public class HBPopoverData {
    /**
     * Direction values are plain strings; setDirection accepts any string, not only these two.
     */
    public static String DIRECTION_UP = "up";
    public static String DIRECTION_DOWN = "down";
    
    private String direction = DIRECTION_UP;
    public String getDirection() {
        return direction;
    }
    public void setDirection(String direction) {
        this.direction = direction;
    }
    
    private int mSpacing_Right = 0;
    private int mSpacing_Top = 0;
    private int mSpacing_Left = 0;
    private int mSpacing_Bottom = 0;
    /**
     * Argument order is right, top, left, bottom; setPadding takes the same order, so callers must
     * not pass left first.
     */
    public void setSpacing (int right, int top, int left, int bottom) {
        mSpacing_Right = right;
        mSpacing_Top = top;
        mSpacing_Left = left;
        mSpacing_Bottom = bottom;
    }
    public int getSpacingRight() {return mSpacing_Right;};
    public int getSpacingTop() {return mSpacing_Top;};
    public int getSpacingLeft() {return mSpacing_Left;};
    public int getSpacingBottom() {return mSpacing_Bottom;};
    
    private String mTextColor = "";
    public void setTextColor(String textColor) {mTextColor = textColor;};
    public String getTextColor() {return mTextColor;};
    
    private int mPadding_Right = 0;
    private int mPadding_Top = 0;
    private int mPadding_Left = 0;
    private int mPadding_Bottom = 0;
    public void setPadding(int right, int top, int left, int bottom) {
        mPadding_Right = right;
        mPadding_Top = top;
        mPadding_Left = left;
        mPadding_Bottom = bottom;
    }
    public int getPaddingRight() {return mPadding_Right;};
    public int getPaddingTop() {return mPadding_Top;};
    public int getPaddingLeft() {return mPadding_Left;};
    public int getPaddingBottom() {return mPadding_Bottom;};
    
    private int mTextShadow_Radius = 0;
    private int mTextShadow_dx = 0;
    private int mTextShadow_dy = 0;
    /**
     * Opacity is held as a long while radius and offsets are ints; no range is checked on any of
     * them.
     */
    private long mTextShadow_Opacity = 0;
    private String mTextShadow_Color = "";
    public void setTextShadow(int radius, int dx, int dy, long opacity, String color) {
        mTextShadow_Radius = radius;
        mTextShadow_dx = dx;
        mTextShadow_dy = dy;
        mTextShadow_Opacity = opacity;
        mTextShadow_Color = color;
    }
    public int getTextShadowRadius() {return mTextShadow_Radius;};
    public String getTextShadowColor() {return mTextShadow_Color;};
    public int getTextShadowDx() {return mTextShadow_dx;};
    public int getTextShadowDy() {return mTextShadow_dy;};
    public long getTextShadowOpacity() {return mTextShadow_Opacity;};
    

    private int mFontSize = 0;
    public void setFontSize(int _fontSize) { mFontSize = _fontSize;}
    public int getFontSize() {return mFontSize;};
    
    private String mLineSeperator_Color = "";
    private int mLineSeperator_Size = 0;
    public void setLineSeperator (String color, int size) {
        mLineSeperator_Color = color;
        mLineSeperator_Size = size;
    }
    public String getLineSeperatorColor() {return mLineSeperator_Color;};
    public int getLineSeperatorSize() {return mLineSeperator_Size;};
    
    private String mBackground_High = "";
    private String mBackground_Sel = "";
    private String mBackground_Nor = "";
    /**
     * Stores the high, sel and nor colors exactly as given, with no parsing or validation.
     */
    public void setBackground(String high, String sel, String nor) {
        mBackground_High = high;
        mBackground_Sel = sel;
        mBackground_Nor = nor;
    }
    public String getBackgroundHighColor() {return mBackground_High;};
    public String getBackgroundSelColor() {return mBackground_Sel;};
    public String getBackgroundNorColor() {return mBackground_Nor;};
    
    private int mItemSize_Width = 0;
    private int mItemSize_Height = 0;
    public void setItemSize(int width, int height) {
        mItemSize_Width = width;
        mItemSize_Height = height;
    }
    public int getItemSizeWidth() {return mItemSize_Width;};
    public int getItemSizeHeight() {return mItemSize_Height;};
    
    /**
     * Created in the instance initializer, so the list is never null. getListItemData returns this
     * same list, so changes made by callers affect this holder; items keep insertion order and
     * duplicates are kept.
     */
    private LinkedList<HBPopoverItemData> mListPopoverItemData = null;
    { mListPopoverItemData = new LinkedList<HBPopoverItemData>();};
    public void addItemData(HBPopoverItemData itemData) {
        mListPopoverItemData.add(itemData);
    }
    public LinkedList<HBPopoverItemData> getListItemData() {return mListPopoverItemData;};
}
