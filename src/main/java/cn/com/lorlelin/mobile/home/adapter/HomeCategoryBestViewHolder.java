/*
 * Builds the home screen's best-category section: a title and one block per category. Each block
 * holds a promotion banner, a two-column product gallery and a paged strip of brands, three per
 * page. refreshData only stores the response. bindViewHolder later reads its bestCategories and a
 * title list, reuses or inflates one child view per category, and hands each child to
 * defineChildView with the beauty, fashion or home-kids lists chosen by index. defineChildView
 * attaches or reuses an AutoScrollPagerAdapter on the child's pager, fills pages through bindBrand
 * and builds dots with addPagingIndicators. The pager and dot fields are overwritten for each
 * child, so every page listener keeps its own references.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.banner.AutoScrollPagerAdapter;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import skt.tmall.mobile.history.BrowserManager;

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryBestViewHolder extends BannerViewHolder{
    /**
     * Log tag for every DebugLog call in this holder.
     */
    private final String tag = HomeCategoryBestViewHolder.class.getSimpleName();

    private LinearLayout homeContainer;
    private TextView titleView;
    private LinearLayout bodyContent;
    private LayoutInflater inflater;
    private Context context;
    AutoScrollPagerAdapter adapter = null;

    /**
     * Response stored by refreshData and read again on each bindViewHolder.
     */
    private HomeDataResponse homeData;

    private final String[] categoryKeys = new String[] {
            "beauty", "fashion", "homeKids"
    };
    private final String[] bannerLabels = new String[] {
            "Banner", "AllList", "Category"
    };

    /**
     * Titles for this section, taken on each bind: index 0 is the section title and index i + 1
     * the subtitle of category i.
     */
    private List<String> labels = null;
    private boolean dataChanged = true;

    public HomeCategoryBestViewHolder(View itemView) {
        super(itemView);
        DebugLog.debug(tag, "HomeCategoryBestViewHolder(View), viewId: " + itemView.getId());

        context = itemView.getContext();
        // Kept for inflating category blocks and product rows.
        inflater = LayoutInflater.from(context);

        homeContainer = (LinearLayout) itemView.findViewById(R.id.ll_home_category_best);
        titleView = (TextView) itemView.findViewById(R.id.tv_category_best_main_title);
        bodyContent = (LinearLayout) itemView.findViewById(R.id.ll_category_best_body_content);
    }
    /**
     * Only stores the data; the views are built later in bindViewHolder.
     */
    @Override
    public void refreshData(HomeDataResponse data) {
        dataChanged = true;
        homeData = data;

        if (homeData == null) {
            DebugLog.debug(tag, "refreshData(HomeDataJSON newHomeData), newHomeData is NULL");
        } else {
            DebugLog.debug(tag, "refreshData(HomeDataJSON newHomeData)");
        }
    }
    /**
     * Needs refreshData to have been called with non-null data that has a response, because
     * homeData.response is read without a null check.
     */
    public void bindViewHolder(final RecyclerView.ViewHolder holder) {
        dataChanged = false;

        DebugLog.debug(tag, "bindViewHolder(RecyclerView.ViewHolder), data is changed, so init UI");

        View childView = null;
        // An absent or empty category list hides both the item view and its container, so the
        // section takes no space.
        List<HomeDataResponse.HomeResponse.BestCategory> categories = this.homeData.response.bestCategories;
        if(categories == null || categories.size() < 1) {
            DebugLog.debug(tag, "refreshData(JSONObject newData), category best info is not exist or empty");

            itemView.setVisibility(View.GONE);
            homeContainer.setVisibility(View.GONE);
        } else {
            DebugLog.debug(tag, "refreshData(JSONObject newData), total category best : " + categories.size());

            itemView.setVisibility(View.VISIBLE);
            homeContainer.setVisibility(View.VISIBLE);

            // Title list at index 8 of the response's titles; it needs at least categoryCount + 1
            // entries, since the loop reads labels.get(i + 1).
            this.labels = homeData.response.titles.get(8);

            ((HomeCategoryBestViewHolder)holder).titleView.setText(this.labels.get(0));
            int categoryCount = categories.size();

            boolean reuse = true;
            // Existing children are reused only when their count equals the category count;
            // otherwise all are removed, and new ones are inflated and appended in order.
            if (bodyContent.getChildCount() != categoryCount) {
                bodyContent.removeAllViews();
                reuse = false;
            }

            for (int i=0; i<categoryCount; i++) {
                HomeDataResponse.HomeResponse.BestCategory oneCategory = categories.get(i);
                // A null category is skipped. On a fresh build this adds no child, so the child
                // count ends below categoryCount and the next bind rebuilds everything rather than
                // reusing.
                if(oneCategory == null) {
                    continue;
                }
                if(reuse) {
                    childView = bodyContent.getChildAt(i);
                } else {
                    childView = inflater.inflate(R.layout.new_home_category_best_item, bodyContent, false);
                    bodyContent.addView(childView);
                }

                String lbl = this.labels.get(i + 1);
                DebugLog.debug(tag, "child " + i + ": " + lbl);
                ((TextView) childView.findViewById(R.id.tv_category_best_subtitle)).setText(lbl);

                // Index 0 is beauty and hides its top spacer; index 1 is fashion. Every index from
                // 2 on gets the home-kids lists, so a fourth category would repeat them.
                if (i == 0) {
                    childView.findViewById(R.id.v_category_best_top_spacer).setVisibility(View.GONE);
                    defineChildView(childView, R.drawable.category_best_default_beauty, oneCategory.beautyPromotionBanner, oneCategory.beautyAllList, oneCategory.beautyCategory);
                } else if (i == 1) {
                    defineChildView(childView, R.drawable.category_best_default_fashion, oneCategory.fashionPromotionBanner, oneCategory.fashionAllList, oneCategory.fashionCategory);
                } else {
                    defineChildView(childView, R.drawable.category_best_default_home_kids, oneCategory.homeKidsPromotionBanner, oneCategory.homeKidsAllList, oneCategory.homeKidsCategory);
                }
            }
        }
    }

    /**
     * Fills one category block. It returns at once, leaving the block as it was, when the view or
     * any of the three lists is null.
     */
    private void defineChildView(View parent, int bannerResId,
                                  List<HomeDataResponse.HomeResponse.Banner> bannerList,
                                  List<HomeDataResponse.HomeResponse.ProductItem> productList,
                                  List<HomeDataResponse.HomeResponse.Banner> brandList) {
        if (parent == null || bannerList == null || productList == null || brandList == null) {
            DebugLog.error(tag, "defineChildView(View parent, defaultBannerDrawableId, banners, products, brands), parent OR one of the other data is NULL !!");
            return;
        }

        ImageView bannerImageView = (ImageView)parent.findViewById(R.id.niv_category_best_sub_banner);
        View clickView = parent.findViewById(R.id.v_category_best_sub_banner_selector);
        // The category's default drawable shows until the first banner's image downloads; later
        // banners are ignored.
        bannerImageView.setImageResource(bannerResId);
        if (bannerList != null && bannerList.size() > 0) {
            RequestHelper.downloadBitmapIntoView(bannerImageView, bannerList.get(0).bannerImage);
            // With a link, both the image and the overlay above it carry the link and open it on
            // click after a blank check. With an empty link or no banner, the image's listener is
            // cleared and the overlay made non-clickable, so a reused block keeps no old link.
            if (!StringUtil.isEmptyUrl(bannerList.get(0).bannerLink)) {
                bannerImageView.setTag(bannerList.get(0).bannerLink);
                bannerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null && v.getTag() instanceof String) {
                            if(!BlankChecker.isBlank((String) v.getTag())) {
                                String url = (String) v.getTag();
                                BrowserManager.getInstance().loadUrlCurrent(url.trim());
                            }
                        }
                    }
                });
                clickView.setClickable(true);
                clickView.setTag(bannerList.get(0).bannerLink);
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null && v.getTag() instanceof String) {
                            if(!BlankChecker.isBlank((String) v.getTag())) {
                                String url = (String) v.getTag();
                                BrowserManager.getInstance().loadUrlCurrent(url.trim());
                            }
                        }
                    }
                });
            } else {
                bannerImageView.setOnClickListener(null);
                clickView.setClickable(false);
            }
        } else {
            bannerImageView.setOnClickListener(null);
            clickView.setClickable(false);
        }

        final LinearLayout productItemContainer = (LinearLayout)parent.findViewById(R.id.ll_category_best_product_gallery_list_content);
        int itemCount = productList.size();
        // Integer division: fewer than two products hides the gallery, since one product gives 1 /
        // 2 = 0.
        if(itemCount / 2 == 0) {
            productItemContainer.setVisibility(View.GONE);
        } else {
            productItemContainer.setVisibility(View.VISIBLE);
        }

        // Product rows are rebuilt on every bind rather than reused.
        productItemContainer.removeAllViews();

        // Products are shown in pairs; an odd last item is dropped
        if (itemCount % 2 != 0) {
            // For example, 5 products become 4, giving two rows of items 0–1 and 2–3.
            itemCount--;
        }
        for (int i=0; i<itemCount; i+=2) {
            View itemGroup;
            itemGroup = inflater.inflate(R.layout.inflate_home_md_best_sale_gallery, productItemContainer, false);
            productItemContainer.addView(itemGroup);

            HomeDataResponse.HomeResponse.ProductItem item1 = productList.get(i);

            HomeDataResponse.HomeResponse.ProductItem item2 = null;
            // After trimming to an even count, i + 1 is always inside the list, so item2 is null
            // only when the list holds a null entry.
            if (productList.size() > i + 1) {
                item2 = productList.get(i + 1);
            }

            // A null product leaves its half of the row invisible, keeping the other half in
            // place.
            if (item1 != null) {
                HomeMdBestSaleViewHolder.bindProductItem(item1, itemGroup.findViewById(R.id.mMdBestSaleItem1), true);
            } else {
                itemGroup.findViewById(R.id.mMdBestSaleItem1).setVisibility(View.INVISIBLE);
            }
            if (item2 != null) {
                HomeMdBestSaleViewHolder.bindProductItem(item2, itemGroup.findViewById(R.id.mMdBestSaleItem2), true);
            } else {
                itemGroup.findViewById(R.id.mMdBestSaleItem2).setVisibility(View.INVISIBLE);
            }
        }

        // These fields are reassigned for every category block, so after bindViewHolder they point
        // at the last block's views.
        brandContainer = (LinearLayout)parent.findViewById(R.id.ll_category_best_brand);
        brandPager = (ViewPager)parent.findViewById(R.id.vp_category_best_brand_list);
        final View spacer = parent.findViewById(R.id.v_category_best_brand_list_spacer);
        spacer.setVisibility(View.GONE);
        AutoScrollPagerAdapter oneAdapter = null;
        // The adapter is created and attached on this pager's first bind, then fetched back on
        // later binds.
        if (brandPager.getAdapter() == null) {
            oneAdapter = new AutoScrollPagerAdapter(brandPager, false, true);
            brandPager.setAdapter(oneAdapter);
        } else {
            oneAdapter = (AutoScrollPagerAdapter) brandPager.getAdapter();
        }
        // Brands with an empty link are removed in place from the response's own list; i is
        // stepped back so the element shifted into slot i is checked too.
        for(int i=0;i<brandList.size();i++){
            HomeDataResponse.HomeResponse.Banner banner = brandList.get(i);
            if(StringUtil.isEmptyUrl(banner.bannerLink)){
                brandList.remove(i);
                i--;
            }
        }
        // Pages are the remaining brands divided by three, rounded up only when at least three
        // remain. For example, 2 brands give 0 pages and the strip is hidden, while 4 give 1, then
        // 2 because 1 * 3 != 4.
        int brandCount = brandList.size() / 3;
        if(brandCount == 0) {
            brandContainer.setVisibility(View.GONE);
        } else {
            brandContainer.setVisibility(View.VISIBLE);
            if (brandList.size() != brandCount * 3) {
                brandCount++;
            }
        }

        DebugLog.debug(tag,"defineChildView(...), total product: " + productList.size() + ", total brand group: " + brandCount);

        // The array holds only nulls, so it conveys the page count; each page reads its three
        // brands from the list passed as data.
        oneAdapter.setData(new String[brandCount], brandList, new AutoScrollPagerAdapter.ItemInstantiateListener() {
            @Override
            public Object instantiate(ViewGroup container, int position, Object data) {
                View newView = null;
                int realPosition;
                // toRealPosition maps the adapter's position to the page index, whose brands start
                // at realPosition * 3.
                realPosition = ((AutoScrollPagerAdapter) ((ViewPager) container).getAdapter()).toRealPosition(position);
                if (data != null && data instanceof ArrayList) {
                    List<HomeDataResponse.HomeResponse.Banner> brandItems = (List<HomeDataResponse.HomeResponse.Banner>) data;
                    if (brandItems != null && brandItems.size() >= realPosition * 3) {

                        DebugLog.debug(tag, "category best, instantiateItem(ViewGroup, position: " + position + "), total data: " + brandItems.size());

                        // A new page view is inflated on every call; nothing is cached.
                        newView = LayoutInflater.from(container.getContext()).inflate(R.layout.new_home_category_best_brand_adapter_item, container, false);
                        ImageView brand1 = (ImageView) newView.findViewById(R.id.niv_category_best_brand_1);
                        View brand1Selector = newView.findViewById(R.id.v_category_best_brand_1_selector);
                        ImageView brand2 = (ImageView) newView.findViewById(R.id.niv_category_best_brand_2);
                        View brand2Selector = newView.findViewById(R.id.v_category_best_brand_2_selector);
                        ImageView brand3 = (ImageView) newView.findViewById(R.id.niv_category_best_brand_3);
                        View brand3Selector = newView.findViewById(R.id.v_category_best_brand_3_selector);

                        // The first slot is always bound; slots two and three are hidden when the
                        // list ends before them.
                        bindBrand(brandItems.get(realPosition * 3), brand1, brand1Selector);
                        if (brandItems.size() > realPosition * 3 + 1) {
                            bindBrand(brandItems.get(realPosition * 3 + 1), brand2, brand2Selector);
                        } else {
                            bindBrand(null, brand2, null);
                        }
                        if (brandItems.size() > realPosition * 3 + 2) {
                            bindBrand(brandItems.get(realPosition * 3 + 2), brand3, brand3Selector);
                        } else {
                            bindBrand(null, brand3, null);
                        }
                        container.addView(newView);
                    } else {
                        DebugLog.error(tag, "instantiateItem(ViewGroup container, position: " + position + ", Object data), failed to convert data or invalid length: " + brandItems.size());
                    }
                } else {
                    DebugLog.error(tag, "instantiateItem(ViewGroup container, position: " + position + ", Object data), error either data is null or invalid type");
                }
                return newView;
            }
        });

        brandPaging = (LinearLayout)parent.findViewById(R.id.ll_category_best_brand_list_paging);
        // One full page of exactly three brands hides the dots and shows the spacer; in every
        // other case the spacer stays hidden from above.
        if (brandCount == 1 && brandList.size() % 3 == 0) {
            brandPaging.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
        } else {
            brandPaging.setVisibility(View.VISIBLE);
        }
        // Dots are rebuilt only when their number differs from the page count.
        if (brandPaging.getChildCount() != brandCount) {
            brandPaging.removeAllViews();
            addPagingIndicators(brandPaging, brandCount, R.drawable.catagorybest_indicator_select, R.drawable.catagorybest_indicator_default);
        }
        // The pager is reused on a rebind, so the listener of the earlier bind, kept in its tag, is
        // removed first.
        if (brandPager.getTag() instanceof ViewPager.OnPageChangeListener) {
            brandPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) brandPager.getTag());
        }
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            // The pager and dots are copied into the listener when it is created, so a later block
            // reassigning the fields does not redirect it.
            private ViewPager pager = brandPager;
            private LinearLayout indicators = brandPaging;
            // Dot this listener last highlighted; starts at the first, which addPagingIndicators
            // selects.
            private int currentPage = 0;
            // A new page was selected: move the indicator highlight
            @Override
            public void onPageSelected(int position) {
                int realPosition = ((AutoScrollPagerAdapter) pager.getAdapter()).toRealPosition(position);

                DebugLog.debug(tag,"ViewPager.onPageSelected(" + position + "), real position: " + realPosition);
                if (indicators.getChildAt(currentPage) != null) {
                    indicators.getChildAt(currentPage).setBackgroundResource(R.drawable.catagorybest_indicator_default);
                }
                if (indicators.getChildAt(realPosition) != null) {
                    indicators.getChildAt(realPosition).setBackgroundResource(R.drawable.catagorybest_indicator_select);
                }
                currentPage = realPosition;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        // Kept in the pager's tag so the next bind of this block can find and remove it.
        brandPager.setTag(pageChangeListener);
        brandPager.addOnPageChangeListener(pageChangeListener);
        // Every bind moves this pager to adapter position 1; no earlier position is kept.
        brandPager.setCurrentItem(1);
    }


    /**
     * Pager of the block most recently passed to defineChildView.
     */
    private ViewPager brandPager;
    // Paging indicator
    private LinearLayout brandPaging;

    /**
     * Brand strip wrapper, hidden when fewer than three brands with links remain.
     */
    private LinearLayout brandContainer;

    /**
     * A null brand makes its slot's parent invisible, keeping its width; clickView is null only
     * then. Otherwise a placeholder shows until the download finishes, and both the image and the
     * overlay open the brand's trimmed link on click.
     */
    private void bindBrand(HomeDataResponse.HomeResponse.Banner brandItem, ImageView imageView, View clickView) {
        if (brandItem == null) {
            ((View)imageView.getParent()).setVisibility(View.INVISIBLE);
        } else {
            ((View)imageView.getParent()).setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.noimage_category);
            RequestHelper.downloadBitmapIntoView(imageView, brandItem.bannerImage);
            imageView.setTag(brandItem.bannerLink);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object data = v.getTag();
                    if(data != null && data instanceof String) {
                        String url = (String)data;
                        BrowserManager.getInstance().loadUrlCurrent(url.trim());
                    }
                }
            });

            clickView.setTag(brandItem.bannerLink);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object data = v.getTag();
                    if(data != null && data instanceof String) {
                        String url = (String)data;
                        BrowserManager.getInstance().loadUrlCurrent(url.trim());
                    }
                }
            });
        }
    }

    /**
     * One dot per page, spacer_18px by spacer_6px, with a spacer_12px right margin on all but the
     * last. The first dot starts selected, and zero pages leave the container empty.
     */
    private void addPagingIndicators(ViewGroup container, int indicatorCount, int selectedResId, int defaultResId) {
        container.removeAllViews();

        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.spacer_18px);
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.spacer_6px);

        for (int i=0; i<indicatorCount; ++i) {
            LinearLayout.LayoutParams backgroundParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            if (i + 1 == indicatorCount) {
                backgroundParams.setMargins(0, 0, 0, 0);
            } else {
                backgroundParams.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.spacer_12px), 0);
            }

            ImageView backgroundImage = new ImageView(context);
            backgroundImage.setLayoutParams(backgroundParams);
            if (i == 0) {
                backgroundImage.setBackgroundResource(selectedResId);
            } else {
                backgroundImage.setBackgroundResource(defaultResId);
            }
            container.addView(backgroundImage);
        }

    }
}
