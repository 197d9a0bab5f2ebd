/*
 * Shows the style corner of the home screen: a title and a more button that open the style-corner
 * link, a row of banner items with image, title and tag, and a background color taken from the
 * response. refreshData only stores the response, and bindData builds or reuses the item views
 * from it, so refreshData must run before the first bind. Tapping an item first tries
 * HomeAdapter.scrollToBannerUrl to switch tabs, and opens the link in the current browser view
 * only when no tab matches.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.Banner;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.StyleColor;
import cn.com.lorlelin.mobile.home.banner.HomeSectionAdapter;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import skt.tmall.mobile.history.BrowserManager;

import java.util.List;

public class StyleViewHolder extends BannerViewHolder
{
	private final String tag = StyleViewHolder.class.getSimpleName();

	private Context		context;
	private LayoutInflater inflater;
	private HomeDataResponse      	homeData;
	
	private TextView     titleView;
	private LinearLayout moreButton;
	
	private LinearLayout listContainer;
	private LinearLayout styleContainer;
	
	private boolean      dataChanged = true;
	
	
	public StyleViewHolder(View view)
	{
		super(view);

		DebugLog.debug(tag, "HomeStyleViewHolder(View), viewId: " + view.getId());
		
		context = view.getContext();
		
		inflater = LayoutInflater.from(context);
		
		styleContainer = (LinearLayout)view.findViewById(R.id.ll_home_style_corner);
		
		titleView = (TextView) view.findViewById(R.id.mTxtStyleNowTitle);
		// The title and the more button behave the same way. Each opens the trimmed styleCornerUrl
		// as a tab selection, falling back to the browser when no tab matches. A missing link
		// anywhere in the chain, or a blank URL, does nothing.
		titleView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DebugLog.debug(tag, "style corner, view more button is clicked");

				if (homeData != null  &&  homeData.response != null  &&  homeData.response.homeLinkUrl != null  &&  homeData.response.homeLinkUrl.styleCornerUrl != null)
				{
					String url = homeData.response.homeLinkUrl.styleCornerUrl.trim();
	
					DebugLog.debug(tag, "style corner button is clicked, url: " + url);
	
					if (url != null)
					{
						url = url.trim();
						
						if (url.length() > 0)
						{
							boolean tabSelected = HomeSectionAdapter.selectTabForLink(url);
			
							if (tabSelected == false)
							{
								BrowserManager.getInstance().loadUrlCurrent(url);
							}
						}
					}
				}
			}
		});
		
		moreButton = (LinearLayout) view.findViewById(R.id.ll_style_corner_more);
		moreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DebugLog.debug(tag, "style corner, view more button is clicked");

				if (homeData != null  &&  homeData.response != null  &&  homeData.response.homeLinkUrl != null  &&  homeData.response.homeLinkUrl.styleCornerUrl != null)
				{
					String url = homeData.response.homeLinkUrl.styleCornerUrl.trim();
	
					DebugLog.debug(tag, "style corner button is clicked, url: " + url);
	
					if (url != null)
					{
						url = url.trim();
						
						if (url.length() > 0)
						{
							boolean tabSelected = HomeSectionAdapter.selectTabForLink(url);
			
							if (tabSelected == false)
							{
								BrowserManager.getInstance().loadUrlCurrent(url);
							}
						}
					}
				}
			}
		});
		
		listContainer = (LinearLayout) view.findViewById(R.id.ll_style_corner_list_content);
	}

	/**
	 * Reads homeData stored by refreshData, which must be non-null here. With no style banners the
	 * whole corner is hidden.
	 */
	public void bindData(RecyclerView.ViewHolder holder)
	{
		dataChanged = false;
		
		DebugLog.debug(tag, "bindViewHolder(RecyclerView.ViewHolder), data is changed, so init UI");

		List<Banner> list = homeData.response.styleBanners;
		
		if (list != null  &&  list.size() >= 1)
		{
			DebugLog.debug(tag, "bindViewHolder(...), style : " + list.toString());

			styleContainer.setVisibility(View.VISIBLE);

			List<StyleColor> colors = homeData.response.styleColors;
			
			if (colors != null  &&  colors.size() > 0)
			{
				String colorText = colors.get(0).text;
				
				// White is kept when the text is missing or fails to parse. Semicolons are
				// stripped first so that, for example, "#FF0000;" parses as red.
				int backgroundColor = Color.WHITE;
				
				if (colorText != null)
				{
					colorText = colorText.replace(";", "");
					
					try
					{
						backgroundColor = Color.parseColor(colorText);
					}
					catch (Exception ex)
					{
					}
				}
							
				// Set only when color entries exist; otherwise the background keeps whatever an
				// earlier bind gave it.
				itemView.setBackgroundColor(backgroundColor);
			}
			
			// listview
			
			int lCount = list.size();
			
			int existCount = listContainer.getChildCount();
			
			// reuse the existing child views when their count matches
			boolean reuse = true;
			
			// Reuse works index for index: child ii is refilled for banner ii only when the counts
			// match. Otherwise all children are dropped and inflated afresh.
			if (existCount != lCount)
			{
				listContainer.removeAllViews();
				
				reuse = false;
			}
			
			for (int ii = 0; ii < lCount; ii++)
			{
				Banner obj = list.get(ii);
				
				// A null banner or one with no image gets no view. A reused child at that index is
				// hidden, but a fresh build adds nothing, so later banners shift to lower child
				// indices. On the next bind the child count is then smaller than the banner count,
				// and the list is rebuilt again.
				if (obj != null  &&  StringUtil.isEmptyUrl(obj.bannerImage) == false)
				{
					Banner key = obj;

					View item = null;
					
					if (reuse)
					{
						item = listContainer.getChildAt(ii);
						item.setVisibility(View.VISIBLE);
					}
					else
					{
						item = inflater.inflate(R.layout.new_home_style_corner_item, listContainer, false);
						listContainer.addView(item);
					}

					RequestHelper.downloadBitmapIntoView((ImageView) item.findViewById(R.id.niv_style_corner_item_image), key.bannerImage);

					TextView txtName = (TextView) item.findViewById(R.id.tv_style_corner_item_title);			// 제목
					TextView txtTagName = (TextView) item.findViewById(R.id.tv_style_corner_item_tag_name);
					
					txtName.setText(key.title);
					txtTagName.setText(key.tagName);

					String url = key.bannerLink;
					
					if (! StringUtil.isEmptyUrl(url))
					{
						// The link rides in the view tag, and the listener reads it back from the
						// clicked view.
						item.setTag(url);
					
						item.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								String url = (String) v.getTag();
								
								if (! HomeAdapter.scrollToBannerUrl(url))
								{
									BrowserManager.getInstance().loadUrlCurrent(url.trim());
								}
							}
						});
					}
					else
					{
						// Clearing the tag and listener matters when a reused child held a link in
						// an earlier bind.
						item.setTag(null);
						item.setOnClickListener(null);
					}
				}
				else if (reuse)
				{
					listContainer.getChildAt(ii).setVisibility(View.GONE);
				}
			}
		}
		else
		{
			DebugLog.error(tag, "bindViewHolder(...), style info is not exist or empty");

			styleContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Only stores the response and flags the change; views update on the next bindData.
	 */
	@Override
	public void refreshData(HomeDataResponse newHomeData)
	{
		dataChanged = true;
		
		this.homeData = newHomeData;

		if (this.homeData == null)
		{
			DebugLog.debug(tag, "refreshData(HomeDataJSON newHomeData), newHomeData is NULL");
		}
		else
		{
			DebugLog.debug(tag, "refreshData(HomeDataJSON newHomeData)");
		}
	}	
}
