/*
 * Fills a row of two product cards from a home-screen list item, each card showing an image, a
 * name, prices and an optional discount badge. The constructor looks up each card's child views
 * once and keeps them in two ProductViews holders. bind picks the left and right product for the
 * row and hands each one to bindSaleItem with index 0 or 1, which selects the matching holder.
 * bindSaleItem sets the text and image, styles the discount from the shared PreloadData discount
 * settings, and hides the CN sale price when the price row would not fit. It also stores the
 * product as the card's tag, so a tap opens that product's URL through the browser manager.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import cn.com.lorlelin.mobile.util.StringUtil;
import skt.tmall.mobile.history.BrowserManager;

import com.android.volley.toolbox.NetworkImageView;

public class BestSaleViewHolder extends BannerViewHolder {
    /**
     * Holds one card's child views so later binds need no findViewById calls; there is one
     * instance per card.
     */
    private class ProductViews {
        private NetworkImageView productImage;
        private TextView productName;
        private TextView priceGray;
        private TextView priceRed;
        private TextView salePriceCN;
        private RelativeLayout saleGroup;
        private TextView saleRate;
        private TextView specialSaleTitle;
        private LinearLayout priceGroup;
    }


    private final String tag = BestSaleViewHolder.class.getSimpleName();

    private View itemView1 = null;
    private View itemView2 = null;

    private ProductViews views1;
    private ProductViews views2;

    /**
     * Products last bound to the left and right cards; a null entry means that card is hidden.
     */
    private HomeDataResponse.HomeResponse.ProductItem item1;
    private HomeDataResponse.HomeResponse.ProductItem item2;

    /**
     * Both cards use the same child IDs, so each lookup is scoped to its own card root. The layout
     * must contain both card roots, or the nested lookups throw a NullPointerException.
     */
    public BestSaleViewHolder(View itemView) {
        super(itemView);
        itemView1 = itemView.findViewById(R.id.mMdBestSaleItem1);
        itemView2 = itemView.findViewById(R.id.mMdBestSaleItem2);

        views1 = new ProductViews();
        views1.productImage = (NetworkImageView) itemView1.findViewById(R.id.mProductImage);
        views1.productName = (TextView) itemView1.findViewById(R.id.mTxtProductName);
        views1.priceGray = (TextView) itemView1.findViewById(R.id.mTxtPriceGray);
        views1.priceRed = (TextView) itemView1.findViewById(R.id.mTxtPriceRed);
        views1.salePriceCN = (TextView) itemView1.findViewById(R.id.mTxtProductSalePriceCN);
        views1.saleGroup = (RelativeLayout) itemView1.findViewById(R.id.mSaleGroupRED);
        views1.saleRate = (TextView) itemView1.findViewById(R.id.mTxtSaleRateCN);
        views1.specialSaleTitle = (TextView) itemView1.findViewById(R.id.tv_title_special_or_super_sale);
        views1.priceGroup = (LinearLayout) itemView1.findViewById(R.id.priceGroup);

        views2 = new ProductViews();
        views2.productImage = (NetworkImageView) itemView2.findViewById(R.id.mProductImage);
        views2.productName = (TextView) itemView2.findViewById(R.id.mTxtProductName);
        views2.priceGray = (TextView) itemView2.findViewById(R.id.mTxtPriceGray);
        views2.priceRed = (TextView) itemView2.findViewById(R.id.mTxtPriceRed);
        views2.salePriceCN = (TextView) itemView2.findViewById(R.id.mTxtProductSalePriceCN);
        views2.saleGroup = (RelativeLayout) itemView2.findViewById(R.id.mSaleGroupRED);
        views2.saleRate = (TextView) itemView2.findViewById(R.id.mTxtSaleRateCN);
        views2.specialSaleTitle = (TextView) itemView2.findViewById(R.id.tv_title_special_or_super_sale);
        views2.priceGroup = (LinearLayout) itemView2.findViewById(R.id.priceGroup);
    }

    /**
     * Does nothing here; this holder gets its data through bind.
     */
    @Override
    public void refreshData(HomeDataResponse homeData) {
    }

    public void bind(RecyclerView.ViewHolder holder, HomeAdapter.HomeItem bindData) {
        DebugLog.debug(tag, "bindViewHolder(RecyclerView.ViewHolder), data is changed, so init UI");
        // Department-store rows carry two pairs of products: when visible is set the section pair
        // is used, otherwise the store pair. Every other row type uses the section pair.
        if (bindData.viewType == HomeAdapter.ViewType.DEPARTMENT_STORE_CONTENT.getCode()) {
            if (bindData.visible) {
                item1 = bindData.leftSection;
                item2 = bindData.rightSection;
            } else {
                item1 = bindData.storeLeft;
                item2 = bindData.storeRight;
            }
        } else {
            item1 = bindData.leftSection;
            item2 = bindData.rightSection;
        }

        // A missing product makes the card INVISIBLE rather than GONE, so the layout keeps the
        // empty card's space.
        if (item1 != null) {
            // Both calls pass true, so this path never force-hides the sale badge.
            bindSaleItem(item1, itemView1, true, 0);
        } else {
            itemView1.setVisibility(View.INVISIBLE);
        }

        if (item2 != null) {
            bindSaleItem(item2, itemView2, true, 1);
        } else {
            itemView2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * num alone chooses the view holder (0 for views1, any other value for views2), regardless of
     * itemView, so callers must pass the index that matches the card. When bRedGroupVisible is
     * false, the sale badge is hidden after the discount logic has run.
     */
    public void bindSaleItem(HomeDataResponse.HomeResponse.ProductItem item, View itemView, boolean bRedGroupVisible, int num) {

        if (item == null) {
            itemView.setVisibility(View.INVISIBLE);
            return;
        } else {
            // Visibility is set again here because a recycled card may have been hidden by an
            // earlier bind that had no product.
            itemView.setVisibility(View.VISIBLE);
        }

        ProductViews views;
        if (num == 0) {
            views = views1;
        } else {
            views = views2;
        }

        Context context = itemView.getContext();
        // Requests a 359x359 image, with noimage set as the default until it loads.
        String imgUrl = StringUtil.resizeImageUrl(item.image, 359, 359);
        views.productImage.setDefaultImageResId(R.drawable.noimage);
        views.productImage.setImageUrl(imgUrl, VolleyImageCache.getInstance().getImageLoader());
        views.productName.setText(item.productName);
        views.priceGray.setText("$" + item.price1);
        views.priceRed.setText("$" + item.price2);
        views.salePriceCN.setText(String.format(context.getString(R.string.product_item_sale_price), item.finalPrice));

        // A rate outside the open range 0 to 10 counts as no discount. For example, "7.5" shows
        // the badge and a struck-through gray price, while "0" or "10" hides both.
        double displayDiscount = skt.tmall.mobile.dialog.StringUtil.parseDoubleOrZero(item.discountRate);

        if (displayDiscount <= 0 || displayDiscount >= 10) {
            views.saleGroup.setVisibility(View.GONE);
            views.priceGray.setVisibility(View.INVISIBLE);
        } else {
            views.saleGroup.setVisibility(View.VISIBLE);
            views.priceGray.setVisibility(View.VISIBLE);

            views.saleRate.setText(item.discountRate);

            views.priceGray.setPaintFlags(views.priceGray.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Badge colours and the special-sale title come from app-wide PreloadData; when it is
            // null, the badge keeps whatever colours and title it already had.
            if (PreloadData.getInstance().discountInfo != null) {
                PreloadData.DiscountInfo discountInfo = PreloadData.getInstance().discountInfo;

                views.saleGroup.setBackgroundColor(discountInfo.bgColorValue);
                views.saleRate.setTextColor(discountInfo.textColorValue);
                views.saleRate.setBackgroundColor(discountInfo.bgColorValue);

                // Smaller rates are checked first: a rate at or below the super-special threshold
                // gets the super-special title, and one up to the special threshold gets the
                // special title. With thresholds 3 and 5, a rate of 4 shows the special title and
                // 6 hides it.
                if (displayDiscount <= discountInfo.superSpecialPriceValue) {
                    views.specialSaleTitle.setVisibility(View.VISIBLE);
                    views.specialSaleTitle.setTextColor(discountInfo.superSpecialTextColorValue);
                    views.specialSaleTitle.setBackgroundColor(discountInfo.superSpecialBgColorValue);
                    views.specialSaleTitle.setText(discountInfo.superSpecialText);
                } else if (displayDiscount > discountInfo.superSpecialPriceValue
                        && displayDiscount <= discountInfo.specialPriceValue) {
                    views.specialSaleTitle.setVisibility(View.VISIBLE);
                    views.specialSaleTitle.setTextColor(discountInfo.specialTextColorValue);
                    views.specialSaleTitle.setBackgroundColor(discountInfo.specialBgColorValue);
                    views.specialSaleTitle.setText(discountInfo.specialText);
                } else {
                    views.specialSaleTitle.setVisibility(View.GONE);
                }
            }
        }

        // Applied last, so it overrides the VISIBLE set by the discount branch.
        if (!bRedGroupVisible) {
            views.saleGroup.setVisibility(View.GONE);
        }

        // Hide the CN sale price when both prices don't fit in half the screen width
        int maxWidth = ScreenUtil.getScreenWidthInPixel(context) / 2
                - (views.priceGroup.getPaddingLeft() + views.priceGroup.getPaddingRight());
        // Example: on a 1080 px screen with 20 px padding on each side, maxWidth is 500. A 200 px
        // red price, a 280 px CN price and a 30 px right margin add up to 510, so the CN price is
        // hidden.
        float redPriceWidth = views.priceRed.getPaint().measureText(views.priceRed.getText().toString());
        float cnPriceWidth = views.salePriceCN.getPaint().measureText(views.salePriceCN.getText().toString());

        // The cast requires priceRed to sit directly inside a LinearLayout; any other parent makes
        // it throw ClassCastException.
        LinearLayout.LayoutParams redParam = (LinearLayout.LayoutParams) views.priceRed.getLayoutParams();
        float redPriceMargin = redParam.rightMargin;

        if ((redPriceWidth + cnPriceWidth + redPriceMargin) > maxWidth) {
            views.salePriceCN.setVisibility(View.GONE);
        } else {
            views.salePriceCN.setVisibility(View.VISIBLE);
        }

        // The listener reads the product from the tag when the card is tapped, so a click always
        // uses the product from the latest bind.
        itemView.setTag(item);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() instanceof HomeDataResponse.HomeResponse.ProductItem) {
                    try {
                        String link = ((HomeDataResponse.HomeResponse.ProductItem) view.getTag()).url;
                        link = StringUtil.removeSpaces(link);
                        // An empty or blank link makes the tap do nothing; any exception thrown
                        // while loading is printed and swallowed.
                        if (StringUtil.isEmptyUrl(link) || BlankChecker.isBlank(link)) {
                            return;
                        }
                        BrowserManager.getInstance().loadUrlCurrent(link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
