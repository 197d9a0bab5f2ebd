/*
 * Holds the data behind one combo row: a title, a hint, a name, the selectable items and the index
 * the user picked. PhotoReviewComboRowLayout reads the titles for its spinner and writes the
 * selected position back through setSelectedIndex.
 */
package cn.com.lorlelin.mobile.photoreview;

import java.util.ArrayList;

public class PhotoReviewComboBoxData {
	private String mTitle;
	private String mName;
	private String mHintText;
	private ArrayList<PhotoReviewItemData> mListItem;
	private ArrayList<String> mListItemTitle;
	
	/**
	 * -1 means nothing has been selected yet.
	 */
	private int mSelectedIndex = -1;
	
	public PhotoReviewComboBoxData() {
		mTitle = "";
		mHintText = "";
		mName = "";
		mListItem = new ArrayList<PhotoReviewItemData>();
		mListItemTitle = new ArrayList<String>();
	}
	
	public void setTitle( String title ) {
		mTitle = title;	
	}
	
	public void setHintText( String hintText ) {
		mHintText = hintText;	
	}
	
	public void setSelectedIndex( int index ) {
		mSelectedIndex = index;
	}		
	
	public void setName( String name ) {
		mName = name;
	}
	
	public String getTitle () {
		return mTitle;
	}
	
	public String getHintText() {
		return mHintText;
	}
	
	public String getName () {
		return mName;
	}
	
	public ArrayList<PhotoReviewItemData> getItemList() {
		return mListItem;
	}
	
	public ArrayList<String> getItemTitleList() {
		// Clears and refills the same list instance on each call. Anything a caller appended to
		// the previous result, such as the row layout's hint, is dropped the next time this method
		// runs.
		mListItemTitle.clear();
		for ( int i = 0; i < mListItem.size(); i++ ) {
			mListItemTitle.add(mListItem.get(i).getTitle());
		}
		
		return mListItemTitle;
	}
	
	public int getSelectedIndex() {
		// An index equal to the item count is where the row layout places its hint, so it reports
		// -1. For example, with 3 items, index 3 gives -1.
		return  ( mSelectedIndex == mListItem.size() ? -1 : mSelectedIndex );
	}
	
	public int getSelectedValue() {
		// Uses the raw index without the hint check. It needs a real selection from 0 to size-1,
		// or ArrayList.get throws.
		return mListItem.get(mSelectedIndex).getValue();
	}
}
