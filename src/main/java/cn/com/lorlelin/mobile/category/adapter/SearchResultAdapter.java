/*
 * Adapts paged product search results into a sticky-header list, drawing each row either as a
 * gallery row of two products or as a single product row, plus an empty-result row and a "more"
 * button row. The adapter holds the product list, the latest response and request JSON, the
 * accumulated query parameters and the paging counters. search() merges parameters into a URL,
 * fetches it through RequestHelper, and in the callback refreshes the header and filter views,
 * replaces or appends products, and notifies the list. The first page ends with a button row when
 * more than 30 results exist. Tapping it loads the next page and registers this adapter as the
 * scroll listener, so that later scrolling near the end loads further pages.
 */
package cn.com.lorlelin.mobile.category.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.banner.ViewHolderCache;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.category.header.CategoryFilterView;
import cn.com.lorlelin.mobile.category.header.CategoryHeaderView;
import cn.com.lorlelin.mobile.category.model.ProductSearchListener;
import cn.com.lorlelin.mobile.category.model.ViewType;
import cn.com.lorlelin.mobile.util.AnalyticsTracker;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.JsonUtil;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.cookie.tracking.ClickTarget;
import cn.com.lorlelin.mobile.view.CustomToast;

import com.android.volley.toolbox.NetworkImageView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.dialog.UrlUtil;
import skt.tmall.mobile.history.BrowserManager;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener,
        SectionIndexer, ProductSearchListener, StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersAdapter {
	private final String TAG = SearchResultAdapter.class.getSimpleName();

	/**
	 * UI choices shared with the filter header: getHeaderView passes statusViewType and
	 * restartFilterWindow to each new CategoryFilterView, and a positive categoryCount switches
	 * the empty-result message to its category variant.
	 */
	public class SearchState {
		public int sortPosition = 0;
		public boolean statusViewType = true;
		public boolean restartFilterWindow = false;
		public int categoryCount = 0;
		public String sortCode = "NP";
	}

	private SearchState searchState = new SearchState();

	/**
	 * Gallery mode groups products into rows; getCount uses this mode's getValue() as the number
	 * of products per row.
	 */
	private ViewType viewMode = ViewType.Gallery;

	/**
	 * The caller's list object is kept, not copied, and appendItems/replaceItems change it in
	 * place, so the caller sees every change.
	 */
	private List<JSONObject> items;

	/**
	 * Latest "response" object from the server; totalCount and thumbPattern are read from it for
	 * paging, analytics and image URLs.
	 */
	private JSONObject searchResponse;
	/**
	 * Latest "request" object echoed by the server; kwd, brandNm, sortCd and searchTypeLog are
	 * read from it for analytics and the empty message.
	 */
	private JSONObject requestJson;

	/**
	 * Receives onLoadStart once the first visible row index is past 1 and onLoadEnd otherwise, on
	 * every scroll callback.
	 */
	private BaseFragment scrollController;

	private LayoutInflater inflater;

	/**
	 * Paging guard, set while a page request is out, and left true once every result is loaded,
	 * after an empty result, or after a failed request, so neither scrolling nor the button starts
	 * another page until a later success recomputes it.
	 */
	private boolean isLoading;

	private Activity activity;

	private CategoryHeaderView headerView;
	private CategoryFilterView filterView;
	private StickyListHeadersListView listView;

	/**
	 * Query parameters gathered across searches; each call merges its map in, and a fresh
	 * (non-append) search clears it first.
	 */
	private Map<String, String> requestParams;

	/**
	 * Number of the last page shown: 1 after any fresh search, and incremented by one after each
	 * appended page arrives.
	 */
	private int pageNum;
	private int totalCount = 0;
	private final boolean pagingEnabled = true;

	private String baseUrl;
	private String currentUrl;
	/**
	 * When non-empty, used in place of baseUrl for every later search.
	 */
	private String overrideUrl;

	/**
	 * Half the screen width minus itemMargin, computed once on first gallery bind; -1 means not
	 * computed yet.
	 */
	private int maxPriceWidth = -1;

	/**
	 * Sum of the left and right margins of the first gallery cell, measured once and subtracted
	 * from maxPriceWidth.
	 */
	private int itemMargin = 0;

	public void setOverrideUrl(String overrideUrl) {
		this.overrideUrl = overrideUrl;
	}

	/**
	 * responseJson must be non-null, since totalCount is read from it here; paging starts at page
	 * 1 with an empty parameter map.
	 */
	public SearchResultAdapter(BaseFragment base, Activity activity, List<JSONObject> items, JSONObject responseJson,
	                           JSONObject requestJson, String baseUrl) {
		this.scrollController = base;

		this.activity = activity;
		this.items = items;
		this.searchResponse = responseJson;
		this.requestJson = requestJson;
		this.baseUrl = baseUrl;
		this.totalCount = responseJson.optInt("totalCount");

		inflater = LayoutInflater.from(activity);

		pageNum = 1;
		requestParams = new HashMap<String, String>();
	}

	@Override
	public Object getItem(final int location) {
		return getProduct(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Worked example, if Gallery's getValue() were 2: 45 products give 45/2 = 22 rows plus 1 for
	 * the leftover product, 23; on page 1 with totalCount above 30 the button row makes 24. With
	 * no products there is one row, the empty-result message.
	 */
	@Override
	public int getCount() {
		int prodCount = getDataCount();
		int count;

		if (prodCount == 0) {
			return 1;
		}

		if (ViewType.Gallery.equals(getViewMode())) {
			int itemsPerRow = getViewMode().getValue();
			count = prodCount / itemsPerRow;
			if (prodCount % itemsPerRow != 0) {
				count += 1;
			}
		} else {
			count = prodCount;
		}

		// The extra button row exists only on page 1; after the button loads page 2, further pages
		// come from onScroll.
		if (pagingEnabled) {
			if (totalCount > 30 && pageNum == 1) {
				count += 1;
			}
		}

		return count;
	}

	/**
	 * Type 1 is the empty-result row, type 2 the last row on page 1 when totalCount exceeds 30,
	 * and every other row falls to BaseAdapter's default of 0; these three values must match
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		if (getDataCount() == 0) {
			return 1;
		}

		if (pagingEnabled) {
			if (totalCount > 30 && pageNum == 1 && (position + 1) == getCount()) {
				return 2;
			}
		}

		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public int getDataCount() {
		return items.size();
	}

	/**
	 * Does not notify the list; search() calls notifyDataSetChanged after appending.
	 */
	public void appendItems(List<JSONObject> list) {
		this.items.addAll(list);
	}

	public JSONObject getProduct(int index) {
		return items.get(index);
	}

	/**
	 * Clears before adding, so the list ends holding only the new page.
	 */
	public void replaceItems(List<JSONObject> list) {
		items.clear();
		appendItems(list);
	}

	/**
	 * Every position shares header id 0, so the whole list sits under a single sticky header, the
	 * filter view.
	 */
	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	/**
	 * Section indexing is not used: no sections, and every position maps to section 0.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * When the sticking header is the filter view, it is kept as filterView and rebound to the
	 * current response and request, so it matches the latest search; its divider is forced
	 * visible.
	 */
	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView stickyListView, View header, int position, long headerId) {
		DebugLog.debug(TAG, "onStickyHeaderChanged(StickyListHeadersListView, View header, position: " + position + ", id: " + headerId + ")");

		if (header instanceof CategoryFilterView) {
			filterView = (CategoryFilterView) header;
			filterView.setData(searchResponse, requestJson);

			filterView.setStatusViewType(searchState.statusViewType);

			View divider = filterView.findViewById(R.id.filter_line_divider);
			divider.setVisibility(View.VISIBLE);

			filterView.requestLayout();
		}
	}

	/**
	 * convertView is ignored, and a new filter view is built on each call, with this adapter as
	 * its adapter and search listener so filter choices come back into search(); it is stored in
	 * filterView so later responses update it.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		filterView = new CategoryFilterView(activity);
		filterView.setAdapter(this);
		filterView.setOnProductSearchListener(this);
		filterView.setData(searchResponse, requestJson);
		View headerView = filterView;

		filterView.setStatusViewType(searchState.statusViewType);

		filterView.setRestartFilterWindow(searchState.restartFilterWindow);

		View divider = filterView.findViewById(R.id.filter_line_divider);
		divider.setVisibility(View.VISIBLE);
		headerView.requestLayout();

		return headerView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading is paused during a fling and resumed on any other scroll state, so fast
		// scrolls do not queue fetches for rows already gone.
		if (scrollState == SCROLL_STATE_FLING) {
			DebugLog.debug(TAG, "flinging .. stop RequestQueue");
			VolleyImageCache.getInstance().stopRequestQueue();
		} else {
			DebugLog.debug(TAG, "NOT flinging .. start RequestQueue");
			VolleyImageCache.getInstance().startRequestQueue();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem > 1) {
			scrollController.onLoadStart();
		} else {
			scrollController.onLoadEnd();
		}

		// Loads more only after page 2 is shown (pageNum > 1), when the last rows are on screen,
		// no load is pending, and at least 30 products are held. Example: 40 rows with 6 visible
		// triggers once firstVisibleItem reaches 34.
		if (pageNum > 1 && firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount != 0
		    && !isLoading && getDataCount() >= 30) {
			// Set before the remaining-count check, so once every product is held it stays true
			// and later scrolls stop trying.
			isLoading = true;

			if (getDataCount() < searchResponse.optInt("totalCount") && pageNum > 1) {
				requestParams.put("pageNum", String.valueOf(pageNum + 1));
				search(requestParams, true);
			}
		}
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	@Override
	public void search(Map<String, String> params, final boolean append) {
		String url;

		// A null map is replaced with one asking for page 1.
		if (params == null) {
			params = new HashMap<String, String>();
			pageNum = 1;
			params.put("pageNum", String.valueOf(pageNum));
		}

		// A fresh search removes the scroll listener, so automatic paging stops until the button
		// loads page 2 again; the caller's map gets pageNum=1 written into it.
		if (append == false) {
			this.listView.setOnScrollListener(null);

			pageNum = 1;
			requestParams.clear();
			params.put("pageNum", String.valueOf(pageNum));
		}

		// Later keys win, so a pageNum or sortCd passed in replaces the stored one.
		requestParams.putAll(params);

		// 显示Loading 页面
		BrowserManager.getInstance().showLoading(true);

		if (TextUtils.isEmpty(overrideUrl)) {
			url = baseUrl;
		} else {
			url = overrideUrl;
		}

		// Only for URLs containing "searchTotal.do?": pageNum and sortCd are removed from the URL
		// when requestParams carries them, so appendParams below does not add a second copy of
		// either.
		if (url.indexOf("searchTotal.do?") >= 0 && url.indexOf("pageNum") >= 0 && requestParams.containsKey("pageNum")) {
			url = UrlUtil.removeQueryParam(url, "pageNum");
		}

		if (url.indexOf("searchTotal.do?") >= 0 && url.indexOf("sortCd") >= 0 && requestParams.containsKey("sortCd")) {
			url = UrlUtil.removeQueryParam(url, "sortCd");
		}

		// requestParams are appended to the URL after the searchTotal.do cleanup above, so pageNum
		// and sortCd appear once.
		url = UrlUtil.appendParams(url, requestParams);

		// Kept for getCurrentUrl, so callers can read the URL of the latest request.
		currentUrl = url;
		DebugLog.debug(TAG, "onSearch(Map<String, String>, append: " + append + "), url: " + url);

		RequestHelper.getString(url, new RequestHelper.StringCallback() {
			@Override
			public void onReceived(String requestUrl, boolean success, String response, String error) {
				try {
					if (success) {
						JSONObject json = new JSONObject(response);
						// If "response" is missing, resJson is null and the next line throws; the
						// catch only prints it, and the adapter keeps its old data.
						JSONObject resJson = json.optJSONObject("response");
						JSONObject reqJson = json.optJSONObject("request");
						JSONArray productList = resJson.optJSONArray("productList");
						// A response without productList is treated as zero products.
						if (productList == null) {
							productList = new JSONArray();
						}

						// Stored before the analytics block, so the logs below read the new
						// response and request.
						searchResponse = resJson;
						requestJson = reqJson;

						{
							// The default "userquery" is written back into requestJson, so later
							// product clicks log the same search type.
							String searchTypeLog = StringUtil.defaultIfEmpty(requestJson.optString("searchTypeLog"), "userquery");
							requestJson.put("searchTypeLog", searchTypeLog);
							String searchWord = StringUtil.defaultIfEmpty(requestJson.optString("kwd"), "");

							// Filter and sort analytics are sent only for fresh searches with a
							// keyword; the click-log type stored in preferences chooses the
							// target, and any other type sends nothing.
							if (append == false && searchWord.length() > 0) {
								{
									String clickLogType = PreferenceHelper.getString("SEARCH_TYPE_CLICKLOG", "");
									String lcCategoryNo = PreferenceHelper.getString("SEARCH_TYPE_LCtgrNo", "0");
									String mcCategoryNo = PreferenceHelper.getString("SEARCH_TYPE_MCtgrNo", "0");
									String scCategoryNo = PreferenceHelper.getString("SEARCH_TYPE_SCtgrNo", "0");
									String brandFilter = StringUtil.defaultIfEmpty(requestJson.optString("brandNm"), "");
									// The brand name is reduced to a Y/N flag for the log.
									brandFilter = brandFilter.length() > 0 ? "Y" : "N";
									String sortCode = StringUtil.defaultIfEmpty(requestJson.optString("sortCd"), "NP");
									DebugLog.debug(TAG, "onSearch.onReceived(...), success ... sort code: "
									                    + sortCode);
									String numOfSearch = "" + searchResponse.optInt("totalCount");

									if ("CLICKLOG_FILTER_CATEGORY".equalsIgnoreCase(clickLogType)) {
										AnalyticsTracker.track(ClickTarget.FILTER_CATEGORY, searchWord,
										        lcCategoryNo, mcCategoryNo,
										        scCategoryNo, brandFilter,
										        sortCode, numOfSearch,
										        searchTypeLog);
									} else if ("CLICKLOG_FILTER_BRAND".equalsIgnoreCase(clickLogType)) {
										AnalyticsTracker.track(ClickTarget.FILTER_BRAND, searchWord,
										        lcCategoryNo, mcCategoryNo,
										        scCategoryNo, brandFilter,
										        sortCode, numOfSearch,
										        searchTypeLog);
									} else if ("CLICKLOG_FILTER_ALLVIEW".equalsIgnoreCase(clickLogType)) {
										// The all-view target logs only the keyword.
										AnalyticsTracker.track(ClickTarget.FILTER_ALLVIEW, searchWord);
									} else if ("CLICKLOG_SORT_LIST".equalsIgnoreCase(clickLogType)) {
										AnalyticsTracker.track(ClickTarget.SORT_LIST, searchWord,
										        lcCategoryNo, mcCategoryNo,
										        scCategoryNo, brandFilter,
										        sortCode, numOfSearch,
										        searchTypeLog);
									}
								}
							}
						}

						if (headerView != null) {
							headerView.bind(searchResponse, requestJson);
						}

						if (filterView != null) {
							// brandNm in the stored request is URL-encoded before the filter view
							// gets it; onClick reads the same object, but only checks whether
							// brandNm is empty.
							requestJson.put("brandNm", URLEncoder.encode(requestJson.optString("brandNm"), "UTF-8"));
							filterView.setData(searchResponse, requestJson);
							filterView.requestLayout();
						}

						List<JSONObject> list = JsonUtil.toJsonObjectList(productList);
						totalCount = resJson.optInt("totalCount");

						// Empty result: isLoading stays true to block paging, the list is cleared,
						// and the single empty-message row is shown.
						if (list.size() <= 0 && totalCount <= 0) {
							isLoading = true;
							replaceItems(list);
							notifyDataSetInvalidated();
							pageNum = 1;
						} else {
							// An appended page advances pageNum and uses notifyDataSetChanged, so
							// existing rows stay; a fresh search replaces everything and
							// invalidates the list.
							if (append) {
								isLoading = false;
								pageNum++;
								appendItems(list);
								notifyDataSetChanged();
							} else {
								replaceItems(list);
								notifyDataSetInvalidated();
								pageNum = 1;
							}

							int totalCount = resJson.optInt("totalCount");
							// isLoading becomes true once every result is held, so scrolling stops
							// asking for more; otherwise it is released for the next page.
							isLoading = (getDataCount() >= totalCount);
						}
					} else {
						// A failed request also blocks further paging until a later successful
						// search resets the flag.
						isLoading = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shown whenever results exist; showPageCountToast itself skips page 1.
					if (totalCount > 0) {
						showPageCountToast();
					}

					if (filterView != null) {
						View divider = filterView.findViewById(R.id.filter_line_divider);
						divider.setVisibility(View.VISIBLE);
					}

					// 取消loading
					BrowserManager.getInstance().showLoading(false);
				}
			}
		});
	}

	private void showPageCountToast() {
		// Example with a page size of 30: totalCount 95 gives 3 full pages and remainder 5, so
		// page 2 shows "2" and "/4"; 90 results give "/3".
		if (pageNum != 1) {
			View toast = inflater.inflate(R.layout.inflate_toast_page_count, null);
			TextView nowPageCount = (TextView) toast.findViewById(R.id.txtPageCountNow);
			TextView maxPageCount = (TextView) toast.findViewById(R.id.txtPageCountMax);
			nowPageCount.setText(String.valueOf(pageNum));

			int fullPages = totalCount / 30;
			int remainder = totalCount % 30;
			maxPageCount.setText("/" + (fullPages + (remainder == 0 ? 0 : 1)));

			new CustomToast(activity).showView(toast, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		// All row types and both view modes go through one builder.
		return createGalleryView(position, oldView, parent);
	}

	public void setHeaderView(CategoryHeaderView header) {
		this.headerView = header;
	}

	/**
	 * Must be set before a fresh search or a button tap, since both use listView without a null
	 * check.
	 */
	public void setListView(StickyListHeadersListView listView) {
		this.listView = listView;
	}

	/**
	 * No notify is issued here; rows pick up the mode on their next bind.
	 */
	public void setViewMode(ViewType mode) {
		viewMode = mode;
	}

	public ViewType getViewMode() {
		return viewMode;
	}

	@Override
	public void onClick(View v) {
		DebugLog.debug(TAG, "onClick(View)");

		boolean isJsonTag = (v.getTag() instanceof JSONObject);

		try {
			if (isJsonTag) {
				JSONObject onClickJson = (JSONObject) v.getTag();
				if (onClickJson.has("prdDtUrl")) {
					String url = onClickJson.optString("prdDtUrl");

					// The detail page is opened before logging, so a logging failure does not stop
					// navigation.
					BrowserManager.getInstance().loadUrlCurrent(url);
				}

				int prdNo = onClickJson.optInt("prdNo");
				int position = onClickJson.optInt("position");

				// The product-click event is logged only when the request carried a keyword, with
				// the same filter values as the search logs plus the row position and product
				// number.
				if (requestJson.has("kwd")) {
					String kwd = requestJson.optString("kwd");
					String lcCategoryNo = PreferenceHelper.getString("SEARCH_TYPE_LCtgrNo", "0");
					String mcCategoryNo = PreferenceHelper.getString("SEARCH_TYPE_MCtgrNo", "0");
					String scCategoryNo = PreferenceHelper.getString("SEARCH_TYPE_SCtgrNo", "0");
					String brandFilter = StringUtil.defaultIfEmpty(requestJson.optString("brandNm"), "");
					brandFilter = brandFilter.length() > 0 ? "Y" : "N";
					String sortCode = StringUtil.defaultIfEmpty(requestJson.optString("sortCd"), "NP");
					String numOfSearch = "" + searchResponse.optInt("totalCount");
					String searchPosition = String.valueOf(position);
					String productNo = String.valueOf(prdNo);

					String searchTypeLog = StringUtil.defaultIfEmpty(requestJson.optString("searchTypeLog"), "userquery");

					AnalyticsTracker.track(ClickTarget.PROD_LIST_PRODUCT, kwd,
					        lcCategoryNo, mcCategoryNo,
					        scCategoryNo, brandFilter,
					        sortCode, numOfSearch,
					        searchPosition, productNo, searchTypeLog);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A single layout holds every row type; updateVisibility shows the right group, and the holder
	 * cached in the view tag avoids repeated lookups on reuse.
	 */
	private View createGalleryView(int position, View v, ViewGroup parent) {
		ViewHolderCache viewHolder;

		int viewType = getItemViewType(position);

		if (v == null) {
			v = inflater.inflate(R.layout.harry_product_result_adapter, parent, false);

			viewHolder = createHolder(v, position);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderCache) v.getTag();
		}

		// Runs before binding, so a reused view never keeps the group from its previous row type.
		updateVisibility(viewType, viewHolder);

		if (viewType == 1) {
			String keyword = requestJson.optString("kwd");

			try {
				keyword = URLDecoder.decode(keyword, "UTF-8");
				// Decoding twice turns "%2541" into "%41" and then into "A".
				keyword = URLDecoder.decode(keyword, "UTF-8"); // for encoding twice
			} catch (Exception e) {
				e.printStackTrace();
			}

			String noItem = String.format(activity.getString(R.string.search_result_no_item), keyword);

			// An empty keyword, or any category count added, switches to the message without a
			// keyword.
			if ("".equals(keyword) || searchState.categoryCount > 0) {
				noItem = String.format(activity.getString(R.string.search_result_no_category_item));
			}

			if (headerView != null) {
				headerView.bind(searchResponse, requestJson);
				headerView.requestLayout();
			}

			View emptyRoot = viewHolder.findView(R.id.ll_search_empty);
			if (emptyRoot != null) {
				TextView textView = (TextView) emptyRoot.findViewById(R.id.txtSearchResultEmpty);
				// Html.fromHtml lets the string resource carry markup around the keyword.
				textView.setText(Html.fromHtml(noItem));
			}
		} else if (viewType != 2) {
			try {
				if (ViewType.Gallery.equals(getViewMode())) {
					ViewGroup gallery = (ViewGroup) viewHolder.findView(R.id.ll_gallery_group);
					gallery.setVisibility(View.VISIBLE);

					// createHolder stored one nested holder per gallery cell in the gallery's tag.
					ViewHolderCache[] nestedHolders = (ViewHolderCache[]) gallery.getTag();

					// each gallery row shows two products
					int index = position * 2;
					// Example: with 7 products, row 3 shows product 6 in cell 0 and hides cell 1,
					// since product 7 does not exist; INVISIBLE keeps the cell's space.
					if (getDataCount() > index) {
						View galleryView = gallery.getChildAt(0);
						// Margins are measured once, from the first cell, before any product is
						// bound, so bindProduct's price-width check can subtract them; both
						// branches assume LinearLayout params.
						if (itemMargin <= 0 && galleryView != null) {
							if (galleryView instanceof FrameLayout) {
								int LeftMargin = ((LinearLayout.LayoutParams) galleryView.getLayoutParams()).leftMargin;
								int RightMargin = ((LinearLayout.LayoutParams) galleryView.getLayoutParams()).rightMargin;
								itemMargin = LeftMargin + RightMargin;
							} else if (galleryView instanceof LinearLayout) {
								int LeftMargin = ((LinearLayout.LayoutParams) galleryView.getLayoutParams()).leftMargin;
								int RightMargin = ((LinearLayout.LayoutParams) galleryView.getLayoutParams()).rightMargin;
								itemMargin = LeftMargin + RightMargin;
							}
						}
						// put() writes "position" into the stored product itself, so the click
						// handler can read the same index.
						processGalleryItem(nestedHolders[0], gallery.getChildAt(0),
						        getProduct(index).put("position", index), index);
					} else {
						if (gallery.getChildAt(0) != null) {
							gallery.getChildAt(0).setVisibility(View.INVISIBLE);
						}
					}

					if (getDataCount() > (index + 1)) {
						processGalleryItem(nestedHolders[1], gallery.getChildAt(1),
						        getProduct(index + 1).put("position", index + 1), index + 1);
					} else {
						if (gallery.getChildAt(1) != null) {
							gallery.getChildAt(1).setVisibility(View.INVISIBLE);
						}
					}
				} else {
					FrameLayout singleProductRoot = (FrameLayout) viewHolder.findView(R.id.fl_single_product_item);
					singleProductRoot.setVisibility(View.VISIBLE);

					ViewHolderCache singleHolder = (ViewHolderCache) singleProductRoot.getTag();
					JSONObject jsonData = getProduct(position);
					jsonData.put("position", position);

					processListChild(singleHolder, jsonData, position);

					// Child 2 of the single-product frame is the click area; it gets the product
					// JSON as its tag.
					View clickArea = singleProductRoot.getChildAt(2);
					clickArea.setTag(jsonData);
					clickArea.setOnClickListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.error(TAG, "Exception: " + e.getLocalizedMessage());
			}
		}

		// Runs after updateVisibility, so row 0 always shows the top divider, including the empty
		// row, and every other row hides it.
		if (position == 0) {
			View divider = viewHolder.findView(R.id.ll_line_divider);
			divider.setVisibility(View.VISIBLE);
		} else {
			View divider = viewHolder.findView(R.id.ll_line_divider);
			divider.setVisibility(View.GONE);
		}

		return v;
	}

	private void processGalleryItem(ViewHolderCache holder, View productRoot, JSONObject jsonData, int position) {
		// Restores visibility, because a reused cell may have been hidden for a missing product in
		// an earlier row.
		productRoot.setVisibility(View.VISIBLE);

		if (productRoot != null) {
			bindProduct(holder, jsonData, position);
		}

		// The tag and listener let onClick find the product for this cell.
		productRoot.setTag(jsonData);

		productRoot.setOnClickListener(this);
	}

	private void processListChild(ViewHolderCache holder, JSONObject jsonData, int position) {
		DebugLog.debug(TAG, "processListChild(HViewHolder, JSONObject, position: " + position + ")");

		bindProduct(holder, jsonData, position);
	}

	/**
	 * Fills one product cell from its JSON; any exception ends binding early, leaving the rest of
	 * the cell as it was.
	 */
	private void bindProduct(ViewHolderCache holder, JSONObject jsonData, int position) {
		NetworkImageView imageView;
		TextView txtView;

		try {
			String thumbPattern = searchResponse.optString("thumbPattern");
			String url = jsonData.optString("baseImgUrl");

			String imageUrl = PreloadData.getInstance().buildUrl(thumbPattern, url);

			imageView = (NetworkImageView) holder.findView(R.id.imgProduct);
			imageView.setDefaultImageResId(R.drawable.noimage);

			// An image already cached is set straight away; otherwise NetworkImageView fetches it
			// through the shared loader.
			if (VolleyImageCache.getInstance().isCached(imageUrl)) {
				VolleyImageCache.getInstance().loadIntoView(imageUrl, imageView);
			} else {
				imageView.setImageUrl(imageUrl, VolleyImageCache.getInstance().getImageLoader());
			}

			if (ViewType.Gallery.equals(getViewMode())) {
				// Gallery images get a height from ScreenUtil.scaleToScreenWidth(318, 720), set on
				// the existing layout params.
				int imageHeight = ScreenUtil.scaleToScreenWidth(activity, 318, 720);

				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				layoutParams.height = imageHeight;
			}

			txtView = (TextView) holder.findView(R.id.txtProductName);
			txtView.setText(jsonData.optString("prdNm"));

			View ll_rating_group = holder.findView(R.id.rating_group);

			// set rating stars
			if (null != ll_rating_group) {
				final int RATE_CNT = 5;

				int prdEvlTotQty = jsonData.optInt("prdEvlTotQty");
				int buySatisfy = jsonData.optInt("buySatisfy");
				// Stars show only for ratings of 4 or more with at least one review; all five are
				// cleared, then the first buySatisfy are selected, so a 4 lights stars 1 to 4.
				if (buySatisfy >= 4 && prdEvlTotQty > 0) {
					ll_rating_group.setVisibility(View.VISIBLE);

					int[] resIds = new int[] { R.id.rating_1,
					               R.id.rating_2,
					               R.id.rating_3,
					               R.id.rating_4,
					               R.id.rating_5 };
					for (int i = 0; i < RATE_CNT; i++) {
						holder.findView(resIds[i]).setSelected(false);
					}
					for (int i = 0; i < buySatisfy; i++) {
						holder.findView(resIds[i]).setSelected(true);
					}

					TextView count = ((TextView) holder.findView(R.id.txtStarCount));
					count.setText("( " + jsonData.optString("prdEvlTotQty") + " )");
				} else {
					ll_rating_group.setVisibility(View.INVISIBLE);
				}
			}

			txtView = (TextView) holder.findView(R.id.txtProductDCPriceGray);
			double dcRate = jsonData.optDouble("dcRate");
			// optDouble without a default gives NaN for a missing rate, and NaN > 0 is false, so
			// no strike-through is added.
			if (dcRate > 0) {
				txtView.setPaintFlags(txtView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}

			txtView.setText("$ " + jsonData.optString("selPrc"));

			txtView = (TextView) holder.findView(R.id.txtProductDCRate);
			txtView.setText(jsonData.optString("dcRate") + "折");

			txtView = (TextView) holder.findView(R.id.txtProductPrice);
			txtView.setText("$ " + jsonData.optString("finalDscPrc"));

			String formatString = activity.getString(R.string.product_item_sale_price);
			txtView = (TextView) holder.findView(R.id.txtProductSalePriceCN);
			txtView.setText(String.format(formatString, jsonData.optString("cnFinalDscPrc")));

			// Discount price and rate are hidden when the rate is 0, missing, or 100 and above.
			if (jsonData.optDouble("dcRate", 0) >= 100 || jsonData.optDouble("dcRate", 0) <= 0) {
				holder.findView(R.id.txtProductDCPriceGray).setVisibility(View.INVISIBLE);
				holder.findView(R.id.txtProductDCRate).setVisibility(View.INVISIBLE);
			} else {
				holder.findView(R.id.txtProductDCPriceGray).setVisibility(View.VISIBLE);
				holder.findView(R.id.txtProductDCRate).setVisibility(View.VISIBLE);
			}

			// brand logo start
			View vRedBox = holder.findView(R.id.product_item_box_red);
			View vBlueBox = holder.findView(R.id.product_item_box_blue);
			// The red box shows only when sellericon is non-empty, and the blue box only when
			// isPremiumItem is "Y".
			if ("".equalsIgnoreCase(jsonData.optString("sellericon"))) {
				vRedBox.setVisibility(View.INVISIBLE);
			} else {
				vRedBox.setVisibility(View.VISIBLE);
			}

			if ("Y".equalsIgnoreCase(jsonData.optString("isPremiumItem"))) {
				vBlueBox.setVisibility(View.VISIBLE);
			} else {
				vBlueBox.setVisibility(View.INVISIBLE);
			}
			// brand logo end

			// Seller, Gall line
			if (getViewMode() == ViewType.Gallery) {
				LinearLayout.LayoutParams sellerParam =
				        (LinearLayout.LayoutParams) holder.findView(R.id.txtProductName).getLayoutParams();

				// The seller mark shows when either box is visible; in gallery mode the name's top
				// margin also changes between the 12px and 20px spacers.
				if (vRedBox.getVisibility() != View.INVISIBLE && vRedBox.getVisibility() != View.GONE
				    || vBlueBox.getVisibility() != View.INVISIBLE && vBlueBox.getVisibility() != View.GONE) {
					holder.findView(R.id.seller_mark).setVisibility(View.VISIBLE);
					if (sellerParam != null) {
						sellerParam.topMargin =
						        activity.getResources().getDimensionPixelSize(R.dimen.spacer_12px);
					}
				} else {
					holder.findView(R.id.seller_mark).setVisibility(View.GONE);
					if (sellerParam != null) {
						sellerParam.topMargin =
						        activity.getResources().getDimensionPixelSize(R.dimen.spacer_20px);
					}
				}
			} else {
				if (vRedBox.getVisibility() != View.INVISIBLE && vRedBox.getVisibility() != View.GONE
				    || vBlueBox.getVisibility() != View.INVISIBLE && vBlueBox.getVisibility() != View.GONE) {
					holder.findView(R.id.seller_mark).setVisibility(View.VISIBLE);
				} else {
					holder.findView(R.id.seller_mark).setVisibility(View.GONE);
				}
			}

			if (getViewMode() == ViewType.Gallery) {
				TextView SalePrice = (TextView) holder.findView(R.id.txtProductPrice);
				TextView cnPrice = (TextView) holder.findView(R.id.txtProductSalePriceCN);

				// Measures the text set above, so the check reflects this product's prices.
				float usPriceLength = SalePrice.getPaint()
				                      .measureText(SalePrice.getText().toString());

				float cnPriceLength = cnPrice.getPaint()
				                      .measureText(cnPrice.getText().toString());

				LinearLayout.LayoutParams salePriceParams = (LinearLayout.LayoutParams) SalePrice
				        .getLayoutParams();
				float rightMargin = salePriceParams.rightMargin;

				float totalLength = usPriceLength + cnPriceLength + rightMargin;

				// Computed on first use and then kept; a failed screen lookup leaves it at or
				// below 0.
				if (maxPriceWidth <= 0) {
					try {
						maxPriceWidth = ScreenUtil.getScreenWidthInPixel(SalePrice.getContext()) / 2;
						maxPriceWidth -= itemMargin;
					} catch (Exception e) {
						DebugLog.error(TAG, "Exception: " + e.getLocalizedMessage());
					}
				}

				// Example: a 720px screen gives 360, minus itemMargin 20 is 340; texts of 150 and
				// 200 plus a 10 margin total 360, so the CN price is hidden. A width of 0 or less
				// always shows it.
				if (maxPriceWidth <= 0 || totalLength <= maxPriceWidth) {
					cnPrice.setVisibility(View.VISIBLE);
				} else {
					cnPrice.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows exactly one of the gallery group, single-product frame, button or empty view for the
	 * row type; the divider is always hidden here, and createGalleryView sets it afterwards.
	 */
	private void updateVisibility(int viewType, ViewHolderCache holder) {
		if (viewType == 1) { // no item.
			View greyLine = holder.findView(R.id.ll_line_divider);
			greyLine.setVisibility(View.GONE);
			View galleryGroup = holder.findView(R.id.ll_gallery_group);
			galleryGroup.setVisibility(View.GONE);
			View singleProduct = holder.findView(R.id.fl_single_product_item);
			singleProduct.setVisibility(View.GONE);
			View button_more_data = holder.findView(R.id.ll_button_more_data);
			button_more_data.setVisibility(View.GONE);
			View empty_view = holder.findView(R.id.ll_search_empty);
			empty_view.setVisibility(View.VISIBLE);
		} else if (viewType == 2) { // button view
			View greyLine = holder.findView(R.id.ll_line_divider);
			greyLine.setVisibility(View.GONE);
			View galleryGroup = holder.findView(R.id.ll_gallery_group);
			galleryGroup.setVisibility(View.GONE);
			View singleProduct = holder.findView(R.id.fl_single_product_item);
			singleProduct.setVisibility(View.GONE);
			View button_more_data = holder.findView(R.id.ll_button_more_data);
			button_more_data.setVisibility(View.VISIBLE);
			View empty_view = holder.findView(R.id.ll_search_empty);
			empty_view.setVisibility(View.GONE);
		} else { // real view
			ViewType mode = getViewMode();
			if (ViewType.Gallery.equals(mode)) {
				View greyLine = holder.findView(R.id.ll_line_divider);
				greyLine.setVisibility(View.GONE);
				View galleryGroup = holder.findView(R.id.ll_gallery_group);
				galleryGroup.setVisibility(View.VISIBLE);
				View singleProduct = holder.findView(R.id.fl_single_product_item);
				singleProduct.setVisibility(View.GONE);
				View button_more_data = holder.findView(R.id.ll_button_more_data);
				button_more_data.setVisibility(View.GONE);
				View empty_view = holder.findView(R.id.ll_search_empty);
				empty_view.setVisibility(View.GONE);
			} else {
				View greyLine = holder.findView(R.id.ll_line_divider);
				greyLine.setVisibility(View.GONE);
				View galleryGroup = holder.findView(R.id.ll_gallery_group);
				galleryGroup.setVisibility(View.GONE);
				View singleProduct = holder.findView(R.id.fl_single_product_item);
				singleProduct.setVisibility(View.VISIBLE);
				View button_more_data = holder.findView(R.id.ll_button_more_data);
				button_more_data.setVisibility(View.GONE);
				View empty_view = holder.findView(R.id.ll_search_empty);
				empty_view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the row holder plus nested holders: one per gallery cell, kept in the gallery's tag,
	 * and one for the single-product frame, kept in its tag. bindProduct looks these views up
	 * later.
	 */
	private ViewHolderCache createHolder(View v, int position) {
		ViewHolderCache viewHolder = new ViewHolderCache();

		View greyLine = v.findViewById(R.id.ll_line_divider);
		viewHolder.putView(greyLine);

		// gallery view
		LinearLayout gallery = (LinearLayout) v.findViewById(R.id.ll_gallery_group);
		ViewHolderCache[] holders = null;
		int childCount = gallery.getChildCount();
		// With no gallery children the tag stays null.
		if (childCount > 0) {
			holders = new ViewHolderCache[childCount];
		}

		for (int i = 0; i < childCount; i++) {
			holders[i] = createEmptyHolder(gallery.getChildAt(i));
		}

		gallery.setTag(holders);
		viewHolder.putView(gallery);

		FrameLayout singleRoot = (FrameLayout) v.findViewById(R.id.fl_single_product_item);
		ViewHolderCache singleProduct = new ViewHolderCache();

		singleProduct.putView(singleRoot.findViewById(R.id.imgProduct));
		singleProduct.putView(singleRoot.findViewById(R.id.txtProductName));
		singleProduct.putView(singleRoot.findViewById(R.id.rating_group));
		int[] stars = new int[] { R.id.rating_1,
		              R.id.rating_2,
		              R.id.rating_3,
		              R.id.rating_4,
		              R.id.rating_5 };

		// All five star views are registered so bindProduct can select them by id.
		for (int star : stars) {
			singleProduct.putView(singleRoot.findViewById(star));
		}

		singleProduct.putView(singleRoot.findViewById(R.id.txtStarCount));
		singleProduct.putView(singleRoot.findViewById(R.id.txtProductDCPriceGray));
		singleProduct.putView(singleRoot.findViewById(R.id.txtProductDCRate));
		singleProduct.putView(singleRoot.findViewById(R.id.txtProductPrice));
		singleProduct.putView(singleRoot.findViewById(R.id.txtProductSalePriceCN));
		singleProduct.putView(singleRoot.findViewById(R.id.product_item_box_red));
		singleProduct.putView(singleRoot.findViewById(R.id.product_item_box_blue));
		singleProduct.putView(singleRoot.findViewById(R.id.seller_mark));

		singleRoot.setTag(singleProduct);
		viewHolder.putView(singleRoot);

		LinearLayout moreData = (LinearLayout) v.findViewById(R.id.ll_button_more_data);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A second tap before the page arrives asks for nothing.
				if (isLoading) {
					return;
				}
				// This adapter becomes the scroll listener only here, so onScroll paging starts
				// after the button loads page 2.
				isLoading = true;
				listView.setOnScrollListener(SearchResultAdapter.this);
				requestParams.put("pageNum", String.valueOf(pageNum + 1));
				search(requestParams, true);
			}
		};

		moreData.setOnClickListener(l);
		viewHolder.putView(moreData);

		View emptyProdData = v.findViewById(R.id.ll_search_empty);
		viewHolder.putView(emptyProdData);

		return viewHolder;
	}

	/**
	 * Registers one gallery cell's views; an exception is logged and the holder is returned with
	 * whatever was added before it.
	 */
	private ViewHolderCache createEmptyHolder(View v) {
		ViewHolderCache viewHolder = new ViewHolderCache();
		try {
			viewHolder.putView(v.findViewById(R.id.imgProduct));
			viewHolder.putView(v.findViewById(R.id.txtBestSellerRank));
			viewHolder.putView(v.findViewById(R.id.seller_mark));
			viewHolder.putView(v.findViewById(R.id.product_item_box_red));
			viewHolder.putView(v.findViewById(R.id.product_item_box_blue));

			viewHolder.putView(v.findViewById(R.id.txtProductName));
			viewHolder.putView(v.findViewById(R.id.txtProductDCPriceGray));
			viewHolder.putView(v.findViewById(R.id.txtProductDCRate));
			viewHolder.putView(v.findViewById(R.id.txtProductPrice));
			viewHolder.putView(v.findViewById(R.id.txtProductSalePriceCN));
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, "Exception: " + e.getLocalizedMessage());
		}

		return viewHolder;
	}

	public void setSortCode(String sortCode) {
		if (searchState != null) {
			searchState.sortCode = sortCode;
		}
	}

	public String getSortCode() {
		return searchState.sortCode;
	}

	public void setSortPosition(int sortPosition) {
		if (searchState != null) {
			searchState.sortPosition = sortPosition;
		}
	}

	public int getSortPosition() {
		return searchState.sortPosition;
	}

	public void setStatusViewType(boolean statusViewType) {
		searchState.statusViewType = statusViewType;
	}

	public void setRestartFilterWindow(boolean restartFilterWindow) {
		searchState.restartFilterWindow = restartFilterWindow;
	}

	/**
	 * Adds to the running total; any positive total changes the empty-result message.
	 */
	public void addCategoryCount(int categoryCount) {
		searchState.categoryCount += categoryCount;
	}
}
