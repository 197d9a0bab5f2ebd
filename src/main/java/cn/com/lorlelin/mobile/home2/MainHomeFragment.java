/*
 * Shows the main home screen as a vertical RecyclerView whose HomeAdapter is filled from the home
 * JSON. newInstance packs the URL, position, identifier and preloaded JSON into the fragment
 * arguments. onCreateView builds the list, a scroll-to-top button and a pull-to-refresh handler
 * that fetches the home API again. A successful fetch is saved back into the arguments and passed
 * to onDataReceived, which checks for a response object, hands the JSON to the HomeData singleton
 * and refreshes the adapter from it. refresh, onCleared and getRefreshTarget use recyclerView, so
 * they need onCreateView to have run first.
 */
package cn.com.lorlelin.mobile.home2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.home.HomeData;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.home.adapter.HomeAdapter;
import cn.com.lorlelin.mobile.home.adapter.HomeFooterViewHolder;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.view.PullRefreshLayout;

import org.json.JSONObject;

import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.history.ApiUrls;

public class MainHomeFragment extends BaseFragment {
    private static final String TAG = MainHomeFragment.class.getSimpleName();

    private PullRefreshLayout refreshLayout;
    private View scrollToTopButton;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HomeAdapter adapter;

    public static MainHomeFragment newInstance(String id, int position, String url, String jsonResult, boolean isFirst) {
        // isFirst is only logged; it is not put into the arguments.
        DebugLog.debug(TAG, "newInstance(" + id + ", position: " + position  + ", url: " + url + ", jsonStringLenth: " + (jsonResult == null?0:jsonResult.length()) + ", isFirst: " + isFirst + ")");
        MainHomeFragment fragment = new MainHomeFragment();
        Bundle b = new Bundle();
        b.putString("ArgumentKey_URL", url);
        b.putInt("ArgumentKey_Position", position);
        b.putString("ArgumentKey_JsonResult", jsonResult);
        b.putString("ArgumentKey_Identifier", id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_home, container, false);
        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.mPullRefreshLayout);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // The layout stays disabled while the request runs and is turned back on only in
                // the finally block below.
                refreshLayout.setEnabled(false);

                RequestHelper.getString(ApiUrls.getInstance().getUrl("mainHome"), new RequestHelper.StringCallback() {
                    @Override
                    public void onReceived(String identifier, boolean isSuccess, String jsonString, String message) {
                        try {
                            if (isSuccess) {
                                // Returning here still runs the finally block, so the refresh is
                                // finished and the layout re-enabled even for an empty answer.
                                if (jsonString == null)
                                    return;

                                DebugLog.debug(TAG, "respose : " + jsonString);
                                // The latest response is kept in the arguments under the same key
                                // newInstance uses, so later reads of the arguments see refreshed
                                // data. An empty Bundle is created if there were no arguments.
                                Bundle bundle = getArguments();
                                if (bundle == null) {
                                    bundle = new Bundle();
                                    setArguments(bundle);
                                }

                                JSONObject json = new JSONObject(jsonString);
                                // The whole answer is stored, as onDataReceived reads it.
                                bundle.putString("ArgumentKey_JsonResult", json.toString());
                                // The JSON is stored before onDataReceived runs, so a reply
                                // without a response object is still saved, even though the
                                // IllegalStateException it causes is caught below and the list is
                                // not updated.
                                onDataReceived(json);

                            } else {
                                // Any unsuccessful request shows a cancelable dialog with the
                                // timeout message, whose single button only dismisses it.
                                AlertDialogHelper alert = new AlertDialogHelper(getActivity(), getString(R.string.message_preload_fail_timeout));
                                alert.setCancelable(true);
                                alert.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alert.show(getActivity());
                            }

                        } catch (Exception e) {
                            // Parse errors and validation failures end here and are only logged;
                            // no dialog is shown for them.
                            DebugLog.errorWithThrowable(TAG, "response : " + e, e);
                        } finally {
                            // postDelayed runs this on the UI thread after 500 ms, and the layout
                            // is enabled before finishRefresh is called.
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
                // Each finished refresh triggers PreloadData's validation with the current
                // activity.
                PreloadData.getInstance().validatePreloadData(getActivity());
            }
        });

        scrollToTopButton = view.findViewById(R.id.v_btn_scroll_to_top);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_main_tab);
        // With a view cache size of 0, rows that scroll off screen are not kept for direct reuse,
        // so every row that comes back is bound again by the adapter.
        recyclerView.setItemViewCacheSize(0);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // Any first visible row past index 0 shows the button and calls
                // StringUtil.setEnabled(false); at row 0, or at -1 when the list is empty, the
                // button is hidden and setEnabled(true) is called.
                if (firstVisible > 0) {
                    scrollToTopButton.setVisibility(View.VISIBLE);
                    StringUtil.setEnabled(false);
                } else {
                    scrollToTopButton.setVisibility(View.GONE);
                    StringUtil.setEnabled(true);
                }
            }
        });
        return view;
    }

    @Override
    public void onDataReceived(JSONObject jsonResponse) {
        DebugLog.debug(TAG, "onRefreshView(JSONObject)");
        // A missing or non-object response member fails here before HomeData is touched, so the
        // adapter keeps its current content.
        if (jsonResponse.optJSONObject("response") == null) {
            throw new IllegalStateException("validate parameter value failed !!");
        }

        HomeData.getInstance().setHomeDataFromResponse(jsonResponse.toString());
        adapter.refreshContent(HomeData.getInstance().getHomeData());
    }

    @Override
    public void refresh() {
        // The list scrolls to the top first, then the login text of the footer row is updated if
        // that row is currently attached.
        onCleared();
        Object obj = getRefreshTarget();
        if (obj!=null && obj instanceof  HomeFooterViewHolder) {
            ((HomeFooterViewHolder) obj).updateLoginText();
        }
    }

    @Override
    public void onCleared() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public Object getRefreshTarget() {
        // Only rows attached to the RecyclerView are searched, so null is returned whenever the
        // footer is scrolled out of view or not laid out.
        int count = recyclerView.getChildCount();
        for (int viewIndex=0; viewIndex<count; viewIndex++) {
            View view = recyclerView.getChildAt(viewIndex);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
            if (viewHolder instanceof HomeFooterViewHolder) {
                return viewHolder;
            }
        }

        return null;
    }
}
