/*
 * Keeps an in-memory list of recent search keywords, newest first, saved to a serialized file, and
 * runs product searches. searchKeyword trims the keyword, clears stored category filters, sends
 * the request through requestSearchResults and then records the keyword with addRecentSearch.
 * Every change to the list is written back through persistRecentSearches. loadRecentSearches must
 * run first to fill the list from the file; otherwise the list starts empty and the first save
 * overwrites the file. Results are shown by reusing or appending a category list page in the main
 * activity's pager.
 */
package cn.com.lorlelin.mobile.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.banner.FragmentListAdapter;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.category.CategoryListFragment;
import cn.com.lorlelin.mobile.gnb.GnbTop;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.util.AppUtil;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.RequestHelper;
import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.dialog.ObjectFileStore;
import skt.tmall.mobile.history.ApiUrls;
import skt.tmall.mobile.history.BrowserManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecentSearchManager {

	private final String tag = RecentSearchManager.class.getSimpleName();
	
	private static RecentSearchManager instance = null;
	
	private final String recentSearchFileName = "RecentSearchData.txt";
	
	/**
	 * Cap checked by addRecentSearch before it inserts a new keyword.
	 */
	private final int maxRecentSearches = 10;
	
	/** recent search kewords */
	private List<RecentKeyword> recentSearches = new ArrayList<RecentKeyword>();
	
	private RecentSearchManager() {}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static RecentSearchManager getInstance() {
		if (instance == null) {
			instance = new RecentSearchManager();
		}
		
		return instance;
	}
	
	/**
	 * Opens SearchActivity with no preset text. The context must be an Activity or the cast throws
	 * ClassCastException, and the result returns to that activity under request code 78.
	 */
	public void startSearchMode(Context context) {
		DebugLog.debug(tag, "startSearchMode(Context)");
		
		Intent intent = new Intent(context, SearchActivity.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		((Activity) context).startActivityForResult(intent, 78);
	}
	
	/**
	 * Same as startSearchMode, but passes text under the INTENT_SEARCH_KEYWORD extra.
	 */
	public void startSearchModeWithText(Context context, String text) {
		DebugLog.debug(tag, "startSearchMode(Context, text: " + text + ")");
		
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("INTENT_SEARCH_KEYWORD", text);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		((Activity) context).startActivityForResult(intent, 78);
	}
	
	/**
	 * Returns the live list itself, so a caller's changes are not saved until a persisting method
	 * runs.
	 */
	public List<RecentKeyword> getRecentSearches() {
		return recentSearches;
	}
	
	/**
	 * Removes and returns the entry at index and saves the list; an index at or past the end
	 * returns null and writes nothing.
	 */
	public RecentKeyword removeRecentSearch(Context context, int index) {
		RecentKeyword keyword = null;
		
		if (recentSearches != null && recentSearches.size() > index) {
			keyword = recentSearches.remove(index);
			
			persistRecentSearches(context);
		}
		
		return keyword;
	}
	
	/**
	 * Empties the list and writes the empty list to the file.
	 */
	public void clearRecentSearches(Context context, boolean isPersist) {
		recentSearches.clear();
		
		persistRecentSearches(context);
	}
	
	/**
	 * Returns false only for null or an empty string, and true for any other value.
	 */
	public boolean isValidKeyword(String keyword) {
		if (keyword == null || "".equals(keyword)) {
			return false;
		}
		else {
			//불필요 문자 제거 ; 한글, 영문, 숫자 제외 나머지 공백(전각/반각)화
			keyword = keyword.replaceAll("[^\uac00-\ud7af\u1100-\u11ff\u3130-\u318fa-zA-Z0-9]+", " ");
			//공백 제거
			keyword = keyword.replaceAll("\\p{Space}", "").toLowerCase();
			return true;
		}
	}
	
	public void addRecentSearch(Context context, RecentKeyword recentKeyword) {
		// Null or empty keywords are not recorded.
		if (!isValidKeyword(recentKeyword.getKeyword())) {
			return;
		}

		// Drops stored entries with the same keyword text, so a repeated search moves to the front
		// instead of appearing twice.
		for (int i = 0; i < recentSearches.size(); i++) {
			RecentKeyword saved = recentSearches.get(i);

			if (saved.getKeyword().equals(recentKeyword.getKeyword())) {
				recentSearches.remove(saved);
			}
		}
		
		// When the list is full, the last (oldest) entry is dropped. For example, with 10 stored,
		// remainCount is 0, index 9 is removed, and the new keyword brings the size back to 10.
		int remainCount = maxRecentSearches - recentSearches.size();
		if (remainCount <= 0) {
			int removeIdx = recentSearches.size() - 1;
			if (removeIdx > 0) {
				recentSearches.remove(removeIdx);
			}
		}
		
		// Inserting at index 0 keeps the list ordered newest first.
		recentSearches.add(0, recentKeyword);
		
		// Hard upper bound of 20 entries, trimmed from the oldest end.
		while (recentSearches.size() > 20) {
			recentSearches.remove(recentSearches.size() - 1);
		}

		persistRecentSearches(context);
	}
	
	@SuppressWarnings("unchecked")
	public List<RecentKeyword> loadRecentSearches(Context context) {
		List<RecentKeyword> savedKeywords = new ArrayList<RecentKeyword>();
		
		Object obj = ObjectFileStore.readObjectFromFile(context, recentSearchFileName);
		if (obj != null && obj instanceof ArrayList<?>) {
			savedKeywords = (ArrayList<RecentKeyword>) obj;
		}
		
		recentSearches = savedKeywords;
		
		return savedKeywords;
	}
	
	public boolean saveRecentSearches(Context context, List<RecentKeyword> recentSearches) {
		if (context == null || recentSearches == null) {
			DebugLog.error(tag, "invalid parameters for save recent search");
			return false;
		}
		
		// Returns whatever writeObjectToFile reports.
		return ObjectFileStore.writeObjectToFile(context, recentSearches, recentSearchFileName);
	}
	
	/**
	 * Saves the current in-memory list; every mutating method in this class calls it.
	 */
	public boolean persistRecentSearches(Context context) {
		return saveRecentSearches(context, recentSearches);
	}

	/**
	 * Ignores null or blank keywords. Exceptions from the request or from recording the keyword
	 * are logged and swallowed, including the one from a null searchSource.
	 */
	public void searchKeyword(Context context, SearchType searchSource, final String keyword, String searchType) {
		DebugLog.debug(tag, "searchKeyword(Context, SearchType, keyword: " + keyword + ", searchType: " + searchSource +")");
		
		if (context == null || keyword == null) {
			DebugLog.error(tag, "invalid parameters");
			return;
		}
		
		String convertedKeyword = keyword;
		if (convertedKeyword == null || convertedKeyword.trim().length() < 1) {
			DebugLog.error(tag, "keyword is empty !!");
			return;
		}
		else {
			convertedKeyword = convertedKeyword.trim();
		}
		
		// 카테고리 선택 값 클리어
		GnbTop gnbTop = BrowserManager.getInstance().getGnbTop();
		// Resets the saved brand and category filter values, then shows the keyword in the top
		// bar; this is skipped when no GnbTop is available.
		if(gnbTop != null) {
			PreferenceHelper.setString("SEARCH_TYPE_BrandNm", "");
			PreferenceHelper.setString("SEARCH_TYPE_LCtgrNo", "");
			PreferenceHelper.setString("SEARCH_TYPE_MCtgrNo", "");
			PreferenceHelper.setString("SEARCH_TYPE_SCtgrNo", "");
			PreferenceHelper.setString("SEARCH_TYPE_SCtgrNm", "");
			gnbTop.showAdSearch(convertedKeyword, null, null);
		}
		
		try {
			requestSearchResults(context, convertedKeyword, searchType);
		
			// The request is issued before the keyword is recorded, and NO_RECENT searches are
			// never added to the history.
			if (!SearchType.NO_RECENT.getCode().equals(searchSource.getCode())) {
				RecentKeyword recentKeyword = new RecentKeyword();
				recentKeyword.setSource(searchSource);
				recentKeyword.setDate(new Date());
				recentKeyword.setKeyword(convertedKeyword);

				// save recent keyword
				addRecentSearch(context, recentKeyword);
			}	
		}
		catch (Exception ex) {
			DebugLog.errorWithThrowable(tag, "Fail to searchKeyword. " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Logs analytics events, shows the loading indicator and requests the search URL
	 * asynchronously. The callback builds or refreshes the result page and hides the loading
	 * indicator in its finally block.
	 */
	private void requestSearchResults(final Context context, final String keyword, final String searchType) {
		if (keyword != null && keyword.trim().length() >= 1) {
			/* GA */
			GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.searchKeywordEvent, keyword.trim(), null);
			
			/* Answers 로그 삽입 */
			Map<String, Object> params = new HashMap<>();
			params.put("keyword", keyword.trim());
			AnswersLogger.logEvent(AnswersLogger.searchKeywordEvent, params);	
			
			BrowserManager.getInstance().showLoading(true);
			
			
			String keywordUtf8EncodeUtf8 = "";
			String keywordUtf8 = keyword;
			
			// The keyword is URL-encoded twice, so "a b" becomes "a+b" and then "a%2Bb". If
			// encoding throws, the single-encoded or raw keyword is used instead.
			try {
				keywordUtf8 = URLEncoder.encode(keyword, "UTF-8");
				keywordUtf8EncodeUtf8 = URLEncoder.encode(keywordUtf8, "UTF-8");
			}
			catch (Exception ex) {
				keywordUtf8EncodeUtf8 = keywordUtf8;
				ex.printStackTrace();
			}
			
			String url = ApiUrls.getInstance().getUrl("URL_PRODUCT_SEARCH");
			// Final URL is the base search URL plus kwd, clientCode, clientVersion and
			// requestMethod=facet.
			url = String.format("%s?kwd=%s", url, keywordUtf8EncodeUtf8) + "&clientCode=app";
			url = url + "&clientVersion=" + AppUtil.getInstance().getVersionName();
			url = url + "&requestMethod=facet";
			
			RequestHelper.getString(url, new RequestHelper.StringCallback() {
				@Override
				public void onReceived(final String url, boolean success, String jsonResult, String errorMsg) {
					try {
						// Any exception while handling the response, such as one from a missing
						// MainActivity.instance, is printed, and the loading indicator is still
						// hidden.
						MainActivity mainActivity = MainActivity.instance;
						
						if (success) {
							BrowserManager.getInstance().removeSubBrowser();
							
							// 마지막 페이지를 재사용
							FragmentListAdapter adapter = mainActivity.getPagerAdapter();
							BaseFragment lastItem = adapter.getLastItem();
							// If the last pager page is already a CategoryListFragment, its
							// arguments are updated and it receives the new JSON instead of a page
							// being added. Otherwise a new CategoryListFragment with the same
							// arguments is appended.
							if(lastItem instanceof CategoryListFragment) {
								BaseFragment fragment = adapter.getLastItem();
								
								Bundle arguments = fragment.getArguments();
								arguments.putString("ArgumentKey_URL", url);
								arguments.putString("ArgumentKey_JsonResult", jsonResult);
								arguments.putBoolean("ArgumentKey_FromSearch", true);
								arguments.putString("searchTypeLog", searchType);
								
								fragment.onDataReceived(new JSONObject(jsonResult));
								
								MainActivity.instance.scrollToLastPage();
							}
							else {
								BaseFragment fragment = new CategoryListFragment();
								
								Bundle bundle = new Bundle();
								bundle.putString("ArgumentKey_URL", url);
								bundle.putString("ArgumentKey_JsonResult", jsonResult);
								bundle.putBoolean("ArgumentKey_FromSearch", true);
								bundle.putString("searchTypeLog", searchType);
								fragment.setArguments(bundle);
								
								adapter.addItem(fragment);
								MainActivity.instance.scrollToLastPage();
							}
						}
						else {
							// On failure a cancelable timeout alert with an OK button is shown,
							// and the pager is left unchanged.
							AlertDialogHelper alert = new AlertDialogHelper(mainActivity, mainActivity.getString(R.string.message_preload_fail_timeout));
							alert.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alert.setCancelable(true);
							alert.show(mainActivity);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						BrowserManager.getInstance().showLoading(false);
					}
				}
			});
		}
		else {
			DebugLog.error(tag, "toSearch(Context, keyword: " + keyword + ", searchType: " + searchType + "), can't search because keyword is empty !!!");
		}
	}
}
