/*
 * Builds a tabbed pager of child pages from the web tab list in PreloadData: tab 0 is a
 * MainHomeFragment fed the cached home JSON, and every other tab is a WebPageFragment for that
 * tab's url. Tab strip taps come in through onSelectPage, which either refreshes loaded pages when
 * the current tab is tapped again, or moves the pager and asks the new page to load its data. The
 * retry button keeps the last selected position as its tag so a click can replay that selection.
 * The static instance is set in onCreateView, so it points at the fragment whose view was created
 * most recently.
 */
package cn.com.lorlelin.mobile.home2;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.banner.FragmentListAdapter;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.home.HomeData;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.view.HViewPager;
import cn.com.lorlelin.mobile.view.MainFooterView;
import cn.com.lorlelin.mobile.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainProductFragment extends BaseFragment implements View.OnClickListener, PageVisibilityListener, PagerSlidingTabStrip.PageSelectListener {

	final private static String TAG = MainProductFragment.class.getSimpleName();
	/**
	 * Null until onCreateView runs, then the latest fragment to create its view.
	 */
	public static MainProductFragment instance;
	private HViewPager viewPager;
	private FragmentListAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private View progressRoot;
	private ImageView progressImage;
	private AnimationDrawable progressAnimation; 
	private View networkErrorView;
	private View retryButton; 
	
	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void onDataReceived(JSONObject response) {
	}
	
	/**
	 * Always null here, because getFooterView returns null.
	 */
	@Override
	public Object getRefreshTarget() {
		return getFooterView();
	}

	public MainFooterView getFooterView() {
		return null;
	}
	
	@Override
	public void refresh() {
		// The null check in the loop condition makes this do nothing before onCreateView, and only
		// pages reporting isLoaded are refreshed.
		for (int i = 0; pagerAdapter != null && i < pagerAdapter.getCount(); i++) {
			BaseFragment fragment = pagerAdapter.getItemAt(i);
			if (fragment != null && fragment.isLoaded()) {
				fragment.refresh();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		instance = this;
		
		View rootView = inflater.inflate(R.layout.fragment_main_product, container, false);
		
		viewPager = (HViewPager) rootView.findViewById(R.id.mViewPager);
		networkErrorView = rootView.findViewById(R.id.network_error_view);
		networkErrorView.setOnClickListener(this);
		retryButton = rootView.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
			
		progressRoot = rootView.findViewById(R.id.mProgressRoot);
		progressImage = (ImageView) rootView.findViewById(R.id.mProgressImage);
		// The background is set first so that getBackground returns the loading_anim drawable that
		// is cast below.
		progressImage.setBackgroundResource(R.drawable.loading_anim);
		progressAnimation = (AnimationDrawable) progressImage.getBackground(); 
		
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		
		BaseFragment fragment = null;
		
		// One pager page per tab entry; an empty array gives a pager with no pages.
		int nSubTabNum = PreloadData.getInstance().getWebTabs().length();
		
		if (viewPager.getVisibility() != View.VISIBLE) {
			viewPager.setVisibility(View.VISIBLE);
		}
		

		JSONArray jsonArray = PreloadData.getInstance().getWebTabs(); 
		// opt(0) gives null for an empty array, but subTab0 is only read inside the loop, which
		// then never runs.
		JSONObject subTab0 = (JSONObject) jsonArray.opt(0);
		String homeData = HomeData.getInstance().getHomeDataJson();
		// Blank home JSON is passed on as null rather than as whitespace.
		if (homeData != null && homeData.trim().length() < 1) {
			homeData = null;
		}

		

		for (int i = 0; i < nSubTabNum; i++) {

			JSONObject subTab = jsonArray.optJSONObject(i);
			String portletUrl = subTab.optString("url");

			
			// Tab 0 is the native home page; every other index becomes a web page for its own url.
			switch (i) {
			case 0:
    			try {
    				fragment = MainHomeFragment.newInstance(subTab0.optString("key"), i, portletUrl, homeData, true);
    			}
    			catch(Exception e) {
    			}
	
				
				break;
			default:
				fragment = WebPageFragment.newInstance(subTab0.optString("key"), i, portletUrl, homeData, true);
				break;
			}

			if (fragment != null) {
				fragments.add(fragment);
			}
			
			
		}
		
		pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);

		
		
		// One more than the page count keeps every page alive off-screen, e.g. 3 tabs give a limit
		// of 4, so swiping away never tears a page down.
		int totalOffScreenPageLimit = nSubTabNum + 1;
		DebugLog.debug(TAG, "totalOffScreenPageLimit: " + totalOffScreenPageLimit);
		viewPager.setOffscreenPageLimit(totalOffScreenPageLimit); 

		viewPager.setCurrentPage(0, false);
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		tabStrip.setViewPager(viewPager);
		// Tab taps are routed to onSelectPage.
		tabStrip.setPageSelectListener(this);
	
	

		
		return rootView;
	}

	
	
	public FragmentListAdapter getPagerAdapter() {
		return pagerAdapter;
	}

	@Override
	public void onSelectPage(int position) {

		DebugLog.debug(TAG, "onSelectPage(" + position + ")");
		
		// Stored as decimal text so the retry click in onClick can parse it back and repeat this
		// selection.
		retryButton.setTag(String.valueOf(position) );
		
		// Tapping the tab already shown refreshes loaded pages instead of switching.
		if (viewPager.getCurrentItem() == position) {
			refresh();
		} else {
			
			if(position == 0) StringUtil.setEnabled(true);
			else StringUtil.setEnabled(false);
			
			selectPage(position, false);
			
		}
	}

	
	public void setErrorVisible(boolean isFailPage) {
		if(isFailPage) {
			networkErrorView.setVisibility(View.VISIBLE);
		}
		else {
			networkErrorView.setVisibility(View.GONE);
		}
		
		// The error view ends up hidden whatever isFailPage is.
		networkErrorView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Moves the pager first, then asks the page to load its data; tab 0 is not asked, and nothing
	 * is loaded when the adapter or the page at position is missing.
	 */
	public void selectPage(int position, boolean smoothScroll) {
		viewPager.setCurrentPage(position, smoothScroll); 
		if (pagerAdapter == null || pagerAdapter.getItemAt(position) == null) {

		} else {
			if(position==0);
			else pagerAdapter.getItemAt(position).loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retry:
			
			// Only onSelectPage sets the tag, so a retry click before any tab selection does
			// nothing.
			if (retryButton.getTag() != null) {
				setErrorVisible(false);
				onSelectPage(Integer.parseInt(retryButton.getTag().toString(), 10));
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void setPageVisible(boolean visible) {
		
		if(visible == true) {
			// Unlike refresh(), this refreshes every page whether or not it has loaded.
			for (int i = 0; pagerAdapter != null && i < pagerAdapter.getCount(); i++) {
				pagerAdapter.getItemAt(i).refresh();
			}
		}
	}
}
