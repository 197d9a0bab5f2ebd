/*
 * Shows a product search result list with a sticky header, a footer and a floating toolbar.
 * onCreateView wires the views. onRefresh turns the current adapter URL into a first-page request,
 * fetches it, and passes the JSON to onDataReceived. onDataReceived keeps the request and response
 * objects, stores the sort code, and builds a new SearchResultAdapter bound to the header and
 * list. The view mode is kept in ServerConfig.viewMode across loads, with the first load forcing
 * Gallery, and onRefresh also restores the mode of the adapter it replaces. onCreateView must run
 * before either load path, since both use the views it creates.
 */
package cn.com.lorlelin.mobile.category;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.category.adapter.SearchResultAdapter;
import cn.com.lorlelin.mobile.category.header.CategoryHeaderView;
import cn.com.lorlelin.mobile.category.model.ViewType;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.JsonUtil;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.view.MainFooterView;
import cn.com.lorlelin.mobile.view.PullRefreshLayout;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.history.SchemeManager;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CategoryListFragment extends BaseFragment implements android.view.View.OnClickListener, PullRefreshLayout.RefreshListener {

	private JSONObject responseJson;

	private JSONObject requestJson;

	private CategoryHeaderView headerView;

	private MainFooterView footerView;

	private PullRefreshLayout refreshLayout;

	private SearchResultAdapter productAdapter;

	/**
	 * Stays true until onDataReceived reaches its view-mode step; while true, the next load resets
	 * the view mode to Gallery.
	 */
	private boolean firstLoad = true;

	/** 滚动到顶部 */
	private View topButton;

	/** 展开工具栏 */
	private View expandToolbarView;

	/** 工具栏 */
	private View controlView;

	/** 商品列表 */
	private StickyListHeadersListView listView;

	/**
	 * 最近一次不含brandNm参数的url，传给适配器作为覆盖url
	 */
	private String originalUrl;


	@Override
	public Object getRefreshTarget() {
		// Returns the footer created in onCreateView, so the target is null before that has run.
		return getFooterView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		DebugLog.debug(TAG, "onCreateView(LayoutInflater, ViewGroup, Bundle)");
		View result = inflater.inflate(R.layout.fragment_category_list, container, false);

		refreshLayout = (PullRefreshLayout) result.findViewById(R.id.mPullRefreshLayout);
		refreshLayout.setOnRefreshListener(this);


		headerView = new CategoryHeaderView(activity);
		footerView = new MainFooterView(activity);

		listView = (StickyListHeadersListView) result.findViewById(R.id.mListView);
		// onDataReceived later binds data into this same header instance and hands it to each new
		// adapter.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);

		topButton = result.findViewById(R.id.browserBtnTop0);
		topButton.setOnClickListener(this);

		expandToolbarView = result.findViewById(R.id.expandToolbar);
		expandToolbarView.setOnClickListener(this);

		controlView = result.findViewById(R.id.controlView);
		controlView.findViewById(R.id.btnHome0).setOnClickListener(this);
		controlView.findViewById(R.id.btnBack0).setOnClickListener(this);
		controlView.findViewById(R.id.btnRefresh0).setOnClickListener(this);
		controlView.findViewById(R.id.btnFull0).setOnClickListener(this);

		result.findViewById(R.id.btnMore0).setOnClickListener(this);
		result.findViewById(R.id.btnMore0).setTag(this);

		result.findViewById(R.id.btnFoward0).setOnClickListener(this);
		result.findViewById(R.id.btnFoward0).setEnabled(false);
		result.findViewById(R.id.btnFoward0).setSelected(true);

		return result;
	}

	@Override
	public void onLoadStart() {
		// The null check covers calls that arrive before onCreateView has set the button.
		if (topButton != null) {
			topButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadEnd() {
		if (topButton != null) {
			topButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh stays disabled until 500 ms after the response is handled, so a second pull
		// cannot start another request meanwhile.
		refreshLayout.setEnabled(false);


		// 先判断下是否是第一页,如果是直接,如果不是,把pageNum变成第一页的链接请求
		String newUrl = productAdapter != null ? productAdapter.getCurrentUrl() : null;
		// Falls back to the url field when there is no adapter yet or its URL is blank.
		if (newUrl == null || newUrl.trim().length() < 1) {
			newUrl = url;
		} else {
			try {
				Uri uri = Uri.parse(newUrl.trim());
				if (uri != null) {
					String pageNum = uri.getQueryParameter("pageNum");
					// Example: a URL containing pageNum=3 becomes one containing pageNum=1; every
					// literal "pageNum=3" in the string is replaced, and a parse failure leaves
					// the URL as it was.
					if (pageNum != null && !pageNum.trim().equalsIgnoreCase("1")) {
						newUrl = newUrl.replace("pageNum=" + pageNum, "pageNum=1");

						DebugLog.debug(TAG, "new url: " + newUrl);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		DebugLog.debug(
				TAG,
				"onStartRefresh(), url: " + newUrl);
		RequestHelper.getString(newUrl, new RequestHelper.StringCallback() {

			@Override
			public void onReceived(String url, boolean success,
								   String response, String message) {
				DebugLog.debug(TAG,
						"onStartRefresh.onReceived(url: " + url
								+ ", success: " + success
								+ ", String response, String error)");
				try {
					if (success) {
						// parameters
						Bundle args = getArguments();
						if (args == null) {
							args = new Bundle();
						}
						args.putString("ArgumentKey_URL", url);
						args.putString("ArgumentKey_JsonResult", response);

						// current view type
						ViewType viewType = ViewType.Gallery;
						// The old adapter's mode is saved because onDataReceived replaces the
						// adapter with one set from ServerConfig.viewMode.
						boolean hasAdapter = false;
						if (productAdapter != null) {
							viewType = productAdapter.getViewMode();
							hasAdapter = true;
						}
						DebugLog.debug(
								TAG,
								"already has adapter: "
										+ hasAdapter
										+ ", view type: "
										+ (viewType == ViewType.ListView ? "List"
										: "Gallery"));

						onDataReceived(new JSONObject(response));

						// 新的数据刷新完成之后，再将切换的状态放入进去
						if (hasAdapter) {
							productAdapter.setViewMode(viewType);
							productAdapter
									.setStatusViewType(viewType != ViewType.Gallery);
						}
					} else {
						// On failure only a dismissible timeout alert is shown and the list keeps
						// its current contents.
						AlertDialogHelper alertDialog = new AlertDialogHelper(
								activity,
								getString(R.string.message_preload_fail_timeout));
						alertDialog.setApplyButton(R.string.message_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alertDialog.setCancelable(true);
						alertDialog.show(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Because this runs from finally, the layout is re-enabled and the refresh
					// ends whether the request succeeded, failed or threw.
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

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.browserBtnTop0:
				listView.setSelection(0);
				break;

			case R.id.btnHome0:
			case R.id.btnBack0: {
				// Home and back do the same thing here: both only clear the refreshing state on
				// MainActivity.instance.
				MainActivity.instance.setRefreshing(false);
			}
			break;

			case R.id.btnRefresh0:
				// The refresh button goes through the same first-page request as a pull gesture.
				onRefresh();
				break;

			case R.id.btnMore0:
				SchemeManager.getInstance().openPopover(v,
						"popoverSub", activity);
				break;

			case R.id.btnFull0:
				// btnFull0 and expandToolbar swap which of these two views is visible.
				expandToolbarView.setVisibility(View.VISIBLE);
				controlView.setVisibility(View.GONE);
				break;

			case R.id.expandToolbar:
				controlView.setVisibility(View.VISIBLE);
				expandToolbarView.setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}


	public MainFooterView getFooterView() {
		return footerView;
	}


	@Override
	public void onDataReceived(JSONObject json) {
		// A null payload is only logged, and all fields keep their previous values.
		if (json == null) {
			DebugLog.error(TAG, "onRefreshView(null)");
		} else {
			try {
				if (json.has("request")) {
					// optJSONObject gives null for a value that is not an object, and the next
					// check turns that into an empty object; a payload without "request" keeps the
					// previous requestJson.
					requestJson = json.optJSONObject("request");
				}

				if (requestJson == null) {
					requestJson = new JSONObject();
				}



				// Saves sortCd as the search sort type, with "NP" as the default passed to
				// StringUtil.defaultIfEmpty.
				PreferenceHelper.setString("SEARCH_TYPE_Sort", StringUtil.defaultIfEmpty(requestJson.optString("sortCd"), "NP"));


				Bundle args = getArguments();
				if (args == null) {
					args = new Bundle();
					setArguments(args);
				}

				// A missing searchTypeLog argument puts null here, which org.json treats as
				// removing the key.
				requestJson.put("searchTypeLog",
						args.getString("searchTypeLog"));
				// brandNm is encoded in place, only for a requestJson taken from this response.
				// A requestJson kept from an earlier call is already encoded.
				if (json.has("request")) {
					requestJson.put("brandNm",
							URLEncoder.encode(
									requestJson.optString("brandNm"),
									"UTF-8"));
				}

				if (json.has("response")) {
					// Same fallback as requestJson: a missing "response" keeps the earlier object,
					// and one that is not an object becomes empty.
					responseJson = json.optJSONObject("response");
				}

				if (responseJson == null) {
					responseJson = new JSONObject();
				}

				Bundle bundle = getArguments();
				if (bundle != null) {
					// Without ArgumentKey_URL the url field keeps its earlier value, and
					// originalUrl follows it only when it has no brandNm parameter.
					if (bundle.containsKey("ArgumentKey_URL")) {
						url = bundle.getString("ArgumentKey_URL");
					}
				}

				if (!url.contains("brandNm=")) {
					originalUrl = url;
				}

				List<JSONObject> list = JsonUtil.toJsonObjectList(responseJson.optJSONArray("productList"));

				// Each call builds a new adapter from this data and rewires the header and list to
				// it, replacing the listeners of the previous adapter.
				productAdapter = new SearchResultAdapter(this, activity, list,
						responseJson, requestJson, url);

				productAdapter.setOverrideUrl(originalUrl);
				productAdapter.setHeaderView(headerView);
				productAdapter.setListView(listView);
				// The first load forces Gallery and stores it in ServerConfig.viewMode. Later
				// loads reuse that shared value, and select the view-type button when it is not
				// Gallery.
				if (ServerConfig.clearSortCode = firstLoad) {
					ServerConfig.viewMode = ViewType.Gallery;
					productAdapter
							.setViewMode(ServerConfig.viewMode);
					productAdapter.setStatusViewType(false);
				} else {
					productAdapter
							.setViewMode(ServerConfig.viewMode);
					productAdapter
							.setStatusViewType(ServerConfig.viewMode != ViewType.Gallery);
				}

				// Cleared only after the adapter is set up; an exception before this point leaves
				// it true, so the next load again forces Gallery.
				firstLoad = false;

				// The header is bound and given the adapter as its search listener before the list
				// receives the adapter.
				headerView.bind(responseJson, requestJson);
				headerView.setBaseFragment(this);
				headerView.setOnProductSearchListener(productAdapter);
				headerView.requestLayout();

				listView.setAdapter(productAdapter);
				listView.setOnStickyHeaderChangedListener(
						productAdapter);

				listView.setOnScrollListener(productAdapter);


			} catch (Exception e) {
				// Any failure stops the rewiring where it occurred, and fields already updated
				// keep their new values.
				e.printStackTrace();
			}
		}
	}
}
