/*
 * Binds one category-best row from the HomeItem it is given rather than from refreshData. The
 * group index chooses the default sub-banner drawable and whether the top spacer shows. The item's
 * banner supplies an image to download and a link that the selector view opens in the current
 * browser.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import skt.tmall.mobile.history.BrowserManager;

public class CategoryBestViewHolder extends BannerViewHolder {
	/**
	 * Group index values compared in bindViewHolder. Any index other than 0 or 1 falls to the home
	 * and kids drawable.
	 */
	private final int beautyType = 0;
	private final int fashionType = 1;
	private final int homeKidsType = 2;
	private TextView subtitle;
	private ImageView subBanner;
	private View subBannerSelector;
	private View topSpacer;
	
	public CategoryBestViewHolder(View itemView) {
		super(itemView);
		
		subtitle = (TextView) itemView.findViewById(R.id.tv_category_best_subtitle);
		subBanner = (ImageView) itemView.findViewById(R.id.niv_category_best_sub_banner);
		subBannerSelector = itemView.findViewById(R.id.v_category_best_sub_banner_selector);
		topSpacer = itemView.findViewById(R.id.v_category_best_top_spacer);
	}
	
	@Override
	public void refreshData(HomeDataResponse homeData) {
		// No-op, because all content arrives through bindViewHolder's HomeItem argument.
		;
	}
	
	public void bindViewHolder(RecyclerView.ViewHolder holder, HomeAdapter.HomeItem data) {
		// Only the first group, index 0, hides the spacer above it.
		if (data.groupIndex == 0) {
			topSpacer.setVisibility(View.GONE);
		} else {
			topSpacer.setVisibility(View.VISIBLE);
		}
		
		subtitle.setText(data.categoryName);
		
		if (data.groupIndex == beautyType) {
			subBanner.setImageResource(R.drawable.category_best_default_beauty);
		} else if (data.groupIndex == fashionType) {
			subBanner.setImageResource(R.drawable.category_best_default_fashion);
		} else {
			subBanner.setImageResource(R.drawable.category_best_default_home_kids);
		}
		
		if (data.bannerItem != null) {
			// The default drawable set above stays unless StringUtil.isEmptyUrl rejects nothing,
			// i.e. the image URL is usable.
			if (StringUtil.isEmptyUrl(data.bannerItem.bannerImage) == false) {
				RequestHelper.downloadBitmapIntoView(subBanner, data.bannerItem.bannerImage);
			}
			
			if (StringUtil.isEmptyUrl(data.bannerItem.bannerLink) == false) {
				subBannerSelector.setClickable(true);
				// The link travels in the tag and is read again at click time.
				subBannerSelector.setTag(data.bannerItem.bannerLink);
				subBannerSelector.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(view.getTag() != null && view.getTag() instanceof String) {
							String uri = (String) view.getTag();
							if(!BlankChecker.isBlank(uri)) {
								BrowserManager.getInstance().loadUrlCurrent(uri.trim());
							}
						}
					}
				});
			} else {
				// Clicks are turned off for items without a usable link, including a view reused
				// from a row that had one.
				subBannerSelector.setClickable(false);
			}
		} else {
			subBannerSelector.setClickable(false);
		}
	}
}
