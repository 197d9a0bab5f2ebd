/*
 * Builds the rows of a home screen list in which each position from 0 to 9 is one fixed section: a
 * billboard carousel, a trust banner, weekly tabs, paired product grids, promotion banners, a
 * style corner, a brand list, category blocks and department store tabs. Each row's JSON comes
 * from sectionMap, and its titles come from the titles array, both under the same position.
 * getView hands each position to a builder that inflates a layout, binds JSON fields to views,
 * hides the row when the data is too thin and attaches click handlers. Most clicks go through
 * selectTabForLink, which switches to a matching main tab; otherwise the URL is opened through
 * BrowserManager. The pager and indicatorListener fields belong to the billboard row last built,
 * and pagerButtonListener drives them.
 */
package cn.com.lorlelin.mobile.home.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.banner.FragmentListAdapter;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import cn.com.lorlelin.mobile.home.adapter.BannerListAdapter;
import cn.com.lorlelin.mobile.home.adapter.BannerPagerAdapter;
import cn.com.lorlelin.mobile.home.adapter.CategoryPagerAdapter;
import cn.com.lorlelin.mobile.banner2.AutoScrollListener;
import cn.com.lorlelin.mobile.banner2.PageIndicatorListener;
import cn.com.lorlelin.mobile.view.cache.ViewHolder;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import cn.com.lorlelin.mobile.search.SearchType;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.JsonUtil;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.view.CNNetworkImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.antonyt.infiniteviewpager.InfiniteViewPager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.history.BrowserManager;

/**
 * List adapter whose rows are built per position instead of recycled by type. It also handles
 * clicks on the "more" buttons and section titles that the style corner and department store rows
 * register with it.
 */
public class HomeSectionAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = HomeSectionAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Keyed by list position, and getCount returns its size, so keys are expected to run 0..n-1
	 * without gaps. Every builder except the category one calls size() on the list it gets, so a
	 * present key must map to a non-null list.
	 */
	private Map<Integer, List<JSONObject>> sectionMap;
	/**
	 * Read for isBillboardRandom and for the shockingDealsUrl, departmentUrl and styleConnerUrl
	 * links opened by openConfigLink; null disables both uses.
	 */
	private JSONObject config;
	/**
	 * titles holds, at each section position, an array of title strings and must be set before the
	 * weekly, best sale, style corner, brand or category rows are built, since those read it
	 * directly; colorData's first object supplies the style corner background.
	 */
	private JSONArray titles, colorData;
	/**
	 * Pager of the billboard row built most recently; it is overwritten on every billboard rebuild
	 * and is also read by the runnable posted from that build.
	 */
	private InfiniteViewPager pager;
	/**
	 * Shared between the billboard builder and pagerButtonListener, so the prev/next buttons
	 * always report to the listener of the latest billboard.
	 */
	private AutoScrollListener indicatorListener;

	@Override
	public Object getItem(int position) {
		return getSection(position);
	}

	@Override
	public long getItemId(int position) {
		long res = 0;
		switch (position) {
		case 0:
			res = R.layout.inflate_home_billboardbanner;
			break;
		case 1:
			res = R.layout.inflate_home_trustbanner;
			break;
		case 2:
			res = R.layout.inflate_home_weekly;
			break;
		case 3:
			res = R.layout.inflate_home_md_best_sale;
			break;
		case 4:
		case 7:
			res = R.layout.inflate_home_promotionbanner;
			break;
		case 5:
			res = R.layout.inflate_home_stylecorner;
			break;
		case 6:
			res = R.layout.inflate_home_brandbanner;
			break;
		case 8:
			res = R.layout.inflate_home_category;
			break;
		case 9:
			res = R.layout.inflate_home_department_store_sale;
			break;
		}
		return res;
	}

	/**
	 * Keeps references to the given map and config as passed; the inflater comes from the same
	 * context, which getView also synchronizes on.
	 */
	public HomeSectionAdapter(Context context, Map<Integer, List<JSONObject>> sectionMap, JSONObject config) {
		this.context = context;
		this.sectionMap = sectionMap;
		inflater = LayoutInflater.from(context);
		this.config = config;
	}

	/**
	 * Only swaps the data references; the list does not redraw until the caller triggers
	 * notifyDataSetChanged on this BaseAdapter.
	 */
	public void setData(Map<Integer, List<JSONObject>> sectionMap, JSONObject config) {
		this.sectionMap = sectionMap;
		this.config = config;
	}

	public void setTitles(JSONArray titles) {
		this.titles = titles;
	}

	public void setColorData(JSONArray colorData) {
		this.colorData = colorData;
	}

	@Override
	public int getCount() {
		return sectionMap.size();
	}

	/**
	 * Returns null for a position that has no key in the map.
	 */
	public List<JSONObject> getSection(int position) {
		return sectionMap.get(Integer.valueOf(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DebugLog.debug(TAG, "getView(position: " + position + ", View convertView, ViewGroup parent)");

		// While the activity is finishing, the passed convertView is handed back untouched, which
		// can be null. A position above 9 likewise falls through the switch and returns
		// convertView as given.
		synchronized (context) {
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return convertView;
			}

			switch (position) {
			case 0:
				convertView = getBillboardBannerView(position, convertView, parent);
				break;
			case 1:
				convertView = getTrustBannerView(position, convertView, parent);
				break;
			case 2:
				convertView = getWeeklyView(position, convertView, parent);
				break;
			case 3:
				convertView = getMdBestSaleView(position, convertView, parent);
				break;
			case 4:
				convertView = getPromotionBannerView(position, convertView, parent);
				break;
			case 5:
				convertView = getStyleCornerView(position, convertView, parent);
				break;
			case 6:
				convertView = getBrandBannerView(position, convertView, parent);
				break;
			case 7:
				convertView = getPromotionBannerView(position, convertView, parent);
				break;
			case 8:
				convertView = getBestCategoryView(position, convertView, parent);
				break;
			case 9:
				convertView = getDepartmentStoreView(position, convertView, parent);
				break;
			}
		}

		return convertView;
	}

	/**
	 * 갯수만큼 indicator 를 표시 함 (첫 번째 indicator 가 선택 상태)
	 * 
	 * @param container
	 * @param count
	 *            indicator 갯수
	 * @param selectedResId
	 * @param defaultResId
	 */
	private void addIndicators(ViewGroup container, int count, int selectedResId, int defaultResId) {
		// Clearing first lets the same container be refilled when a recycled view is rebound.
		container.removeAllViews();
		int w = context.getResources().getDimensionPixelSize(R.dimen.spacer_18px);
		int h = context.getResources().getDimensionPixelSize(R.dimen.spacer_6px);
		LinearLayout.LayoutParams lp;
		for (int i = 0; i < count; i++) {
			lp = new LinearLayout.LayoutParams(w, h);

			if ((i + 1) == count) {
				lp.setMargins(0, 0, 0, 0);
			} else {
				lp.setMargins(0,
						0,
						context.getResources().getDimensionPixelSize(R.dimen.spacer_12px),
						0);
			}
			ImageView im = new ImageView(context);
			im.setLayoutParams(lp);

			if (i == 0) {
				im.setBackgroundResource(selectedResId);
			} else {
				im.setBackgroundResource(defaultResId);
			}

			container.addView(im);
		}
	}

	/**
	 * Rebinds a recycled view when one is given, so the pager found in it may still hold an
	 * adapter from an earlier bind; the debug lines report which case applies.
	 */
	private View getBillboardBannerView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inflate_home_billboardbanner, parent, false);
			DebugLog.debug(TAG,
					"getBillboardBanner(position: " + position + ", convertView, ViewGroup), convertView is null");
		} else {
			DebugLog.debug(TAG,
					"getBillboardBanner(position: " + position + ", convertView, ViewGroup), convertView is NOT null");
		}

		List<JSONObject> items = getSection(position);

		pager = (InfiniteViewPager) convertView.findViewById(R.id.pager);
		if (pager.getAdapter() != null) {
			DebugLog.debug(TAG, "pager adapter count: " + pager.getAdapter().getCount());
		} else {
			DebugLog.debug(TAG, "pager adapter is NULL");
		}
		View btnPrev = convertView.findViewById(R.id.prev);
		View btnNext = convertView.findViewById(R.id.next);
		ViewGroup indicatorLayout = (ViewGroup) convertView.findViewById(R.id.page_mark);

		btnPrev.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		// The buttons carry their pager in the tag because pagerButtonListener is shared and reads
		// the pager from the view it was clicked on.
		btnPrev.setTag(pager);
		btnNext.setTag(pager);

		int count = items.size();
		DebugLog.debug(TAG, "getBillboardBanner(position: " + position + ", View, ViewGroup), count: " + count);

		// The old listener is released before the field is replaced, since only one billboard
		// listener is kept and the buttons always talk to the current one.
		if (indicatorListener != null) {
			indicatorListener.release();
			indicatorListener = null;
		}

		// Created before the count check so that both branches can attach or detach the same
		// instance.
		indicatorListener = new AutoScrollListener(pager, indicatorLayout, count, true);
		addIndicators(indicatorLayout,
				count,
				R.drawable.new_common_indicator_select,
				R.drawable.new_common_indicator_default);

		// With two or more banners the pager wraps around through InfinitePagerAdapter and the
		// buttons become active; with one or none it shows a plain, fixed page.
		if (count > 1) {
			pager.setBackgroundResource(0);
			pager.enablePaging();

			btnPrev.setOnClickListener(pagerButtonListener);
			btnNext.setOnClickListener(pagerButtonListener);

			InfinitePagerAdapter adt = new InfinitePagerAdapter(new BannerPagerAdapter(context, items));
			// An offscreen limit equal to the real count keeps every banner page built while
			// swiping.
			pager.setOffscreenPageLimit(count);
			pager.setAdapter(adt);
			pager.addOnPageChangeListener(indicatorListener);

			// Runs after the pager has been laid out and moves it to a virtual page near the
			// middle that maps to banner 0, leaving room to scroll both ways. For example, a
			// virtual count of 30 with 4 real banners starts at 15 and steps down to 12, because
			// 12 % 4 == 0.
			pager.post(new Runnable() {
				@Override
				public void run() {
					if (pager != null && pager.getAdapter() != null) {
						if (pager.getAdapter() instanceof InfinitePagerAdapter) {
							int count = pager.getAdapter().getCount();
							DebugLog.debug(TAG, "billboard banner infinite view pager count: " + count);
							if (count >= 2) {
								InfinitePagerAdapter adt = (InfinitePagerAdapter) pager.getAdapter();
								int realCount = adt.getRealCount();
								int foundPosition = count / 2;
								while (true) {
									if ((foundPosition % realCount) == 0) {
										break;
									}
									--foundPosition;
								}
								DebugLog.debug(TAG, "first item of half virtual count: " + foundPosition);
								pager.setVirtualPosition(foundPosition, false);
							}
						} else {
							DebugLog.error(TAG, "billboard banner infinite view pager adapter is not infinite adapter");
						}
					} else {
						DebugLog.error(TAG, "billboard banner infinite view pager is NULL or no adapter");
					}
				}
			});
		} else {
			if (items.size() < 1) {
				items.clear();
			}
			BannerPagerAdapter adt = new BannerPagerAdapter(context, items);
			pager.disablePaging();
			pager.setAdapter(adt);
			pager.removeOnPageChangeListener(indicatorListener);

			// With no banners the pager shows a default drawable as its background; the count > 1
			// branch clears that background on rebind.
			if (count <= 0) {
				pager.setBackgroundResource(R.drawable.billboard_banner_default);
			}

			// The dots and arrows are hidden for a single banner as well, because there is nothing
			// to page to.
			indicatorLayout.setVisibility(View.GONE);
			btnPrev.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		}

		boolean isBillboardRandom = false;
		if (config != null) {
			// Only the exact text "true", in any letter case, turns on random start; a missing key
			// counts as "false".
			isBillboardRandom = "true".equalsIgnoreCase(config.optString("isBillboardRandom", "false"));
		}
		int startPage = 0;
		if (count > 1 && isBillboardRandom) {
			startPage = StringUtil.randomInt(0, count - 1);
		}
		pager.setVirtualPosition(startPage, true);

		if (count > 1) {
			// The touch listener only asks for focus and returns false, so the pager still
			// receives the swipe itself.
			pager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.requestFocus();
					return false;
				}
			});
		}

		return convertView;
	}

	private View getTrustBannerView(int position, View convertView, ViewGroup parent) {
		// Always inflates a new view and shows one banner picked at random from the section on
		// every bind.
		convertView = inflater.inflate(R.layout.inflate_home_trustbanner, parent, false);

		List<JSONObject> items = getSection(position);
		if (items.size() >= 1) {
			JSONObject item = StringUtil.randomItem(items);
			NetworkImageView view = (NetworkImageView) convertView.findViewById(R.id.eventItem01);
			view.setDefaultImageResId(R.drawable.noimage_trust_banner);

			String imageUrl = item.optString("bnnrImage");
			// A cached image is drawn straight into the view; otherwise NetworkImageView fetches
			// it through the shared image loader and shows the noimage drawable until then.
			if (VolleyImageCache.getInstance().isCached(imageUrl)) {
				VolleyImageCache.getInstance().loadIntoView(imageUrl, view);
			} else {
				view.setImageUrl(imageUrl, VolleyImageCache.getInstance().getImageLoader());
			}
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			// The height is scaled from the screen width by ScreenUtil with the 135 and 720
			// arguments, so the banner keeps its proportions across screens.
			layoutParams.height = ScreenUtil.scaleToScreenWidth(context, 135, 720);

			if (item.has("bnnrLink")) {
				String bnnrLink = StringUtil.removeSpaces(item.optString("bnnrLink"));
				bnnrLink = bnnrLink.replace("http://", "").replace("https://", "");
				if (bnnrLink.length() > 0) {
					convertView.setTag(item);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getTag() instanceof JSONObject) {
								JSONObject jo = (JSONObject) v.getTag();
								String url = StringUtil.removeSpaces(jo.optString("bnnrLink"));
								// Only http and https links open. If no main tab matches the link,
								// the browser stack is cleared before the page loads in the
								// current browser.
								if ((url.startsWith("http://") || url.startsWith("https://"))
										&& !selectTabForLink(url)) {

									BrowserManager.getInstance().clearAllBrowsers();
									BrowserManager.getInstance().loadUrlCurrent(url);
								}
							}
						}
					});
				}
			}

			convertView.setVisibility(View.VISIBLE);
		} else {
			convertView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private View getWeeklyView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.inflate_home_weekly, parent, false);

		// Only the last two titles are kept, one per tab. With 3 titles dIndex is 1, so the tabs
		// get titles 1 and 2; with 1 title dIndex is 0 and only the first tab's text is set.
		List<String> titleList = JsonUtil.parseStringList(titles.optJSONArray(position));
		int[] tabIds = new int[] { R.id.tv_weekly_this_week, R.id.tv_weekly_next_week };
		int dIndex = Math.max(0, titleList.size() - tabIds.length);
		for (int i = 0; i < titleList.size() - dIndex; i++) {
			((TextView) convertView.findViewById(tabIds[i])).setText(titleList.get(i + dIndex));
		}

		List<JSONObject> items = getSection(position);
		if (items.size() > 0) {
			boolean hasThisWeekly = false, hasNextWeekly = false;

			// Only the first object of the section is read; it holds both the thisWeekly and the
			// nextWeekly arrays.
			JSONObject item = items.get(0);

			List<JSONObject> thisWeeklyItems = JsonUtil.toJsonObjectList(item.optJSONArray("thisWeekly"));
			List<JSONObject> nextWeeklyItems = JsonUtil.toJsonObjectList(item.optJSONArray("nextWeekly"));

			WeeklyTabClickListener l = new WeeklyTabClickListener(convertView);
			View thisWeekTab = convertView.findViewById(R.id.tv_weekly_this_week);
			View nextWeekTab = convertView.findViewById(R.id.tv_weekly_next_week);
			thisWeekTab.setOnClickListener(l);
			nextWeekTab.setOnClickListener(l);

			View item1 = convertView.findViewById(R.id.mThisWeeklyItem);
			View item2 = convertView.findViewById(R.id.mNextWeeklyItem);

			if (thisWeeklyItems.size() > 0) {
				hasThisWeekly = bindWeeklyItem(thisWeeklyItems, item1, true);
				item1.setVisibility(View.VISIBLE);
			} else {
				item1.setVisibility(View.GONE);
			}

			if (nextWeeklyItems.size() > 0) {
				hasNextWeekly = bindWeeklyItem(nextWeeklyItems, item2, false);
				item2.setVisibility(View.VISIBLE);
			} else {
				item2.setVisibility(View.GONE);
			}

			// The first two branches both open this week's tab; next week is shown first only when
			// this week's item could not be bound. If neither binds, the whole row is hidden.
			if (hasThisWeekly && hasNextWeekly) {
				l.onClick(thisWeekTab);
			} else if (hasThisWeekly && !hasNextWeekly) {
				l.onClick(thisWeekTab);
			} else if (!hasThisWeekly && hasNextWeekly) {
				l.onClick(nextWeekTab);
			} else {
				convertView.setVisibility(View.GONE);
			}

		} else {
			convertView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Handles both weekly tabs. A click first clears both tabs and hides both panels, then selects
	 * the tab that was clicked and shows its panel.
	 */
	private class WeeklyTabClickListener implements View.OnClickListener {
		private View thisWeekTab, nextWeekTab, thisWeeklyItem, nextWeeklyItem;

		public WeeklyTabClickListener(View convertView) {
			thisWeekTab = convertView.findViewById(R.id.tv_weekly_this_week);
			nextWeekTab = convertView.findViewById(R.id.tv_weekly_next_week);
			thisWeeklyItem = convertView.findViewById(R.id.mThisWeeklyItem);
			nextWeeklyItem = convertView.findViewById(R.id.mNextWeeklyItem);
		}

		@Override
		public void onClick(View v) {
			thisWeekTab.setSelected(false);
			thisWeekTab.setBackground(null);
			nextWeekTab.setSelected(false);
			nextWeekTab.setBackground(null);
			thisWeeklyItem.setVisibility(View.GONE);
			nextWeeklyItem.setVisibility(View.GONE);

			// A view with any other id is still marked selected and given the highlight drawable,
			// but no panel is shown for it.
			v.setSelected(true);
			v.setBackgroundResource(R.drawable.weeklyhotsale_on);
			switch (v.getId()) {
			case R.id.tv_weekly_this_week:
				thisWeeklyItem.setVisibility(View.VISIBLE);
				break;

			case R.id.tv_weekly_next_week:
				nextWeeklyItem.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Binds the first item's banner and, for this week only, the price details of the second item.
	 * It returns false and hides the view when the image or the link is empty after spaces and
	 * schemes are removed; getWeeklyView uses that result to choose the default tab.
	 */
	private boolean bindWeeklyItem(List<JSONObject> items, View view, boolean isThisWeekly) {
		DebugLog.debug(TAG, "initWeeklyItem(List<JSONObject> list, View, showPriceInfo: " + isThisWeekly + ")");
		JSONObject item = items.get(0);
		String bnnrImage = StringUtil.removeSpaces(item.optString("bnnrImage"));
		bnnrImage = bnnrImage.replace("http://", "").replace("https://", "");
		String bnnrLink = StringUtil.removeSpaces(item.optString("bnnrLink"));
		bnnrLink = bnnrLink.replace("http://", "").replace("https://", "");
		if (bnnrImage.length() > 0 && bnnrLink.length() > 0) {
			ImageView banner = (ImageView) view.findViewById(R.id.mWeeklyBestImage);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) banner.getLayoutParams();
			// The image is sized through ScreenUtil with 428 against 720, and the noimage
			// placeholder stays until the download or cached copy arrives.
			layoutParams.height = ScreenUtil.scaleToScreenWidth(context, 428, 720);
			banner.setImageResource(R.drawable.noimage_weekly);
			if (VolleyImageCache.getInstance().isCached(item.optString("bnnrImage"))) {
				VolleyImageCache.getInstance().loadIntoView(item.optString("bnnrImage"), banner);
			} else {
				RequestHelper.downloadBitmapIntoView(banner, item.optString("bnnrImage"));
			}

			if (!isThisWeekly) {
				view.findViewById(R.id.mWeeklySaleGroup).setVisibility(View.GONE);
			} else {
				// Price details need a second item; with just one the sale group keeps its
				// visibility from the layout.
				if (items.size() > 1) {
					view.findViewById(R.id.mWeeklySaleGroup).setVisibility(View.VISIBLE);
					JSONObject saleItem = items.get(1);

					RelativeLayout saleGroupRED = (RelativeLayout) view.findViewById(R.id.mSaleGroupRED);
					TextView priceGray = (TextView) view.findViewById(R.id.mTxtPriceGray);
					// Each price is shown only when it parses to a positive number; a missing or
					// non-numeric field gives the default 0 and is hidden with INVISIBLE, which
					// keeps the row's spacing.
					if (saleItem.optDouble("PRC1", 0) <= 0) {
						priceGray.setVisibility(View.INVISIBLE);
					} else {
						priceGray.setText("$" + saleItem.optString("PRC1"));
						priceGray.setVisibility(View.VISIBLE);
					}

					TextView priceRED = (TextView) view.findViewById(R.id.mTxtPriceRed);
					if (saleItem.optDouble("PRC2", 0) <= 0) {
						priceRED.setVisibility(View.INVISIBLE);
					} else {
						priceRED.setText("$" + saleItem.optString("PRC2"));
						priceRED.setVisibility(View.VISIBLE);
					}

					TextView cnPrice = (TextView) view.findViewById(R.id.mTxtProductSalePriceCN);
					if (saleItem.optDouble("cnFinalPRC", 0) <= 0) {
						cnPrice.setVisibility(View.INVISIBLE);
					} else {
						cnPrice.setText(String.format(context.getString(R.string.product_item_sale_price),
								saleItem.optString("cnFinalPRC")));
						cnPrice.setVisibility(View.VISIBLE);
					}

					TextView saleRate = (TextView) view.findViewById(R.id.mTxtSaleRateCN);
					double discountRate = saleItem.optDouble("DCRATE", 0);
					// A discount is used only when it is above 0 and at most 10. Outside that
					// range the red group, the struck-through price and the rate are all hidden.
					// bindProductItem shuts out 10 itself, so a rate of exactly 10 is shown here
					// but not there.
					if (discountRate <= 0 || discountRate > 10) {
						saleGroupRED.setVisibility(View.GONE);
						priceGray.setVisibility(View.INVISIBLE);
						saleRate.setVisibility(View.INVISIBLE);
					} else {
						priceGray.setPaintFlags(priceGray.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						saleGroupRED.setVisibility(View.VISIBLE);
						saleRate.setVisibility(View.VISIBLE);
						saleRate.setText(saleItem.optString("DCRATE"));

						priceGray.setPaintFlags(priceGray.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						TextView specialOrSuperSale = (TextView) view.findViewById(R.id.tv_title_special_or_super_sale);
						// Without preloaded discount info the colors and the label keep the
						// layout's defaults.
						if (PreloadData.getInstance().discountInfo != null) {
							PreloadData.DiscountInfo discountInfo = PreloadData.getInstance().discountInfo;
							saleGroupRED.setBackgroundColor(discountInfo.bgColorValue);
							saleRate.setTextColor(discountInfo.textColorValue);
							saleRate.setBackgroundColor(discountInfo.bgColorValue);
							// Example with superSpecialPriceValue 3 and specialPriceValue 5: a
							// rate of 2.5 gets the super label, 4 gets the special label, and 7
							// hides the label.
							if (discountRate <= discountInfo.superSpecialPriceValue) {
								// super sale
								specialOrSuperSale.setVisibility(View.VISIBLE);
								specialOrSuperSale.setTextColor(discountInfo.superSpecialTextColorValue);
								specialOrSuperSale.setBackgroundColor(discountInfo.superSpecialBgColorValue);
								specialOrSuperSale.setText(discountInfo.superSpecialText);
							} else if (discountRate > discountInfo.superSpecialPriceValue
									&& discountRate <= discountInfo.specialPriceValue) {
								// special sale
								specialOrSuperSale.setVisibility(View.VISIBLE);
								specialOrSuperSale.setTextColor(discountInfo.specialTextColorValue);
								specialOrSuperSale.setBackgroundColor(discountInfo.specialBgColorValue);
								specialOrSuperSale.setText(discountInfo.specialText);
							} else {
								specialOrSuperSale.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			// The click setup works out the link again from the raw field, since the value above
			// was only used for the empty check.
			bnnrLink = StringUtil.removeSpaces(item.optString("bnnrLink"));
			bnnrLink = bnnrLink.replace("http://", "").replace("https://", "");
			if (bnnrLink.length() > 0) {
				view.setTag(item);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() instanceof JSONObject) {
							try {
								JSONObject jo = (JSONObject) v.getTag();
								if (jo.has("bnnrLink")) {
									String url = StringUtil.removeSpaces(jo.optString("bnnrLink"));
									String viewUrl = url.replace("http://", "").replace("https://", "");
									if (viewUrl.length() > 0) {
										// desktop host is replaced with the mobile host
										if (viewUrl.startsWith("www.shop.example")) {
											final StringBuffer sb = new StringBuffer();
											int srcIdx = url.indexOf("www.shop.example");
											if (srcIdx > 0) {
												url = sb.append(url.substring(0, srcIdx))
														.append("m.shop.example")
														.append(url.substring(srcIdx + "www.shop.example".length()))
														.toString();
											}
										}

										if (!selectTabForLink(url)) {
											BrowserManager.getInstance().loadUrlCurrent(url);
										}
									}
								}
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
					}
				});
			}
		} else {
			view.setVisibility(View.GONE);
			return false;
		}

		return true;
	};

	private View getMdBestSaleView(int position, View convertView, ViewGroup parent) {
		// Always inflates a new view; rows are formed from pairs of items in the section list.
		convertView = inflater.inflate(R.layout.inflate_home_md_best_sale, parent, false);

		{
			List<String> titleList = JsonUtil.parseStringList(titles.optJSONArray(position));
			// Every title is written to the same TextView, so the last entry in the array is the
			// one shown.
			for (int i = 0; i < titleList.size(); i++) {
				((TextView) convertView.findViewById(R.id.mTxtMDBestSaleTitle)).setText(titleList.get(i));
			}
		}

		List<JSONObject> items = getSection(position);

		if (items.size() >= 2) {
			ViewGroup bestSaleBody = (ViewGroup) convertView.findViewById(R.id.mMDBestSaleBody);
			bestSaleBody.removeAllViews();

			// The i + 1 bound drops an unpaired last item: 5 items make two rows and the fifth is
			// never shown. Fewer than 2 items hides the whole row.
			for (int i = 0; i + 1 < items.size(); i += 2) {
				View gallery = inflater.inflate(R.layout.inflate_home_md_best_sale_gallery, parent, false);

				JSONObject item1 = items.get(i + 0);
				JSONObject item2 = items.get(i + 1);

				bindProductItem(item1, gallery.findViewById(R.id.mMdBestSaleItem1), true);

				bindProductItem(item2, gallery.findViewById(R.id.mMdBestSaleItem2), true);

				bestSaleBody.addView(gallery);
			}
		} else {
			convertView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Fills a product card from IMG1, PRDNM, PRC1, PRC2, cnFinalPRC, DCRATE and URL1. It is shared
	 * by the best sale, category all-list and department store grids.
	 */
	private void bindProductItem(final JSONObject item, View view, boolean showPrice) {
		NetworkImageView iv = (NetworkImageView) view.findViewById(R.id.mProductImage);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv.getLayoutParams();
		params.height = ScreenUtil.scaleToScreenWidth(context, 359, 720);
		iv.setDefaultImageResId(R.drawable.noimage);
		// The image URL is resized by StringUtil to 359 by 359, and the card height is scaled
		// through ScreenUtil with 359 against 720, so two cards fit side by side.
		String imageUrl = StringUtil.resizeImageUrl(item.optString("IMG1"), 359, 359);
		if (VolleyImageCache.getInstance().isCached(imageUrl)) {
			VolleyImageCache.getInstance().loadIntoView(imageUrl, iv);
		} else {
			iv.setImageUrl(imageUrl, VolleyImageCache.getInstance().getImageLoader());
		}

		TextView productName = (TextView) view.findViewById(R.id.mTxtProductName);
		productName.setText(item.optString("PRDNM"));

		TextView priceGray = (TextView) view.findViewById(R.id.mTxtPriceGray);
		// Prices are written even when they are missing, so an absent PRC1 or PRC2 shows just "$".
		priceGray.setText("$" + item.optString("PRC1"));

		TextView priceRed = (TextView) view.findViewById(R.id.mTxtPriceRed);
		priceRed.setText("$" + item.optString("PRC2"));

		TextView cnPrice = (TextView) view.findViewById(R.id.mTxtProductSalePriceCN);
		cnPrice.setText(String.format(context.getString(R.string.product_item_sale_price), item.optString("cnFinalPRC")));

		double discountRate = item.optDouble("DCRATE", 0);
		// A discount must be above 0 and below 10; otherwise the red sale group is hidden and the
		// original price becomes INVISIBLE so that its space is kept.
		if (discountRate <= 0 || discountRate >= 10) {
			view.findViewById(R.id.mSaleGroupRED).setVisibility(View.GONE);
			priceGray.setVisibility(View.INVISIBLE);
		} else {
			RelativeLayout saleGroupRED = (RelativeLayout) view.findViewById(R.id.mSaleGroupRED);
			saleGroupRED.setVisibility(View.VISIBLE);
			TextView saleRate = (TextView) view.findViewById(R.id.mTxtSaleRateCN);
			saleRate.setText(item.optString("DCRATE"));

			view.findViewById(R.id.mSaleGroupRED).setVisibility(View.VISIBLE);
			priceGray.setPaintFlags(priceGray.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			TextView specialOrSuperSale = (TextView) view.findViewById(R.id.tv_title_special_or_super_sale);
			if (PreloadData.getInstance().discountInfo != null) {
				PreloadData.DiscountInfo discountInfo = PreloadData.getInstance().discountInfo;
				saleGroupRED.setBackgroundColor(discountInfo.bgColorValue);
				saleRate.setTextColor(discountInfo.textColorValue);
				saleRate.setBackgroundColor(discountInfo.bgColorValue);
				// The label uses the same super or special thresholds as the weekly banner: at or
				// below superSpecialPriceValue it is super, up to specialPriceValue it is special,
				// and above that it is hidden.
				if (discountRate <= discountInfo.superSpecialPriceValue) {
					// super sale
					specialOrSuperSale.setVisibility(View.VISIBLE);
					specialOrSuperSale.setTextColor(discountInfo.superSpecialTextColorValue);
					specialOrSuperSale.setBackgroundColor(discountInfo.superSpecialBgColorValue);
					specialOrSuperSale.setText(discountInfo.superSpecialText);
				} else if (discountRate > discountInfo.superSpecialPriceValue
						&& discountRate <= discountInfo.specialPriceValue) {
					// special sale
					specialOrSuperSale.setVisibility(View.VISIBLE);
					specialOrSuperSale.setTextColor(discountInfo.specialTextColorValue);
					specialOrSuperSale.setBackgroundColor(discountInfo.specialBgColorValue);
					specialOrSuperSale.setText(discountInfo.specialText);
				} else {
					specialOrSuperSale.setVisibility(View.GONE);
				}
			}
		}

		// showPrice false hides the sale group after the discount logic ran, even when a valid
		// discount turned it on.
		if (!showPrice) {
			view.findViewById(R.id.mSaleGroupRED).setVisibility(View.GONE);
		}

		LinearLayout priceGroup = (LinearLayout) view.findViewById(R.id.priceGroup);

		// priceGroup 의 사용 가능한 width 구하기
		int layoutWidth = ScreenUtil.getScreenWidthInPixel(context) / 2;
		int layoutMiniMumWidth = priceGroup.getPaddingLeft() + priceGroup.getPaddingRight();
		int maxWidth = layoutWidth - layoutMiniMumWidth;

		// 빨간 가격 텍스트뷰가 차지하는 width 구하기
		float redWidth = priceRed.getPaint().measureText(priceRed.getText().toString());

		// 중국판매가 뷰가 차지하는 width 구하기
		float cnWidth = cnPrice.getPaint().measureText(cnPrice.getText().toString());

		// 가격 텍스트뷰의 총 가로 길이가 너비안에 들어오지 않는다면 중국판매가 뷰를 감춤
		if ((redWidth + cnWidth + ((LinearLayout.LayoutParams) priceRed.getLayoutParams()).rightMargin) > maxWidth) {
			cnPrice.setVisibility(View.GONE);
		}

		view.setTag(item);
		// Product clicks open URL1 directly in the current browser without trying to match a main
		// tab.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() instanceof JSONObject) {
					try {
						JSONObject jo = (JSONObject) v.getTag();
						String url = StringUtil.removeSpaces(jo.optString("URL1"));
						String urlForCheck = url.replace("http://", "").replace("https://", "");
						// Only a link that still has text after the scheme is removed gets opened.
						if (urlForCheck.length() > 0) {
							BrowserManager.getInstance().loadUrlCurrent(url);
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}
		});
	}

	private View getPromotionBannerView(int position, View convertView, ViewGroup parent) {
		// Always inflates a new view. Positions 4 and 7 both use this builder, each with its own
		// section list.
		convertView = inflater.inflate(R.layout.inflate_home_promotionbanner, parent, false);

		List<JSONObject> items = getSection(position);
		if (items.size() > 0) {

			// The shuffle reorders the section list held in sectionMap itself, so each bind picks
			// a random banner and the stored order changes every time.
			Collections.shuffle(items);

			JSONObject _item = null;

			for (int i = 0; i < items.size(); i++) {

				_item = items.get(i);

				String bnnrLink = StringUtil.removeSpaces(_item.optString("bnnrLink"));

				if (!bnnrLink.isEmpty() && (bnnrLink.startsWith("http://") || bnnrLink.startsWith("https://"))) {
					break;
				} else {
					_item = null;
				}
			}

			if (_item == null) {
				convertView.setVisibility(View.GONE);
				return convertView;
			}

			final JSONObject item = _item;

			// extraText is read as a background color after spaces and semicolons are removed, so
			// "#ff0000;" becomes "#ff0000". Anything Color.parseColor rejects gives the light gray
			// fallback.
			String extra = StringUtil.removeSpaces(item.optString("extraText")).replace(";", "");
			final View bgView = convertView.findViewById(R.id.mPromotionBannerBG);
			final String colorText = extra;

			try {
				bgView.setBackgroundColor(Color.parseColor(colorText));
			} catch (Exception e) {
				bgView.setBackgroundColor(Color.parseColor("#ebebeb"));
			}

			CNNetworkImageView view = (CNNetworkImageView) convertView.findViewById(R.id.mPromotionBanner);
			view.setDefaultImageResId(R.drawable.noimage_promotion);
			String imageUrl = item.optString("bnnrImage");
			if (VolleyImageCache.getInstance().isCached(imageUrl)) {
				VolleyImageCache.getInstance().loadIntoView(imageUrl, view);
			} else {
				view.loadImage(imageUrl, VolleyImageCache.getInstance().getImageLoader());
			}

			// If the image fails to load, the background is set again from the same color text,
			// but this time the fallback is white instead of gray.
			view.setCNNetworkErrorListener(new CNNetworkImageView.LoadErrorListener() {
				@Override
				public void onLoadFailed(CNNetworkImageView networkImageView) {
					try {
						bgView.setBackgroundColor(Color.parseColor(colorText));
					} catch (Exception e) {
						bgView.setBackgroundColor(Color.parseColor("#ffffff"));
					}
				}
			});

			String bnnrLink = StringUtil.removeSpaces(item.optString("bnnrLink"));
			bnnrLink = bnnrLink.replace("http://", "").replace("https://", "");
			if (bnnrLink.length() > 0) {
				convertView.setTag(item);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() instanceof JSONObject) {
							try {
								JSONObject jo = (JSONObject) v.getTag();
								String url = StringUtil.removeSpaces(jo.optString("bnnrLink"));
								if ((url.startsWith("http://") || url.startsWith("https://"))
										&& !selectTabForLink(url)) {

									BrowserManager.getInstance().loadUrlCurrent(url);
								}
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
					}
				});
			}

			return convertView;
		} else {
			convertView.setVisibility(View.GONE);
			return convertView;
		}
	}

	private View getBestCategoryView(int position, View convertView, ViewGroup parent) {
		// Builds a vertical container in code, with one inflated category block per item in the
		// section.
		convertView = new LinearLayout(this.context);
		try {

			((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);

			List<JSONObject> items = getSection(position);
			List<String> titleList = JsonUtil.parseStringList(titles.optJSONArray(position));

			// Unlike the other builders, this one tolerates a null section list and then shows an
			// empty container.
			for (int i = 0; items != null && i < items.size(); i++) {

				View child = this.inflater.inflate(R.layout.inflate_home_category, parent, false);
				child.findViewById(R.id.bestCategoryTitleView).setVisibility(View.GONE);

				JSONObject item = items.get(i);

				/* main text */
				if (i == 0) {
					child.findViewById(R.id.bestCategoryTitleView).setVisibility(View.VISIBLE);

					((TextView) child.findViewById(R.id.mTxtBestCategoryMainTitle)).setText(titleList.remove(0));
				}
				/* sub text */
				String subText = "";
				if (titleList.size() > 0) {
					subText = titleList.remove(0);
				}

				this.bindBestCategorySection(i, child, item, subText);

				((LinearLayout) convertView).addView(child);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Adds up to three views in a fixed order: banner, all-list, category grid. Any exception is
	 * printed and leaves the block partly filled.
	 */
	private void bindBestCategorySection(int position, View convertView, JSONObject item, String titleText) {
		try {

			// item 2 (position = 1) 부터는 상단 마진 처리되어야 함
			if (position > 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView
						.findViewById(R.id.mMainParagraphDivider).getLayoutParams();

				params.height = this.context.getResources()
						.getDimensionPixelSize(R.dimen.spacer_22px);
			}

			((TextView) convertView.findViewById(R.id.mTxtBestCategorySubTitle)).setText(titleText);

			LinearLayout parent = (LinearLayout) convertView.findViewById(R.id.bestCategoryListView);
			parent.removeAllViews();
			Iterator<String> keys = item.keys();
			String bannerKey = "", alistKey = "", categoryKey = "";
			String key = "";

			// Keys are sorted by substring, checked in the order Banner, AllList, Category, so a
			// key holding both "Banner" and "Category" counts as a banner. When several keys match
			// one kind, the last one iterated wins.
			while (keys.hasNext()) {
				key = keys.next();
				if (key.indexOf("Banner") >= 0) {
					bannerKey = key;
				} else if (key.indexOf("AllList") >= 0) {
					alistKey = key;
				} else if (key.indexOf("Category") >= 0) {
					categoryKey = key;
				}
			}
			// A kind with no matching key stays as "", which contains none of the markers and so
			// adds nothing.
			Iterator<String> sortedKeys = Arrays.asList(bannerKey, alistKey, categoryKey).iterator();
			while (sortedKeys.hasNext()) {
				key = sortedKeys.next();
				List<JSONObject> list = JsonUtil.toJsonObjectList(item.optJSONArray(key));
				// The banner view is added whenever a Banner key exists, even for an empty list;
				// createBestCategoryBanner then shows a default image and disables the view. A
				// category grid needs at least 3 entries.
				if (key.indexOf("Banner") >= 0 && list.size() >= 0) {
					parent.addView(this.createBestCategoryBanner(key, list));
				} else if (key.indexOf("AllList") >= 0 && list.size() > 0) {
					parent.addView(this.createBestCategoryAllList(key, list));
				} else if (key.indexOf("Category") >= 0 && list.size() >= 3) {
					parent.addView(this.createBestCategoryCategory(key, list));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The default drawable is picked by key substring: fashion, beauty or homeKids. A key with
	 * none of them gets no default image.
	 */
	private View createBestCategoryBanner(String key, List<JSONObject> list) {
		View inflatedView = this.inflater.inflate(R.layout.inflate_home_bestcategory_banner, null, false);
		NetworkImageView bannerView = (NetworkImageView) inflatedView.findViewById(R.id.mBannerImage);

		// default image
		if (key.contains("fashion")) {
			bannerView.setDefaultImageResId(R.drawable.category_best_default_fashion);
		} else if (key.contains("beauty")) {
			bannerView.setDefaultImageResId(R.drawable.category_best_default_beauty);
		} else if (key.contains("homeKids")) {
			bannerView.setDefaultImageResId(R.drawable.category_best_default_home_kids);
		}

		// image
		if (list.size() > 0) {
			JSONObject bannerJsonObject = list.get(0);
			String imageUrl = bannerJsonObject.optString("bnnrImage");
			if (VolleyImageCache.getInstance().isCached(imageUrl)) {
				VolleyImageCache.getInstance().loadIntoView(imageUrl, bannerView);
			} else {
				bannerView.setImageUrl(imageUrl, VolleyImageCache.getInstance().getImageLoader());
			}
			// FIT_XY stretches the banner to the height set below, which is scaled through
			// ScreenUtil with 484 against 720.
			bannerView.setScaleType(ImageView.ScaleType.FIT_XY);

			// click listener
			String bnnrLink = StringUtil.removeSpaces(bannerJsonObject.optString("bnnrLink"));
			bnnrLink = bnnrLink.replace("http://", "").replace("https://", "");
			if (bnnrLink.length() > 0) {
				inflatedView.setTag(bannerJsonObject);
				inflatedView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() instanceof JSONObject) {
							JSONObject jo = (JSONObject) v.getTag();
							String url = StringUtil.removeSpaces(jo.optString("bnnrLink"));
							String viewUrl = url.replace("http://", "").replace("https://", "");
							if (viewUrl.length() > 0) { // http/https 제거후 url
														// 있을때만
								if (!selectTabForLink(url)) {
									BrowserManager.getInstance().loadUrlCurrent(url);
								}
							}
						}
					}
				});
			}

			// enable
			inflatedView.setEnabled(true);
		} else {
			// default image
			if (key.contains("fashion")) {
				bannerView.setImageResource(R.drawable.category_best_default_fashion);
			} else if (key.contains("beauty")) {
				bannerView.setImageResource(R.drawable.category_best_default_beauty);
			} else if (key.contains("homeKids")) {
				bannerView.setImageResource(R.drawable.category_best_default_home_kids);
			}

			// disable
			inflatedView.setEnabled(false);
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
		lp.height = ScreenUtil.scaleToScreenWidth(this.context,
				484,
				720);

		return inflatedView;
	}

	private View createBestCategoryAllList(String key, List<JSONObject> list) {
		View inflatedView = this.inflater.inflate(R.layout.inflate_home_bestcategory_all_list, null, false);

		// 한 라인에 2개의 아이템이 들어가므로 홀수이면 마지막 하나를 없애야 함
		if (list.size() % 2 != 0) {
			list.remove(list.size() - 1);
		}

		// After the trim, fewer than 2 items means an empty list, and the whole block is hidden.
		if (list.size() >= 2) {
			ViewGroup mainList = (ViewGroup) inflatedView.findViewById(R.id.mBestCategoryList);
			mainList.removeAllViews();

			View frame = null;
			JSONObject itemObject1, itemObject2;
			for (int i = 0; i < list.size(); i += 2) {
				frame = this.inflater.inflate(R.layout.inflate_home_md_best_sale_gallery, null, false);

				itemObject1 = list.get(i + 0);
				itemObject2 = list.get(i + 1);

				this.bindProductItem(itemObject1, frame.findViewById(R.id.mMdBestSaleItem1), true);

				this.bindProductItem(itemObject2, frame.findViewById(R.id.mMdBestSaleItem2), true);

				mainList.addView(frame);
			}
		} else {
			// 전체 숨김
			inflatedView.setVisibility(View.GONE);
		}

		return inflatedView;
	}

	private View createBestCategoryCategory(String key, List<JSONObject> list) {
		View inflatedView = this.inflater.inflate(R.layout.inflate_home_bestcategory_category, null, false);
		InfiniteViewPager mainPager = (InfiniteViewPager) inflatedView.findViewById(R.id.mBestCategoryCategory);
		LinearLayout mainPaging = (LinearLayout) inflatedView.findViewById(R.id.mBestCategoryPaging);

		List<JSONObject> removeList = new ArrayList<>();
		JSONObject item;
		int i;
		// Items whose link is empty once spaces and schemes are removed are collected and then
		// removed together, because removing them inside the loop would shift the indexes.
		for (i = 0; i < list.size(); i++) {
			item = list.get(i);
			String bnnrLink = StringUtil.removeSpaces(item.optString("bnnrLink"));
			bnnrLink = bnnrLink.replace("http://", "").replace("https://", "");
			if (bnnrLink.length() <= 0) {
				removeList.add(item);
			}
		}
		list.removeAll(removeList);

		int count = 0, pageCount = 0;
		int pageSize = 3;
		// Example: 7 items give 2 full pages plus 1 partial page, so pageCount is 3. Items are
		// shown three per page.
		count = list.size() / pageSize;
		pageCount = count + (list.size() % pageSize == 0 ? 0 : 1);
		mainPager.setAdapter(new InfinitePagerAdapter(new CategoryPagerAdapter(this.context, list)));

		// Paging and its dots are used only when there are more than three items. Otherwise the
		// dots are made INVISIBLE and their top margin is removed, so the single page takes less
		// height.
		if (list.size() > pageSize) {
			// paging 적용
			mainPager.addOnPageChangeListener(new PageIndicatorListener(
					mainPager,
					mainPaging,
					R.drawable.catagorybest_indicator_select,
					R.drawable.catagorybest_indicator_default));

			// paging indicator 추가
			this.addIndicators(mainPaging,
					pageCount,
					R.drawable.catagorybest_indicator_select,
					R.drawable.catagorybest_indicator_default);
			mainPaging.setVisibility(View.VISIBLE);
			mainPager.enablePaging();
		} else {
			// paging 해제
			// paging margin 제거
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainPaging.getLayoutParams();
			lp.topMargin = 0;
			mainPaging.setVisibility(View.INVISIBLE);
			mainPager.disablePaging();
		}

		// category 이미지 사이즈 확정
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mainPager.getLayoutParams();
		// 720 px 기준
		lp1.height = ScreenUtil.scaleToScreenWidth(this.context,
				92,
				720);

		// bindBestCategorySection checked for at least 3 items before the linkless ones were
		// removed; this check hides the block when the filtering leaves fewer than 3.
		if (list.size() < 3) {
			inflatedView.setVisibility(View.GONE);
		}

		return inflatedView;
	}

	/**
	 * Two tabs, each holding its content view in its tag. A click deselects both tabs, hides both
	 * contents, then selects the clicked tab and shows its content.
	 */
	private class TabToggleClickListener implements View.OnClickListener {
		private View first, second;

		public TabToggleClickListener(View first, View second) {
			this.first = first;
			this.second = second;
		}

		private void setTabSelected(View view, boolean selected) {
			// A tab without a View tag only has its selected state changed by onClick; its content
			// is left untouched.
			if (view.getTag() instanceof View) {
				final View content = (View) view.getTag();
				if (selected) {
					view.setSelected(true);
					content.setVisibility(View.VISIBLE);
				} else {
					view.setSelected(false);
					content.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			first.setSelected(false);
			second.setSelected(false);
			setTabSelected(first, false);
			setTabSelected(second, false);

			setTabSelected(v, true);
		}
	}

	private View getDepartmentStoreView(int position, View convertView, ViewGroup parent) {
		// Inflated without a parent, so layout params from the row's root are not applied to the
		// list.
		convertView = inflater.inflate(R.layout.inflate_home_department_store_sale, null, false);

		List<JSONObject> items = getSection(position);
		// Every qualifying item clears both groups and refills them, so the last qualifying item
		// is the one shown. Any non-empty item with fewer than 8 entries in either list hides the
		// whole row, and nothing makes it visible again.
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.get(i);
			if (item != null && item.length() > 0) {
				List<JSONObject> listGalleria = JsonUtil.toJsonObjectList(item.optJSONArray("departmentGalleria"));
				List<JSONObject> listAK = JsonUtil.toJsonObjectList(item.optJSONArray("departmentAK"));

				if (listGalleria.size() >= 8 && listAK.size() >= 8) {

					LinearLayout layoutGalleria = (LinearLayout) convertView.findViewById(R.id.mGalleriaGroup);
					LinearLayout layoutAK = (LinearLayout) convertView.findViewById(R.id.mAKGroup);
					layoutGalleria.removeAllViews();
					layoutAK.removeAllViews();

					addProductGallery(layoutAK, listAK);
					addProductGallery(layoutGalleria, listGalleria);

					View tabAK = convertView.findViewById(R.id.mBtnAK);
					View tabGalleria = convertView.findViewById(R.id.mBtnGalleria);

					tabAK.setTag(layoutAK);
					tabGalleria.setTag(layoutGalleria);

					TabToggleClickListener l = new TabToggleClickListener(tabAK, tabGalleria);
					tabAK.setOnClickListener(l);
					tabGalleria.setOnClickListener(l);

					// The AK tab is selected first by default.
					l.onClick(tabAK);
				} else {
					// hide all views
					convertView.setVisibility(View.GONE);
				}
			}
		}

		// The more button and the title are registered with this adapter's onClick, which opens
		// config's departmentUrl.
		convertView.findViewById(R.id.btnDepartmentMore).setOnClickListener(this);
		convertView.findViewById(R.id.mTxtDepartmentStoreTitle).setOnClickListener(this);

		return convertView;
	}

	private void addProductGallery(ViewGroup parent, List<JSONObject> items) {
		// Adds one two-card row per pair of items; 8 items make 4 rows, and an unpaired last item
		// is dropped.
		for (int i = 0; i + 1 < items.size(); i += 2) {
			View gallery = inflater.inflate(R.layout.inflate_home_md_best_sale_gallery, null, false);
			JSONObject item1 = items.get(i + 0);
			JSONObject item2 = items.get(i + 1);

			bindProductItem(item1, gallery.findViewById(R.id.mMdBestSaleItem1), true);

			bindProductItem(item2, gallery.findViewById(R.id.mMdBestSaleItem2), true);

			parent.addView(gallery);
		}
	}

	private void applyBackgroundColor(View base) {
		/* 불러와서 적용 */
		try {
			JSONObject object = colorData.optJSONObject(0);
			// TXT is read as a color string after its semicolons are removed.
			String colorText = object.optString("TXT").replace(";", "");

			base.setBackgroundColor(Color.parseColor(colorText));
		} catch (Exception e) {
			base.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

	private View getStyleCornerView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.inflate_home_stylecorner, parent, false);
		applyBackgroundColor(convertView);

		// Every title goes to the same TextView, so the last entry is shown.
		List<String> titleList = JsonUtil.parseStringList(titles.optJSONArray(position));
		for (int i = 0; i < titleList.size(); i++) {
			((TextView) convertView.findViewById(R.id.mTxtStyleNowTitle)).setText(titleList.get(i));
		}

		List<JSONObject> items = getSection(position);

		if (items.size() >= 1) {
			ViewHolder.findCachedView(convertView, R.id.styleNowRootView).setVisibility(View.VISIBLE);
			LinearLayout listView = (LinearLayout) ViewHolder.findCachedView(convertView, R.id.styleNowListView);
			listView.removeAllViews();
			// Rows come from BannerListAdapter.getView and are added to a LinearLayout one by one,
			// so every item is drawn at full height inside the outer list row.
			BannerListAdapter adt = new BannerListAdapter(context, R.layout.inflate_home_stylenow_item, items);
			for (int i = 0; i < adt.getCount(); i++) {
				listView.addView(adt.getView(i, null, null));
			}
		} else {
			convertView.setVisibility(View.GONE);
		}

		// The more button and the title open config's styleConnerUrl through onClick, and they are
		// registered even when the row is hidden.
		convertView.findViewById(R.id.btnStyleCornerMore).setOnClickListener(this);
		convertView.findViewById(R.id.mTxtStyleNowTitle).setOnClickListener(this);

		return convertView;
	}

	private View getBrandBannerView(int position, View convertView, ViewGroup parent) {
		// Inflated with a null root, so the layout's own root params are dropped.
		convertView = inflater.inflate(R.layout.inflate_home_brandbanner, null);

		{
			List<String> titleList = JsonUtil.parseStringList(titles.optJSONArray(position));
			for (int i = 0; i < titleList.size(); i++) {
				((TextView) convertView.findViewById(R.id.mTxtBrandBannerTitle)).setText(titleList.get(i));
			}
		}

		LinearLayout brandListView = (LinearLayout) convertView.findViewById(R.id.brandListView);
		brandListView.setVisibility(View.GONE);

		List<JSONObject> items = getSection(position);
		// Loops over an array copy so that items with empty links can be removed from the section
		// list without breaking the iteration; the removal also changes the list stored in
		// sectionMap.
		for (JSONObject item : items.toArray(new JSONObject[items.size()])) {
			String bnnrLink = StringUtil.removeSpaces(item.optString("bnnrLink"));
			bnnrLink = bnnrLink.replace("http://", "").replace("https://", "");
			if (bnnrLink.length() <= 0) {
				items.remove(item);
			}
		}
		brandListView.setVisibility(View.VISIBLE);
		brandListView.removeAllViews();
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				View brandItem = inflater.inflate(R.layout.inflate_home_brand_list_item, null);
				FrameLayout brandItemGroup = (FrameLayout) brandItem.findViewById(R.id.brandGroup);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) brandItemGroup.getLayoutParams();

				// Only the last brand item loses its bottom margin, so the list ends flush with
				// the row.
				if ((i + 1) == items.size()) {
					params.bottomMargin = 0;
				}

				JSONObject item = items.get(i);
				NetworkImageView imageView = (NetworkImageView) brandItem.findViewById(R.id.imgBrandBanner);
				imageView.setDefaultImageResId(R.drawable.noimage_brand_banner);

				String imageUrl = item.optString("bnnrImage");
				if (VolleyImageCache.getInstance().isCached(imageUrl)) {
					VolleyImageCache.getInstance().loadIntoView(imageUrl, imageView);
				} else {
					imageView.setImageUrl(imageUrl, VolleyImageCache.getInstance().getImageLoader());
				}

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
				lp.height = ScreenUtil.scaleToScreenWidth(this.context,
						371,
						720);

				brandItemGroup.setTag(item);
				brandItemGroup.setVisibility(View.VISIBLE);
				brandItemGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() instanceof JSONObject) {
							try {
								JSONObject jo = (JSONObject) v.getTag();
								if (jo.has("bnnrLink")) {
									String url = StringUtil.removeSpaces(jo.optString("bnnrLink"));
									String viewUrl = url.replace("http://", "").replace("https://", "");
									if (viewUrl.length() > 0) {
										// Search-result links become an in-app keyword search
										// instead of a web page whenever a kwd parameter is
										// present and not empty.
										if (url.indexOf("/searchTotal.do") >= 0) {
											Map<String, String> params = StringUtil.getQueryParams(url);
											if (params.containsKey("kwd")) {
												String keyword = params.get("kwd");

												try {
													// The keyword is decoded twice, which undoes double
													// encoding: "a%2520b" becomes "a%20b" and then "a
													// b". A decode failure keeps whatever value was
													// reached.
													keyword = URLDecoder.decode(keyword, "UTF-8");
													keyword = URLDecoder.decode(keyword, "UTF-8");
												} catch (Exception e) {
												}

												if (keyword.length() > 0) {
													RecentSearchManager.getInstance().searchKeyword(context,
															SearchType.TEXT,
															keyword,
															"userquery");
												} else if (!selectTabForLink(url)) {
													BrowserManager.getInstance().loadUrlCurrent(url);
												}
											} else if (!selectTabForLink(url)) {
												BrowserManager.getInstance().loadUrlCurrent(url);
											}
										} else if (!selectTabForLink(url)) {
											BrowserManager.getInstance().loadUrlCurrent(url);
										}
									}
								}
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
					}
				});

				brandListView.addView(brandItem);
			}
		} else {
			convertView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Stays empty for every id except the three event frames, so for all other ids the default
		// branch does nothing.
		String urlLink = "";

		switch (v.getId()) {
		case R.id.btnShockingDeal:
		case R.id.btnShockingDealMore:
			openConfigLink("shockingDealsUrl");
			break;

		case R.id.btnDepartmentMore:
		case R.id.mTxtDepartmentStoreTitle:
			openConfigLink("departmentUrl");
			break;

		case R.id.btnStyleCornerMore:
		case R.id.mTxtStyleNowTitle:
			openConfigLink("styleConnerUrl");
			break;
		// These cases fall through to default on purpose: they set urlLink from the tag, and the
		// default branch then opens it.
		case R.id.fr_eventItem01:
		case R.id.fr_eventItem02:
		case R.id.fr_eventItem03:
			if (v.getTag() instanceof JSONObject) {
				urlLink = ((JSONObject) v.getTag()).optString("bnnrLink");
			}
		default:
			if (urlLink.equals("") == false && URLUtil.isValidUrl(urlLink)) {
				// Links starting with http load in the current browser, links starting with
				// javascript run as a script in it, and any other valid URL is ignored.
				if (urlLink.startsWith("http")) {
					BrowserManager.getInstance().loadUrlCurrent(urlLink);
				} else if (urlLink.startsWith("javascript")) {

					BrowserManager.getInstance().executeScript(urlLink);
				}

			}
			break;
		}
	}

	/**
	 * Opens the URL stored under keyName in config once spaces are removed. It does nothing when
	 * config or the key is missing or when only a scheme remains, and errors are printed and
	 * swallowed.
	 */
	private void openConfigLink(String keyName) {
		try {
			if (config != null) {
				if (config.has(keyName)) {
					String url = StringUtil.removeSpaces(config.optString(keyName));
					String viewUrl = url.replace("http://", "").replace("https://", "");
					if (viewUrl.length() > 0) { // http/https 제거후 주소가 있을때만
						if (!selectTabForLink(url)) {
							BrowserManager.getInstance().loadUrlCurrent(url);
						}
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Returns true when the link equals a visible tab's url, ignoring letter case. Spaces are
	 * removed from the tab's url but not from the link. On a match, the tab at the same index is
	 * loaded and shown without animation; it still returns true when the main fragment or its
	 * pager is missing, so callers then open nothing.
	 */
	public static boolean selectTabForLink(String link) {
		DebugLog.debug(TAG, "checkTabMenuLink(" + link + ")");

		boolean matched = false;

		JSONArray tabs = PreloadData.getInstance().getVisibleTabs();
		// Null tabs give a count of 0, so no tab matches and the result is false.
		int tabCount = tabs != null ? tabs.length() : 0;

		for (int i = 0; i < tabCount; i++) {
			JSONObject tab = tabs.optJSONObject(i);

			// Tabs with no url, or with one that is only a scheme, are skipped.
			if (tab.has("url")) {
				String tabUrl = StringUtil.removeSpaces(tab.optString("url"));
				String viewUrl = StringUtil.removeSpaces(tab.optString("url")).replace("http://", "")
						.replace("https://", "");

				if (viewUrl.length() > 0) { // http/https 제거후 주소가 있을때만

					if (link.equalsIgnoreCase(tabUrl)) {
						matched = true;

						if (MainProductFragment.instance != null) {

							ViewPager pager = MainProductFragment.instance.getViewPager();

							// The tab's index in the visible-tabs array is used directly as the
							// page index of the main pager's adapter, so the two must stay in
							// step.
							if (pager != null) {
								((FragmentListAdapter) pager.getAdapter()).getItemAt(i).loadData();
								pager.setCurrentItem(i, false);
								StringUtil.setEnabled(false);
							}
						}

						break;
					}
				}
			}

		}

		return matched;
	}

	/**
	 * Steps the tagged billboard pager one virtual page forward or back with animation, then
	 * reports the page it landed on to the shared indicatorListener.
	 */
	private View.OnClickListener pagerButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InfiniteViewPager pager = (InfiniteViewPager) v.getTag();
			int position = pager.getVirtualPosition();
			switch (v.getId()) {
			case R.id.prev:
				--position;
				pager.setVirtualPosition(position, true);
				break;
			case R.id.next:
				++position;
				pager.setVirtualPosition(position, true);
				break;
			}
			indicatorListener.onPageSelected(pager.getCurrentItem());
		}
	};
}
