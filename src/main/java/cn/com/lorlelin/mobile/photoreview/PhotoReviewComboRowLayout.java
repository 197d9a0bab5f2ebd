/*
 * Builds one labelled dropdown row for the photo-review form. setData shows the title from a
 * PhotoReviewComboBoxData and fills a Spinner with the item titles plus a trailing hint entry. An
 * inner adapter serves that list. Each selection the spinner reports is written straight back into
 * the data object, so the data holds the current choice without any separate read-back step.
 */
package cn.com.lorlelin.mobile.photoreview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;

import java.util.ArrayList;

import skt.tmall.mobile.hybrid.util.DensityUtil;

public class PhotoReviewComboRowLayout extends LinearLayout implements AdapterView.OnItemSelectedListener {
	
	private TextView mTextViewTitle;
	private Spinner mSpinner;
	
	private int mSelectIndexSpinner = -1;
	private SpinnerAdapter mSpinnerAdapter;
	
	private Context mContext;
	private View mViewRoot;
	private PhotoReviewComboBoxData mData;
	private ArrayList<String> mListSpinnerItem;
	
	public PhotoReviewComboRowLayout( Context context ) {
		super(context);
		
		mContext = context;
		// Passing this as the root attaches the inflated row to this layout, and the returned root
		// is this layout itself.
		mViewRoot = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photoreview_layout_photoreview_combo_row_item, this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Adds a 10dp gap below each row, converted to pixels for the screen density.
		params.bottomMargin = (int) DensityUtil.dpToPx(10, mContext); 
		this.setLayoutParams(params);
		mListSpinnerItem = new ArrayList<String>();
				
		mTextViewTitle = (TextView) mViewRoot.findViewById(R.id.tv_comboitem_title);
		mSpinner = (Spinner) mViewRoot.findViewById(R.id.spinner_comboitem);
		mSpinner.setOnItemSelectedListener(this);
		// Returning false from this listener lets the spinner's normal touch handling proceed.
		mSpinner.setOnTouchListener(typeSpinnerTouchListener);
	}
	
	public void setData( PhotoReviewComboBoxData data ) {
		// Stored before the adapter is set, because setting it can lead the spinner to report a
		// selection that onItemSelected writes into mData.
		mData = data;
		mTextViewTitle.setText(data.getTitle());
		setSpinner(data.getItemTitleList(), data.getHintText());
	}
	
	// The hint text is appended as the last item and hidden by the adapter's count
	private void setSpinner( ArrayList<String> list, String hintText ) {
		mListSpinnerItem = list;
		// The list comes from getItemTitleList, so the hint is appended to the data object's own
		// title list. Its last entry is always the hint.
		mListSpinnerItem.add(hintText);
		mSpinnerAdapter = new SpinnerAdapter();
		mSpinner.setAdapter(mSpinnerAdapter);
	}	
	
	private OnTouchListener typeSpinnerTouchListener = new android.view.View.OnTouchListener() {
		@Override
		public boolean onTouch( View v, MotionEvent event ) {
			return false;
		}
	};
	
	@Override
	public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
		// Stores the spinner position as is. Adapter positions match item indexes because the hint
		// is last.
		mData.setSelectedIndex(position);
	}

	@Override
	public void onNothingSelected( AdapterView<?> parent ) {	
	}
	
	private class SpinnerAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private TextView mTextView;
		
		@Override
		public int getCount() {
			// With 3 titles plus the hint, the list holds 4 entries but the count is 3, so
			// positions 0 to 2 are the real items.
			return mListSpinnerItem.size() - 1;
		}

		@Override
		public Object getItem( int position ) {
			return mListSpinnerItem.get(position);
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}
		
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			if( convertView == null ) {
				// This is the only place mInflater is set. getDropDownView depends on getView
				// having already run once.
				mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates with no parent, so the row's root layout parameters from XML are not
				// applied.
				convertView = mInflater.inflate(R.layout.photoreview_row_spinner, null);
			}

			mTextView = (TextView)convertView.findViewById(R.id.tv_photoreview_spinnerTarget);
			mTextView.setText(mListSpinnerItem.get(position));
			
			return convertView;
		}
		
		@Override
		public View getDropDownView( int position, View convertView, ViewGroup parent ) {
			if( convertView == null ) {
				// Uses the platform's standard drop-down row, whose text view has the id
				// android.R.id.text1.
				convertView = mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			}

			mTextView = (TextView)convertView.findViewById(android.R.id.text1);
			mTextView.setText(mListSpinnerItem.get(position));
			
			return convertView;
		}
	}
}
