/*
 * Wraps the JSONArray as given without copying, so getCount and getView read it live, and a null
 * array shows no rows. Each row view is inflated once and reused through convertView, with its
 * texts and click listener bound again for the position it now shows.
 */
package cn.com.lorlelin.mobile.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the popular search page, one for each element of the server's topKeywordList: its rank
 * and its "keyword". A click on a row hands the keyword to the listener with the search type
 * "popular".
 */
public class PopularKeywordAdapter extends BaseAdapter {

	public interface KeywordListener {
		void onKeywordSelected(String keyword, String searchType);
	}

	private Context context;
	private JSONArray topKeywordList;
	private KeywordListener listener;

	public PopularKeywordAdapter(Context context, JSONArray topKeywordList, KeywordListener listener) {
		this.context = context;
		this.topKeywordList = topKeywordList;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return topKeywordList == null ? 0 : topKeywordList.length();
	}

	@Override
	public Object getItem(int position) {
		// Null when the element at position is not an object or the position is out of range.
		return topKeywordList.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.search_popular_row, parent, false);
		}
		JSONObject item = topKeywordList.optJSONObject(position);
		// A non-object element gives an empty keyword and the rank position + 1. An object without
		// "rank" also falls back to position + 1, so the third row shows 3.
		final String keyword = item == null ? "" : item.optString("keyword");
		((TextView) view.findViewById(R.id.search_row_rank)).setText(String.valueOf(item == null ? position + 1 : item.optInt("rank", position + 1)));
		((TextView) view.findViewById(R.id.search_row_keyword)).setText(keyword);
		// Replaced on every bind, so a recycled row reports the keyword of its current position.
		// The listener must not be null.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onKeywordSelected(keyword, "popular");
			}
		});
		return view;
	}
}
