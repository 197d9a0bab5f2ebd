/*
 * Describes one downloadable photo-review file: its name, update date, size, URL and whether the
 * download finished. The download manager reads these fields to fetch each file and to write the
 * info JSON.
 */
package cn.com.lorlelin.mobile.photoreview;

import skt.tmall.mobile.photoreview.BitmapUtil;

public class PhotoReviewDownData {
	/**
	 * Every string field starts as "", so getters return null only if a setter or constructor is
	 * given null.
	 */
	private String mName    = "";
	private String mUpdateDate = "";
	private String mSize    = "";
	private String mUrl    = "";
	private boolean mIsDownCompleted = false;

	public PhotoReviewDownData(){
		
	}
	
	public PhotoReviewDownData( String name, String date, String size, String url, boolean Complete ){
		mName = name;
		mUpdateDate = date;
		mSize = size;
		mUrl = url;
		mIsDownCompleted = Complete;
	}
	
	/**
	 * Leaves the completion flag false.
	 */
	public PhotoReviewDownData( String name, String date, String size, String url ){
		mName = name;
		mUpdateDate = date;
		mSize = size;
		mUrl = url;
	}
	
	/**
	 * Leaves the URL as "".
	 */
	public PhotoReviewDownData( String name, String date, String size, boolean Complete ){
		mName = name;
		mUpdateDate = date;
		mSize = size;
		mIsDownCompleted = Complete;
	}
	
	public void setName( String name ) { mName = name; }
	
	public void setDate( String date ) { mUpdateDate = date; }
	
	public void setSize( String size ) { mSize = size; }
	
	public void setUrl( String url ) { mUrl = url; }
	
	public void setDownComplete( boolean Complete ) { mIsDownCompleted = Complete; }
	
	public String getName () { 
			return mName; 
	};
	
	public String getDate() { 
			return mUpdateDate; 
	};
	
	public long getDateLongType() { 
		// Parsing of the stored date string is handed to BitmapUtil.parseDate.
		return BitmapUtil.parseDate(mUpdateDate);
}	
	
	public String getSize() { 
			return mSize; 
	};
	
	public String getUrl() { 
			return mUrl; 
	};
	
	public boolean getDownCompleted() {
		return mIsDownCompleted;
	};
}
