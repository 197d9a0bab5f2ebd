/*
 * Lays out a list of category banner JSON objects three to a pager page, filling the slots of one
 * inflated group layout per page. The constructor turns the item count into a page count by
 * rounding up, and instantiateItem maps a page position back to a slice of the list. For each item
 * it shows one slot, loads the image from the cache or the network and sizes it from the screen
 * width. Slots whose item has a link get the adapter as click listener, and onClick opens that
 * link through a home tab or the browser.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.lorlelin.mobile.R;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.home.banner.HomeSectionAdapter;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import cn.com.lorlelin.mobile.util.StringUtil;
import skt.tmall.mobile.history.BrowserManager;

public class CategoryPagerAdapter extends PagerAdapter implements View.OnClickListener {

	private List<JSONObject> items;
	private LayoutInflater inflater;
	private Context context;
	private int groupCount = 0;
	private int[] itemIds = { R.id.item1, R.id.item2, R.id.item3 };
	
	public CategoryPagerAdapter(Context context, List<JSONObject> items) {
		this.items = items;
		this.context = context;
		this.groupCount = items.size();
		// This is ceiling division: 7 items give 7 / 3 = 2 plus 1 for the remainder, so 3 pages; 6
		// items give exactly 2; an empty list gives 0.
		groupCount = groupCount / 3 + (groupCount % 3 != 0 ? 1 : 0);

		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return groupCount;
	}

	public int getItemCount() {
		return items.size();
	}
    @Override
    public int getItemPosition(Object object) {
        return items.contains(object) ? items.indexOf(object) : POSITION_NONE;
    }

	// each page shows up to three items
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View itemGroupView = inflater.inflate(R.layout.inflate_home_bestcategory_category_group, container, false);
		
		int startIndex = position * 3;
		// The end defaults to the list size and is cut to the next multiple of three only when
		// that fits; with 7 items, page 0 covers indexes 0 to 2, while page 2 starts at 6 and
		// stops at 7, so it holds one item.
		int endIndex = getItemCount();
		if (startIndex < endIndex) {
			int tmpEndIndex = (position + 1) * 3;
			if (tmpEndIndex <= getItemCount()) {
				endIndex = tmpEndIndex;
			}
		}

		int idIndex = 0;
		for (int index = startIndex; index < endIndex; index++) {
			
			JSONObject item = items.get(index);
			
			View view = itemGroupView.findViewById(itemIds[idIndex++]);
			// Only used slots are made visible; slots past the page's last item keep whatever
			// visibility the layout gives them.
			view.setVisibility(View.VISIBLE);
			NetworkImageView iv = (NetworkImageView) view.findViewById(R.id.mBanner);
			iv.setDefaultImageResId(R.drawable.noimage_category);
			
			String bannerUrl = item.optString("bnnrImage");
			
			if (VolleyImageCache.getInstance().isCached(bannerUrl)) {
				VolleyImageCache.getInstance().loadIntoView(bannerUrl, iv);
			} else {
				iv.setImageUrl(bannerUrl, VolleyImageCache.getInstance().getImageLoader());
			}
			
			if (item.optString("bnnrLink").replace("http://", "").replace("https://", "").length() > 0) {
				view.setTag(item);
				view.setOnClickListener(this);
			}

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
			// The params object is edited in place before the group is added to the container, so
			// the height that scaleToScreenWidth computes from 90 and 720 applies at the first
			// layout.
			lp.height = ScreenUtil.scaleToScreenWidth(context, 90, 720);
		}
		
		container.addView(itemGroupView, 0);
		return itemGroupView;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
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
				// Unlike the check in instantiateItem, spaces are stripped here and the link must
				// start with http before it is routed.
				if (link.startsWith("http")) {
					if (!HomeSectionAdapter.selectTabForLink(link))
						BrowserManager.getInstance().loadUrlCurrent(link);
				}
			}
		}
	}

}
