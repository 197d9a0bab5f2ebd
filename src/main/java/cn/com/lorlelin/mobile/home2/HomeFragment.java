/*
 * Shows the home page as a vertical stack of section views built from a home JSON response, with
 * pull-to-refresh, a scroll-to-top button and a footer. onDataReceived sorts the response into a
 * map keyed by section index 0 to 9, each add method filtering its own list, and asks a
 * HomeSectionAdapter for one view per key. A pull refresh fetches the mainHome URL, stores the
 * response both in the fragment arguments and in HomeData, and passes it to onDataReceived. The
 * pull gesture is re-enabled 500 ms after the callback, whatever the outcome.
 */
package cn.com.lorlelin.mobile.home2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.ScrollView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.home.HomeData;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.home.banner.HomeSectionAdapter;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.JsonUtil;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.view.MainFooterView;
import cn.com.lorlelin.mobile.view.PullRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.history.ApiUrls;

public class HomeFragment extends BaseFragment implements PageVisibilityListener {
	public static HomeFragment instance;
	private static final String TAG = HomeFragment.class.getSimpleName();

	private PullRefreshLayout refreshLayout;

	private HomeSectionAdapter adapter;

	private View topButton;

	private MainFooterView footerView;
	private ScrollView scrollView;

	private ViewGroup bodyLayer;

	/**
	 * The footer view is the refresh target; it is null until onCreateView has run.
	 */
	@Override
	public Object getRefreshTarget() {
		return getFooterView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		refreshLayout = (PullRefreshLayout) view.findViewById(R.id.mPullRefreshLayout);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				// Disabled for the duration of the request and re-enabled only in the finally
				// block below.
				refreshLayout.setEnabled(false);

				RequestHelper.getString(ApiUrls.getInstance().getUrl("mainHome"), new RequestHelper.StringCallback() {
					@Override
					public void onReceived(String requestUrl, boolean isSuccess, String responseText, String error) {
						try {
							if (isSuccess) {
								if (responseText != null) {
									try {
										String respose = responseText.trim();
										DebugLog.debug(TAG, "respose : " + respose);
										// The unwrapped response object is saved in the arguments
										// under ArgumentKey_JsonResult, creating the bundle if the
										// fragment had none, while HomeData receives the whole
										// trimmed text.
										Bundle args = getArguments();

										if (args == null) {
											args = new Bundle();
											setArguments(args);
										}

										// optJSONObject returns null when there is no response
										// object, so toString then throws, the catch logs it, and
										// the views stay as they were.
										JSONObject jsonResult = new JSONObject(respose).optJSONObject("response");

										args.putString("ArgumentKey_JsonResult", jsonResult.toString());

										HomeData.getInstance().setHomeDataFromResponse(respose);

										onDataReceived(jsonResult);
									} catch (Exception e) {
										DebugLog.errorWithThrowable(TAG, "response : " + e, e);
									}
								}
							} else {
								// A failed request shows a cancelable alert with only an OK
								// button; a successful request with null text changes nothing.
								try {
									AlertDialogHelper alert = new AlertDialogHelper(activity, getString(R.string.message_preload_fail_timeout));
									alert.setCancelable(true);
									alert.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									alert.show(activity);
								} catch (Exception e) {
									DebugLog.errorWithThrowable(TAG, "response : " + e, e);
								}
							}
						} finally {
							// Runs after success, failure and exceptions alike, so the layout is
							// re-enabled and the refresh finished once any callback arrives.
							refreshLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									refreshLayout.setEnabled(true);
									refreshLayout.finishRefresh();
								}
							}, 500);
						}
					}
				});
			}

			@Override
			public void onRefreshFinished() {
				// 홈 새로고침 시 search ad 데이터 다시 로드..
				PreloadData.getInstance().sendGnbSearchAd(getActivity());
			}
		});

		topButton = view.findViewById(R.id.btnTop);
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// scrollView is assigned just below; a click can only arrive after onCreateView
				// returns, so the field is set by then.
				scrollView.scrollTo(0, 0);
			}
		});
		scrollView = (ScrollView) view.findViewById(R.id.mScrollView);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// The top button appears once the scroll offset passes 50 pixels and hides at 50
				// or less.
				if (scrollView.getScrollY() > 50) {
					topButton.setVisibility(View.VISIBLE);
				} else {
					topButton.setVisibility(View.GONE);
				}
			}
		});
		footerView = new MainFooterView(activity);

		bodyLayer = (ViewGroup) view.findViewById(R.id.bodyLayer);
		ViewGroup footerLayer = (ViewGroup) view.findViewById(R.id.footerLayer);
		// Cleared first, so the footer layer holds only this fragment's footer.
		footerLayer.removeAllViews();
		footerLayer.addView(footerView);

		return view;
	}

	@Override
	public void onDataReceived(JSONObject jsonObject) {
		// Null input and an object serializing to {} are both rejected with only an error log.
		if(jsonObject!=null && !jsonObject.toString().trim().equalsIgnoreCase("{}")){
			DebugLog.debug(TAG, "onRefreshView(JSONObject)");
			try {
				Map<Integer, List<JSONObject>> map = new LinkedHashMap<>();

				addBillboard(jsonObject, map);
				addTrustBanners(jsonObject, map);
				addWeekly(jsonObject, map);
				addRecommendations(jsonObject, map);
				addPromotionBanner1(jsonObject, map);
				addStyleBanners(jsonObject, map);
				addBrandPlans(jsonObject, map);
				addPromotionBanner2(jsonObject, map);
				addBestCategories(jsonObject, map);
				addDepartment(jsonObject, map);

				// The adapter is created on the first data set and reused afterwards, receiving
				// the new map and the homeLinkUrl object.
				if (adapter == null) {
					DebugLog.debug(TAG, "onRefreshView(JSONObject), adapter is NULL, so create it now.");
					adapter = new HomeSectionAdapter(activity, map, jsonObject.optJSONObject("homeLinkUrl"));
				} else {
					DebugLog.debug(TAG, "onRefreshView(JSONObject), adapter is NOT null");
					adapter.setData(map, jsonObject.optJSONObject("homeLinkUrl"));
					adapter.notifyDataSetChanged();
				}

				adapter.setTitles(jsonObject.optJSONArray("title"));
				adapter.setColorData(jsonObject.optJSONArray("styleConerBGColor"));

				// Every section view is rebuilt: the body is emptied, then one view per key is
				// requested with no recycled view, in the key order 0 to 9 set by the add calls
				// above.
				bodyLayer.removeAllViews();
				for (Integer index : map.keySet()) {
					bodyLayer.addView(adapter.getView(index, null, null));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			DebugLog.error(TAG, "onRefreshView(JSONObject), parameter is NULL or empty json !!");
		}
	}

	@Override
	public void refresh() {
		// Calls the base refresh, then scrolls back to the top.
		super.refresh();
		onCleared();
	}

	@Override
	public void onCleared() {
		if (scrollView != null) scrollView.scrollTo(0, 0);
	}

	public MainFooterView getFooterView() {
		return footerView;
	}

	@Override
	public void setPageVisible(boolean isVisible) {
		refresh();
	}

	/**
	 * Stored under key 0 with its items unchanged.
	 */
	private void addBillboard(JSONObject jsonData, Map<Integer, List<JSONObject>> map) {
		List<JSONObject> list = JsonUtil.toJsonObjectList(jsonData.optJSONArray("billboardBannerList"));
		map.put(0, list);
	}

	/**
	 * Stored under key 1 with its items unchanged.
	 */
	private void addTrustBanners(JSONObject jsonData, Map<Integer, List<JSONObject>> map) {
        List<JSONObject> list = JsonUtil.toJsonObjectList(jsonData.optJSONArray("trustBannerList"));
        if (list.size() < 1) {
            list.clear();
        }
        map.put(1, list);
    }

	/**
	 * Section 2 always holds exactly one entry, the weekly object, which is null when the response
	 * has none.
	 */
	private void addWeekly(JSONObject jsonData, Map<Integer, List<JSONObject>> map) {
		JSONObject json = jsonData.optJSONObject("weekly");
		List<JSONObject> list = new ArrayList<JSONObject>();
		list.add(json);
		map.put(2, list);
	}

	/**
	 * Keeps an even count of at least two. For example, 5 items become 4, 4 stay 4, and 1 or 0
	 * become an empty list. The result is stored under key 3.
	 */
	private void addRecommendations(JSONObject jsonData, Map<Integer, List<JSONObject>> map) {
        List<JSONObject> list = JsonUtil.toJsonObjectList(jsonData.optJSONArray("gbnRecommendList"));
        if (list.size() >= 2) {
            if (list.size() % 2 != 0) {
                list.remove(list.size() - 1);
            }
        } else {
            list.clear();
        }
        map.put(3, list);
    }

	private void addPromotionBanner1(JSONObject jsonData, Map<Integer, List<JSONObject>> map) {
		List<JSONObject> list = JsonUtil.toJsonObjectList(jsonData.optJSONArray("promotionBanner1"));
		for (JSONObject child : list.toArray(new JSONObject[0])) {
			if (child.optString("bnnrLink").replace("http://","").trim().replace("https://","").trim().length() <= 0) {
				list.remove(child);
			}
		}
		map.put(4, list);
	}

	/**
	 * Applies the same link filter as the first promotion banner and stores the result under key
	 * 7.
	 */
	private void addPromotionBanner2(JSONObject jsonData, Map<Integer, List<JSONObject>> map) {
		List<JSONObject> list = JsonUtil.toJsonObjectList(jsonData.optJSONArray("promotionBanner2"));
		for (JSONObject child : list.toArray(new JSONObject[0])) {
			if (child.optString("bnnrLink").replace("http://","").trim().replace("https://","").trim().length() <= 0) {
				list.remove(child);
			}
		}
		map.put(7, list);
	}

	/**
	 * Stored under key 8 with its items unchanged.
	 */
	private void addBestCategories(JSONObject jsonData, Map<Integer, List<JSONObject>> map) {
		List<JSONObject> list = JsonUtil.toJsonObjectList(jsonData.optJSONArray("bestCategoryList"));
		map.put(8, list);
	}

	/**
	 * Section 9 always holds one entry, the department object, which is null when the response has
	 * none.
	 */
	private void addDepartment(JSONObject jsonData, Map<Integer, List<JSONObject>> map) {
		JSONObject json = jsonData.optJSONObject("department");
		List<JSONObject> list = new ArrayList<JSONObject>();
		list.add(json);
		map.put(9, list);
	}

	/**
	 * Removes entries whose bnnrImage is blank or missing, then stores the rest under key 5.
	 */
	private void addStyleBanners(JSONObject jsonData, Map<Integer, List<JSONObject>> map) {
        List<JSONObject> list;
        list = JsonUtil.toJsonObjectList(jsonData.optJSONArray("styleconnerList"));
        for (JSONObject child : list.toArray(new JSONObject[0])) {
            if (child.optString("bnnrImage").trim().length() <= 0) {
                list.remove(child);
            }
        }
        if (list.size() < 1) {
            list.clear();
        }
		map.put(5, list);
	}

	/**
	 * Keeps only entries whose trimmed bnnrLink is non-empty and passes URLUtil.isValidUrl, and
	 * stores them under key 6.
	 */
	private void addBrandPlans(JSONObject jsonData, Map<Integer, List<JSONObject>> map) {
        List<JSONObject> list = JsonUtil.toJsonObjectList(jsonData.optJSONArray("brandPlanList"));
        if (list.size() < 1) {
            list.clear();
        } else {
            for (JSONObject child : list.toArray(new JSONObject[0])) {
                String url = child.optString("bnnrLink");
                if (url.trim().length() <= 0 || !URLUtil.isValidUrl(url.trim())) {
                    list.remove(child);
                }
            }
        }
		map.put(6, list);
	}
}
