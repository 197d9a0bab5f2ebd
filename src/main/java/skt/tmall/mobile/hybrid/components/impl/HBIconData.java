/*
 * Plain holder for an icon's width, height, left and right padding, alignment string and
 * normal-state image source, set and read through paired accessors with no validation. ALIGN_LEFT
 * and ALIGN_RIGHT name two alignment strings, though setAlign accepts any value. Fields that are
 * never set stay zero or empty strings.
 */
package skt.tmall.mobile.hybrid.components.impl;

public class HBIconData
{
    public static String ALIGN_LEFT  = "left";
    public static String ALIGN_RIGHT = "right";
    
	private int mWidth        = 0;
	private int mHeight       = 0;
	private int mPaddingLeft  = 0;
	private int mPaddingRight = 0;
	private String mAlign   = "";
	
	private String mNormalImg = "";

	public void setWidth(int width)
	{
		mWidth = width;
	}

	public void setHeight(int height)
	{
		mHeight = height;
	}

	public void setPaddingRight(int padding)
	{
		mPaddingRight = padding;
	}
	
	public void setPaddingLeft(int padding)
	{
		mPaddingLeft = padding;
	}
	
	public void setAlign(String align)
	{
		mAlign = align;
	}
	
	public void setNormalImg(String img_src)
	{
		mNormalImg = img_src;
	}
	
	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public int getPaddingRight()
	{
		return mPaddingRight;
	}
	
	public int getPaddingLeft()
	{
		return mPaddingLeft;
	}
	
	public String getAlign()
	{
		return mAlign;
	}
	
	public String getNormalImg()
	{
		return mNormalImg;
	}
}
