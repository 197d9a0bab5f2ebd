/*
 * Shows a dialog without a title bar listing the strings in PhotoReviewJson's selected-title list.
 * It passes the tapped string to OnTitleCallback and then closes itself. Callers must set the
 * callback and fill the list with setListSelectedTitleItem before a row can be tapped, because
 * onItemClick uses both directly.
 */
package cn.com.lorlelin.mobile.photoreview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.lorlelin.mobile.R;

public class PhotoReviewTitleDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener
{
	private Context mContext;
	
	private OnTitleCallback mTitleCallback;
	
	private ListView mListViewTitle;
	private ArrayAdapter<String> mListAdapter;
	
	public PhotoReviewTitleDialog(Context context)
	{
		super(context);
		mContext = context;
	}
	
    public void setOnTitleCallback(OnTitleCallback onTitleCallback)
    {
        mTitleCallback = onTitleCallback;
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, which is why
		// this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.photoreview_dialog_review_title);

		mListViewTitle = (ListView) this.findViewById(R.id.listview_review_title);
		mListViewTitle.setOnItemClickListener(this);
		
		// The adapter shows the list object current at creation, and onItemClick looks the title
		// up again by position in the singleton. Both must therefore refer to the same list while
		// the dialog is open.
		mListAdapter = new ArrayAdapter<String>(mContext, R.layout.photoreview_listview_text_row, PhotoReviewJson.getInstance().getListSelectedTitleItem());
		mListViewTitle.setAdapter(mListAdapter);
		mListViewTitle.setOnItemClickListener(this);
	}
    
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position is used as an index into the selected-title list. The dialog closes only
		// after the callback has received the title.
		if(position > -1)
		{
			mTitleCallback.onSelectedTitle(PhotoReviewJson.getInstance().getListSelectedTitleItem().get(position));

			dismiss();
		}
	}
	
	/**
	 * Implemented by the screen that owns the dialog to receive the chosen title string.
	 */
	public interface OnTitleCallback
	{
		void onSelectedTitle(String selectedTitle);
	}
}
