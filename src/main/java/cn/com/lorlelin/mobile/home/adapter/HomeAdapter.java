/*
 * Drives a RecyclerView home screen by turning one home response into a flat list of HomeItem
 * rows, each tagged with a ViewType code. The RecyclerView callbacks read that list to pick,
 * inflate and bind a holder for each row. refreshContent must run before rows appear. It stores
 * the response, rebuilds the rows, pushes the new response into the holders created so far, and
 * then notifies the view. The department title holder's tab callback flips a visible flag on the
 * department rows and redraws them. The static scrollToBannerUrl switches the product pager to the
 * tab whose URL matches a banner link.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.banner.FragmentListAdapter;
import cn.com.lorlelin.mobile.home.HomeData;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.Banner;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.BestCategory;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.Department;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.ProductItem;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter 
{
	private final String tag = HomeAdapter.class.getSimpleName();

	/**
	 * Response last passed to refreshContent. buildItems reads its titles and createHolder reads
	 * it for the first data binding, so it must be set before either runs.
	 */
	private HomeDataResponse            homeData;

	/**
	 * Entries taken from each department list, two per row, so 8 gives four
	 * DEPARTMENT_STORE_CONTENT rows. Both lists need at least this many entries or the department
	 * section is left out.
	 */
	private int 						departmentCount = 8;

	/**
	 * Row kinds and the int codes that RecyclerView receives as view types. Each code is distinct,
	 * so fromCode can map a code back to one constant.
	 */
	public enum ViewType
	{
		BILLBOARD_BANNER(0),
		TRUST_BANNER(1),
		WEEKLY(2),
		MD_BEST_SALE(3),
		PROMOTION_BANNER_1(4),
		STYLE(5),
		BRAND(6),
		PROMOTION_BANNER_2(7),
		CATEGORY_BEST(8),
		DEPARTMENT_STORE_SALE(9),
		FOOTER(10),

        MD_CONTENTS(11),
        // category best (beauty/fashion/home & kids)
        CATEGORY_BEST_TITLE(12),
        CATEGORY_BEST_BANNER(13),
        CATEGORY_BEST_BRAND(14),

        // department store
        DEPARTMENT_STORE_TITLE(15),
        DEPARTMENT_STORE_CONTENT(16);

		private int code;

		ViewType(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}

		/**
		 * Scans every constant in turn. A code that no constant carries returns null, and
		 * bindHolder then matches no branch and binds nothing.
		 */
		public static ViewType fromCode(int code)
		{
			for (ViewType type : ViewType.values())
			{
				if (type.code == code)
				{
					return type;
				}
			}
			return null;
		}
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The cast requires every holder that createHolder returns to extend BannerViewHolder.
		bindHolder((BannerViewHolder) holder, position);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createHolder(parent, viewType);
	}


	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder)
	{
		recycleHolder((BannerViewHolder) holder);
	}


	/**
	 * Returns the stored code of the row at position. A position past the end only logs an error
	 * and yields 0, which is BILLBOARD_BANNER's code.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int type = 0;

		if (items != null  &&  position < items.size())
		{
			type = items.get(position).viewType;

			if (DebugLog.logEnabled)
				DebugLog.debug(tag, "getItemViewType(" + position + "), type: " + type);
		}
		else
		{
			DebugLog.error(tag, "getItemViewType(" + position + "), data is null or position is bigger than data list");
		}

		return type;
	}


	@Override
	public int getItemCount()
	{
		// Counts the rows from the last buildItems. Before the first refreshContent the list is
		// empty, so nothing is shown.
		return items.size();
	}



	/**
	 * Only sets up the holder map; no rows exist until refreshContent supplies data.
	 */
	public HomeAdapter()
	{
		DebugLog.debug(tag, "constructor()");

		holders = new SparseArray<BannerViewHolder>();
	}


	/**
	 * One list row. Which fields carry data depends on viewType, as the field comments say, and
	 * the remaining fields keep their defaults.
	 */
	public class HomeItem
	{
		int          viewType;
		/**
		 * Assigned from buildItems' running counter, which advances once per added row, so it
		 * always equals the row's index in items. bindHolder uses it only for logging.
		 */
		int          realPosition;
		
		// item type is CATEGORY_BEST_BANNER: category index
		int groupIndex = 0;
		// item type is MD_CONTENTS, DEPARTMENT_STORE_CONTENT
		ProductItem leftSection = null;
		ProductItem rightSection = null;

		// item type is DEPARTMENT_STORE_TITLE, DEPARTMENT_STORE_CONTENT
		boolean visible = true;
		// item type is DEPARTMENT_STORE_CONTENT
		ProductItem storeLeft = null;
		ProductItem storeRight = null;

		// item type is CATEGORY_BEST_TITLE
		String title = null;

		// item type is CATEGORY_BEST_BANNER
		String categoryName = null;
		Banner bannerItem = null;


		// item type is CATEGORY_BEST_BRAND
		List<Banner> brandItems = null;

		boolean firstBind = true;
		int pagerPosition = 1;

		HomeItem(int viewType, int position)
		{
			this.viewType = viewType;
			this.realPosition = position;
		}
	}




	/**
	 * Rebuilds items in screen order: three fixed top rows, an optional MD best-sale header with
	 * paired product rows, four fixed middle rows, the category-best section, the department
	 * section, and a footer.
	 */
	private void buildItems()
	{


        List<ProductItem> mdArr = null;
        List<BestCategory> bestCategories = null;
        Department department = null;
        // Starts at 3 because the billboard, trust and weekly rows take 0 to 2; the MD branch
        // moves it to 4 after taking 3 for its header.
        int realItemPosition = 3;


		// Section lists come from the HomeData singleton, while titles later come from the
		// homeData field, so both must hold the loaded response.
		mdArr = HomeData.getInstance().getHomeData().response.gbnRecommends;
		bestCategories = HomeData.getInstance().getHomeData().response.bestCategories;
		department = HomeData.getInstance().getHomeData().response.department;

		// Clearing first keeps repeated refreshes from appending a second copy of every row.
		if (items != null) items.clear();


		HomeItem billboardItem = new HomeItem(ViewType.BILLBOARD_BANNER.code, 0);
		items.add(billboardItem);

		HomeItem trustItem = new HomeItem(ViewType.TRUST_BANNER.code, 1);
		items.add(trustItem);

		HomeItem weeklyItem = new HomeItem(ViewType.WEEKLY.code, 2);
		items.add(weeklyItem);


		// Md Best Sale
		if (mdArr != null && mdArr.size() > 1)
		{
			// The header is added only when there are at least two MD products, which is enough
			// for one paired row.
			HomeItem mdBestSaleItem = new HomeItem(ViewType.MD_BEST_SALE.code, 3);
			items.add(mdBestSaleItem);

			realItemPosition = 4;

			// len rounds the count down to an even number, so an odd last product gets no row. For
			// example, 5 products give len 4 and two MD_CONTENTS rows, with i advancing by two
			// each pass.
			for (int i = 0, len = mdArr.size()/2*2 ; i < len; ) {
				HomeItem mdContentItem = new HomeItem(ViewType.MD_CONTENTS.code, realItemPosition++);

				mdContentItem.leftSection = mdArr.get(i++);
				mdContentItem.rightSection = mdArr.get(i++);

				items.add(mdContentItem);
			}
		}

		HomeItem banner1Item = new HomeItem(ViewType.PROMOTION_BANNER_1.code, realItemPosition++);
		items.add(banner1Item);

		HomeItem styleItem = new HomeItem(ViewType.STYLE.code, realItemPosition++);
		items.add(styleItem);

		HomeItem brandCornerItem = new HomeItem(ViewType.BRAND.code, realItemPosition++);
		items.add(brandCornerItem);

		HomeItem banner2Item = new HomeItem(ViewType.PROMOTION_BANNER_2.code, realItemPosition++);
		items.add(banner2Item);



		// CategoryBest: title, then per category a banner, MD contents and a brand row

		if (bestCategories != null && bestCategories.size() > 0)
		{
			// Entry 8 of titles holds this section's strings. Index 0 is the section heading and
			// indices 1 to 3 name the beauty, fashion and home/kids groups, so that list needs at
			// least four entries.
			List<String> titles = homeData.response.titles.get(8);

			HomeItem itemTitle = new HomeItem(ViewType.CATEGORY_BEST_TITLE.code, realItemPosition++);
			itemTitle.title = titles.get(0);
			items.add(itemTitle);


			// The switch maps only indices 0 to 2. For a fourth or later category every list stays
			// null and the name stays empty, so that category yields just an empty
			// CATEGORY_BEST_BANNER row.
			for (int i = 0, len = bestCategories.size(); i < len; i++)
			{
				BestCategory bestCategory = bestCategories.get(i);
				if (bestCategory != null)
				{
					List<Banner> categoryBanner = null;		//카테고리 배너 
					List<ProductItem> categoryContent = null;		// 카테고리 MD 실제 상품 아이템 
					List<Banner> categoryBrand = null;		//카테고리 브랜드 배너 
					String categoryGroupTitle = "";		// 타이틀 

					switch (i)
					{
					case 0:		// Beauty
						categoryBanner = bestCategory.beautyPromotionBanner;
						categoryContent = bestCategory.beautyAllList;
						categoryBrand = bestCategory.beautyCategory;
						categoryGroupTitle = titles.get(1);
						break;
					case 1:			//  Fashion
						categoryBanner = bestCategory.fashionPromotionBanner;
						categoryContent = bestCategory.fashionAllList;
						categoryBrand = bestCategory.fashionCategory;
						categoryGroupTitle = titles.get(2);
						break;
					case 2:			// HomeKids
						categoryBanner = bestCategory.homeKidsPromotionBanner;
						categoryContent = bestCategory.homeKidsAllList;
						categoryBrand = bestCategory.homeKidsCategory;
						categoryGroupTitle = titles.get(3);
						break;
					}


					// A banner row is added for every non-null category either way. It carries the
					// first banner only when that banner has a non-empty link; otherwise
					// bannerItem stays null and only the group index and name reach the holder.
					if (categoryBanner != null && categoryBanner.size() > 0)
					{
						HomeItem bannerItem = new HomeItem(ViewType.CATEGORY_BEST_BANNER.code, realItemPosition++);

						if (categoryBanner.get(0) != null)
						{
							if (!StringUtil.isEmptyUrl(categoryBanner.get(0).bannerLink))
							{
								bannerItem.bannerItem = categoryBanner.get(0);
							}
						}

						bannerItem.groupIndex = i;
						bannerItem.categoryName = categoryGroupTitle;
						items.add(bannerItem);
					}
					else
					{
						HomeItem bannerItem = new HomeItem(ViewType.CATEGORY_BEST_BANNER.code, realItemPosition++);
						bannerItem.groupIndex = i;
						bannerItem.categoryName = categoryGroupTitle;
						items.add(bannerItem);
					}


					// Same pairing rule as the MD rows: at least two products, and an odd last one
					// is dropped.
					if (categoryContent != null && categoryContent.size() > 1)
					{
						for (int j = 0, len2 = categoryContent.size()/2 *2 ; j < len2; ) 
						{
							HomeItem bannerItem = new HomeItem(ViewType.MD_CONTENTS.code, realItemPosition++);
                            bannerItem.leftSection = categoryContent.get(j++);
                            bannerItem.rightSection = categoryContent.get(j++);
							items.add(bannerItem);
						}
					}

					if (categoryBrand != null)
					{
						// Removes brand banners with empty links from the response's own list. j
						// steps back after each removal so the element that shifts into slot j is
						// checked too.
						for (int j = 0; j < categoryBrand.size(); j++)
						{
							String url = categoryBrand.get(j).bannerLink;
							if (StringUtil.isEmptyUrl(url))
								categoryBrand.remove(j--);
						}

                        // 若brand item size is more than 2 , create
						if (categoryBrand.size() > 2)
						{
							// Needs three or more linked brands. The row keeps a reference to the
							// filtered list itself.
							HomeItem bannerItem = new HomeItem(ViewType.CATEGORY_BEST_BRAND.code, realItemPosition++);	//브랜드 카테고리 베스트 제일 마지막 
							bannerItem.brandItems = categoryBrand;
							items.add(bannerItem);
						}
					}

				}
			}
		}


		if(department != null){
			List<ProductItem> saleArray = department.departmentAK;
			List<ProductItem> storeArray = department.departmentGalleria;

			// Each row reads the same indices from both lists, so both must reach departmentCount.
			if(saleArray != null && saleArray.size() >= departmentCount && storeArray != null && storeArray.size() >= departmentCount){
				HomeItem homeDepartmentTitle = new HomeItem(ViewType.DEPARTMENT_STORE_TITLE.code, realItemPosition++);
				items.add(homeDepartmentTitle);

				// Each pass takes two sale items, then reads the two store items at the same
				// indices through i - 2 and i - 1 after i has advanced. With departmentCount 8,
				// the rows cover index pairs 0-1, 2-3, 4-5 and 6-7.
				for (int i = 0, len = departmentCount; i < len; ) {
					HomeItem departmentRow = new HomeItem(ViewType.DEPARTMENT_STORE_CONTENT.code, realItemPosition++);
					departmentRow.leftSection = saleArray.get(i++);
					departmentRow.rightSection = saleArray.get(i++);

					departmentRow.storeLeft = storeArray.get(i - 2);
					departmentRow.storeRight = storeArray.get(i - 1);
					items.add(departmentRow);
				}
			}
		}


		// The footer takes the counter without advancing it, so the logged next position is one
		// past the footer.
		HomeItem footerItem = new HomeItem(ViewType.FOOTER.code, realItemPosition);
		items.add(footerItem);

        DebugLog.debug(tag, "setDataCreate(), nextPositionValue: " + (realItemPosition + 1));
	}

	

	/**
	 * Row list read by every RecyclerView callback. It is rewritten in place, so each change must
	 * be followed by a notify call, as refreshContent and setDepartmentVisible do.
	 */
	private List<HomeItem> items = new ArrayList<HomeItem>();

	/**
	 * Holders by view type code, used by refreshContent to push new data into holders that already
	 * exist.
	 */
	private SparseArray<BannerViewHolder> holders;

	public void recycleHolder(BannerViewHolder viewHolder)
	{
		super.onViewRecycled(viewHolder);

		DebugLog.debug(tag, "onViewRecycled(HomeViewHolder)");
	}


	/**
	 * Inflates the layout for the code and wraps it in the matching holder. MD_CONTENTS and
	 * DEPARTMENT_STORE_CONTENT share one layout and holder class. Both promotion banner types
	 * share one class, told apart by setAttribute(1) or setAttribute(2).
	 */
	public BannerViewHolder createHolder(ViewGroup viewGroup, int viewType)
	{
		DebugLog.debug(tag, "onCreateViewHolder(ViewGroup, viewType: " + viewType + ")");

		BannerViewHolder viewHolder = null;
		
		if (ViewType.BILLBOARD_BANNER.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_billboardbanner, viewGroup, false);
			viewHolder = new BillboardBannerViewHolder(root);
		}
		else if (ViewType.TRUST_BANNER.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_trustbanner, viewGroup, false);
			viewHolder = new TrustBannerViewHolder(root);
		}
		else if (ViewType.WEEKLY.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_weekly, viewGroup, false);
			viewHolder = new WeeklyBannerViewHolder(root);
		}
		else if (ViewType.MD_BEST_SALE.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_md_best_sale, viewGroup, false);
			viewHolder = new HomeMdBestSaleViewHolder(root);
		}
		else if (ViewType.PROMOTION_BANNER_1.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_promotionbanner, viewGroup, false);
			viewHolder = new PromotionBannerViewHolder(root);
			((PromotionBannerViewHolder) viewHolder).setAttribute(1);
		}
		else if (ViewType.STYLE.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_style_corner, viewGroup, false);
			viewHolder = new StyleViewHolder(root);

		}
		else if (ViewType.BRAND.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_brand_corner, viewGroup, false);
			viewHolder = new BrandCornerViewHolder(root);
		}
		else if (ViewType.PROMOTION_BANNER_2.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_promotionbanner, viewGroup, false);
			viewHolder = new PromotionBannerViewHolder(root);
			((PromotionBannerViewHolder) viewHolder).setAttribute(2);
		}
		else if (ViewType.CATEGORY_BEST.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_category_best, viewGroup, false);
			viewHolder = new HomeCategoryBestViewHolder(root);
		}
		else if (ViewType.DEPARTMENT_STORE_SALE.code == viewType)			// 9
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_department_store_sale, viewGroup, false);
		    viewHolder = new HomeDepartmentStoreSaleViewHolder(root);
		}
		else if (ViewType.FOOTER.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_footer, viewGroup, false);
			viewHolder = new HomeFooterViewHolder(root);
		}
		else if (ViewType.MD_CONTENTS.code == viewType ||  ViewType.DEPARTMENT_STORE_CONTENT.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_md_content, viewGroup, false);
			viewHolder = new BestSaleViewHolder(root);
		}
		else if (ViewType.CATEGORY_BEST_TITLE.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_category_best_title, viewGroup, false);
			viewHolder = new CategoryBestTitleViewHolder(root);
		}
		else if (ViewType.CATEGORY_BEST_BANNER.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_category_best_banner, viewGroup, false);
			viewHolder = new CategoryBestViewHolder(root);
		}
		else if (ViewType.CATEGORY_BEST_BRAND.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_category_best_brand, viewGroup, false);
			viewHolder = new CategoryBestBrandViewHolder(root);
		}
		else if (ViewType.DEPARTMENT_STORE_TITLE.code == viewType)
		{
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_home_department_store_title, viewGroup, false);
			
			// The title holder reports tab switches through this callback, which flips the visible
			// flag on the department rows.
			viewHolder = new HomeDepartmentStoreTabViewHolder(root, new HomeDepartmentStoreTabViewHolder.TabSwitchListener()
			{
				@Override
				public void setDisplayAk(boolean display)
				{
					setDepartmentVisible(display);
				}
			});
		}
		
		// bind data with view at first time
		if (viewType < homeData.response.titles.size())
			viewHolder.refreshData(homeData);
		
		// put replaces any earlier holder stored under the same code, so refreshContent reaches
		// only the latest holder of each type.
		holders.put(viewType, viewHolder);

		return viewHolder;
	}

	
	/**
	 * Looks up the row, maps its code back to a ViewType and calls that holder's bind method.
	 * Holders for fixed sections bind from data given earlier through refreshData, while row-based
	 * holders also receive the HomeItem carrying their slice of data.
	 */
	public void bindHolder(BannerViewHolder viewHolder, int position)
	{
		HomeItem item = items.get(position);

		DebugLog.debug(tag, "onBindViewHolder(HomeViewHolder, position: " + position + "), type: " + item.viewType + ", real position: " + item.realPosition);
		
		// A null result, from an unknown code, falls through every branch, as MD_BEST_SALE does on
		// purpose.
		ViewType viewType = ViewType.fromCode(item.viewType);
        if (ViewType.BILLBOARD_BANNER == viewType)
        {
            ((BillboardBannerViewHolder) viewHolder).bindViewHolder(viewHolder);
        }
        else if (ViewType.TRUST_BANNER == viewType)
        {
            ((TrustBannerViewHolder) viewHolder).bindViewHolder(viewHolder);
        }
        else if (ViewType.WEEKLY == viewType)
        {
            ((WeeklyBannerViewHolder) viewHolder).bindViewHolder(viewHolder);
        }
        else if (ViewType.MD_BEST_SALE == viewType)
        {
            // nothing to bind for this type
        }
        else if (ViewType.PROMOTION_BANNER_1 == viewType)
        {
            ((PromotionBannerViewHolder) viewHolder).bind(viewHolder);
        }
        else if (ViewType.STYLE == viewType)
        {
            ((StyleViewHolder) viewHolder).bindData(viewHolder);
        }
        else if (ViewType.BRAND == viewType)
        {
            ((BrandCornerViewHolder) viewHolder).bindViewHolder(viewHolder);
        }
        else if (ViewType.PROMOTION_BANNER_2 == viewType)
        {
            ((PromotionBannerViewHolder) viewHolder).bind(viewHolder);
        }
        else if (ViewType.CATEGORY_BEST == viewType)
        {
            ((HomeCategoryBestViewHolder) viewHolder).bindViewHolder(viewHolder);
        }
        else if (ViewType.DEPARTMENT_STORE_SALE == viewType)
        {
            ((HomeDepartmentStoreSaleViewHolder) viewHolder).bindSaleData(viewHolder);
        }
        else if (ViewType.FOOTER == viewType)
        {
            ((HomeFooterViewHolder) viewHolder).bindData(viewHolder);
        }
        else if (ViewType.MD_CONTENTS == viewType || ViewType.DEPARTMENT_STORE_CONTENT == viewType)
        {
            ((BestSaleViewHolder) viewHolder).bind(viewHolder, item);
        }
        else if (ViewType.CATEGORY_BEST_TITLE == viewType)
        {
            ((CategoryBestTitleViewHolder) viewHolder).bindData(viewHolder, item);
        }
        else if (ViewType.CATEGORY_BEST_BANNER == viewType)
        {
            ((CategoryBestViewHolder) viewHolder).bindViewHolder(viewHolder, item);
        }
        else if (ViewType.CATEGORY_BEST_BRAND == viewType)
        {
            ((CategoryBestBrandViewHolder) viewHolder).bindData(viewHolder, item);
        }
        else if (ViewType.DEPARTMENT_STORE_TITLE == viewType)
        {
            ((HomeDepartmentStoreTabViewHolder) viewHolder).bindData(viewHolder, item);
        }	
	}
	

	/**
	 * The order matters. homeData is stored before buildItems reads its titles, and holders get
	 * the new response before notifyDataSetChanged triggers rebinding. Holder types that are not
	 * in the instanceof chain get no new data here, and the footer branch does nothing.
	 */
	public void refreshContent(HomeDataResponse newHomeData)
	{
		DebugLog.debug(tag, "refreshContent(JSONObject)");

		homeData = newHomeData;

        buildItems();

        int holdersCount = holders.size();
        for (int i = 0;  i < holdersCount;  i++)
		{
			// valueAt takes an index, so every stored holder is visited whatever its view type code.
			Object obj = holders.valueAt(i);
			
			if (obj instanceof BillboardBannerViewHolder)
			{
				((BillboardBannerViewHolder) obj).refreshData(homeData) ;
			}
			else if (obj instanceof TrustBannerViewHolder)
			{
				((TrustBannerViewHolder) obj).refreshData(homeData) ;
			}
			else if (obj instanceof WeeklyBannerViewHolder)
			{
				((WeeklyBannerViewHolder) obj).refreshData(homeData);
			}
			else if (obj instanceof HomeMdBestSaleViewHolder)
			{
				((HomeMdBestSaleViewHolder) obj).refreshData(homeData);
			}
			else if (obj instanceof PromotionBannerViewHolder)
			{
				((PromotionBannerViewHolder) obj).refreshData(homeData);
			}
			else if (obj instanceof StyleViewHolder)
			{
				((StyleViewHolder) obj).refreshData(homeData);
			}
			else if (obj instanceof BrandCornerViewHolder)
			{
				((BrandCornerViewHolder) obj).refreshData(homeData);
			}
			else if (obj instanceof PromotionBannerViewHolder)
			{
				((PromotionBannerViewHolder) obj).refreshData(homeData);
			}
			else if (obj instanceof HomeCategoryBestViewHolder)
			{
				((HomeCategoryBestViewHolder) obj).refreshData(homeData);
			}
			else if (obj instanceof HomeDepartmentStoreSaleViewHolder)
			{
				((HomeDepartmentStoreSaleViewHolder) obj).refreshData(homeData);
			}
			else if (obj instanceof HomeFooterViewHolder)
			{
			}
		}

		notifyDataSetChanged();
	}


	/**
	 * Sets the visible flag on every department title and content row, then redraws. Hidden rows
	 * stay in items, so the row count and positions do not change; only the flag handed to the
	 * holders does.
	 */
	private void setDepartmentVisible(boolean visible)
	{
		for (int i = 0; i < items.size(); i++)
		{
			HomeItem item = items.get(i);
			
			if (item.viewType == ViewType.DEPARTMENT_STORE_CONTENT.code || item.viewType == ViewType.DEPARTMENT_STORE_TITLE.code)
			{
				if (visible == true)
				{
					item.visible = true;
				}
				else
				{
					item.visible = false;
				}
				
				items.set(i, item);
			}			
		}

		notifyDataSetChanged();
	}


	public static boolean scrollToBannerUrl(String url)
	{
		boolean matched = false;
		
		JSONArray tabs = PreloadData.getInstance().getVisibleTabs();
		
		for (int i = 0;  tabs != null  && i < tabs.length();  i++)
		{
			JSONObject obj = tabs.optJSONObject(i);
			
			if (obj.has("url"))
			{
				String tabUrl = StringUtil.removeSpaces(obj.optString("url"));
	
				if (StringUtil.removeSpaces(obj.optString("url")).replace("http://", "").replace("https://", "").length() > 0)
				{
					if (url.equalsIgnoreCase(tabUrl))
					{
						if (MainProductFragment.instance != null)
						{
							ViewPager viewPager = MainProductFragment.instance.getViewPager();
							
							if (viewPager != null)
							{
								((FragmentListAdapter) viewPager.getAdapter()).getItemAt(i).loadData();
		
								viewPager.setCurrentItem(i, false);				// 현재 보고있는 곳의 이동에 애니메이션 false
								
								StringUtil.setEnabled(false);
							}
						}

						matched = true;
	
						break;
					}
				}
			}
		}
		
		return matched;
	}
}
