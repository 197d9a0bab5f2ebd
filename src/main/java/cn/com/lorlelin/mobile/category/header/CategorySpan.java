/*
 * Clickable segment of the category path. A click either searches again trimmed to the clicked
 * level, when the current search has a keyword, or opens the left category menu. Each instance
 * holds the owning header, its position and the full segment list, and reads the header's
 * searchParams and searchListener at click time.
 */
package cn.com.lorlelin.mobile.category.header;

import android.view.View;

import cn.com.lorlelin.mobile.rightmenu.OpenMenuManager;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.config.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CategorySpan extends CategoryHeaderView.NoUnderlineClickableSpan {
	
	final CategoryHeaderView headerView;

	final int index;

	final String[] categoryNames;

	final String categoryName;

	CategorySpan(CategoryHeaderView categoryHeaderView, int index, String[] categoryNames, String categoryName) {
		// The qualified super call is required because NoUnderlineClickableSpan is an inner class
		// and needs an enclosing header instance.
		categoryHeaderView.super();
		this.headerView = categoryHeaderView;
		this.index = index;
		this.categoryNames = categoryNames;
		this.categoryName = categoryName;
	}

	@Override
	public void onClick(View widget) {
		// with a keyword, search again at the clicked path level; otherwise open the category menu
		if (headerView.searchParams.has("kwd")) {
			Map<String, String> searchMap = new HashMap<String, String>();
			// Index 0 is the root and clears every level; 1 keeps only lCtgrNo, 2 keeps lCtgrNo
			// and mCtgrNo, and 3 adds the stored sub number. Indexes 1 to 3 act only when a later
			// segment exists, e.g. index 1 needs more than two segments, so clicking the last
			// segment does nothing.
			switch (index) {
			case 0:
				if (headerView.searchListener != null) {
					PreferenceHelper.setString("SEARCH_TYPE_CLICKLOG", "CLICKLOG_FILTER_ALLVIEW");
					PreferenceHelper.setString("SEARCH_TYPE_LCtgrNo", "");
					PreferenceHelper.setString("SEARCH_TYPE_MCtgrNo", "");
					PreferenceHelper.setString("SEARCH_TYPE_SCtgrNo", "");
					
					searchMap.put("brandNm", headerView.searchParams.optString("brandNm"));
					// The sort code comes from the shared ServerConfig.sortCode, not from
					// searchParams.
					searchMap.put("sortCd", ServerConfig.sortCode);
					headerView.searchListener.search(searchMap, false);
				}
				break;
			case 1:
				if (categoryNames.length > 2 && headerView.searchListener != null) {
					PreferenceHelper.setString("SEARCH_TYPE_CLICKLOG", "CLICKLOG_FILTER_CATEGORY");
					PreferenceHelper.setString("SEARCH_TYPE_MCtgrNo", "");
					PreferenceHelper.setString("SEARCH_TYPE_SCtgrNo", "");
					
					searchMap.put("brandNm", headerView.searchParams.optString("brandNm"));
					searchMap.put("lCtgrNo", StringUtil.defaultIfEmpty(headerView.searchParams.optString("lCtgrNo"), ""));
					searchMap.put("mCtgrNo", "");
					searchMap.put("sCtgrNo", "");
					searchMap.put("sortCd", ServerConfig.sortCode);
					headerView.searchListener.search(searchMap, false);
				}
				break;
			case 2:
				if (categoryNames.length > 3 && headerView.searchListener != null) {
					PreferenceHelper.setString("SEARCH_TYPE_CLICKLOG", "CLICKLOG_FILTER_CATEGORY");
					PreferenceHelper.setString("SEARCH_TYPE_SCtgrNo", "");
					searchMap.put("brandNm", headerView.searchParams.optString("brandNm"));
					searchMap.put("lCtgrNo", StringUtil.defaultIfEmpty(headerView.searchParams.optString("lCtgrNo"), ""));
					searchMap.put("mCtgrNo", StringUtil.defaultIfEmpty(headerView.searchParams.optString("mCtgrNo"), ""));
					searchMap.put("sCtgrNo", "");
					searchMap.put("sortCd", ServerConfig.sortCode);
					headerView.searchListener.search(searchMap, false);
				}
				break;
			case 3:
				if (categoryNames.length > 4 && headerView.searchListener != null) {
					PreferenceHelper.setString("SEARCH_TYPE_CLICKLOG", "CLICKLOG_FILTER_CATEGORY");
					
					searchMap.put("brandNm", headerView.searchParams.optString("brandNm"));
					searchMap.put("lCtgrNo", StringUtil.defaultIfEmpty(headerView.searchParams.optString("lCtgrNo"), ""));
					searchMap.put("mCtgrNo", StringUtil.defaultIfEmpty(headerView.searchParams.optString("mCtgrNo"), ""));
					searchMap.put("sCtgrNo", PreferenceHelper.getString("SEARCH_TYPE_SCtgrNo", ""));
					searchMap.put("sortCd", ServerConfig.sortCode);
					headerView.searchListener.search(searchMap, false);
				}
				break;

			default:
				break;
			}
		} else {
			List<String> categories = new ArrayList<String>();
			// Without a keyword, the menu receives segments 0 through index together with the
			// clicked name. For example, index 1 of [root, A, B] passes [root, A].
			for (int i = 0; i < index + 1; i++) {
				categories.add(categoryNames[i]);
			}
			OpenMenuManager.getInstance().openLeftMenuWithCategories(headerView.baseFragment.getActivity(), categories.toArray(new String[categories.size()]), categoryName);
		}
	}
}
