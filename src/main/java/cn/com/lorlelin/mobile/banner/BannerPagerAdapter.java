/*
 * Shows a list of BannerItem images as ViewPager pages, loading each image through a Volley
 * NetworkImageView and opening its link in the app's browser on tap. Virtual positions map to list
 * indexes with the same wrap rule as AutoScrollPagerAdapter. When looping, virtual 0 and realCount
 * + 1 are copies of the last and first items, and onPageSelected jumps from those copies to the
 * real pages without animation. count is what the pager sees, while realCount is the list size
 * used for the mapping.
 */
package cn.com.lorlelin.mobile.banner;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.util.DebugLog;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;
import java.util.Locale;

import skt.tmall.mobile.history.BrowserManager;

public class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	/**
	 * One banner's data; the page view keeps the item as its tag so the click handler can read
	 * linkUrl later.
	 */
	public static class BannerItem {
		public String imageUrl;
		public String linkUrl;
		public String title;
		
		public BannerItem(String imageUrl, String linkUrl, String title) {
			this.imageUrl = imageUrl;
			this.linkUrl = linkUrl;
			this.title = title;
		}
	}
	
	private String tag;
	
	private int count = 0;
	private int realCount = 0;
	
	private boolean looping = false;

	private ViewPager viewPager = null;
	
	private List<BannerItem> items = null;
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj; 
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getRealItemPageTitle(toRealPosition(position));
	}

	public CharSequence getRealItemPageTitle(int realPosition) {
		// The item's link URL, not its title field, is what gets returned as the page title.
		String title = items.get(realPosition).linkUrl;
		DebugLog.debug(tag, "getRealItemPageTitle(" + realPosition + ") : " + title);
		return title;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int realPosition = toRealPosition(position);
		NetworkImageView imageView = new NetworkImageView(container.getContext());
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Only non-blank http or https links are acted on, with the check made case-insensitively.
		// The browser stack is cleared first, then the trimmed link is loaded with its original
		// case.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object tag = view.getTag();
				if (tag != null && tag instanceof BannerItem) {
					String linkUrl = ((BannerItem)tag).linkUrl;
					if (linkUrl != null) {
						String url = linkUrl.trim().toLowerCase(Locale.US);
						if (url.length() > 0 && (url.startsWith("http://") || url.startsWith("https://"))) {
							BrowserManager.getInstance().clearAllBrowsers();
							BrowserManager.getInstance().loadUrlCurrent(linkUrl.trim());
						}
					}
				}
			}
		});
		
		BannerItem item = items.get(realPosition);
				
		// A missing item or image URL shows the default banner and clears the tag, so taps on that
		// page do nothing.
		if (item == null || item.imageUrl == null) {
			DebugLog.debug(tag, "instantiateItem(ViewGroup, position: " + position + "), no data");
			imageView.setDefaultImageResId(R.drawable.billboard_banner_default);
			imageView.setTag(null);
		}
		else {
			imageView.setImageUrl(item.imageUrl, VolleyImageCache.getInstance().getImageLoader());
			imageView.setTag(item); 
			DebugLog.debug(tag, "instantiateItem(ViewGroup, position: " + position + "), click Url: " + item.linkUrl);
		}
		
		// The view is added here and returned because isViewFromObject matches pages by identity
		// and destroyItem removes this same view.
		container.addView(imageView);
		return imageView;
     }
     
     /**
 	 * Sub-class must override this method if convert position between V-Real is special way.
 	 * 1st parameter is the virtual position of the page.
 	 */
 	public int toRealPosition(int position) {
 		// Example with realCount 4 and looping on: virtual 0 maps to 3, 1 to 0, 4 to 3, and 5 to
 		// 0.
 		if (! looping)
 			return position;
 		else {
 			// 0 correspond to (realCount-1) (last item)
 			// (realCount+1) correspond to 0
 			return (position < 1) ? (realCount - 1) // position==0 --> last
 										: (position > realCount) ? 0 // (realCount+1) --> 0
										: (position - 1); // 1 ~ realCount --> 0 ~ (realCount-1) 
 		} 
 	}

 	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int virtualItemPosition) {
		if (looping) {
			int realPosition = toRealPosition(virtualItemPosition);
			
			// 3 modes ..
			if (virtualItemPosition > realCount) {
				DebugLog.debug(tag, "onPageSelected(virtualItemPosition: " + virtualItemPosition + "), over last item, so display the first item");
				
				// NO ANIMATION
				viewPager.setCurrentItem(1, false);
			}
			else if (virtualItemPosition < 1) {
				DebugLog.debug(tag, "onPageSelected(virtualItemPosition: " + virtualItemPosition + "), over the first item, so display last item");
				
				// NO ANIMATION
				viewPager.setCurrentItem(realCount, false);
			}
			else
			{
				DebugLog.debug(tag, "onPageSelected(virtualItemPosition: " + virtualItemPosition + "), real item position: " + realPosition);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
}
