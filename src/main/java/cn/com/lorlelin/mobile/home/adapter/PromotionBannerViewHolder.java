/*
 * Shows one promotion banner chosen from the home data; tapping it resets the browser history and
 * opens the banner's link. setAttribute picks which of the two promotion banner lists to use, and
 * refreshData stores new home data and re-arms the random pick. bind must come after both: it
 * keeps only banners that have a link, and on the first bind after a refresh it picks one using
 * the current time. It then loads that banner's image and background colour. Later binds reuse the
 * same index, so the banner stays the same while the row is recycled.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

public class PromotionBannerViewHolder extends BannerViewHolder {

    private final String tag = PromotionBannerViewHolder.class.getSimpleName();

    private LinearLayout bannerLayout;
    private FrameLayout bannerParent;

    private ImageView bannerImage;
    private View selectorView;

    private HomeDataResponse homeData;

    /**
     * 1 selects promotionBanner1; any other value, including the default 0, selects
     * promotionBanner2.
     */
    private int attribute = 0;

    /**
     * Read by the click listeners at tap time, so they follow the most recent bind.
     */
    private String bannerLink;
    private int bannerIndex;
    /**
     * Stays true until bind picks an index; refreshData sets it back so new data gets a fresh
     * pick.
     */
    private boolean firstBind = true;

    public PromotionBannerViewHolder(View itemView) {
        super(itemView);
        DebugLog.debug(tag, "HomePromotionBannerViewHolder(View), viewId: " + itemView.getId());
        bannerLayout = (LinearLayout) itemView.findViewById(R.id.ll_home_promotionbanner);

        bannerParent = (FrameLayout) itemView.findViewById(R.id.fl_promotion_banner_parent);

        bannerImage = (ImageView) itemView.findViewById(R.id.niv_promotion_banner);
        selectorView = itemView.findViewById(R.id.v_promotion_banner_selector);
    }

    public void setAttribute(int type) {
        DebugLog.debug(tag, "setAttributeToGet(" + type + ")");
        attribute = type;
    }

    @Override
    public void refreshData(HomeDataResponse newHomeData) {
        firstBind = true;
        homeData = newHomeData;
        if (homeData == null) {
            DebugLog.debug(tag, "refreshData(HomeDataJSON newHomeData), newHomeData is NULL");
            return;
        } else {
            DebugLog.debug(tag, "refreshData(HomeDataJSON newHomeData)");
        }

    }

    /**
     * Expects refreshData to have stored non-null data first, because homeData is dereferenced
     * without a check.
     */
    public void bind(RecyclerView.ViewHolder holder) {
        DebugLog.debug(tag, "bindViewHolder(RecyclerView.ViewHolder), data is changed, so init UI");
        List<Banner> pBanners = null;
        if (attribute == 1) {
            pBanners = homeData.response.promotionBanner1;
        } else {
            pBanners = homeData.response.promotionBanner2;
        }

        // A null or empty list collapses the whole banner row.
        if (pBanners == null || pBanners.size() < 1) {
            DebugLog.error(tag, "bindViewHolder(...), promotion banner info is not exist or empty");
            bannerLayout.setVisibility(View.GONE);
            return;
        }

        DebugLog.debug(tag, "bindViewHolder(...), total promotion banner : " + pBanners.size());
        bannerLayout.setVisibility(View.VISIBLE);

        ArrayList<Banner> linkedBanners = new ArrayList<Banner>();
        // Only banners with a non-empty link take part in the pick; bannerIndex indexes this
        // filtered list, not pBanners.
        for (int i = 0; i < pBanners.size(); i++) {
            Banner bannerJson = pBanners.get(i);
            if (!StringUtil.isEmptyUrl(bannerJson.bannerLink)) {
                linkedBanners.add(pBanners.get(i));
            }
        }
        if (linkedBanners.size() > 0) {
            // A random banner is picked on the first bind after each data refresh
            int nSelect = (int) (System.currentTimeMillis() % linkedBanners.size());
            if(firstBind){
                bannerIndex = nSelect;
                firstBind = false;
            }
            Banner bData = linkedBanners.get(bannerIndex);
            if (bData != null) {

                String extraText = bData.extraText;

                String imageUrl = bData.bannerImage;
                bannerLink = bData.bannerLink;

                // The placeholder is set first, so a recycled view does not show the previous
                // banner while the new one downloads.
                bannerImage.setImageResource(R.drawable.noimage_promotion);

                // Click handlers are attached only when there is an image URL; the selector
                // overlay also ignores empty or blank links.
                if (imageUrl != null && imageUrl.trim().length() > 0) {
                    RequestHelper.downloadBitmapIntoView(bannerImage, imageUrl.trim());

                    bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // All browsers are cleared before loading, so the banner page opens in
                            // a fresh browser state.
                            BrowserManager.getInstance().clearAllBrowsers();
                            BrowserManager.getInstance().loadUrlCurrent(bannerLink.trim());
                        }
                    });
                    selectorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (StringUtil.isEmptyUrl(bannerLink) || BlankChecker.isBlank(bannerLink)) {
                                return;
                            }
                            BrowserManager.getInstance().clearAllBrowsers();
                            BrowserManager.getInstance().loadUrlCurrent(bannerLink.trim());
                        }
                    });
                }

                // extraText is treated as a colour string for the background; a blank value, or
                // one that Color.parseColor rejects, falls back to white.
                if (extraText != null && extraText.trim().length() > 0) {
                    try {
                        bannerParent.setBackgroundColor(Color.parseColor(extraText));
                    } catch (Exception e) {
                        bannerParent.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                } else {
                    bannerParent.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        } else {
            // Banners exist but none has a link, so the row is hidden.
            bannerLayout.setVisibility(View.GONE);
        }
    }
}
