/*
 * A FrameLayout that runs a search screen inside its host Activity: loadSearchBoard inflates the
 * layout, wires the input box, buttons and ten suggestion slots, then requests popular keywords
 * and, once they parse, builds a pager of recent and popular keyword lists. Typing non-blank text
 * requests suggestions for it and fills the slots, with the typed text highlighted. The search
 * button, the enter or search key, a suggestion slot and a list entry all go through
 * searchKeyword, which either shows an alert for blank input or closes the board. Closing sets an
 * Activity result and finishes the Activity shortly afterwards, so the Context must be an
 * Activity.
 */
package cn.com.lorlelin.mobile.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.util.AnalyticsTracker;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.cookie.tracking.ClickTarget;
import cn.com.lorlelin.mobile.view.HViewPager;
import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.dialog.ValueUtil;
import skt.tmall.mobile.history.ApiUrls;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.view.CustomEditText;

public class SearchBoardControl extends FrameLayout {

	private final String tag = SearchBoardControl.class.getSimpleName();

	private View searchBoardView;
	private Context context;
	private CustomEditText inputEdit = null;
	private View deleteButton = null;
	private View searchButton = null;
	private View keyboardCancelButton = null;

	/**
	 * Raw popular-keywords response; stays null until a response parses as JSON, and both
	 * setupPager and the popular page read it through getSearchDataPopular.
	 */
	private JSONObject searchDataPopular;

	/**
	 * Set only after searchDataPopular is parsed, so showPopularView cannot build the pager from
	 * missing data.
	 */
	boolean popularLoaded = false;

	private ScrollView recommendList = null;

	/**
	 * Ten suggestion slots; fetchRecommendKeywords also stops at ten entries, so the two limits
	 * match.
	 */
	private final int[] recommendWordIds = {
			R.id.recommend_word0, R.id.recommend_word1, R.id.recommend_word2, R.id.recommend_word3, R.id.recommend_word4,
			R.id.recommend_word5, R.id.recommend_word6, R.id.recommend_word7, R.id.recommend_word8, R.id.recommend_word9
		};

	/**
	 * Message 0 finishes the host Activity; closeSearchBoard posts it after a delay, and any other
	 * message code is ignored.
	 */
	Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case 0: // closeSearchBoard()
                ((Activity) context).finish();
                break;
            }
        };
    };

	public SearchBoardControl(Context context) {
		this(context, null);
	}


	public SearchBoardControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The context field stays null in the layout editor preview; refreshRecommend and
	 * searchKeyword check for null before using it.
	 */
	public SearchBoardControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			this.context = context;
		}
	}

	@SuppressWarnings("unchecked")
	public void loadSearchBoard(final String keyword) {
		// Views must exist before the request, because both callback outcomes look up the progress
		// and error views in the inflated layout.
		initViews(keyword);

		String url = ServerConfig.buildUrl("URL_SEARCH_POPULAR", this.getContext());

		RequestHelper.getString(url, new RequestHelper.StringCallback() {
			@Override
			public void onReceived(String url, boolean success, String response, String errorMessage) {
				// A failed request and a body that is not valid JSON both end in showError; only a
				// parsed body marks the data loaded and builds the pager.
				if (success) {
					try {
						searchDataPopular = new JSONObject(response);
						popularLoaded = true;

						showPopularView();
					}
					catch (JSONException e) {
						showError();
					}
				}
				else {
					showError();
				}
			}
		});
	}

	public void showError() {
		// A response that arrives after the board has been detached leaves the views untouched.
		if (getParent() != null) {
			findViewById(R.id.progress).setVisibility(View.GONE);
			findViewById(R.id.errorMsg).setVisibility(View.VISIBLE);
		}
	}

	public void showPopularView() {
		if (popularLoaded && getParent() != null) {
			findViewById(R.id.progress).setVisibility(View.GONE);
			setupPager();
		}
	}

	protected void initViews(String keyword) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no root, so the match-parent size is given explicitly when the view is
		// added.
		searchBoardView = inflater.inflate(R.layout.layout_hybrid_searchboard, null);
		addView(searchBoardView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT
				, LayoutParams.MATCH_PARENT));

		this.inputEdit = (CustomEditText) searchBoardView.findViewById(R.id.searchboard_input_edit);
		this.deleteButton = searchBoardView.findViewById(R.id.searchboard_btn_delete);
		this.searchButton = searchBoardView.findViewById(R.id.searchboard_btn_search);
		this.keyboardCancelButton = searchBoardView.findViewById(R.id.search_btn_keyboard_cancel);
		this.recommendList = (ScrollView) searchBoardView.findViewById(R.id.search_recommend_list);

		this.keyboardCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DebugLog.debug(tag, "btnKeyboardCancel onClick");
				closeSearchBoard(null, null);
			}
		});

		searchBoardView.findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSearchBoard(null, null);
			}
		});


		// Needs recommendList, which is looked up just above.
		bindRecommendClicks();

		// The listeners are attached before any preset keyword is written, so writing it triggers
		// the text watcher and fetches suggestions for it.
		bindInputListeners(keyword);

		requestInputFocus();
	}

	public void setupPager() {
		HViewPager viewPager = (HViewPager) searchBoardView.findViewById(R.id.viewPager);

		// The start page is previousPosition modulo pageCount: with no top keywords it is 1000 % 1
		// = 0, and with them pageCount becomes 2 and 2000 % 2 = 0, so the pager always opens on
		// the recent-keyword page.
		int pageCount = 1, previousPosition = 1000;

		final JSONObject searchBoardDataPopular = this.getSearchDataPopular();

		if (searchBoardDataPopular != null) {
			JSONObject response = searchBoardDataPopular.optJSONObject("response");

			JSONArray topKeywordList = null;
			if (response != null) {
				topKeywordList = response.optJSONArray("topKeywordList");
			}

			// The popular page is added only when the response holds a non-empty topKeywordList.
			if (topKeywordList != null && topKeywordList.length() > 0) {
				pageCount++;
				previousPosition *= pageCount;
			}
		}

		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new SearchPagerAdapter(pageCount));

		viewPager.setCurrentItem(previousPosition % pageCount, false);

		// The tab strip gets the start position, page count and this control before it is attached
		// to the pager.
		SearchPagerSlidingTabStrip pagerTabStrip = (SearchPagerSlidingTabStrip) searchBoardView.findViewById(R.id.tabs);
		pagerTabStrip.setPreviousPosition(previousPosition % pageCount);
		pagerTabStrip.setRealViewPagerCount(pageCount);
		pagerTabStrip.setSearchBoardControl(this);
		pagerTabStrip.setViewPager(viewPager);
	}

	/**
	 * Page 0 is the recent-keyword list and every other position is the popular-keyword list; the
	 * tab strip clicks and list selections come back to this control through searchKeyword.
	 */
	public class SearchPagerAdapter extends PagerAdapter {

		private List<RecentKeyword> recentKeywords = new ArrayList<RecentKeyword>();
		private RecentKeywordAdapter recentAdapter = null;
		private ListView recentListView = null;

		private ListView popularListView = null;
		private PopularKeywordAdapter popularAdapter = null;
		int pageCount;

		public SearchPagerAdapter(int pageCount) {
			DebugLog.debug(tag, "SearchPagerAdapter(" + pageCount + ")");
			this.pageCount = pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			switch (position) {
			case 0:
				return "\u6700\u8fd1\u641c\u7d22\u5173\u952e\u8bcd";
			default:
				return "\u70ed\u95e8\u5173\u952e\u8bcd";
			}
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own root view, which instantiateItem both adds to the
			// container and returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DebugLog.debug(tag, "instantiateItem(ViewGroup, position: " + position + ")");
			ViewGroup view = null;

			if (position == 0) {
				view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.search_last, container, false);
				recentListView = (ListView) view.findViewById(R.id.search_listview_last);
				// Any scroll-state change hides the soft keyboard so the list is not covered while
				// browsing.
				recentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						hideKeyboard(null);
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});


				// Recent searches come from the shared RecentSearchManager instance; a tapped
				// entry runs a search with the stored search type.
				recentKeywords = RecentSearchManager.getInstance().getRecentSearches();
				recentAdapter = new RecentKeywordAdapter(context, recentKeywords, new RecentKeywordAdapter.KeywordListener() {

					@Override
					public void onKeywordSelected(String keyword, String searchType) {
						DebugLog.debug(tag, "recent search.keywordClicked(keyword: " + keyword + ", searchType: " + searchType + ")");
						searchKeyword(keyword, searchType);
					}
				});

				recentListView.setAdapter(recentAdapter);

				// The list is read again and handed to the adapter with a change notification.
				recentKeywords = RecentSearchManager.getInstance().getRecentSearches();
				if (recentListView != null && recentAdapter != null) {
					recentAdapter.replaceItems(recentKeywords);
					recentAdapter.notifyDataSetChanged();
				}


			}
			else {
				view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.search_popular, container, false);
				popularListView = (ListView) view.findViewById(R.id.search_listview_popular);
				popularListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						hideKeyboard(null);
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					}
				});


				if (getSearchDataPopular() != null) {
					// Position 1 exists only when setupPager found a non-empty topKeywordList
					// under "response", so the object read here is present.
					JSONArray topKeywordList = getSearchDataPopular().optJSONObject("response").optJSONArray("topKeywordList");
					popularAdapter = new PopularKeywordAdapter(context, topKeywordList, new PopularKeywordAdapter.KeywordListener() {

						@Override
						public void onKeywordSelected(String keyword, String searchType) {
							DebugLog.debug(tag, "popular keyword.keywordClicked(keyword: " + keyword + ", searchType: " + searchType + ")");
							searchKeyword(keyword, searchType);
						}
					});

					popularListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					popularListView.setAdapter(popularAdapter);

				}

			}
			container.addView(view);
			return view;
		}
	}

	protected void bindInputListeners(String keyword) {

		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DebugLog.debug(tag, "delete button is clicked");
				// Clearing the text fires the text watcher, which hides both the delete button and
				// the suggestion list.
				inputEdit.setText("");
				if (!inputEdit.isFocused()) {
					inputEdit.requestFocus();
				}

				GoogleAnalyticsWrapper.getInstance().sendClick("Search bar", "Delete keyword");
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (inputEdit != null) {
					String word = inputEdit.getText().toString();
					// A blank word reaches searchKeyword, which shows the no-data alert instead of
					// closing.
					searchKeyword(word, "userquery");
					// click tracking
					AnalyticsTracker.track(ClickTarget.GNB_SEARCH_BTN, word);
				}
			}
		});

		searchButton.setContentDescription(context.getString(R.string.acessibility_search_btn));
		// The soft keyboard shows a search action and no full-screen extract editor.
		inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		inputEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up event searches, so one press does not run two searches; other
				// keys return false and keep their normal handling.
				if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_UP) {

					String word = inputEdit.getText().toString();
					searchKeyword(word, "userquery");
					// click tracking
					AnalyticsTracker.track(ClickTarget.KEYPAD_SEARCH_BTN, word);
					return true;
				}
				return false;
			}
		});

		inputEdit.setListener(new CustomEditText.OnBackKeyListener() {

			@Override
			public void onBackKeyPressed(CustomEditText editText) {
				DebugLog.debug(tag, "onBackKeyPreIme");
				// Back clears focus instead of leaving the board; the focus listener then hides
				// the cursor.
				editText.clearFocus();
			}

		});

		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					inputEdit.setCursorVisible(false);
				}
				else {
					inputEdit.setCursorVisible(true);
				}
			}
		});

		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				if (inputEdit != null) {
					// The text is trimmed, so whitespace-only input hides the delete button and
					// the suggestion list just like empty input.
					String keyword = inputEdit.getText().toString().trim();

					if (deleteButton != null) {
						deleteButton.setVisibility(keyword.length() > 0 ? View.VISIBLE : View.GONE);
					}

					if ("".equals(keyword)) {
						recommendList.setVisibility(View.GONE);
					} else {
						refreshRecommend(keyword);
					}
				}
			}
		});

		// 外部パラメータを入力ボックスに設定
		if (keyword != null && !"".equals(keyword))
			inputEdit.setText(keyword);

		// Returns false so the edit box still handles the touch itself; on release it only makes
		// sure the box holds focus.
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					DebugLog.debug(tag, "onTouch ACTION_UP");
					if (!inputEdit.isFocused()) {
						inputEdit.requestFocus();
					}
					break;

				case MotionEvent.ACTION_DOWN:
					break;
				}

				return false;
			}
		});

	}

	public void requestInputFocus() {
		if (inputEdit != null && !inputEdit.isFocused()) {
			inputEdit.requestFocus();
		}
	}

	/**
	 * Keyword and search type are null when the board is cancelled. The keyboard is hidden first,
	 * the result Intent always carries the TEXT search type code plus the keyword and log type,
	 * and finishing waits 300 ms through the handler.
	 */
	public synchronized void closeSearchBoard(String keyword, String searchType) {
		DebugLog.debug(tag, "closeSearchBoard(keyword: " + keyword + ", searchType: " + searchType + ")");

		inputEdit.clearFocus();
		hideKeyboard(inputEdit);

		Intent intent = new Intent();
		intent.putExtra("searchType", SearchType.TEXT.getCode());
		intent.putExtra("searchValue", keyword);
		intent.putExtra("searchTypeLog", searchType);
		((Activity) context).setResult(Activity.RESULT_OK, intent);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Message 0 reaches dispatchMessage on the same handler, which finishes the
				// Activity.
				handler.obtainMessage(0).sendToTarget();
			}
		}, 300);
	}

	// Property View Binding
	private void bindRecommendClicks() {
		// Slot ids not found in the layout are skipped.
		for (int i = 0; i < recommendWordIds.length; i++) {
			View recommendWord = recommendList.findViewById(recommendWordIds[i]);
			if (recommendWord != null) {
				recommendWord.setOnClickListener(recommendClickListener);
			}
		}
	}

	// recommends keyword
	public void fetchRecommendKeywords(final String keyword) {

		DebugLog.debug(tag, "startRecommendKeywordTask(Context, keyword: " + keyword + ")");

		// The suggestion endpoint comes from ApiUrls, and the keyword is sent UTF-8 encoded as the
		// Q query parameter.
		String url = ApiUrls.getInstance().getUrl("URL_AUTO_SEARCH");
		// 検索キーワードをEncodingする。

		try {
			encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e3) {
		}

		if (null != encodedKeyword && encodedKeyword.trim().length() >= 1) {
			String queryUrl = url + "?Q=" + encodedKeyword;
			// Each request gets a new list, and the callback keeps its own reference; a response
			// is applied only while that list is still the field's value. If "ab" and then "abc"
			// are typed and the "ab" reply arrives last, it is ignored.
			recommendWords = new ArrayList<String>();
			final List<String> words = recommendWords;


			RequestHelper.getString(queryUrl, new RequestHelper.StringCallback() {
				@Override
				public void onReceived(String url, boolean success, String response, String errorMessage) {
					if (success && words == recommendWords) {
						Map<String, Object> map = new HashMap<String, Object>();
						Gson gson = new Gson();

						try {
							// The expected shape is a "response" object whose "r" array holds
							// entries with a "c" text; unparsable JSON leaves map null and only
							// clears the slots.
							map = gson.fromJson(response, map.getClass());
						} catch (JsonParseException e) {
							map = null;
						}

						if (map != null) {
							Map<String, Object> mapResponse = (Map<String, Object>)map.get("response");

							if (mapResponse != null) {
								List<Map<String, Object>> mapKeywords = (List<Map<String, Object>>)mapResponse.get("r");

								if (mapKeywords != null && mapKeywords.size() > 0) {
									for (int i = 0; i < mapKeywords.size(); i++) {
										Map<String, Object> mapKey = mapKeywords.get(i);
										recommendWords.add(ValueUtil.asString(mapKey.get("c")));
									}
								}
							}
							else {
								DebugLog.debug(tag, "map response is null");
							}
						}

						Button button;
						// Every slot is blanked and disabled first, so when fewer than ten
						// suggestions arrive the remaining slots stay empty and cannot be clicked.
						for (int i = 0; i < recommendWordIds.length; i++) {
							button = (Button) recommendList.findViewById(recommendWordIds[i]);
							if (button != null) {
								button.setText("");
								button.setEnabled(false);
							}
						}

						// Null or empty suggestions are skipped, leaving their slot disabled.
						for (int i = 0; i < 10 && i < recommendWords.size(); i++) {
							String recommendWord = recommendWords.get(i);
							if (recommendWord != null && recommendWord.length() > 0) {
								button = (Button) recommendList.findViewById(recommendWordIds[i]);
								if (button != null) {
									button.setEnabled(true);
									// highlight the typed keyword, not its URL-encoded form
									int start = recommendWord.toLowerCase().indexOf(keyword.toLowerCase());
									if (start == -1) {
										button.setText(recommendWord);
									}
									else {
										int length = keyword.length();
										SpannableStringBuilder spannableString = new SpannableStringBuilder(recommendWord);

										// The span is exclusive on both ends, so it covers exactly
										// the matched characters.
										ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#f22a2b"));
										spannableString.setSpan(foregroundColorSpan, start, start + length,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

										button.setText(spannableString);
									}
								}
							}
						}
					}
				}
			});
		} else {
			DebugLog.debug(tag, "keyword is empty, can not continue");
		}
	}

	public void refreshRecommend(String keyword) {
		// Nothing is refreshed once the Activity is finishing.
		if (context != null && !((Activity) context).isFinishing()) {
			if (keyword != null && keyword.trim().length() > 0) {
				DebugLog.debug(tag, "recommend valid keyword: " + keyword);
				recommendList.setVisibility(View.VISIBLE);
				fetchRecommendKeywords(keyword);
			} else {
				DebugLog.debug(tag, "recommend invalid  keyword: " + keyword);
				Button button;
				// A blank keyword empties and disables all slots without a request.
				for (int i = 0; i < recommendWordIds.length; i++) {
					button = (Button) recommendList.findViewById(recommendWordIds[i]);
					if (button != null) {
						button.setText("");
						button.setEnabled(false);
					}
				}
			}
		} else {
			DebugLog.error(tag, "refreshRecommendView(" + keyword + "), context is NULL or finishing");
		}
	}

	@SuppressWarnings("unchecked")
	protected void searchKeyword(String keyword, String searchType) {

		DebugLog.debug(tag, "searchKeyword(keyword: " + keyword + ", searchType: " + searchType + ")");

		if (keyword != null) {
			// Leading and trailing spaces are removed before the blank check, so "  " counts as
			// empty.
			keyword = keyword.trim(); // 文字列の両側空白を削除
		}

		if (keyword != null && keyword.length() > 0) {
			// A non-blank keyword ends the board with it as the result.
			closeSearchBoard(keyword, searchType);
		} else {
			// For blank input the alert is shown only while the Activity is alive.
			if (context != null && !((Activity) context).isFinishing()) {
				AlertDialogHelper alertHelper = new AlertDialogHelper(this.context, R.string.message_no_search_data); // 検索するデータがありません

				alertHelper.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertHelper.show((Activity) context);
			}
		}
	}

	/**
	 * Shared by all ten slots; a slot's text may carry the highlight span, and toString gives the
	 * plain word that is searched with type "autocomplete".
	 */
	private ScrollView.OnClickListener recommendClickListener = new ScrollView.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				TextView text = (TextView) v;
				String recommendWord = text.getText().toString().trim();
				// Empty slots do nothing.
				if (recommendWord.length() > 0) {
					searchKeyword(recommendWord, "autocomplete");
					// click tracking
					AnalyticsTracker.track(ClickTarget.LIST_TAP_AUTO_KEYWORD, recommendWord);
					// Google Analytics
					GoogleAnalyticsWrapper.getInstance().sendClick("Search", "Recommend>Keywords");
				}
			}
		}
	};


	/**
	 * A null view falls back to the input box; the keyboard is hidden for that view's window.
	 */
	public void hideKeyboard(View view) {

		if (view == null) {
			view = this.inputEdit;
		}

		if (view != null) {
			Context context = view.getContext();
			if (context != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	//自动完成
	private String encodedKeyword = null;
	/**
	 * Suggestions from the latest request; its identity also tells fetchRecommendKeywords whether
	 * a response is still current.
	 */
	private List<String> recommendWords = null;

	/**
	 * Null until the popular-keywords request succeeds and parses.
	 */
	public JSONObject getSearchDataPopular() {
		return searchDataPopular;
	}

}
