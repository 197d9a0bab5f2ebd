/*
 * Plain mutable record holding a folder's name, last-update date and size, all kept as strings and
 * filled either through a constructor or through the setters.
 */
package cn.com.lorlelin.mobile.photoreview;

public class PhotoReviewFolderData
{
	private String mName = "";
	/**
	 * Unlike the name and size, the date has no initial value, so after the no-argument
	 * constructor getDate returns null until setDate is called.
	 */
	private String mUpdateDate;
	private String mSize = "";
	
	public PhotoReviewFolderData()
	{
		
	}
	
	public PhotoReviewFolderData(String folderName, String lastUpdateDate, String size)
	{
		mName = folderName;
		mUpdateDate = lastUpdateDate;
		mSize = size;
	}
	
	public PhotoReviewFolderData(String folderName, String lastUpdateDate, String size, boolean bDownComplete)
	{
		mName = folderName;
		mUpdateDate = lastUpdateDate;
		mSize = size;
	}
	
	public void setName(String folderName)
	{
		mName = folderName;
	}
	
	public void setDate(String lastDate)
	{
		mUpdateDate = lastDate;
	}
	
	public void setSize(String size)
	{
		mSize = size;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public String getDate()
	{
		return mUpdateDate;
	}
	
	public String getSize()
	{
		return mSize;
	}
}
