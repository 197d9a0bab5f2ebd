/*
 * Process-wide instance that collects one review's input: vote, title, combo-box selection
 * indexes, photo bitmap and body text. Screens write it through the setters and read it back
 * through the getters, and initPhotoReviewUploadData blanks it for the next review.
 */
package cn.com.lorlelin.mobile.photoreview;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PhotoReviewUploadData
{
	private static PhotoReviewUploadData instance;
	
	private int mReviewVote = 0;
	private String mTitle = "";
	/**
	 * Starts null and this class has no setter for it, so getListSelectedIndexComboBox may return
	 * null and callers must check.
	 */
	private ArrayList<Integer> mListSelectedIndexComboBox = null;
	private Bitmap mBmpPhoto;
	private String mReviewContent = "";
	
	private PhotoReviewUploadData()
	{
		mReviewVote = 0;
		mTitle = "";
		mReviewContent = "";
		
		mBmpPhoto = null;
	}
	
	public static PhotoReviewUploadData getInstance()
	{
		if(instance == null)
		{
			instance = new PhotoReviewUploadData();
		}
		
		return instance;
	}
	
	/**
	 * Resets the vote to 0 and the strings to "", and empties the index list in place, so a
	 * reference obtained earlier sees it emptied.
	 */
	public void initPhotoReviewUploadData()
	{
		mReviewVote = 0;
		mTitle = "";
		if(mListSelectedIndexComboBox != null)
		{
			mListSelectedIndexComboBox.clear();
		}
		
		// Only the reference is dropped; the Bitmap itself is not recycled here.
		if(mBmpPhoto != null)
		{
			mBmpPhoto = null;
		}
		
		mReviewContent = "";
	}
	
	public void setReviewVote(int vote)
	{
		mReviewVote = vote;
	}
	
	public void setTitle(String title)
	{
		mTitle = title;
	}
	
	public void setReviewPhoto(Bitmap image)
	{
		mBmpPhoto = image;
	}
	
	public void setReviewContent(String content)
	{
		mReviewContent = content;
	}
	
	public int getReviewVote()
	{
		return mReviewVote;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public ArrayList<Integer> getListSelectedIndexComboBox()
	{
		return mListSelectedIndexComboBox;
	}
}
