/*
 * Gson mapping for the home screen JSON: a root object whose "response" member holds the page
 * sections, each a list or nested object of banners, product items or links. Every value, prices
 * and flags included, is kept as a String, and keys missing from the JSON leave their fields null.
 * Some field names differ from their JSON keys, so the @SerializedName values, not the field
 * names, must match what the server sends.
 */
package cn.com.lorlelin.mobile.home;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeDataResponse
{
	@SerializedName("response")
	public HomeResponse response;
	
	public static class HomeResponse
	{
		
		/**
		 * The annotation value is matched exactly as written, spelling included; renaming the
		 * field does not change parsing.
		 */
		@SerializedName("styleConerBGColor")
		public List<StyleColor> styleColors;
		
		@SerializedName("weekly")
		public WeeklyDeal weekly;
		
		/**
		 * Expects a JSON array of arrays of strings; Gson fails the whole parse when the value has
		 * another shape.
		 */
		@SerializedName("title")
		public List<List<String>> titles;
		
		@SerializedName("department")
		public Department department;
		
		@SerializedName("bestCategoryList")
		public List<BestCategory> bestCategories;
		
		@SerializedName("brandPlanList")
		public List<Banner> brandPlans;
		
		@SerializedName("trustBannerList")
		public List<Banner> trustBanners;
		
		@SerializedName("homeLinkUrl")
		public HomeLinkUrl homeLinkUrl;
		
		@SerializedName("gbnRecommendList")
		public List<ProductItem> gbnRecommends;
		
		@SerializedName("billboardBannerList")
		public List<Banner> billboardBanners;

		@SerializedName("styleconnerList")
		public List<Banner> styleBanners;
		
		@SerializedName("promotionBanner1")
		public List<Banner> promotionBanner1;
		
		@SerializedName("promotionBanner2")
		public List<Banner> promotionBanner2;
		
		public static class HomeLinkUrl
		{
			@SerializedName("departmentUrl")
			public String departmentUrl;
			
			/**
			 * Kept as the raw text from the JSON; nothing here converts it to a boolean.
			 */
			@SerializedName("isBillboardRandom")
			public String isBillboardRandom;
			
			@SerializedName("styleConnerUrl")
			public String styleCornerUrl;
		}
		
		/**
		 * Three parallel groups, beauty, fashion and homeKids, each with promotion banners,
		 * category banners and a full product list.
		 */
		public static class BestCategory
		{
			@SerializedName("beautyPromotionBanner")
			public List<Banner> beautyPromotionBanner;
			
			@SerializedName("beautyCategory")
			public List<Banner> beautyCategory;
			
			@SerializedName("beautyAllList")
			public List<ProductItem> beautyAllList;
			
			
			@SerializedName("fashionPromotionBanner")
			public List<Banner> fashionPromotionBanner;
			
			@SerializedName("fashionCategory")
			public List<Banner> fashionCategory;
			
			@SerializedName("fashionAllList")
			public List<ProductItem> fashionAllList;
			
			
			@SerializedName("homeKidsPromotionBanner")
			public List<Banner> homeKidsPromotionBanner;
			
			@SerializedName("homeKidsCategory")
			public List<Banner> homeKidsCategory;
			
			@SerializedName("homeKidsAllList")
			public List<ProductItem> homeKidsAllList;
		}
		

		public static class Department
		{
			@SerializedName("departmentAK")
			public List<ProductItem> departmentAK;
			
			@SerializedName("departmentGalleria")
			public List<ProductItem> departmentGalleria;
		}
		
		/**
		 * The four price-related fields are all strings, so any arithmetic on them needs the
		 * caller to parse them first.
		 */
		public static class ProductItem 
		{
			@SerializedName("URL1")
			public String url;
			
			@SerializedName("IMG1")
			public String image;
			
			// 원가 
			@SerializedName("PRC1")
			public String price1;
			
			// 특가
			@SerializedName("PRC2")
			public String price2;
			
			@SerializedName("cnFinalPRC")
			public String finalPrice;
			
			@SerializedName("DCRATE")
			public String discountRate;
			
			@SerializedName("PRDNM")
			public String productName;
		}
		
		/**
		 * thisWeekly entries carry price fields through WeeklyBanner, while nextWeekly uses plain
		 * Banner entries with none.
		 */
		public static class WeeklyDeal 
		{

			@SerializedName("nextWeekly")
			public List<Banner> nextWeekly;
			
			@SerializedName("thisWeekly")
			public List<WeeklyBanner> thisWeekly;

			public static class WeeklyBanner
			{
				@SerializedName("bnnrImage")
				public String bannerImage;
				
				@SerializedName("bnnrLink")
				public String bannerLink;

				// 원가 
				@SerializedName("PRC1")
				public String price1;
				
				// 특가
				@SerializedName("PRC2")
				public String price2;
				
				@SerializedName("DCRATE")
				public String discountRate;
				
				@SerializedName("cnFinalPRC")
				public String finalPrice;
			}
		}
		
		/**
		 * Shared shape for every banner list in the response; keys a given list does not send
		 * leave the matching fields null.
		 */
		public static class Banner 
		{
			@SerializedName("title")
			public String title;

			@SerializedName("bnnrImage")
			public String bannerImage;
			
			@SerializedName("extraText")
			public String extraText;
			
			@SerializedName("tagNm")
			public String tagName;
			
			@SerializedName("bnnrLink")
			public String bannerLink;
		}
		
		/**
		 * Only the TXT key is read; Gson ignores other keys in each entry.
		 */
		public static class StyleColor
		{
			@SerializedName("TXT")
			public String text;
		}
	}
}
