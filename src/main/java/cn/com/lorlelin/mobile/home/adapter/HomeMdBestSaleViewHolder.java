/*
 * Binds one product into a product cell view: image, name, prices, discount badge and a tap that
 * opens the product link. The static bindProductItem is the shared entry point, and
 * HomeDepartmentStoreSaleViewHolder calls it for each cell of its grids. The holder instance
 * itself only finds its layouts and stores data in refreshData. Discount colours and tier titles
 * come from the global PreloadData discount info. The yuan price is hidden when the prices would
 * not fit in half the screen width.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.ProductItem;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import cn.com.lorlelin.mobile.util.StringUtil;

import skt.tmall.mobile.history.BrowserManager;

/**
 * MD 추천 ViewHolder
 *
 */
public class HomeMdBestSaleViewHolder extends BannerViewHolder {

	private final String logTag = HomeMdBestSaleViewHolder.class.getSimpleName();
	
	private Context context;
	private LayoutInflater inflater;
	private HomeDataResponse homeData;
	
    private LinearLayout bestSaleLayout;
    private LinearLayout bestSaleBody;

    
    public HomeMdBestSaleViewHolder(View convertView) {
        super(convertView);

    	DebugLog.debug(logTag, "HomeMDBestSaleViewHolder(View), viewId: " + convertView.getId());

    	context = convertView.getContext();
    	inflater = LayoutInflater.from(context);

    	bestSaleLayout = (LinearLayout)convertView.findViewById(R.id.ll_home_md_best_sale);
    	bestSaleBody = (LinearLayout)convertView.findViewById(R.id.ll_md_best_sale_body);
    	
    }
    
    // 데이터가 갱신되었는지 표시한다.
    private boolean needsRefresh = true;


	/**
	 * 상품 정보를 상품 뷰에 설정한다.
	 *
	 * @param showSaleBadge 할인 배지 표시 여부
	 */
	public static void bindProductItem(ProductItem item, View productItemView, boolean showSaleBadge)
	{
		// A null item hides the cell with INVISIBLE, so it keeps its place in the row.
		if (item == null)
		{
			productItemView.setVisibility(View.INVISIBLE);
		}
		else
		{
			productItemView.setVisibility(View.VISIBLE);
			final Context context = productItemView.getContext();
			ImageView productImage = (ImageView)productItemView.findViewById(R.id.mProductImage);

			((FrameLayout.LayoutParams)productImage.getLayoutParams()).height = ScreenUtil.scaleToScreenWidth(context, 359, 720);

			String imageUrl = StringUtil.resizeImageUrl(item.image, 359, 359);
			// The placeholder is set before the download starts, so a reused view does not show
			// the previous product's image while the new one loads.
			productImage.setImageResource(R.drawable.noimage);
			RequestHelper.downloadBitmapIntoView(productImage, imageUrl);

			((TextView)productItemView.findViewById(R.id.mTxtProductName)).setText(item.productName);

			TextView mTxtPriceGray = (TextView)productItemView.findViewById(R.id.mTxtPriceGray);
			mTxtPriceGray.setText("$" + item.price1);

			TextView mTxtPriceRed = (TextView)productItemView.findViewById(R.id.mTxtPriceRed);
			mTxtPriceRed.setText("$" + item.price2);

			TextView mTxtProductSalePriceCN = (TextView)productItemView.findViewById(R.id.mTxtProductSalePriceCN);
			mTxtProductSalePriceCN.setText(String.format(context.getString(R.string.product_item_sale_price), item.finalPrice));

			// The numeric rate decides which branch runs, while the badge shows the raw
			// discountRate text. Outside the badge range the gray price is hidden too, and inside
			// it the gray price is shown struck through.
			double rate = skt.tmall.mobile.dialog.StringUtil.parseDoubleOrZero(item.discountRate);

			// 할인율이 0 초과 10 미만일 때만 할인 배지를 표시한다.
			if (rate <= 0 || rate >= 10)
			{
				productItemView.findViewById(R.id.mSaleGroupRED).setVisibility(View.GONE);
				mTxtPriceGray.setVisibility(View.INVISIBLE);
			}
			else
			{
				RelativeLayout mSaleGroupRED = (RelativeLayout)productItemView.findViewById(R.id.mSaleGroupRED);
				mSaleGroupRED.setVisibility(View.VISIBLE);

				TextView mTxtSaleRateCN = (TextView)productItemView.findViewById(R.id.mTxtSaleRateCN);
				mTxtSaleRateCN.setText(item.discountRate);

				productItemView.findViewById(R.id.mSaleGroupRED).setVisibility(View.VISIBLE);

				mTxtPriceGray.setVisibility(View.VISIBLE);
				// OR-ing the flag keeps any other paint flags already on the gray price.
				mTxtPriceGray.setPaintFlags(mTxtPriceGray.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				TextView tv_title_special_or_super_sale = (TextView)productItemView.findViewById(R.id.tv_title_special_or_super_sale);
				if(PreloadData.getInstance().discountInfo!=null) {
					PreloadData.DiscountInfo discountInfo = PreloadData.getInstance().discountInfo;
					mSaleGroupRED.setBackgroundColor(discountInfo.bgColorValue);
					mTxtSaleRateCN.setTextColor(discountInfo.textColorValue);
					mTxtSaleRateCN.setBackgroundColor(discountInfo.bgColorValue);

					// For example, with superSpecialPriceValue 3 and specialPriceValue 5, a rate
					// of 2 gets the super special title, 4 gets the special title and 6 gets no
					// title.
					if( rate<=discountInfo.superSpecialPriceValue){
						tv_title_special_or_super_sale.setVisibility(View.VISIBLE);
						tv_title_special_or_super_sale.setTextColor(discountInfo.superSpecialTextColorValue);
						tv_title_special_or_super_sale.setBackgroundColor(discountInfo.superSpecialBgColorValue);
						tv_title_special_or_super_sale.setText(discountInfo.superSpecialText);
					}
					else if(rate > discountInfo.superSpecialPriceValue && rate<= discountInfo.specialPriceValue) {
						tv_title_special_or_super_sale.setVisibility(View.VISIBLE);
						tv_title_special_or_super_sale.setTextColor(discountInfo.specialTextColorValue);
						tv_title_special_or_super_sale.setBackgroundColor(discountInfo.specialBgColorValue);
						tv_title_special_or_super_sale.setText(discountInfo.specialText);
					}
					else{
						tv_title_special_or_super_sale.setVisibility(View.GONE);
					}
				}

			}

			// This runs after the discount branch, so false hides the badge even when the rate
			// would show it; the gray price visibility set above stays as it is.
			if( !showSaleBadge )
				productItemView.findViewById(R.id.mSaleGroupRED).setVisibility(View.GONE);

			// adjust price display according to available screen width
			LinearLayout priceGroup = (LinearLayout)productItemView.findViewById(R.id.priceGroup);
			// Available width is half the screen minus the price group's left and right padding.
			// On a 720 px screen with 10 px on each side that is 360 - 20 = 340. With a 200 px red
			// price, a 130 px yuan price and a 12 px right margin the total is 342, so the yuan
			// price is hidden.
			int availableWdith = ScreenUtil.getScreenWidthInPixel(context)/2;
			int paddingValue = priceGroup.getPaddingLeft();
			int padding = paddingValue;
			paddingValue = priceGroup.getPaddingRight();
			padding += paddingValue;
			availableWdith -= padding; // padding
			// Both widths are measured after the texts were set above, so they belong to this
			// product's prices.
			float priceOriginSize = mTxtPriceRed.getPaint().measureText(mTxtPriceRed.getText().toString());
			float priceCnySize = mTxtProductSalePriceCN.getPaint().measureText(mTxtProductSalePriceCN.getText().toString());
			// paddingValue is reused here to hold the red price's right margin, which is added to
			// the two text widths.
			paddingValue = ((LinearLayout.LayoutParams)mTxtPriceRed.getLayoutParams()).rightMargin;

			// 가격이 한 줄에 들어가지 않으면 위안화 가격을 숨긴다.
			if( (priceOriginSize+priceCnySize+paddingValue) > availableWdith )
			{
				mTxtProductSalePriceCN.setVisibility(View.GONE);
			}
			else
			{
				mTxtProductSalePriceCN.setVisibility(View.VISIBLE);
			}


			// The item is stored as the tag and read back on click, so the listener opens the item
			// bound most recently.
			productItemView.setTag(item);
			productItemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

					if(view.getTag() instanceof ProductItem){
						try {
							ProductItem item = (ProductItem) view.getTag();
							// Spaces are removed before the checks, and the link loads only when
							// neither check flags it. Any exception during the click is caught and
							// its stack trace printed.
							String link = StringUtil.removeSpaces(item.url);
							if(!StringUtil.isEmptyUrl(link) &&  !BlankChecker.isBlank(link)) {

								BrowserManager.getInstance().loadUrlCurrent(link);
							}
						}catch (Exception e){
							e.printStackTrace();
						}

					}
				}
			});


		}
	}

    @Override
    public void refreshData(HomeDataResponse newHomeData)
    {
    	// Only stores the response and logs when it is null; bindProductItem does not read it.
    	needsRefresh = true;

	    this.homeData = newHomeData;
	    if( this.homeData == null ) 
	    { 
	        DebugLog.debug(logTag, "refreshData(HomeDataJSON newHomeData), newHomeData is NULL");
	    }
	    else 
	    {
	        DebugLog.debug(logTag, "refreshData(HomeDataJSON newHomeData)");
	    }
    }
}
