/*
 * Shows a home item's brand list as a paged strip of three brands per page, with a row of dot
 * indicators under it. bindData sizes an AutoScrollPagerAdapter to the page count. It also gives
 * the adapter a callback that inflates or reuses a page view and fills its three slots through
 * bindBrand. It then builds the dots with addPagingIndicators and registers a page listener that
 * moves the highlight and writes the selected adapter position back into the bound item. Because
 * the item keeps that position and a firstBind flag, a later bind of the same item restores the
 * pager and highlight.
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

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.banner.AutoScrollPagerAdapter;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.util.RequestHelper;
import skt.tmall.mobile.history.BrowserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryBestBrandViewHolder extends BannerViewHolder {

    /**
     * The item last bound; the page listener writes the selected adapter position into it so the
     * position survives recycling.
     */
    HomeAdapter.HomeItem categoryData ;
    private ViewPager brandPager;
    private LinearLayout pagingIndicator;
    private View spacer;
    private AutoScrollPagerAdapter brandAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;

    // Item views cached per pager position
    private HashMap<Integer, BrandItemHolder> brandHolders = new HashMap<>();

    /**
     * Used to resolve the dimension resources that size the indicator dots.
     */
    private Context context;

    /**
     * Views of one inflated page: three image slots, each with a click overlay.
     */
    class BrandItemHolder {
        public BrandItemHolder(){}
        View rootView;
        ImageView brand1Image;
        View brand1Selector;
        ImageView brand2Image;
        View brand2Selector;
        ImageView brand3Image;
        View brand3Selector;
    }


    public CategoryBestBrandViewHolder(View itemView){
        super(itemView);

        context = itemView.getContext();

        brandPager = (ViewPager) itemView.findViewById(R.id.vp_category_best_brand_list);
        pagingIndicator = (LinearLayout) itemView.findViewById(R.id.ll_category_best_brand_list_paging);
        spacer = itemView.findViewById(R.id.v_category_best_brand_list_spacer);
        // Created once per holder and refilled through setData on every bind.
        brandAdapter = new AutoScrollPagerAdapter(brandPager, false, true);
    }

    /**
     * The page count is the brand count divided by three, rounded up. For example, 7 brands give 7
     * / 3 = 2, and since 2 * 3 != 7 the count becomes 3, with the last page holding only brand
     * index 6.
     */
    public void bindData(final RecyclerView.ViewHolder holder, HomeAdapter.HomeItem data) {

        this.categoryData = data;
        int count = data.brandItems.size() / 3;
        if (data.brandItems.size() != count * 3) {
            count++;
        }

        // The array holds only nulls, so it conveys just the page count; each page reads its
        // brands from the list passed as data to the callback.
        brandAdapter.setData(new String[count], data.brandItems, new AutoScrollPagerAdapter.ItemInstantiateListener() {
            @Override
            public Object instantiate(ViewGroup container, int position, Object data) {
                View newView = null;
                int realPosition;
                // The callback's position is the adapter's own; toRealPosition maps it to the page
                // index, whose brands are realPosition * 3 through realPosition * 3 + 2.
                realPosition = ((AutoScrollPagerAdapter) ((ViewPager) container).getAdapter()).toRealPosition(position);
                if (data != null && data instanceof ArrayList) {
                    List<HomeDataResponse.HomeResponse.Banner> brandItems = (List<HomeDataResponse.HomeResponse.Banner>) data;
                    if (brandItems != null && brandItems.size() >= realPosition * 3) {


                        BrandItemHolder brandItemHolder;
                        // Page views are cached under the adapter position, not the real page. A
                        // cached holder is taken only when the map already holds more entries than
                        // that position and one exists at that key; otherwise a new page is
                        // inflated and stored.
                        if (brandHolders.size() > position && brandHolders.get(position) != null) {
                            brandItemHolder = brandHolders.get(position);
                            newView = brandItemHolder.rootView;
                        } else {
                            brandItemHolder = new BrandItemHolder();
                            newView = LayoutInflater.from(container.getContext()).inflate(R.layout.new_home_category_best_brand_adapter_item, container, false);
                            brandItemHolder.rootView = newView;
                            brandItemHolder.brand1Image = (ImageView) newView.findViewById(R.id.niv_category_best_brand_1);
                            brandItemHolder.brand1Selector = newView.findViewById(R.id.v_category_best_brand_1_selector);
                            brandItemHolder.brand2Image = (ImageView) newView.findViewById(R.id.niv_category_best_brand_2);
                            brandItemHolder.brand2Selector = newView.findViewById(R.id.v_category_best_brand_2_selector);
                            brandItemHolder.brand3Image = (ImageView) newView.findViewById(R.id.niv_category_best_brand_3);
                            brandItemHolder.brand3Selector = newView.findViewById(R.id.v_category_best_brand_3_selector);
                            brandHolders.put(position, brandItemHolder);
                        }

                        // The first slot is always bound; slots two and three are hidden when the
                        // list runs out. On real page 2 of 7 brands only index 6 exists, so both
                        // later slots get null and turn invisible.
                        bindBrand(brandItems.get(realPosition * 3), brandItemHolder.brand1Image, brandItemHolder.brand1Selector);
                        if (brandItems.size() > realPosition * 3 + 1) {
                            bindBrand(brandItems.get(realPosition * 3 + 1), brandItemHolder.brand2Image, brandItemHolder.brand2Selector);
                        } else {
                            bindBrand(null, brandItemHolder.brand2Image, null);
                        }
                        if (brandItems.size() > realPosition * 3 + 2) {
                            bindBrand(brandItems.get(realPosition * 3 + 2), brandItemHolder.brand3Image, brandItemHolder.brand3Selector);
                        } else {
                            bindBrand(null, brandItemHolder.brand3Image, null);
                        }
                        // The callback adds the page to the container itself; when the size check
                        // fails nothing is added and null is returned.
                        container.addView(newView);
                    }
                }
                return newView;
            }
        });
        // Exactly three brands make one full page, so the dots are hidden and the spacer takes
        // their place; every other count shows the dots.
        if (count == 1 && data.brandItems.size() % 3 == 0) {
            pagingIndicator.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
        } else {
            pagingIndicator.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.GONE);
        }
        // Dots are rebuilt only when their number differs from the page count, so a rebind with
        // the same count keeps the existing views and their highlight.
        if (pagingIndicator.getChildCount() != count) {
            pagingIndicator.removeAllViews();
            addPagingIndicators(pagingIndicator, count, R.drawable.catagorybest_indicator_select, R.drawable.catagorybest_indicator_default);
        }
        // The pager outlives each bind, so the listener from the previous bind is removed before a
        // new one is added; otherwise both would run on every page change.
        if (pageChangeListener != null) {
            brandPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            private ViewPager pager = brandPager;

            // Dot this listener last highlighted; starts at the first dot, which
            // addPagingIndicators selects.
            private int currentPage = 0;
            // A new page was selected: move the indicator highlight and remember the page
            @Override
            public void onPageSelected(int position) {
                int realPosition = ((AutoScrollPagerAdapter) pager.getAdapter()).toRealPosition(position);

                if (pagingIndicator.getChildAt(currentPage) != null) {
                    pagingIndicator.getChildAt(currentPage).setBackgroundResource(R.drawable.catagorybest_indicator_default);
                }
                if (pagingIndicator.getChildAt(realPosition) != null) {
                    pagingIndicator.getChildAt(realPosition).setBackgroundResource(R.drawable.catagorybest_indicator_select);
                }
                currentPage = realPosition;
                // Stores the adapter position, not the real page, because setCurrentItem takes the
                // adapter position when the next bind restores it.
                categoryData.pagerPosition=position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        brandPager.addOnPageChangeListener(pageChangeListener);
        // On a rebind every dot is reset and the dot for the saved page is highlighted directly
        // before the pager moves back; on the first bind only the pager is positioned.
        if(!data.firstBind) {
            for (int i = 0; i < pagingIndicator.getChildCount(); i++) {
                pagingIndicator.getChildAt(i).setBackgroundResource(R.drawable.catagorybest_indicator_default);
            }
            int currentPage = data.pagerPosition - 1;
            int realPosition = ((AutoScrollPagerAdapter) brandPager.getAdapter()).toRealPosition(data.pagerPosition);

            if (pagingIndicator.getChildAt(realPosition) != null) {
                pagingIndicator.getChildAt(realPosition).setBackgroundResource(R.drawable.catagorybest_indicator_select);
            }
            brandPager.setCurrentItem(data.pagerPosition);
        }else{
            brandPager.setCurrentItem(data.pagerPosition);
        }
        // Marks the item as bound so later binds take the restore path.
        data.firstBind=false;
    }

    @Override
    public void refreshData(HomeDataResponse data) {

    }

    /**
     * Builds one dot per page, spacer_18px wide and spacer_6px high, with a spacer_12px right gap
     * on all but the last; the first dot starts selected, and zero pages leave the container
     * empty.
     */
    private void addPagingIndicators(ViewGroup container, int indicatorCount, int selectedResId, int defaultResId) {
        container.removeAllViews();

        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.spacer_18px);
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.spacer_6px);

        for (int i = 0; i < indicatorCount; ++i) {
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

    /**
     * bind brand data; hides the slot when brandItem is null
     */
    private void bindBrand(HomeDataResponse.HomeResponse.Banner brandItem, ImageView imageView, View selector) {
        // INVISIBLE rather than GONE keeps the empty slot's width, so a short last page keeps its
        // filled slots in place. The selector is null only on this path and is not touched here.
        if (brandItem == null) {
            ((View) imageView.getParent()).setVisibility(View.INVISIBLE);
        } else {
            ((View) imageView.getParent()).setVisibility(View.VISIBLE);
            // The placeholder is set before the download so a reused slot drops the previous
            // brand's image.
            imageView.setImageResource(R.drawable.noimage_category);
            RequestHelper.downloadBitmapIntoView(imageView, brandItem.bannerImage);
            // The link is carried in the overlay's tag and read at click time. It is trimmed
            // before the browser loads it, and a missing or non-string tag does nothing.
            selector.setTag(brandItem.bannerLink);
            selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object data = v.getTag();
                    if (data != null && data instanceof String) {
                        String url = (String) data;
                        BrowserManager.getInstance().loadUrlCurrent(url.trim());
                    }
                }
            });
        }
    }
}
