/*
 * Shows a list of PhotoItem entries as thumbnails. Each row view is inflated once, and its
 * ImageView is cached in a ViewHolder stored as the view's tag. The row is then filled with a
 * bitmap decoded from the item's file path, scaled to a size fixed in the constructor from 50x60
 * dp.
 */
package skt.tmall.mobile.photoreview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.filecache.FileCacheUtil;
import cn.com.lorlelin.mobile.util.DebugLog;

import java.io.File;
import java.util.LinkedList;

public class PhotoReviewAdapter extends ArrayAdapter<PhotoItem> {
	private final String logTag = PhotoReviewAdapter.class.getSimpleName();

	int thumbWidth = 0, thumbHeight = 0;
	
	private Context context;
	private LinkedList<PhotoItem> items;
	
	public PhotoReviewAdapter(Context context, int resource, LinkedList<PhotoItem> items) {
		super(context, resource, items);
		
		this.context = context;
		this.items = items;

		float thumbCriteriaWidth = 50;
		float thumbCriteriaHeight = 60;
		Resources resources = context.getResources();
		// Converts dp to pixels for this screen. For example, at density 2.0 the thumbnail bound
		// becomes 100x120 px, and the int cast drops any fraction.
		this.thumbWidth  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbCriteriaWidth, resources.getDisplayMetrics());
		this.thumbHeight     = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbCriteriaHeight, resources.getDisplayMetrics());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.photoreview_layout_listview_row_img, parent, false);
			holder.imageView = (ImageView)convertView.findViewById(R.id.img_listview_pic_thumb);
			
			convertView.setTag(holder);
			// The placeholder is set only when a row is freshly inflated. A recycled row keeps its
			// previous image until the new bitmap replaces it, and keeps it if loading fails.
			holder.imageView.setImageResource(R.drawable.photoreview_box_off);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		PhotoItem item = items.get(position);
		
		if(item != null) {
			String imagePath = item.getPath();
			DebugLog.debug(logTag, "getView(position: " + position + ", View convertView, ViewGroup parent), imagePath: " + imagePath);
			
			// Decoding runs synchronously inside getView, once for each row that is bound.
			Bitmap bitmap = FileCacheUtil.getInstance().loadBitmapScaled(new File(imagePath), thumbWidth,  thumbHeight);
			if(bitmap != null)
				holder.imageView.setImageBitmap(bitmap);
			else
				DebugLog.error(logTag,"load image failed");
		}

		return convertView;
	}
	
	private static class ViewHolder {
		ImageView imageView;
	}
	
}
