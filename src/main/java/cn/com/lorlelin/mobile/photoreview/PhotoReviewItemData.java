/*
 * Holds one selectable option as display text plus an integer value. PhotoReviewJson builds these
 * for both the satisfaction radio buttons and the combo-box options.
 */
package cn.com.lorlelin.mobile.photoreview;

/*
 * data class for Radio button
 */
public class PhotoReviewItemData
{
	private String mTitle = "";
	private int mValue = 0;
	
	public PhotoReviewItemData()
	{
		
	}
	
	public PhotoReviewItemData(String title, int value)
	{
		mTitle = title;
		mValue = value;
	}
	
	public void setTitle(String title)
	{
		mTitle = title;
	}
	
	public void setValue(int value)
	{
		mValue = value;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public int getValue()
	{
		return mValue;
	}
}
