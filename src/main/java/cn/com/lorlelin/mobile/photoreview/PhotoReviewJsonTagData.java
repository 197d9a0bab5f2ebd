/*
 * Plain mutable record for a named, typed field with a minimum and maximum value, filled through
 * the four-argument constructor or the setters.
 */
package cn.com.lorlelin.mobile.photoreview;

public class PhotoReviewJsonTagData
{
	private String mName = "";
	private int mMin = 0;
	/**
	 * The maximum defaults to 50 and the minimum to 0, so a no-argument instance describes the
	 * range 0 to 50 until setMin or setMax changes it.
	 */
	private int mMax = 50;
	private String mType = "";
	
	public PhotoReviewJsonTagData()
	{
	
	}
	
	public PhotoReviewJsonTagData(String name, int min, int max, String type)
	{
		mName = name;
		mMin = min;
		mMax = max;
		mType = type;
	}
	
	public void setName(String name)
	{
		mName = name;
	}
	
	public void setMin(int min)
	{
		mMin = min;
	}
	
	public void setMax(int max)
	{
		mMax = max;
	}
	
	public void setType(String type)
	{
		mType = type;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public int getMin()
	{
		return mMin;
	}
	
	public int getMax()
	{
		return mMax;
	}
	
	public String getType()
	{
		return mType;
	}
}
