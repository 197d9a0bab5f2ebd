/*
 * Shows the sort and brand-filter bar above a product search result and turns the user's choices
 * into new search requests. setData must run first: it stores the response and search parameters,
 * builds the sort and brand lists, and enables the sort, filter and view-type controls. Tapping a
 * root opens a popup that showSortingWindow or showFilterWindow builds. Both popups share the
 * single popupWindow field, so opening one closes the other. Sort picks and filter apply or reset
 * build a parameter map from searchParams and PreferenceHelper values and pass it to the
 * ProductSearchListener. Sort codes and the view mode are also written to ServerConfig and the
 * SearchResultAdapter.
 */
package cn.com.lorlelin.mobile.category.header;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.category.adapter.SearchResultAdapter;
import cn.com.lorlelin.mobile.category.model.ProductSearchListener;
import cn.com.lorlelin.mobile.category.model.ViewType;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.JsonUtil;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.StringUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryFilterView extends LinearLayout implements View.OnClickListener, PopupWindow.OnDismissListener, Cloneable {
	private final String TAG = CategoryFilterView.class.getSimpleName();
	private TextView sortingButton;
	private TextView filterButton;
	private View sortingRoot;
	private View filterRoot;
	private View viewTypeButton;

	private FilterAdapter filterAdapter;
	private SortingAdapter sortingAdapter;
	private SearchResultAdapter adapter;
	private ProductSearchListener searchListener;
	/**
	 * Shared by the sorting and filter popups; every show and dismiss path dismisses and nulls it,
	 * so at most one popup is held at a time.
	 */
	private PopupWindow popupWindow;
	/**
	 * Entries from selSortList, each with selSortCd and selSortNm; SortingAdapter also writes
	 * "selected" and "Position" onto these same objects.
	 */
	private List<JSONObject> sortingList;
	/**
	 * Entries from brandList with blank or "all" names removed in setData; FilterAdapter marks
	 * them with a "selected" flag.
	 */
	private List<JSONObject> brandList;
	private JSONObject response;
	/**
	 * Read by showFilterWindow, applySort, applyFilter and the reset button, so those paths need
	 * setData to have supplied a non-null value.
	 */
	private JSONObject searchParams;
	
	private boolean restartFilterWindow;
	
	/**
	 * Both shorter constructors delegate here, so initViews runs once per instance.
	 */
	public CategoryFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public CategoryFilterView(final Context context) {
		this(context, null);
	}

	public CategoryFilterView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.inflate_category_filter_group, this, true);
		this.sortingButton = (TextView) findViewById(R.id.mButtonSorting);
		this.filterButton = (TextView) findViewById(R.id.mButtonFilter);
		this.sortingRoot = findViewById(R.id.mSortingRoot);
		this.filterRoot = findViewById(R.id.mFilterRoot);
		this.viewTypeButton = findViewById(R.id.btnListViewType);

		// All three controls start disabled; only setData enables them and attaches click
		// listeners.
		viewTypeButton.setEnabled(false);
		filterButton.setEnabled(false);
		sortingButton.setEnabled(false);
	}
	
	public void setStatusViewType(boolean statusType)
	{
		this.viewTypeButton.setSelected(statusType);
	}
	
	/**
	 * Also stores the code in ServerConfig.sortCode, which setData reuses when a later response has
	 * no sortCd. Codes are matched against selSortCd ignoring case. If nothing matches, the
	 * current selection is left as is.
	 */
	public void setSelectedSortingCode(String selectedCode) {
		ServerConfig.sortCode = selectedCode;
		int foundIndex = -1;
		if (sortingList != null) {
			int size = sortingList.size();
			for (int i = 0; i < size; i++) {
				String sortCode = sortingList.get(i).optString("selSortCd");
				if (sortCode != null && sortCode.equalsIgnoreCase(selectedCode)) {
					foundIndex = i;
					break;
				}
			}
		}
		DebugLog.debug(TAG, "setSelectedSortingCode(" + selectedCode + "), found index: " + foundIndex);
		// Builds the adapter from sortingList so that selectItem below has one; the popup created
		// along the way is not shown.
		if (sortingAdapter == null) {
			showSortingWindow(sortingList);
		}
		// Example: code "NP" found at index 2 of a four-entry list selects row 2 and copies its
		// name onto the sort button; -1 changes nothing.
		if (foundIndex >= 0 && foundIndex < sortingAdapter.getCount()) {
			sortingAdapter.selectItem(foundIndex);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Builds a focusable wrap-content popup with the sort list but does not show it; the caller
	 * anchors and shows it. The adapter is created only once, so later calls reuse the adapter
	 * built from the first list passed in.
	 */
	public void showSortingWindow(List<JSONObject> sorts) {
		if(sorts != null){
			sorts.size();
		}
		// Whichever popup is open, sort or filter, is closed first because both share popupWindow.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		View root = LayoutInflater.from(getContext()).inflate(R.layout.inflate_sorting_window, null);
		ListView sortingListView = (ListView) root.findViewById(R.id.mSortingListView);
		if (sortingAdapter == null) {
			sortingAdapter = new SortingAdapter(getContext(), R.layout.inflate_sorting_item, sorts);
		}
		sortingListView.setAdapter(sortingAdapter);

		popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// However the popup is closed, onDismiss runs and clears the selected state of both
		// buttons.
		popupWindow.setOnDismissListener(this);
	}

	/**
	 * Builds a full-width popup with the brand list and close, reset and apply buttons wired to
	 * this view's onClick, but does not show it. brands is dereferenced, so it must be non-null.
	 */
	public void showFilterWindow(List<JSONObject> brands) {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		View root = LayoutInflater.from(getContext()).inflate(R.layout.inflate_filter_window, null);

		TextView filterCount = (TextView) root.findViewById(R.id.filterCount);
		int brandCount = brands.size();
		// The title takes the count plus a "+" suffix above 999: 1200 brands give the arguments
		// (1200, "+") and 12 give (12, "").
		filterCount.setText(String.format(getResources().getString(R.string.txt_category_filter_title), brandCount, brandCount > 999 ? "+" : ""));

		root.findViewById(R.id.btn_Close).setOnClickListener(this);
		root.findViewById(R.id.mBtnFilterReset).setOnClickListener(this);
		root.findViewById(R.id.mBtnFilterApply).setOnClickListener(this);

		ListView filterListView = (ListView) root.findViewById(R.id.mFilterListView);
		// Saved selections are restored only when the adapter is first created. With a non-empty
		// kwd the brands come from searchParams' brandNm; otherwise they come from the stored
		// SEARCH_TYPE_BrandNm preference.
		if (filterAdapter == null) {
			filterAdapter = new FilterAdapter(getContext(), R.layout.inflate_filter_item, brands);
			String brandEncoded = searchParams.has("kwd") && searchParams.optString("kwd").length() > 0 ? searchParams.optString("brandNm") : PreferenceHelper.getString("SEARCH_TYPE_BrandNm", "");
			restoreBrandFilter(brandEncoded);
		}
		filterListView.setAdapter(filterAdapter);

		// More than five brands caps the list at a fixed height so that it scrolls; five or fewer
		// keep the layout's own height.
		if (brands.size() > 5) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.spacer_390px));
			filterListView.setLayoutParams(params);
		}

		popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(this);
	}

	/**
	 * Reverses applyFilter's encoding: decodes twice as UTF-8, splits on "||" and marks each
	 * non-empty name selected. Example: "A%257C%257CB" decodes to "A%7C%7CB", then to "A||B",
	 * giving A and B. Any exception, including one from a null query, leaves the selection
	 * unchanged.
	 */
	private void restoreBrandFilter(String encodedQuery) {
		// application/x-www-form-urlencoded
		try {
			String[] brands = URLDecoder.decode(URLDecoder.decode(encodedQuery, "UTF-8"), "UTF-8").split("\\|\\|");
			if (brands != null && brands.length > 0) {
				for (String item : brands) {
					item = StringUtil.defaultIfEmpty(item, "");
					if (item.length() > 0) {
						filterAdapter.setBrandSelected(item, true);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each helper clears its button's selected state and also dismisses and nulls popupWindow if
	 * it is still set.
	 */
	@Override
	public void onDismiss() {
		dismissFilterWindow();
		dismissSortingWindow();
	}

	/**
	 * Order matters: the filter popup closes before showSortingWindow replaces popupWindow, then
	 * the new popup is shown below the anchor.
	 */
	private void showSortingDropdown() {
		dismissFilterWindow();
		showSortingWindow(sortingList);

		FrameLayout anchor = (FrameLayout) findViewById(R.id.mSortingDropdownAnchorPoint);
		// -1 asks PopupWindow for its default animation style.
		popupWindow.setAnimationStyle(-1);
		popupWindow.showAsDropDown(anchor);
		sortingButton.setSelected(true);
	}

	/**
	 * Mirrors showSortingDropdown: the sort popup closes first and the filter popup opens below
	 * the common anchor.
	 */
	private void showFilterDropdown() {
		dismissSortingWindow();
		showFilterWindow(brandList);

		FrameLayout anchor = (FrameLayout) findViewById(R.id.mCommonDropdownAnchorPoint);
		popupWindow.setAnimationStyle(-1);
		popupWindow.showAsDropDown(anchor);
		filterButton.setSelected(true);
	}

	/**
	 * Because the popup field is shared, this closes whichever popup is open and not only the
	 * filter one.
	 */
	private void dismissFilterWindow() {
		filterButton.setSelected(false);
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private void dismissSortingWindow() {
		sortingButton.setSelected(false);
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Handles taps on the bar's roots and view-type button, and on the filter popup's close,
		// reset and apply buttons.
		switch (v.getId()) {
		case R.id.mSortingRoot:
			showSortingDropdown();
			break;
		case R.id.mFilterRoot:
			showFilterDropdown();
			break;
		// ServerConfig.viewMode holds the current mode. A selected button means list view.
		case R.id.btnListViewType:
			// Gallery switches to ListView; any other mode switches to Gallery.
			if(ViewType.Gallery.equals(adapter.getViewMode()))
			{
				ServerConfig.viewMode = ViewType.ListView;
				adapter.setViewMode(ServerConfig.viewMode);
				viewTypeButton.setSelected(true);
				DebugLog.debug(TAG, "now is Gallery view, change it to List view");
			}
			else{
				ServerConfig.viewMode = ViewType.Gallery;
				adapter.setViewMode(ServerConfig.viewMode);
				viewTypeButton.setSelected(false);
				DebugLog.debug(TAG, "now is List view, change it to Gallery view");
			}
			// The adapter gets the new selected flag and redraws so that its rows use the new
			// mode.
			adapter.setStatusViewType(viewTypeButton.isSelected());
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_Close:
			dismissFilterWindow();
			break;
		// Clears every brand mark, closes the popup, then searches with an empty brandNm and the
		// current sortCd, defaulting to "NP". The stored brand preference is emptied so later
		// sorts and filter restores start with no brands.
		case R.id.mBtnFilterReset:
			if (filterAdapter != null) {
				filterAdapter.setAllSelected(false);
				adapter.setRestartFilterWindow(true);
				filterAdapter.notifyDataSetInvalidated();
				dismissFilterWindow();
			}

			if (searchListener != null) {
				PreferenceHelper.setString("SEARCH_TYPE_BrandNm", "");
				PreferenceHelper.setString("SEARCH_TYPE_CLICKLOG", "CLICKLOG_FILTER_BRAND");

				Map<String, String> params = new HashMap<String, String>();
				params.put("sortCd", StringUtil.defaultIfEmpty(searchParams.optString("sortCd"), "NP"));
				params.put("brandNm", "");
				searchListener.search(params, false);
			}
			
			
			break;
		// applyFilter sends a search only when a listener is set; the popup closes either way.
		case R.id.mBtnFilterApply:
			if (filterAdapter != null) {
				filterAdapter.applyFilter();
			}
			dismissFilterWindow();
			break;
		default:
			break;
		}
	}

	public void setAdapter(SearchResultAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The only place click listeners are attached to the roots. All steps share one try block, so
	 * an exception such as a non-numeric totalCount skips the remaining steps, while requestLayout
	 * still runs.
	 */
	public void setData(final JSONObject searchResponse, JSONObject searchParams) {
		this.response = searchResponse;
		this.searchParams = searchParams;

		try {
			sortingList = JsonUtil.toJsonObjectList(response.optJSONArray("selSortList"));

			if (this.searchParams != null) {
				String selectedSortingCode = this.searchParams.optString("sortCd");
				// With no sortCd, "NP" is used if clearSortCode is set or no code is stored;
				// otherwise the last chosen code is reused. Clearing the flag means it forces "NP"
				// only once.
				if (selectedSortingCode == null || selectedSortingCode.trim().length() < 1) {
					selectedSortingCode = (ServerConfig.clearSortCode || TextUtils.isEmpty(ServerConfig.sortCode)) ? "NP" : ServerConfig.sortCode;
					ServerConfig.clearSortCode = false;
				}
				setSelectedSortingCode(selectedSortingCode);
			}

			brandList = JsonUtil.toJsonObjectList(response.optJSONArray("brandList"));
			// Loops over an array copy so that removing from brandList inside the loop is allowed.
			// Example: " All " becomes "All" and is removed; "  " becomes "" and is removed.
			for (JSONObject item : brandList.toArray(new JSONObject[brandList.size()])) {
				String name = item.optString("brandName").replace(" ", "").trim();
				if (name.length() <= 0 || "all".equalsIgnoreCase(name)) {
					brandList.remove(item);
				}
			}

			TextView productCount = (TextView) findViewById(R.id.txtProductCount);
			productCount.setText(formatCount(response.optString("totalCount")));

			// With no brands left, the filter root is disabled and unclickable.
			if (brandList.size() <= 0) {
				filterRoot.setEnabled(false);
				filterRoot.setOnClickListener(null);
			} else {
				filterRoot.setEnabled(true);
				filterRoot.setOnClickListener(CategoryFilterView.this);
			}

			// A missing selSortListCount reads as 0, which disables the sort root and detaches the
			// view-type button. Otherwise both get listeners and the view-type button starts
			// selected, which means list view.
			if (response.optInt("selSortListCount") <= 0) {
				sortingRoot.setEnabled(false);
				viewTypeButton.setOnClickListener(null);
				sortingRoot.setOnClickListener(null);
			} else {
				sortingRoot.setOnClickListener(CategoryFilterView.this);
				sortingRoot.setEnabled(true);
				viewTypeButton.setSelected(true);
				viewTypeButton.setOnClickListener(CategoryFilterView.this);
			}
			
			// A positive total re-enables all three controls, even after the branches above
			// disabled them; the listeners stay as they were set. Commas and spaces are stripped
			// first, so "1, 234" becomes 1234.
			if(Integer.parseInt(response.optString("totalCount").replace(",", "").replace(" ", "")) > 0){
				viewTypeButton.setEnabled(true);
				filterRoot.setEnabled(true);
				sortingRoot.setEnabled(true);
			}
			
			// For keyword searches, the whole filter group is hidden when the total is zero and
			// shown otherwise.
			if (searchParams.has("kwd")) {
				if (Long.parseLong(searchResponse.optString("totalCount").replace(",", "").replace(" ", "")) <= 0) {
					findViewById(R.id.filterViewGroup).setVisibility(View.GONE);
				} else {
					findViewById(R.id.filterViewGroup).setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			requestLayout();
		}
	}

	/**
	 * Null or blank input gives "0". Otherwise commas and spaces are stripped and the number is
	 * regrouped, so "1234567" becomes "1,234,567". Non-numeric input throws NumberFormatException
	 * to the caller.
	 */
	String formatCount(String countString) {
		String result = "0";
		if (countString == null || "".equals(countString.trim())) {
			result = "0";
		} else {
			long count = Long.parseLong(countString.replace(",", "").replace(" ", ""));
			result = new DecimalFormat("#,###").format(count);
		}
		return result;
	}

	public void setOnProductSearchListener(ProductSearchListener listener) {
		searchListener = listener;
	}
	
	public void setRestartFilterWindow(boolean isRestart){
		restartFilterWindow = isRestart;
	}

	/**
	 * The "selected" flags live on the shared sortingList objects, so they survive popup rebuilds
	 * that reuse this adapter.
	 */
	private class SortingAdapter extends ArrayAdapter<JSONObject> implements OnClickListener {

		LayoutInflater inflater;
		int layoutResId;

		public SortingAdapter(Context context, int resource, List<JSONObject> objects) {
			super(context, resource, objects);

			layoutResId = resource;
			inflater = LayoutInflater.from(getContext());
		}

		/**
		 * Clears every flag, then marks only the row at selectedIndex and copies its name onto the
		 * sort button. An index past the end just leaves all flags cleared.
		 */
		public void selectItem(int selectedIndex) {
			if(selectedIndex == -1){
				return ;
			}

			clearSelection();
			try {
				for (int i = 0; i < getCount(); i++) {
					JSONObject item = getItem(i);
					if (i == selectedIndex) {
						item.put("selected", true);
						sortingButton.setText(item.optString("selSortNm"));
						break;
					}
				}
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.inflate_sorting_item, parent, false);
			}
			try {
				JSONObject item = getItem(position);
				// Stored so that onClick can read the row index back from the tag.
				item.put("Position", position);
				TextView textView = (TextView) itemView.findViewById(R.id.txtSortingName);
				textView.setText(item.optString("selSortNm"));

				// Both the inner item and the row root carry the listener and the tag, so a tap on
				// either reaches onClick with the item.
				itemView.findViewById(R.id.mSortingItem).setOnClickListener(this);
				itemView.findViewById(R.id.mSortingItem).setTag(item);
				itemView.findViewById(R.id.mSortingItem).setSelected(item.optBoolean("selected"));
				itemView.setOnClickListener(this);
				itemView.setTag(item);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return itemView;
		}

		@Override
		public void onClick(View v) {
			clearSelection();
			v.setSelected(!v.isSelected());
			if (v.getTag() instanceof JSONObject) {
				try {
					JSONObject obj = (JSONObject) v.getTag();
					obj.put("selected", v.isSelected());
					adapter.setSortPosition(obj.optInt("Position"));
					DebugLog.debug(TAG, "SortingAdapter.onClick(View), sort list position: " +adapter.getSortPosition());
					applySort(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dismissSortingWindow();
		}

		/**
		 * Builds the search map. It holds sortCd, adds brandNm only when a brand preference is
		 * stored, and adds the three category numbers only when lCtgrNo is non-empty; mCtgrNo and
		 * sCtgrNo are then sent even if empty. The sort code is saved as a preference before
		 * searching.
		 */
		private void applySort(JSONObject jsonObject) {
			try {
				String sortCode = jsonObject.optString("selSortCd");
				adapter.setSortCode(sortCode);
				if (CategoryFilterView.this.searchListener != null) {
					String brandEncoded = "";
					if (searchParams.has("kwd") && searchParams.optString("kwd").length() > 0) {
						brandEncoded = PreferenceHelper.getString("SEARCH_TYPE_BrandNm", "");
					} else {
						brandEncoded = PreferenceHelper.getString("SEARCH_TYPE_BrandNm", "");
					}

					PreferenceHelper.setString("SEARCH_TYPE_CLICKLOG", "CLICKLOG_SORT_LIST");
					PreferenceHelper.setString("SEARCH_TYPE_Sort", sortCode);

					Map<String, String> params = new HashMap<String, String>();
					params.put("sortCd", sortCode);
					if (brandEncoded.length() > 0) {
						params.put("brandNm", brandEncoded);
					}

					String lCtgrNo = PreferenceHelper.getString("SEARCH_TYPE_LCtgrNo", "");
					String mCtgrNo = PreferenceHelper.getString("SEARCH_TYPE_MCtgrNo", "");
					String sCtgrNo = PreferenceHelper.getString("SEARCH_TYPE_SCtgrNo", "");

					if (lCtgrNo.length() > 0) {
						params.put("lCtgrNo", lCtgrNo);
						params.put("mCtgrNo", mCtgrNo);
						params.put("sCtgrNo", sCtgrNo);
					}

					CategoryFilterView.this.searchListener.search(params, false);
				}
				// The button label changes even when no listener is set.
				sortingButton.setText(jsonObject.optString("selSortNm"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void clearSelection() {
			for (int i = 0; i < getCount(); i++) {
				try {
					JSONObject item = getItem(i);
					item.put("selected", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Multi-select brand list: each tap toggles an item's "selected" flag, and applyFilter turns
	 * the flags into a brandNm search.
	 */
	private class FilterAdapter extends ArrayAdapter<JSONObject> implements OnClickListener {
		private LayoutInflater inflater;

		public FilterAdapter(Context context, int resource, List<JSONObject> objects) {
			super(context, resource, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.inflate_filter_item, null);
			}
			try {
				JSONObject item = getItem(position);
				String name = item.optString("brandName");
				item.put("Position", position);
				TextView tv = (TextView) view.findViewById(R.id.txtFilterName);
				tv.setText(name);

				view.findViewById(R.id.mFilterItem).setOnClickListener(this);
				view.findViewById(R.id.mFilterItem).setTag(item);
				view.findViewById(R.id.mFilterItem).setSelected(item.optBoolean("selected"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Matches brandName exactly, with case; every duplicate entry with that name changes.
		 */
		public void setBrandSelected(String brandName, boolean selected) {
			try {
				for (int i = 0; i < getCount(); i++) {
					JSONObject item = getItem(i);
					if (brandName.equals(item.optString("brandName"))) {
						item.put("selected", selected);
					}
				}
			} catch (Exception e) {
			}
		}

		public void setAllSelected(boolean selected) {
			for (int i = 0; i < getCount(); i++) {
				try {
					JSONObject item = getItem(i);
					item.put("selected", selected);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Example: selecting A and B gives "A||B", encoded once as "A%7C%7CB" and twice as
		 * "A%257C%257CB". No selection sends an empty brandNm. sortCd prefers the value in
		 * searchParams and falls back to the adapter's code.
		 */
		public void applyFilter() {
			if (searchListener != null) {
				// selected brand names are joined with "||" and URL-encoded twice
				StringBuffer brandBuffer = new StringBuffer();
				for (JSONObject item : getSelectedItems()) {
					if (brandBuffer.length() > 0) {
						brandBuffer.append("||");
					}
					brandBuffer.append(item.optString("brandName"));
				}

				String brandEncoded = brandBuffer.toString();
				try {
					if (brandEncoded.length() > 0) {
						brandEncoded = URLEncoder.encode(brandEncoded, "UTF-8");
						brandEncoded = URLEncoder.encode(brandEncoded, "UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stored so that restoreBrandFilter and applySort reuse the same encoded value.
				PreferenceHelper.setString("SEARCH_TYPE_BrandNm", brandEncoded);
				PreferenceHelper.setString("SEARCH_TYPE_CLICKLOG", "CLICKLOG_FILTER_BRAND");

				Map<String, String> params = new HashMap<String, String>();
				params.put("brandNm", brandEncoded);
				DebugLog.debug(TAG, "FilterListAdapter.toSearch(), sort list position: " + adapter.getSortPosition() + ", sorting code: " + adapter.getSortCode());
				params.put("sortCd", StringUtil.defaultIfEmpty(searchParams.optString("sortCd"), adapter.getSortCode()));

				String lCtgrNo = PreferenceHelper.getString("SEARCH_TYPE_LCtgrNo", "");
				String mCtgrNo = PreferenceHelper.getString("SEARCH_TYPE_MCtgrNo", "");
				String sCtgrNo = PreferenceHelper.getString("SEARCH_TYPE_SCtgrNo", "");
				 
				if (lCtgrNo.length() > 0) {
					params.put("lCtgrNo", lCtgrNo);
					params.put("mCtgrNo", mCtgrNo);
					params.put("sCtgrNo", sCtgrNo);
				}
				
				searchListener.search(params, false);
			}
		}

		public List<JSONObject> getSelectedItems() {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (int i = 0; i < getCount(); i++) {
				try {
					JSONObject item = getItem(i);

					// Entries with an empty name are left out even when flagged.
					if (!"".equalsIgnoreCase(item.optString("brandName")) && item.optBoolean("selected", false)) {
						items.add(item);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return items;
		}

		@Override
		public void onClick(View v) {
			try {
				v.setSelected(!v.isSelected());
				// A view with no JSONObject tag still flips its selected state but changes no
				// data.
				if (!(v.getTag() instanceof JSONObject)) {
					return;
				}
				JSONObject obj = (JSONObject) v.getTag();
				obj.put("selected", v.isSelected());
				
				if(v.isSelected())
					adapter.addCategoryCount(1);
				else
					adapter.addCategoryCount(-1);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
