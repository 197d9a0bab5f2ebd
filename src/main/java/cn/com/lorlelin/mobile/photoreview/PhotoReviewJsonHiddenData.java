/*
 * Immutable holder of a name, type and value; only the name and value can be read back.
 */
package cn.com.lorlelin.mobile.photoreview;

/**
 * One hidden field of the review JSON, sent back unchanged as a text part of the upload.
 */
public class PhotoReviewJsonHiddenData
{
	/**
	 * The empty defaults are always overwritten by the constructor, which stores whatever it is
	 * given.
	 */
	private String mName = "";
	private String mType = "";
	private String mValue = "";
	
	public PhotoReviewJsonHiddenData(String name, String type, String value)
	{
		mName = name;
		mType = type;
		mValue = value;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public String getValue()
	{
		return mValue;
	}
}
