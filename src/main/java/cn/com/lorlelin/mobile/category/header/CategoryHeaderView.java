/*
 * Builds a search-result header with three parts: the decoded search keyword, a clickable category
 * path, and up to three category filter rows, with any further rows behind a more button. bind
 * stores the result and parameter JSON in fields and sets the keyword line. It then posts
 * updateLocationPath and updateCategoryResults to run later on the view's message queue, and both
 * read those fields. Path segments get CategorySpan click targets. Filter rows keep their JSON as
 * a tag; on click they write the chosen category numbers to PreferenceHelper and call the
 * ProductSearchListener. The stored SEARCH_TYPE_SCtgrNo and SEARCH_TYPE_SCtgrNm preferences feed
 * back into the path and into which category level is listed.
 */
package cn.com.lorlelin.mobile.category.header;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.category.CategoryListFragment;
import cn.com.lorlelin.mobile.category.model.ProductSearchListener;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.home.MenuNode;
import cn.com.lorlelin.mobile.rightmenu.SideMenuView;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import skt.tmall.mobile.history.BrowserManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryHeaderView extends LinearLayout implements View.OnTouchListener {
	private final String TAG = CategoryHeaderView.class.getSimpleName();
	private TextView keywordText;
	private TextView locationText;
	private LinearLayout categoryResultLayout;
	private LinearLayout hiddenCategoryLayout;
	private View moreButton;
	/**
	 * resultJson and searchParams are read by the posted runnables and by CategorySpan, so they
	 * always hold the arguments of the latest bind call.
	 */
	JSONObject resultJson;
	JSONObject searchParams;
	BaseFragment baseFragment;
	public CategoryHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflation is skipped in the layout editor, so the view fields stay null there.
		if(!isInEditMode()) {
			initView();
		}
	}
	
	public CategoryHeaderView(Context context) {
		this(context, null);
	}

	public CategoryHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.product_list_header, this, true);
		bindViews();
	}

	private void bindViews() {
		locationText = (TextView) findViewById(R.id.mTextLocation);
		categoryResultLayout = (LinearLayout) findViewById(R.id.search_category_result);
		hiddenCategoryLayout = (LinearLayout) findViewById(R.id.search_category_result_hide);
		moreButton = findViewById(R.id.btnSearchResultMore);
		keywordText = (TextView) findViewById(R.id.txtSearchKeyword);
		// The more button shares categoryClickListener with the filter rows, and the listener
		// tells them apart by view id.
		moreButton.setOnClickListener(categoryClickListener);
	}

	/**
	 * Both arguments are dereferenced, so neither may be null. Any exception inside is printed and
	 * swallowed, and requestLayout still runs in finally.
	 */
	public void bind(JSONObject resultJSONObject, JSONObject searchParams) {
		resultJson = resultJSONObject;
		this.searchParams = searchParams;
		try {
			// Views are looked up again on each bind.
			bindViews();
			if (resultJSONObject.has("basePattern")) {
			}
			if (resultJSONObject.has("thumbPattern")) {
			}
			if (searchParams.has("kwd")) {
				BrowserManager.getInstance().getGnbTop();
				String keyword = searchParams.optString("kwd");
				
				try {
					// Decoding twice turns a twice-encoded keyword into plain text, e.g. "%2520"
					// becomes "%20" and then " ". If decoding fails, the keyword keeps whatever
					// was decoded before the failure.
					keyword = URLDecoder.decode(keyword, "UTF-8");
					keyword = URLDecoder.decode(keyword, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String formatText = getResources().getString(R.string.search_result_keyword);
				keywordText.setText(String.format(formatText, keyword));
				keywordText.setVisibility(VISIBLE);
				// A keyword search sets the shared ServerConfig.clearSortCode flag.
				ServerConfig.clearSortCode = true;
			} else {
				keywordText.setVisibility(GONE);
				keywordText.setText("");
			}
			
			{
				// 카테고리 패스 처리
				post(new Runnable() {
					@Override
					public void run() {
						// Runs later through post and reads the field rather than a captured
						// argument, so a second bind before this runs shows the newer result.
						updateLocationPath(resultJson);
					}
				});
				// 카테고리 3개 만들기.
				post(new Runnable() {
					@Override
					public void run() {
						updateCategoryResults(resultJson);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			requestLayout();
		}
	}

	/**
	 * Span base that draws without an underline. Its own click does nothing, and CategorySpan
	 * supplies the behaviour.
	 */
	class NoUnderlineClickableSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
		}
		
	}

	/**
	 * 카테고리 패스 영역을 텍스트로 처리
	 * 
	 * @param resultJson
	 */
	private void updateLocationPath(final JSONObject resultJson) {
		// The group is made visible first. updateCategoryResults, posted after this, hides it
		// again when totalCount is not positive.
		findViewById(R.id.header_search_group).setVisibility(View.VISIBLE);
		if (resultJson.has("displayCategoryPath") || resultJson.has("categoryPath")) {
			findViewById(R.id.categoryLocationListView1).setVisibility(View.VISIBLE);
			// optString returns empty when the key is missing, so the fallback below also covers
			// results that carry only categoryPath.
			String categoryPath = resultJson.optString("displayCategoryPath");
			if (categoryPath == null || categoryPath.length() <= 0) {
				// The path is rebuilt as "L>M>S" from the nodes that SideMenuView.findCategoryById
				// finds for the searched category numbers. Unfound levels are skipped.
				String lCtgrNo = StringUtil.defaultIfEmpty(searchParams.optString("lCtgrNo"), "");
				String mCtgrNo = StringUtil.defaultIfEmpty(searchParams.optString("mCtgrNo"), "");
				String sCtgrNo = StringUtil.defaultIfEmpty(searchParams.optString("sCtgrNo"), "");
				StringBuilder stringBuilder = new StringBuilder();
				try {
					MenuNode foundCategory = SideMenuView.findCategoryById(lCtgrNo);
					if (foundCategory != null) {
						stringBuilder.append(foundCategory.price).append(">");
					}
					foundCategory = SideMenuView.findCategoryById(mCtgrNo);
					if (foundCategory != null) {
						stringBuilder.append(foundCategory.price).append(">");
					}

					foundCategory = SideMenuView.findCategoryById(sCtgrNo);
					if (foundCategory != null) {
						stringBuilder.append(foundCategory.price);
					}
				} catch (Exception e) {
					// a failed lookup keeps whatever path was built so far
				} finally {
					// A path is made only when there is an lCtgrNo. It uses the built names if
					// any, otherwise categoryPath; "all" or "All" is replaced by the root label,
					// and the root label is prepended when missing. For example, built
					// "Tops>Shirts" becomes "<root> > Tops>Shirts".
					if (lCtgrNo.length() > 0) {
						// the path always starts with the "view all" root
						categoryPath = (stringBuilder.length() <= 0 ? resultJson.optString("categoryPath") : stringBuilder.toString())
								.replace("all", "\u67e5\u770b\u5168\u90e8").replace("All", "\u67e5\u770b\u5168\u90e8");
						if (!categoryPath.toLowerCase().startsWith("\u67e5\u770b\u5168\u90e8")) {
							categoryPath = "\u67e5\u770b\u5168\u90e8 > " + categoryPath;
						}
					} else {
						// 카테고리 패스가 없으면 표시 비활성화.
						findViewById(R.id.categoryLocationListView1).setVisibility(View.GONE);
					}
				}
			}

			// The path is split on '>' and trimmed, and blank pieces are dropped, so "A > B >"
			// gives [A, B]. An empty path gives no segments.
			String[] split = categoryPath.split(">");
			List<String> categoryLocationAll = new ArrayList<String>();
			
			for (int i = 0; i < split.length; i++) {
				if (split[i].trim().length() > 0) {
					categoryLocationAll.add(split[i].trim());
				}
			}
			// A subcategory name stored by a filter-row click is appended as the last segment, but
			// only when both its number and its name are stored.
			String sCtgrNo = StringUtil.defaultIfEmpty(PreferenceHelper.getString("SEARCH_TYPE_SCtgrNo", ""), "");
			String sCtgrNm = StringUtil.defaultIfEmpty(PreferenceHelper.getString("SEARCH_TYPE_SCtgrNm", ""), "");
			if (sCtgrNo.length() > 0 && sCtgrNm.length() > 0) {
				categoryLocationAll.add(sCtgrNm);
			}
			final String[] categoryLocations = categoryLocationAll.toArray(new String[categoryLocationAll.size()]);
			List<Integer> spanStarts = new ArrayList<Integer>();
			List<Integer> spanEnds = new ArrayList<Integer>();
			StringBuffer sb = new StringBuffer();
			// Each segment's span covers its text plus the separator after it. The last segment
			// gets a trailing marker only when there is no keyword. For [A, B] with a keyword the
			// text is "A > B", and the spans are 0–4 and 4–5.
			for (int i = 0; i < categoryLocations.length; i++) {
				spanStarts.add(sb.length());
				sb.append(categoryLocations[i]);
				if (i + 1 == categoryLocations.length) {
					if(!searchParams.has("kwd")){
						sb.append(" \u25B6 ");
					}
				} else {
					sb.append(" > ");
				}
				spanEnds.add(sb.length());
			}
			
			SpannableString categorySpan = new SpannableString(sb.toString());
			
			for (int i = 0; i < categoryLocations.length; i++) {
				String category = categoryLocations[i];
				// Each CategorySpan gets its index and the whole segment array, which it uses to
				// pick the search level or the menu prefix.
				categorySpan.setSpan(new CategorySpan(this, i, categoryLocations, category), spanStarts.get(i), spanEnds.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			locationText.setText(categorySpan);
			// LinkMovementMethod is what routes taps on the text to the spans' onClick.
			locationText.setMovementMethod(LinkMovementMethod.getInstance());
			
			locationText.requestLayout();
		}
	}
	
	/**
	 * 분류결과
	 * 
	 * @param resultJson
	 */
	private void updateCategoryResults(final JSONObject resultJson) {
		// Both layouts are emptied first so that repeated binds don't stack rows.
		hiddenCategoryLayout.removeAllViews();
		categoryResultLayout.removeAllViews();
		if (resultJson.optInt("totalCount") <= 0) {
			findViewById(R.id.header_search_group).setVisibility(View.GONE);
		} else {
			findViewById(R.id.header_search_group).setVisibility(View.VISIBLE);
			JSONArray array = resultJson.optJSONArray("categorySrchList");
			if (array == null){
				array = new JSONArray();
			}
			
			// These flags pick which level is listed. With neither lCtgrNo nor mCtgrNo, large
			// categories are listed; with lCtgrNo alone, middle ones; with both and no stored sub
			// number, small ones. Any other combination lists nothing. An item qualifies only when
			// it carries its own level's number and name and none of the others, except that small
			// items must also carry mCtgrNo.
			int lCount = 0;
			int mCount = 0;
			int sSubCount = 0;
			if (StringUtil.defaultIfEmpty(searchParams.optString("lCtgrNo"), "").length() > 0) {
				lCount = 1;
			}
			if (StringUtil.defaultIfEmpty(searchParams.optString("mCtgrNo"), "").length() > 0) {
				mCount = 1;
			}
			if (PreferenceHelper.getString("SEARCH_TYPE_SCtgrNo", "").length() > 0) {
				sSubCount = 1;
			}
			for (int i = 0; i < array.length(); ++i) {
				JSONObject categoryResultItem = array.optJSONObject(i);
				String lCtgrNo = StringUtil.defaultIfEmpty(categoryResultItem.optString("lCtgrNo"), "");
				String mCtgrNo = StringUtil.defaultIfEmpty(categoryResultItem.optString("mCtgrNo"), "");
				String sCtgrNo = StringUtil.defaultIfEmpty(categoryResultItem.optString("sCtgrNo"), "");
				String lCtgrNm = StringUtil.defaultIfEmpty(categoryResultItem.optString("lCtgrNm"), "");
				String mCtgrNm = StringUtil.defaultIfEmpty(categoryResultItem.optString("mCtgrNm"), "");
				String sCtgrNm = StringUtil.defaultIfEmpty(categoryResultItem.optString("sCtgrNm"), "");
				if (lCount == 0 && mCount == 0) {// 대카
					if (!"".equals(lCtgrNm) && !"".equals(lCtgrNo) && "".equals(mCtgrNm) && "".equals(mCtgrNo) && "".equals(sCtgrNm)
							&& "".equals(sCtgrNo)) {
						addCategoryItem(categoryResultItem, "lCtgrNm");
					}
				} else if (lCount != 0 && mCount == 0) {// 중카
					if (!"".equals(mCtgrNm) && !"".equals(mCtgrNo) && "".equals(lCtgrNm) && "".equals(lCtgrNo) && "".equals(sCtgrNm)
							&& "".equals(sCtgrNo)) {
						addCategoryItem(categoryResultItem, "mCtgrNm");
					}
				} else if (lCount != 0 && mCount != 0 && sSubCount == 0) {// 소카a
					if (!"".equals(sCtgrNm) && !"".equals(sCtgrNo) && "".equals(lCtgrNm) && "".equals(lCtgrNo) && "".equals(mCtgrNm)
							&& !"".equals(mCtgrNo)) {
						addCategoryItem(categoryResultItem, "sCtgrNm");
					}
				}
			}
			// When rows were hidden, the more button shows and the hidden layout starts collapsed.
			if (categoryResultLayout.getChildCount() > 0) {
				categoryResultLayout.setVisibility(View.VISIBLE);
			}
			if (hiddenCategoryLayout.getChildCount() > 0) {
				moreButton.setVisibility(View.VISIBLE);
				categoryResultLayout.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.GONE);
			}
			hiddenCategoryLayout.setVisibility(View.GONE);
		}

	}

	private void addCategoryItem(JSONObject categoryResultItem, String channelNameKey) {
		// The first three rows go to the visible layout and later ones to the hidden layout,
		// following the JSON array order.
		View categoryItem = LayoutInflater.from(getContext()).inflate(R.layout.inflate_product_category_list_item, null);
		TextView categoryResultText = (TextView) categoryItem.findViewById(R.id.txtCategoryResult);
		TextView categoryResultCountText = (TextView) categoryItem.findViewById(R.id.txtCategoryResultCount);
		categoryResultText.setText(categoryResultItem.optString(channelNameKey));
		categoryResultCountText.setText(categoryResultItem.optString("prdCount"));
		// the first three items are shown, the rest go to the hidden layout
		if (categoryResultLayout.getChildCount() < 3) {
			categoryResultLayout.addView(categoryItem);
		} else {
			hiddenCategoryLayout.addView(categoryItem);
		}
		// The JSON item is kept as the tag so the click handler can read its category numbers.
		categoryItem.setTag(categoryResultItem);
		categoryItem.setOnClickListener(categoryClickListener);
	}

	private OnClickListener categoryClickListener = new OnClickListener() {
		public void onClick(View categoryButton) {
			final int id = categoryButton.getId();
			switch (id) {
			case R.id.inflate_product_category_list_item:
				if (searchListener != null && categoryButton.getTag() instanceof JSONObject) {
					JSONObject categoryItem = (JSONObject) categoryButton.getTag();
					Map<String, String> searchMap = new HashMap<String, String>();
					String lCtgrNo = StringUtil.defaultIfEmpty(categoryItem.optString("lCtgrNo"), "");
					String mCtgrNo = StringUtil.defaultIfEmpty(categoryItem.optString("mCtgrNo"), "");
					String sCtgrNo = StringUtil.defaultIfEmpty(categoryItem.optString("sCtgrNo"), "");
					// Numbers missing on the clicked item fall back to the current search
					// parameters, so a middle-level row keeps the current lCtgrNo. All numbers and
					// the sub name are saved to preferences before the search.
					if (lCtgrNo.length() <= 0) {
						lCtgrNo = StringUtil.defaultIfEmpty(searchParams.optString("lCtgrNo"), "");
					}
					if (mCtgrNo.length() <= 0) {
						mCtgrNo = StringUtil.defaultIfEmpty(searchParams.optString("mCtgrNo"), "");
					}
					if (sCtgrNo.length() <= 0) {
						sCtgrNo = StringUtil.defaultIfEmpty(searchParams.optString("sCtgrNo"), "");
					}
					PreferenceHelper.setString("SEARCH_TYPE_CLICKLOG", "CLICKLOG_FILTER_CATEGORY");
					PreferenceHelper.setString("SEARCH_TYPE_LCtgrNo", lCtgrNo);
					PreferenceHelper.setString("SEARCH_TYPE_MCtgrNo", mCtgrNo);
					PreferenceHelper.setString("SEARCH_TYPE_SCtgrNo", sCtgrNo);
					PreferenceHelper.setString("SEARCH_TYPE_SCtgrNm", categoryItem.optString("sCtgrNm"));
					String brandNm = StringUtil.defaultIfEmpty(searchParams.optString("brandNm"), "");
					// sortCd defaults to "NP" when the search parameters lack one.
					String sortCd = StringUtil.defaultIfEmpty(searchParams.optString("sortCd"), "NP");
					searchMap.put("brandNm", brandNm);
					searchMap.put("sortCd", sortCd);
					searchMap.put("lCtgrNo", lCtgrNo);
					searchMap.put("mCtgrNo", mCtgrNo);
					searchMap.put("sCtgrNo", sCtgrNo);
					
					searchListener.search(searchMap, false);
				}
				break;

			case R.id.btnSearchResultMore:
				toggleHiddenCategories(categoryButton);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	private void toggleHiddenCategories(View categoryButton) {

		// Visibility follows the clicked view's selected state, and then moreButton's state is
		// flipped. Only moreButton reaches here, so each click alternates between show and hide.
		final boolean isSelected = categoryButton.isSelected();
		if (isSelected) {
			hiddenCategoryLayout.setVisibility(View.GONE);
		} else {
			
			hiddenCategoryLayout.setVisibility(View.VISIBLE);
		}
		moreButton.setSelected(!moreButton.isSelected());
	}

	ProductSearchListener searchListener;

	/**
	 * Without a listener, clicks on rows and on keyword path segments start no search.
	 */
	public void setOnProductSearchListener(ProductSearchListener searchListener) {
		this.searchListener = searchListener;
	}
	
	/**
	 * CategorySpan opens the menu with this fragment's activity, so it must be set before a path
	 * click on a result without a keyword.
	 */
	public void setBaseFragment(CategoryListFragment baseFragment) {
		this.baseFragment = baseFragment;
	}
}
