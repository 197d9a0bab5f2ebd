/*
 * Shows the home brand corner as a vertical list of brand banners. bindViewHolder reads brandPlans
 * from the home data stored by refreshData. It reuses the list's child views when their count
 * matches the plan count and inflates new ones otherwise. Each entry with a usable link gets its
 * image downloaded and a click that opens the link in the current browser. The whole section is
 * hidden when the list is null, empty, or has no entry with a link.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.Banner;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import skt.tmall.mobile.history.BrowserManager;

import java.util.List;

public class BrandCornerViewHolder extends BannerViewHolder {
	private final String logTag = BrandCornerViewHolder.class.getSimpleName();
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout brandCornerLayout;
	private LinearLayout contentLayout;
	private HomeDataResponse homeData;
	private boolean dataChanged = true;
	
	public BrandCornerViewHolder(View itemView) {
		super(itemView);
		DebugLog.debug(logTag, "HomeBrandCornerViewHolder(View), viewId: " + itemView.getId());

		context = itemView.getContext();
		
		inflater = LayoutInflater.from(context);
		
		brandCornerLayout = (LinearLayout) itemView.findViewById(R.id.ll_home_brand_corner);
		contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_brand_corner_list_content);
	}
	
	/**
	 * Precondition: refreshData has been called with non-null data, because homeData.response is
	 * read without a null check.
	 */
	public void bindViewHolder(RecyclerView.ViewHolder holder) {
		// No early return depends on this flag, so every bind walks the list again.
		dataChanged = false;
		
		DebugLog.debug(logTag, "bindViewHolder(RecyclerView.ViewHolder), data is changed, so init UI");
		
		// Stays true when the existing children can be reused index for index.
		boolean isSameListSize = true;

		List<Banner> brandPlanList = homeData.response.brandPlans;
		if (brandPlanList == null || brandPlanList.size() < 1) {
			DebugLog.debug(logTag, "bindViewHolder(...), brand corner is not exist or empty");
			
			brandCornerLayout.setVisibility(View.GONE);
		} else {
			DebugLog.debug(logTag, "bindViewHolder(...), brand corner : " + brandPlanList.toString());
			
			brandCornerLayout.setVisibility(View.VISIBLE);
			
			int brandSize = brandPlanList.size();
			
			// 아이템 개수가 같으면 기존 뷰를 재사용
			if(contentLayout.getChildCount() != brandSize) {
				// A count mismatch starts over with inflated views. Entries skipped below add no
				// view, so with 4 plans and one without a link, 3 children remain and the next
				// bind rebuilds again.
				contentLayout.removeAllViews();
				isSameListSize = false;
			}
			
			int cnt = 0;
			
			for(int i = 0; i < brandSize; i++) {
				Banner banner = brandPlanList.get(i);
				
				// Entries without a link are counted. When views are being reused, the matching
				// child is hidden.
				if(banner == null || StringUtil.isEmptyUrl(banner.bannerLink)) {
					if(isSameListSize == true) {
						contentLayout.getChildAt(i).setVisibility(View.GONE);
					}
					cnt++;
					
					continue;
				}
				
				View itemView;
				
				if(isSameListSize == true) {
					itemView = contentLayout.getChildAt(i);
					itemView.setVisibility(View.VISIBLE);
				} else {
					itemView = inflater.inflate(R.layout.new_home_brand_corner_item, contentLayout, false);
					contentLayout.addView(itemView);
				}
				
				ImageView brand = (ImageView) itemView.findViewById(R.id.niv_brand_corner_item_image);
				// Resetting to the placeholder first stops a reused view from showing the previous
				// brand while the new image loads.
				brand.setImageResource(R.drawable.noimage_brand_banner);
				RequestHelper.downloadBitmapIntoView(brand, banner.bannerImage);
				
				String url = banner.bannerLink;
	    		
	    		if(url != null && url.trim().length() > 0) {
	    			// The listener reads the URL from the tag at click time, so a reused view
	    			// opens its current link.
	    			itemView.setTag(url);
	    			
	    			itemView.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View view) {
	    					String url = (String) view.getTag();
	    					if(url != null && url.trim().length() > 0) {
	    						if (!BlankChecker.isBlank(url)) {
	        						BrowserManager.getInstance().loadUrlCurrent(url.trim());
	        					}
	    					}
	    				}
	    			});
	    		}
	    		
	    		// The last entry drops its bottom margin, whichever of the two layout param types
	    		// the inflated view has.
	    		if(i == (brandSize - 1)) {
	    			ViewGroup.LayoutParams lps = itemView.getLayoutParams();
		    		
	    			if(lps instanceof LinearLayout.LayoutParams) {
	    				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) itemView.getLayoutParams();
	    				layoutParam.bottomMargin = 0;
	    				itemView.setLayoutParams(layoutParam);
	    			} else if(lps instanceof FrameLayout.LayoutParams) {
	    				FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) itemView.getLayoutParams();
	    				layoutParam.bottomMargin = 0;
	    				itemView.setLayoutParams(layoutParam);
	    			}
	    		}
			}
			
			// Every entry was skipped, e.g. 2 plans both without links give cnt 2, so the section
			// is hidden.
			if(cnt == brandSize) {
				brandCornerLayout.setVisibility(View.GONE);
			} else {
				brandCornerLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void refreshData(HomeDataResponse newHomeData) {
		dataChanged = true;
		
		homeData = newHomeData;
		
		if(homeData == null) {
			DebugLog.debug(logTag, "refreshData(HomeDataJSON newHomeData), newHomeData is NULL");
		} else {
			DebugLog.debug(logTag, "refreshData(HomeDataJSON newHomeData)");
		}
	}
}
