/*
 * Shows the list it is given, in that list's order, and after a delete asks RecentSearchManager
 * for the list afresh instead of editing its own. Rows are reused through convertView, with their
 * texts and both click listeners bound again for each position.
 */
package cn.com.lorlelin.mobile.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the recent search page, newest first: the keyword and the day it was searched. A click
 * on a row hands its keyword to the listener with the search type "recent"; its delete button drops
 * that keyword from the history.
 */
public class RecentKeywordAdapter extends BaseAdapter {

	public interface KeywordListener {
		void onKeywordSelected(String keyword, String searchType);
	}

	private Context context;
	private List<RecentKeyword> items;
	private KeywordListener listener;
	/**
	 * Two-digit month and day joined by a dot; the year is not shown.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd", Locale.US);

	public RecentKeywordAdapter(Context context, List<RecentKeyword> items, KeywordListener listener) {
		this.context = context;
		this.listener = listener;
		replaceItems(items);
	}

	/**
	 * Keeps the reference only; the caller must call notifyDataSetChanged, as the delete handler
	 * does. The list must not be null, because getCount calls size() on it.
	 */
	public void replaceItems(List<RecentKeyword> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.search_last_row, parent, false);
		}
		final RecentKeyword item = items.get(position);
		((TextView) view.findViewById(R.id.search_row_keyword)).setText(item.getKeyword());
		((TextView) view.findViewById(R.id.search_row_date)).setText(item.getDate() == null ? "" : dateFormat.format(item.getDate()));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onKeywordSelected(item.getKeyword(), "recent");
			}
		});
		view.findViewById(R.id.search_row_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the row's bound position, which names the right entry only while this
				// list mirrors getRecentSearches in the same order.
				RecentSearchManager.getInstance().removeRecentSearch(context, position);
				// Reloads from the manager and redraws, so the rows after the removed one shift up
				// by one.
				replaceItems(RecentSearchManager.getInstance().getRecentSearches());
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
