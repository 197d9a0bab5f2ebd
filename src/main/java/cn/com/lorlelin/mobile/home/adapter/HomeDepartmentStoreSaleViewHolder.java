/*
 * Shows a two-tab block of department store sale products, with one product grid per store and
 * only one grid visible at a time. refreshData stores the response, and bindSaleData builds both
 * grids from it through displayProductList. The two tabs, the title and the arrow share one click
 * listener, which either switches grids through switchToDisplayAk or opens the department link.
 * Each grid row is one inflated layout holding two product views, and
 * HomeMdBestSaleViewHolder.bindProductItem fills each of them. The constructor and bindSaleData
 * both end by selecting AK.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.HomeData;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.Department;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.ProductItem;
import cn.com.lorlelin.mobile.util.DebugLog;

import java.util.List;

import skt.tmall.mobile.history.BrowserManager;

/**
 * 백화점 세일 (AK/Galleria) ViewHolder
 *
 */
public class HomeDepartmentStoreSaleViewHolder extends BannerViewHolder {

    private final String logTag = HomeDepartmentStoreSaleViewHolder.class.getSimpleName();

    private Context context;
    private HomeDataResponse homeData;
    
    private LayoutInflater inflater;
    
    /**
     * Hidden as a whole when either store's product list is incomplete.
     */
    private LinearLayout saleLayout;    // 백화점 세일 레이아웃
    private FrameLayout akTab;    // 백화점 이름 탭 (AK)
    private FrameLayout galleriaTab;    // 백화점 이름 탭 (GALLERIA)
    private TextView titleView;	// 백화점 세일 타이틀
    private LinearLayout arrowLayout;

    /**
     * Each container holds one child row per two products, and switchToDisplayAk keeps exactly one
     * of the two visible.
     */
    private LinearLayout akListContent;
    private LinearLayout galleriaListContent;


    public HomeDepartmentStoreSaleViewHolder(View convertView) {
        super(convertView);

    	DebugLog.debug(logTag, "HomeDepartmentStoreSaleViewHolder(View), viewId: " + convertView.getId());

    	context = convertView.getContext();
    	inflater = LayoutInflater.from(context);    

    	saleLayout = (LinearLayout)convertView.findViewById(R.id.ll_home_department_store_sale);
    	
        akTab = (FrameLayout)convertView.findViewById(R.id.fl_department_store_ak_tab_button);
        // clickListener is a field initializer, so it is already assigned here: Java runs field
        // initializers after super() and before the rest of the constructor body.
        akTab.setOnClickListener( clickListener );
        
        galleriaTab = (FrameLayout)convertView.findViewById(R.id.fl_department_store_galleria_tab_button);
        galleriaTab.setOnClickListener( clickListener );
        
        titleView = (TextView)convertView.findViewById(R.id.mTxtDepartmentStoreTitle);
        titleView.setOnClickListener( clickListener );
        
        arrowLayout = (LinearLayout)convertView.findViewById(R.id.ll_home_department_store_sale_arrow);
        arrowLayout.setOnClickListener( clickListener);

        akListContent = (LinearLayout)convertView.findViewById(R.id.ll_department_store_ak_list_content);
        galleriaListContent = (LinearLayout)convertView.findViewById(R.id.ll_department_store_galleria_list_content);
        
        // new default tab is AK !!
        switchToDisplayAk( true );
    }
    
    // 데이터가 갱신되었는지 표시한다.
    private boolean needsRefresh = true;

    /**
     * Rebuilds both product grids from the data stored by refreshData. refreshData must already
     * have stored non-null data, because homeData.response is read directly.
     */
    public void bindSaleData(RecyclerView.ViewHolder holder) 
    {
    	needsRefresh = false;

		DebugLog.debug(logTag, "bindViewHolder(RecyclerView.ViewHolder), data is changed, so init UI");

		// 백화점 세일
		Department department = homeData.response.department;

	    List<ProductItem> departmentAk = department != null ? department.departmentAK : null;
	    List<ProductItem> departmentGalleria = department != null ? department.departmentGalleria : null;

	    // The section shows only when both stores have at least 8 products. For example, 8 AK
	    // items and 7 Galleria items hide the whole section, and neither grid is rebuilt.
	    if( department == null 
	    	|| departmentAk == null || departmentAk.size() < 8
	    	|| departmentGalleria == null || departmentGalleria.size() < 8 ) {
	        DebugLog.debug(logTag, "refreshData(JSONObject newData), department store sale info is not exist or empty");
	
	            saleLayout.setVisibility(View.GONE);
	    } else {
	        DebugLog.debug(logTag, "refreshData(JSONObject newData), department store sale : " + department.toString());
	        // A successful bind ends by selecting the AK tab, so a rebind discards a Galleria
	        // choice the user made earlier.
	        saleLayout.setVisibility(View.VISIBLE);
	
	        // 백화점 AK
	        displayProductList(akListContent, departmentAk);

	        // 백화점 Galleria
	        displayProductList(galleriaListContent, departmentGalleria);
	        
	        // default display AK 
	        switchToDisplayAk( true );
	    }
    }


    /**
     * 그리드 레이아웃에 상품정보를 설정한다.
     *
     * @param parentView
     * @param data
     */
    private void displayProductList(ViewGroup parentView, List<ProductItem> data)
    {
    	if( parentView == null) {
            DebugLog.error(logTag, "defineChildView(View parent, List<> data), parent view NULL !!");
            return;
        }

        // An empty list hides this grid. Only switchToDisplayAk makes a grid visible again, so a
        // later non-empty call here does not undo it.
        if( data == null || data.size() < 1)
        {
            DebugLog.error(logTag, "defineChildView(View parent, List<> data), data is NULL or empty !!");
            parentView.setVisibility(View.GONE);
            return ;
        }

		int colCount = 2;    // 컬럼은 2개 고정,
		int totalProductCount = data.size();
		// The row count is the ceiling of count over two. With 9 products, 9/2 = 4 and 4*2 != 9,
		// so there are 5 rows; 8 products give exactly 4.
		int totalGalleryCount = totalProductCount / colCount;    // 갤러리 개수는 컬럼 2개로 나누기 
		if(totalGalleryCount*colCount != totalProductCount )
			totalGalleryCount++;

        DebugLog.debug(logTag, "displayProductList(...), total product: " + totalProductCount + ", total gallery row: " + totalGalleryCount );

        boolean updatable = true;	// 만약 전체 갯수가 달라지면 교체가 불가능하다. 갤러리 갯수와 전체 데이터 갯수를 확인한다.
        // Existing rows are reused only when their number equals the needed row count. Any other
        // count, including a first bind with no children, clears the grid and inflates every row
        // anew.
        if( parentView.getChildCount() != totalGalleryCount )	// 교체가 불가능한 경우임.
        {
        	parentView.removeAllViews();
        	updatable = false;
        }

		for(int i = 0; i < totalProductCount ; i+=2 )	// 일렬에 2개씩 처리한다. 
		{			
			View gallery;
			if (updatable) 	// 교체가 가능하면, 
			{
				// The row index is i/2 because i steps by two: products 0 and 1 go to row 0,
				// products 2 and 3 to row 1.
				gallery = parentView.getChildAt( i/2 );			// 해당 위치의 뷰를 가져온다.
			}
			else  			// 교체가 불가능하면, 강제로 추가한다.
			{
	        	gallery = inflater.inflate( R.layout.inflate_home_md_best_sale_gallery, parentView, false );
				parentView.addView( gallery );
			}

			ProductItem item1 = data.get(i);
			ProductItem item2 = null;
			// With an odd product count the last row has no second product, so item2 stays null.
			if((i+1) < totalProductCount)	// 다음 아이템이 있는지 체크한다. 
			{				
				item2 = data.get(i+1);
			}

			// 상품1,2 정보를 설정한다. 

			if(item1 != null ) 
			{
				// bindProductItem sets the view VISIBLE again, which undoes an INVISIBLE left on a
				// reused row by an earlier bind.
				View itemView1 = gallery.findViewById( R.id.mMdBestSaleItem1 );
				HomeMdBestSaleViewHolder.bindProductItem(item1, itemView1, true);
			}
			else 
			{
				// INVISIBLE keeps the view's layout space, unlike GONE, so a missing product
				// leaves an empty slot instead of dropping out of the row layout.
				gallery.findViewById( R.id.mMdBestSaleItem1 ).setVisibility( View.INVISIBLE );	// GONE 하면 안됨.
			}

			if(item2 != null  ) 
			{
				View itemView2 = gallery.findViewById( R.id.mMdBestSaleItem2 );
				HomeMdBestSaleViewHolder.bindProductItem(item2, itemView2, true);
			}
			else
			{
				gallery.findViewById( R.id.mMdBestSaleItem2 ).setVisibility( View.INVISIBLE );	// GONE 하면 안됨.
			}
		}
	}


    /**
     * 백화점탭(AK/Galleria)을 활성화 한다.
     *
     * @param isAK
     */
    private void switchToDisplayAk(boolean isAK)
    {
    	DebugLog.debug(logTag, "switchToDisplayAK(" + isAK + ")");

        // Grid visibility and tab selected state change together, so the highlighted tab always
        // matches the grid on screen.
        if (isAK)
        {
            akListContent.setVisibility(View.VISIBLE);
            galleriaListContent.setVisibility(View.GONE);
            akTab.setSelected(true);
            galleriaTab.setSelected(false);
        }
        else 
        {
            akListContent.setVisibility(View.GONE);
            galleriaListContent.setVisibility(View.VISIBLE);
            akTab.setSelected(false);
            galleriaTab.setSelected(true);
        }
    }


    @Override
    public void refreshData(HomeDataResponse newHomeData)
    {
    	needsRefresh = true;

	    // A null response is stored as is and only logged.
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


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) 
        {
        	switch( view.getId() ) 
        	{
        		// 바로가기 버튼을 클릭했을 때,
	        	case R.id.mTxtDepartmentStoreTitle:
        		case R.id.ll_home_department_store_sale_arrow:
        		{
    				// The link is read from the HomeData singleton, not from the response stored
    				// by refreshData.
    				String link = HomeData.getInstance().getHomeData().response.homeLinkUrl.departmentUrl;        				
	            	DebugLog.debug(logTag, "button is clicked to view more detail department store url: " + (link != null ? link.trim() : null));
	            	// Null, empty and whitespace-only links are ignored; the trimmed link is the
	            	// one that gets loaded.
	            	if( link != null && link.trim().length() > 0 )
	            	{
	            		BrowserManager.getInstance().loadUrlCurrent(link.trim());
	            	}
        		} break;	            	

                // Tab clicks only switch which grid is visible; no data is rebuilt.
                case R.id.fl_department_store_ak_tab_button:       //AK 
                	
                	DebugLog.debug(logTag, "switch to display AK");
                    switchToDisplayAk( true );	
                    break;
                case R.id.fl_department_store_galleria_tab_button: //Galleria

                    DebugLog.debug(logTag, "switch to display Galleria");
                    switchToDisplayAk( false );	
                    break;
        	}
        }
    };
}
