/*
 * Shows the home screen's weekly deal block, with a this-week and a next-week banner the user
 * switches between by two buttons. refreshData stores the response and marks it changed.
 * bindViewHolder then reads homeData.response.weekly, hides the whole block when neither week has
 * a usable banner, loads images, fills the this-week price area and shows the chosen week. One
 * listener routes button taps to displayThisWeekContent and content taps to gotoThisWeekLink.
 * selectedWeek is shared state: the display method writes it, and bindViewHolder keeps it across
 * rebinds until new data arrives.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.StringUtil;

import java.util.List;

import skt.tmall.mobile.history.BrowserManager;

/**
 * 주간특가(이번주, 다음주) UI View Holder
 */
public class WeeklyBannerViewHolder extends BannerViewHolder {
    private final String tag = WeeklyBannerViewHolder.class.getSimpleName();

    private HomeDataResponse homeData;  // 기존 데이터 (데이터 변경시 업데이트 필요)

    private LinearLayout rootLayout = null;

    // 데이터 변경시 다시 default("이번주 특가")가 선택되도록 하기 위한 flag
    private boolean dataChanged = true; // default values

    // week title views
    private TextView thisWeekTitle = null;  // "이번주 특가"
    private TextView nextWeekTitle = null;  // "다음주 특가"

    // next week hide layout
    private LinearLayout nextWeekContainer = null;  // 다음주 특가 선택 버튼 영역

    // this week layout
    private View thisWeekLayout = null;  // 이번주 특가 content view
    private ImageView thisWeekImage = null; // thisWeekLayout 에 포함된 주간특가 이미지 view

    // next week layout
    private View nextWeekLayout = null;  // 다음주 특가 content view
    private ImageView nextWeekImage = null; // nextWeekLayout 에 포함된 주간특가 이미지 view

    // week button
    private LinearLayout thisWeekButton = null;  // 이번주 특가 button
    private LinearLayout nextWeekButton = null;  // 다음주 특가 button

    /**
     * Both are filled by bindViewHolder from the first banner of each week and opened by
     * gotoThisWeekLink.
     */
    private String weeklyLinkUrl;  // link url of 이번주 특가
    private String nextWeekLinkUrl;  // link url 다음주 특가

    /**
     * selectedWeek is only ever assigned one of these two values, and it decides which content
     * layout bindViewHolder shows.
     */
    private int thisWeekIndex = 0;
    private int nextWeekIndex = 1;
    private int selectedWeek = thisWeekIndex;  // 선택된 주간 정보, 0: 이번주, 1:다음주

    public WeeklyBannerViewHolder(View itemView) {
        super(itemView);
        DebugLog.debug(tag, "HomeWeeklyBannerViewHolder(View), viewId: " + itemView.getId());

        rootLayout = (LinearLayout) itemView.findViewById(R.id.weeklyRootView);

        // 주간 타이틀 설정
        thisWeekTitle = (TextView) itemView.findViewById(R.id.tv_weekly_this_week);
        nextWeekTitle = (TextView) itemView.findViewById(R.id.tv_weekly_next_week);
        nextWeekContainer = (LinearLayout) itemView.findViewById(R.id.ll_weeky_next_week_hide);

        // 이번주 특가 컨텐츠 레이아웃 설정
        thisWeekLayout = itemView.findViewById(R.id.layout_weekly_this_week);
        // weekClickListener is a field initializer, which Java runs after super() and before this
        // constructor body, so it is already set here.
        thisWeekLayout.setOnClickListener(weekClickListener);
        // Both content layouts hold a view with the same id, so each lookup is scoped to its own
        // layout to get two distinct image views.
        thisWeekImage = (ImageView) thisWeekLayout.findViewById(R.id.mWeeklyBestImage);

        // 다음주 특가 컨텐츠 레이아웃
        nextWeekLayout = itemView.findViewById(R.id.layout_weekly_next_week);
        nextWeekLayout.setOnClickListener(weekClickListener);
        nextWeekImage = (ImageView) nextWeekLayout.findViewById(R.id.mWeeklyBestImage);


        // 버튼 부분 설정
        thisWeekButton = (LinearLayout) itemView.findViewById(R.id.ll_weekly_this_week);
        thisWeekButton.setOnClickListener(weekClickListener);
        nextWeekButton = (LinearLayout) itemView.findViewById(R.id.ll_weekly_next_week);
        nextWeekButton.setOnClickListener(weekClickListener);


        // 기본값은 이번주 특가 버튼 선택
        selectedWeek = thisWeekIndex;
    }

    /**
     * Dispatches by view id: the two buttons only switch which week is shown, while the two
     * content layouts open that week's link. Any other id is ignored.
     */
    private View.OnClickListener weekClickListener = new View.OnClickListener() {  // 주간 버튼, 주간 이미지를 눌렀을 때의 리스너
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 주간 버튼을 누를 시 처리
                case R.id.ll_weekly_this_week:  // 선택 항목 [이번 주 베스트]
                    displayThisWeekContent(true);
                    break;
                case R.id.ll_weekly_next_week:  // 선택 항목 [다음 주 베스트]
                    displayThisWeekContent(false);
                    break;

                // 주간 이미지 클릭시 링크 이동 처리
                case R.id.layout_weekly_this_week:  // 선택 항목 [이번 주 베스트] 클릭
                    gotoThisWeekLink(true);
                    break;
                case R.id.layout_weekly_next_week:  // 선택 항목 [다음 주 베스트] 클릭
                    gotoThisWeekLink(false);
                    break;
            }
        }
    };

    /**
     * Needs refreshData to have been called with a non-null response first, since
     * homeData.response is read without a check. The first bind after new data resets the
     * selection to this week. Later binds of the same data keep the week the user last chose.
     */
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        if(dataChanged){
            // 데이터 변경시 default values 적용
            selectedWeek = thisWeekIndex;
        }
        dataChanged = false;

        DebugLog.debug(tag, "bindViewHolder(RecyclerView.ViewHolder), data is changed, so init UI");

        HomeDataResponse.HomeResponse.WeeklyDeal weekly = homeData.response.weekly;
        // The block is hidden only when both weeks are unusable. A week is unusable when its list
        // is null or empty or its first bannerLink is an empty URL. E.g. an empty thisWeekly with
        // a linked nextWeekly keeps the block visible.
        if (weekly == null || ((weekly.thisWeekly == null || weekly.thisWeekly.size() == 0 || StringUtil.isEmptyUrl(weekly.thisWeekly.get(0).bannerLink))
                && (weekly.nextWeekly == null || weekly.nextWeekly.size() == 0 || StringUtil.isEmptyUrl(weekly.nextWeekly.get(0).bannerLink)))) {
            DebugLog.error(tag, "bindViewHolder(...), weekly is not exist or empty");
            rootLayout.setVisibility(View.GONE);
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);

        DebugLog.debug(tag, "bindViewHolder(...), weekly : " + weekly.toString());
        // Shown here and hidden again below if either week is unusable, so the switch buttons
        // appear only when both weeks have content.
        nextWeekContainer.setVisibility(View.VISIBLE);  // 다음주 특가 버튼 영역 표시

        // clear attached bitmaps to be contained
        boolean isExistWeeklyContent = false;
        // Both images are reset to the placeholder before loading, so a recycled holder shows no
        // bitmap from earlier data.
        thisWeekImage.setImageResource(R.drawable.noimage_weekly);
        nextWeekImage.setImageResource(R.drawable.noimage_weekly);

        // **************************************************************************
        // 이번주 특가 표시 *********************************************************************
        // **************************************************************************
        final List<HomeDataResponse.HomeResponse.WeeklyDeal.WeeklyBanner> thisWeekly = weekly.thisWeekly;
        if (thisWeekly == null || thisWeekly.size() <= 0 || StringUtil.isEmptyUrl(thisWeekly.get(0).bannerLink)) {
            nextWeekContainer.setVisibility(View.GONE);
        } else {
            isExistWeeklyContent = true;

            // Entry 0 supplies image and link. Entry 1, when present, supplies the price fields.
            String bannerImage = thisWeekly.get(0).bannerImage;
            weeklyLinkUrl = thisWeekly.get(0).bannerLink;
            DebugLog.debug(tag, "this week link url: " + weeklyLinkUrl);

            // 이미지가 있으면 백그라운드 이미지 다운로드 수행, 없으면 디폴트 noimage 이미지로 설정
            if (bannerImage != null && bannerImage.trim().length() > 0) {
                RequestHelper.downloadBitmapIntoView(thisWeekImage, bannerImage.trim());
            } else {
                thisWeekImage.setImageResource(R.drawable.noimage_weekly);
            }

            final LinearLayout saleGroup = (LinearLayout) thisWeekLayout.findViewById(R.id.mWeeklySaleGroup);  // 이번주 특가의 판매가 부분 START
            // With fewer than two entries there is no price data, so the whole price area is
            // hidden.
            if (thisWeekly.size() < 2) {
                saleGroup.setVisibility(View.GONE);
            } else {
                saleGroup.setVisibility(View.VISIBLE);

                String price1Text = thisWeekly.get(1).price1;
                // Each value is parsed only to decide visibility. The original text is what gets
                // displayed.
                double price1 = skt.tmall.mobile.dialog.StringUtil.parseDoubleOrZero(price1Text);

                String price2Text = thisWeekly.get(1).price2;
                double price2 = skt.tmall.mobile.dialog.StringUtil.parseDoubleOrZero(price2Text);

                String discountRateText = thisWeekly.get(1).discountRate;
                double discountRate = skt.tmall.mobile.dialog.StringUtil.parseDoubleOrZero(discountRateText);

                String finalPriceText = thisWeekly.get(1).finalPrice;
                // Thousands separators are stripped before parsing, e.g. "1,290" is checked as
                // 1290 while the label still shows "1,290".
                double finalPrice = skt.tmall.mobile.dialog.StringUtil.parseDoubleOrZero(finalPriceText == null ? null : finalPriceText.replace(",", ""));

                final RelativeLayout saleGroupRED = (RelativeLayout) saleGroup.findViewById(R.id.mSaleGroupRED);
                final TextView txtPriceGray = (TextView) saleGroup.findViewById(R.id.mTxtPriceGray);
                final TextView txtPriceRed = (TextView) saleGroup.findViewById(R.id.mTxtPriceRed);
                final TextView txtProductSalePriceCN = (TextView) saleGroup.findViewById(R.id.mTxtProductSalePriceCN);

                // A price at or below zero hides its text with INVISIBLE, keeping layout space. A
                // positive one is shown as a dollar sign before the unparsed text.
                if (price1 <= 0) {
                    txtPriceGray.setVisibility(View.INVISIBLE);
                } else {
                    txtPriceGray.setText("$" + price1Text);
                    txtPriceGray.setVisibility(View.VISIBLE);
                }

                if (price2 <= 0) {
                    txtPriceRed.setVisibility(View.INVISIBLE);
                } else {
                    txtPriceRed.setText("$" + price2Text);
                    txtPriceRed.setVisibility(View.VISIBLE);
                }

                if (finalPrice <= 0) {
                    txtProductSalePriceCN.setVisibility(View.INVISIBLE);
                } else {
                    txtProductSalePriceCN.setText(String.format(txtProductSalePriceCN.getContext().getString(R.string.product_item_sale_price), finalPriceText));
                    txtProductSalePriceCN.setVisibility(View.VISIBLE);
                }

                final TextView txtSaleRateCN = (TextView) saleGroup.findViewById(R.id.mTxtSaleRateCN);
                // Only a rate above 0 and at most 10 shows the red badge and struck-through gray
                // price. Otherwise the gray price is hidden as well, even when price1 was
                // positive, e.g. for a rate of 0 or 12.
                if (discountRate <= 0 || discountRate > 10) {
                    saleGroupRED.setVisibility(View.GONE);
                    txtPriceGray.setVisibility(View.INVISIBLE);
                    txtSaleRateCN.setVisibility(View.INVISIBLE);
                } else {
                    // 가격에 취소선 표기
                    txtPriceGray.setPaintFlags(txtPriceGray.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    saleGroupRED.setVisibility(View.VISIBLE);
                    txtSaleRateCN.setVisibility(View.VISIBLE);
                    // The rate is shown as the parsed double, so text "3" appears as "3.0".
                    txtSaleRateCN.setText("" + discountRate);

                    // 가격에 가운데 취소선 표기
                    txtPriceGray.setPaintFlags(txtPriceGray.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    // 초특가/특가 표시 부분
                    final TextView tv_title_special_or_super_sale = (TextView) saleGroup.findViewById(R.id.tv_title_special_or_super_sale);
                    // Tier colors and labels come from the preloaded discount info. When it is
                    // null, the badge keeps its layout colors and the tier label keeps its
                    // previous visibility.
                    if (PreloadData.getInstance().discountInfo != null) {
                        PreloadData.DiscountInfo discountInfo = PreloadData.getInstance().discountInfo;

                        saleGroupRED.setBackgroundColor(discountInfo.bgColorValue);
                        txtSaleRateCN.setTextColor(discountInfo.textColorValue);
                        txtSaleRateCN.setBackgroundColor(discountInfo.bgColorValue);

                        // Lower rates give the stronger tier: up to superSpecialPriceValue is
                        // super, above it up to specialPriceValue is special, and anything higher
                        // hides the label. With thresholds 3 and 5, a rate of 2 gives super, 4
                        // gives special and 6 none.
                        if (discountRate <= discountInfo.superSpecialPriceValue) { // 초특가
                            tv_title_special_or_super_sale.setVisibility(View.VISIBLE);
                            tv_title_special_or_super_sale.setTextColor(discountInfo.superSpecialTextColorValue);
                            tv_title_special_or_super_sale.setBackgroundColor(discountInfo.superSpecialBgColorValue);
                            tv_title_special_or_super_sale.setText(discountInfo.superSpecialText);
                        } else if (discountRate > discountInfo.superSpecialPriceValue && discountRate <= discountInfo.specialPriceValue) { // 특가
                            tv_title_special_or_super_sale.setVisibility(View.VISIBLE);
                            tv_title_special_or_super_sale.setTextColor(discountInfo.specialTextColorValue);
                            tv_title_special_or_super_sale.setBackgroundColor(discountInfo.specialBgColorValue);
                            tv_title_special_or_super_sale.setText(discountInfo.specialText);
                        } else { // 기타 특가 표시 숨기도록 처리
                            tv_title_special_or_super_sale.setVisibility(View.GONE);
                        }
                    }
                }
            } // 이번주 특가의 판매가 부분 END
        } // 이번주 특가 표시 END

        // **************************************************************************
        // 다음주 특가 표시 *********************************************************************
        // **************************************************************************
        final List<HomeDataResponse.HomeResponse.Banner> nextWeekly = weekly.nextWeekly;
        // A missing next week hides the button area, so only this week's content stays reachable.
        if (nextWeekly == null || nextWeekly.size() <= 0 || StringUtil.isEmptyUrl(nextWeekly.get(0).bannerLink)) {
            nextWeekContainer.setVisibility(View.GONE);  // 다음주 특가가 없는 경우 버튼 영역 숨김
        } else {
            String bannerImage = nextWeekly.get(0).bannerImage;
            nextWeekLinkUrl = nextWeekly.get(0).bannerLink;
            DebugLog.debug(tag, "next week link url: " + nextWeekLinkUrl);

            // 이미지가 있으면 백그라운드 이미지 다운로드 수행
            if (bannerImage != null && bannerImage.trim().length() > 0) {
                // No else branch here, because the placeholder was already set above.
                RequestHelper.downloadBitmapIntoView(nextWeekImage, bannerImage.trim());
            }

            // this week가 없는 경우는 next week가 디폴트로 선택되도록 함
            if(!isExistWeeklyContent){
                // When this week was unusable, next week is forced as the selection, since the
                // this-week layout has nothing to show.
                selectedWeek = nextWeekIndex;
            }
        }


        // 선택된 주간 contents 표시
        if (selectedWeek == thisWeekIndex){
            displayThisWeekContent(true);
        }else{
            displayThisWeekContent(false);
        }
    }

    /**
     * Shows the chosen week: its title is selected, bold and highlighted, and its content layout
     * is visible while the other is hidden. The chosen week's button loses its background, and the
     * other gets the pressable selector. The choice is stored in selectedWeek for reuse on rebind.
     */
    private void displayThisWeekContent(final boolean isThisWeek) {
        DebugLog.debug(tag, "displayThisWeekContent(" + isThisWeek + ")");
        if (isThisWeek) {
            thisWeekTitle.setSelected(true);
            thisWeekTitle.setBackgroundResource(R.drawable.weeklyhotsale_on);
            thisWeekTitle.setTypeface(null, Typeface.BOLD);
            thisWeekLayout.setVisibility(View.VISIBLE);

            nextWeekTitle.setSelected(false);
            nextWeekTitle.setBackground(null);
            nextWeekTitle.setTypeface(null, Typeface.NORMAL);
            nextWeekLayout.setVisibility(View.GONE);

            thisWeekButton.setBackgroundResource(0); // 선택된 '이번주 특가' 버튼 배경 처리
            nextWeekButton.setBackgroundResource(R.drawable.btn_default_background_selector); // 비 선택된 '다음주 특가' 버튼 배경 처리

            selectedWeek = thisWeekIndex;
        } else {
            thisWeekTitle.setSelected(false);
            thisWeekTitle.setBackground(null);
            thisWeekTitle.setTypeface(null, Typeface.NORMAL);
            thisWeekLayout.setVisibility(View.GONE);

            nextWeekTitle.setSelected(true);
            nextWeekTitle.setBackgroundResource(R.drawable.weeklyhotsale_on);
            nextWeekTitle.setTypeface(null, Typeface.BOLD);
            nextWeekLayout.setVisibility(View.VISIBLE);

            thisWeekButton.setBackgroundResource(R.drawable.btn_default_background_selector); // 비 선택된 '이번주 특가' 버튼 배경 처리
            nextWeekButton.setBackgroundResource(0); // 선택된 '다음주 특가' 버튼 배경 처리

            selectedWeek = nextWeekIndex;
        }
    }

    /**
     * Clears all browsers, then opens the chosen week's stored link with surrounding whitespace
     * trimmed. Nothing happens when the link is empty or blank.
     */
    private void gotoThisWeekLink(final boolean isThisWeek) {
        DebugLog.debug(tag, "gotoThisWeekLink(" + isThisWeek + ")");
        if (isThisWeek) {
            if (!StringUtil.isEmptyUrl(weeklyLinkUrl) && !BlankChecker.isBlank(weeklyLinkUrl)) {
                BrowserManager.getInstance().clearAllBrowsers();
                BrowserManager.getInstance().loadUrlCurrent(weeklyLinkUrl.trim());
            }
        } else {
            if (!StringUtil.isEmptyUrl(nextWeekLinkUrl) && !BlankChecker.isBlank(nextWeekLinkUrl)) {
                BrowserManager.getInstance().clearAllBrowsers();
                BrowserManager.getInstance().loadUrlCurrent(nextWeekLinkUrl.trim());
            }
        }
    }

    @Override
    public void refreshData(HomeDataResponse newHomeData) {
        // Marks the data as changed so the next bindViewHolder resets the selection to this week.
        // The views change only on that bind.
        dataChanged = true;
        homeData = newHomeData;

        if (homeData == null)
            DebugLog.debug(tag, "refreshData(HomeDataJSON newHomeData), newHomeData is NULL");
        else
            DebugLog.debug(tag, "refreshData(HomeDataJSON newHomeData)");
    }
}
