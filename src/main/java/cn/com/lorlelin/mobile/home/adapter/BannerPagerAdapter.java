/*
 * Feeds a horizontal banner pager from a list of JSON objects, one full-size image page per
 * object. instantiateItem builds a NetworkImageView for each page and fills it from the image
 * cache or the network. When the object carries a usable link, the adapter registers itself as the
 * view's click listener. onClick then reads the object back from the view's tag, routes the link
 * to a home tab or the browser, and records an analytics click. The page count is taken once in
 * the constructor, so the list is expected to keep its size afterwards.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.antonyt.infiniteviewpager.InfiniteViewPager;

import java.util.List;

import org.json.JSONObject;

import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.home.banner.HomeSectionAdapter;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.StringUtil;
import skt.tmall.mobile.history.BrowserManager;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

	private final String TAG = BannerPagerAdapter.class.getSimpleName();
	private List<JSONObject> items;
	private LayoutInflater inflater;
	private Context context;
	private int pageCount = 0;
	private int currentPosition = -1;
	
	public BannerPagerAdapter(Context context, List<JSONObject> items) {
		this.items = items;
		this.context = context;
		this.pageCount = items.size();
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return pageCount;
	}
    @Override
    public int getItemPosition(Object object) {
        // The pager passes back the objects that instantiateItem returned; an index is reported
        // only when that object is found in items, and otherwise POSITION_NONE, which the pager
        // treats as a page to drop on notifyDataSetChanged.
        return items.contains(object) ? items.indexOf(object) : POSITION_NONE;
    }
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DebugLog.debug(TAG, "instantiateItem(ViewGroup, position: " + position + "), PAGER COUNT: " + pageCount);
		JSONObject item = items.get(position);
		NetworkImageView view = new NetworkImageView(container.getContext());
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		view.setScaleType(NetworkImageView.ScaleType.FIT_XY);

		if (item.has("bnnrLink") && StringUtil.removeSpaces(item.optString("bnnrLink")).replace("http://", "").replace("https://", "").length() > 0) {
			view.setTag(item);
			view.setOnClickListener(this);
		}

		String bannerUrl = item.optString("bnnrImage");
		if (VolleyImageCache.getInstance().isCached(bannerUrl)) {
			VolleyImageCache.getInstance().loadIntoView(bannerUrl, view);
		} else {
			view.setImageUrl(bannerUrl, VolleyImageCache.getInstance().getImageLoader());
		}
		
		((InfiniteViewPager)container).addView(view);
		return view;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((InfiniteViewPager)container).removeView((View) object);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
	public void onClick(View v) {
		if (v.getTag() instanceof JSONObject) {
			JSONObject item = (JSONObject) v.getTag();
			if (item.has("bnnrLink")) {
				String link = StringUtil.removeSpaces(item.optString("bnnrLink"));
				if (link.replace("http://", "").replace("https://", "").length() > 0) {
					// If selectTabForLink returns false, no home tab took the link, so it is
					// opened in the current browser page; the click is counted either way.
					if (!HomeSectionAdapter.selectTabForLink(link))
						BrowserManager.getInstance().loadUrlCurrent(link);
					GoogleAnalyticsWrapper.getInstance().sendClick("Home_tab", "Billboard>banner");
				}
			}
		}
	}
}
