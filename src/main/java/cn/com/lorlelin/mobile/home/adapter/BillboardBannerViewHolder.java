package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.banner.AutoScrollPagerAdapter;
import cn.com.lorlelin.mobile.banner.AutoScrollPagerAdapter.ItemInstantiateListener;
import cn.com.lorlelin.mobile.banner.BannerPagerAdapter.BannerItem;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.Banner;
import cn.com.lorlelin.mobile.banner2.AutoScrollListener;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import skt.tmall.mobile.history.BrowserManager;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.antonyt.infiniteviewpager.InfiniteViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Home-screen billboard carousel. The pager, page marks and arrows are rebuilt only after
 * refreshData supplies data; repeated binds with the same data return early.
 */
public class BillboardBannerViewHolder extends BannerViewHolder {
	private final String logTag = BillboardBannerViewHolder.class.getSimpleName();
	private HomeDataResponse homeData;
	private InfiniteViewPager viewPager;
	/**
	 * Listens to page changes to move the page marks. Each rebuild releases the previous one and
	 * creates a new one, and the arrow listener reads the current one.
	 */
	private AutoScrollListener indicator;
	private LinearLayout pageMark;
	/**
	 * Null when createInfiniteAdapter got no banners. Otherwise the page factory below reads it to
	 * map positions.
	 */
	private AutoScrollPagerAdapter adapter = null;
	private ImageView prevButton;
	private ImageView nextButton;
	/**
	 * Set to the number of banners used for the page marks and the offscreen limit, counting the
	 * placeholder when it is used.
	 */
	private int pageCount = 0;
	private int selectedPage = 0;	
	/**
	 * Starts true so the first bind builds the UI. refreshData sets it again and bindViewHolder
	 * clears it.
	 */
	private boolean dataChanged = true;
	
	/**
	 * Expects the item layout to contain the pager, both arrows and the page mark row with these
	 * ids and types, or the casts and listener calls fail.
	 */
	public BillboardBannerViewHolder(View itemView) {
		super(itemView);
		DebugLog.debug(logTag, "HomeBillboardBannerViewHolder(View), viewId: " + itemView.getId());
		
		viewPager = (InfiniteViewPager) itemView.findViewById(R.id.vp_billboard);
		// Resource id 0 removes the pager's background.
		viewPager.setBackgroundResource(0);
		
		prevButton = (ImageView) itemView.findViewById(R.id.iv_prev);
		prevButton.setOnClickListener(arrowClickListener);
        
        nextButton = (ImageView) itemView.findViewById(R.id.iv_next);
        nextButton.setOnClickListener(arrowClickListener);
        
        pageMark = (LinearLayout) itemView.findViewById(R.id.ll_page_mark);
	}
	
	/**
	 * As a field initializer, this runs before the constructor body, so the listener is non-null
	 * when the constructor attaches it to the arrows.
	 */
	private View.OnClickListener arrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
        	int viewId = v.getId();
			// Arrows step the virtual position of the infinite pager, so the next arrow on the
			// last banner wraps to the first.
			int currPosition = viewPager.getVirtualPosition();
			
			switch (viewId) {
				case R.id.iv_prev: {
					viewPager.setVirtualPosition(currPosition - 1, true);
					DebugLog.debug(logTag, "prev button is clicked, current item position: " + currPosition);
					break;
				}
				case R.id.iv_next: {
					viewPager.setVirtualPosition(currPosition + 1, true);
					DebugLog.debug(logTag, "next button is clicked, current item position: " + currPosition);
					break;
				}
				default: {
					break;
				}
			}
			
			// The indicator receives the pager's adapter item index, not the virtual position used
			// above.
			indicator.onPageSelected(viewPager.getCurrentItem());
		}
	};
	
	/**
	 * Precondition: refreshData has been called with non-null data, because homeData.response is
	 * read without a null check.
	 */
	public void bindViewHolder(RecyclerView.ViewHolder holder) {
		if(dataChanged == false) {
			DebugLog.debug(logTag, "bindViewHolder(RecyclerView.ViewHolder), data is NOT changed, do nothing");
			return;
		}
		
		// Cleared before building, so a later bind without a new refreshData returns at the check
		// above.
		dataChanged = false;
		DebugLog.debug(logTag, "bindViewHolder(RecyclerView.ViewHolder), data is changed, so init UI");

		// Reset so a rebuild never keeps the count from older data.
		pageCount = 0;
		
		List<Banner> banners = homeData.response.billboardBanners;
		// With a null or empty list, one placeholder banner is used, so the carousel still shows
		// the default billboard image as a single page.
		if (banners == null || banners.size() == 0) {
			// 현재 넘겨주는 banner 정보가 없으므로 default임을 적용하는 용도로 기본 banner 를 리스트에 세팅
			DebugLog.debug(logTag, "bindViewHolder(...), billboard banner info is not exist or empty");
			
			banners = new ArrayList<Banner>();
			Banner bBanner = new Banner();
			bBanner.bannerImage = "http://";
			bBanner.bannerLink = "http://";
			banners.add(bBanner);
		} else {
			DebugLog.debug(logTag, "bindViewHolder(...), billboard banner : " + banners.toString());
		}
		
		// Equals 1 when the placeholder is used.
		pageCount = banners.size();
		
		// Keeps as many pages alive on each side as there are banners. With 5 banners, up to 5
		// neighbours stay built and are not instantiated again while swiping.
		viewPager.setOffscreenPageLimit(pageCount);
		
		// The old indicator is released before a new one replaces it for the new banner count.
		if (indicator != null) {
			indicator.release();
			indicator = null;
		}
		
		indicator = new AutoScrollListener(viewPager, pageMark, banners.size(), true);
		// Marks are built from the banner count, so the placeholder case still gets one mark, but
		// createInfiniteAdapter hides the row.
		addPageMarks(pageMark, pageCount, R.drawable.new_common_indicator_select, R.drawable.new_common_indicator_default);
		viewPager.addOnPageChangeListener(indicator);

		createInfiniteAdapter(banners);
	}
	
	/**
	 * Clears the row and adds one mark per page, with the first mark selected. Each mark has a
	 * right gap of spacer_12px except the last. For 3 pages: mark 0 selected with a gap, mark 1
	 * with a gap, mark 2 with no margin.
	 */
	private void addPageMarks(ViewGroup pageMark,
			int pageCount, int selectedResId, int unSelectedResId) {
		pageMark.removeAllViews();

		Context context = viewPager.getContext();
		int markWidth = context.getResources().getDimensionPixelSize(R.dimen.spacer_18px);
		int markHeight = context.getResources().getDimensionPixelSize(R.dimen.spacer_6px);

		LinearLayout.LayoutParams lp;
		for (int i = 0; i < pageCount; i++) {
			lp = new LinearLayout.LayoutParams(markWidth, markHeight);

			if (i + 1 == pageCount) {
				lp.setMargins(0, 0, 0, 0);
			} else {
				int markGap = context.getResources().getDimensionPixelSize(R.dimen.spacer_12px);
				lp.setMargins(0, 0, markGap, 0); 
			}

			ImageView markImage = new ImageView(context);
			markImage.setLayoutParams(lp);

			if (i == 0) {
				markImage.setBackgroundResource(selectedResId);
			} else {
				markImage.setBackgroundResource(unSelectedResId);
			}
			
			pageMark.addView(markImage);
		}
	}
	
	/**
	 * Builds the page list and the adapter, sets paging controls from the usable item count, then
	 * chooses the start page.
	 */
	private void createInfiniteAdapter(List<Banner> bannerList) {
		if (bannerList == null || bannerList.size() < 1) {
			DebugLog.debug(logTag, "createInfiniteAdapter(List<JSONObject> bannerList), null or empty");
			
			adapter = null;
			return;
		}
		
		List<BannerItem> dataList = new ArrayList<BannerItem>();
		
		// Banners with a null or empty image URL are dropped, so the adapter can hold fewer items
		// than the page marks count.
		for (Banner banner : bannerList) {
			String imageUrl = banner.bannerImage; 
			String pageUrl = banner.bannerLink;
			String title = banner.title;
			
			if (imageUrl != null && imageUrl.length() > 0) {
				BannerItem item = new BannerItem(imageUrl, pageUrl, title);
				dataList.add(item);
			}
		}
		
		// With one or zero usable items, the arrows and marks are hidden and swiping is off. For
		// example, 3 banners with one missing an image leave 2 items, so everything stays enabled.
		if (dataList.size() <= 1) {
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			
			pageMark.setVisibility(View.GONE);
			
			viewPager.disablePaging();
		} else {
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);

			pageMark.setVisibility(View.VISIBLE);
			
			viewPager.enablePaging();
		}

		DebugLog.debug(logTag, "createInfiniteAdapter(List<JSONObject> bannerList), total data: " + dataList.size());
		
		adapter = new AutoScrollPagerAdapter(viewPager, true, false);

		// The listener is called per page position and builds that page from the attached
		// BannerItem list. The String array only matches the item count.
		adapter.setData(new String[dataList.size()], dataList, new ItemInstantiateListener() {
			@Override
			public Object instantiate(ViewGroup container, int position, Object attachedData) {
				FrameLayout layout = null;
				
				// Used here only for the debug log.
				int realPosition = adapter.toRealPosition(position);
				
				if (attachedData != null && attachedData instanceof ArrayList) {
					if (DebugLog.logEnabled) {
						DebugLog.debug(logTag, "instantiateItem(ViewGroup container, position: " + position
								+ ", Object data), real position: " + realPosition);
					}
					
					@SuppressWarnings("unchecked")
					BannerItem banner = ((ArrayList<BannerItem>) attachedData).get(position);

					// The page is a frame with the image underneath and a full-size overlay on top
					// that takes the taps.
					layout = new FrameLayout(container.getContext());
					
					View overlayView = new View(container.getContext());
					ImageView imageView = new ImageView(container.getContext());
					 
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					
					layout.setLayoutParams(lp);
					overlayView.setLayoutParams(lp);
					imageView.setLayoutParams(lp);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// The default billboard drawable shows until a download replaces it, and stays
					// for pages without data.
					imageView.setImageResource(R.drawable.billboard_banner_default);
					
					// The click reads the banner from the overlay tag, so overlays tagged null by
					// the no-data branch below ignore taps.
					overlayView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Object attachedData = view.getTag();
							
							if (attachedData != null && attachedData instanceof BannerItem) {
								String url = ((BannerItem) attachedData).linkUrl;
								String title = ((BannerItem) attachedData).title;
								
								if (url != null && !StringUtil.isEmptyUrl(url)) {
									GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.clickedBillboardBannerEvent, title, url);
					        		
									Map<String, Object> eventMap = new HashMap<String, Object>();
					        		
					        		eventMap.put("title", title);
					        		eventMap.put("url", url);
					        		
					        		AnswersLogger.logEvent(AnswersLogger.clickedBillboardBannerEvent, eventMap);
					    			
									// The lowercased copy is used only to check the scheme. The
									// trimmed original URL is what gets loaded.
									String urlStr = url.trim().toLowerCase(Locale.US);
									if (!BlankChecker.isBlank(urlStr) && urlStr.length() > 0) {
										if (urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
											BrowserManager.getInstance().clearAllBrowsers();
                                            BrowserManager.getInstance().loadUrlCurrent(url.trim());
										}
									}
								}
							}
						}
					});
					
					// A page with no item, no image URL or an empty link keeps the default image
					// and an untagged overlay with no background.
					if (banner == null || banner.imageUrl == null || StringUtil.isEmptyUrl(banner.linkUrl)) {
						DebugLog.debug(logTag, "instantiateItem(ViewGroup, position: " + position + "), no data");
						overlayView.setTag(null);
						overlayView.setBackgroundResource(0);
					} else {
						RequestHelper.downloadBitmapIntoView(imageView, banner.imageUrl);
						overlayView.setTag(banner);
						
						if (DebugLog.logEnabled) {
							DebugLog.debug(logTag, "instantiateItem(ViewGroup, position: " + position + "), click Url: " + banner.linkUrl);
						}
						
						// Only pages with a link get this selector background on their overlay.
						overlayView.setBackgroundResource(R.drawable.btn_default_background_selector);
					}

					layout.addView(imageView);
					layout.addView(overlayView);
					// The frame is added to the container and returned as the page object. When
					// the data is invalid, nothing is added and null is returned.
					container.addView(layout);
				} else {
					DebugLog.error(logTag, "instantiateItem(ViewGroup container, position: " + position
							+ ", Object data), error either data is null or invalid type");
				}

				return layout;
			}
		});

		viewPager.setAdapter(new InfinitePagerAdapter(adapter));

		// The random start page is opt-in. It applies only when homeData is non-null and
		// homeLinkUrl.isBillboardRandom equals "true", ignoring case.
		boolean randomStart = ((homeData != null) && (homeData.response.homeLinkUrl.isBillboardRandom != null) ? "true".equalsIgnoreCase(homeData.response.homeLinkUrl.isBillboardRandom) : false);
		
		// 시작 페이지를 랜덤으로 선택
		int index = 0;
		// Random start needs at least 2 real items. With 4 items, StringUtil.randomInt gets the
		// bounds 0 and 3.
		if ((adapter.getRealCount() > 1) && randomStart) {
			index = StringUtil.randomInt(0, adapter.getRealCount() - 1);
		}
		
		// Jumps to the chosen real page without animation. The index is 0 unless the random start
		// applied.
		viewPager.setRealPosition(index, false);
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
