/*
 * Draws only the AK/Galleria tab header and the link to the department store page, and holds no
 * product lists. A tab click updates the highlight and reports the choice through the
 * TabSwitchListener given to the constructor. bindData restores the highlight from the bound
 * HomeItem, whose visible flag stands for AK being selected. refreshData ignores the response.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.HomeData;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.StringUtil;

import skt.tmall.mobile.history.BrowserManager;

/**
 * 백화점 바로가기 탭 AK/GALLERIA 탭
 *
 */
public class HomeDepartmentStoreTabViewHolder extends BannerViewHolder {

	private String logTag = HomeDepartmentStoreTabViewHolder.class.getSimpleName();
    
    private FrameLayout akTab;    // 백화점 이름 탭 (AK)
    private FrameLayout galleriaTab;    // 백화점 이름 탭 (GALLERIA)
    private TextView titleView;	// 백화점 세일 타이틀/바로가기
    private LinearLayout arrowLayout;	// 백화점 세일 바로가기 아이콘 layout

    /**
     * Must be non-null, because switchToDisplayAk calls it without a check.
     */
    private TabSwitchListener listener;

    HomeDepartmentStoreTabViewHolder(View convertView, TabSwitchListener listener ) {
        super(convertView);
        
        this.listener = listener;
        
        titleView = (TextView)convertView.findViewById(R.id.mTxtDepartmentStoreTitle);
        titleView.setOnClickListener( clickListener );
        
        arrowLayout = (LinearLayout)convertView.findViewById(R.id.ll_home_department_store_sale_arrow);
        arrowLayout.setOnClickListener( clickListener);
        
        akTab = (FrameLayout)convertView.findViewById(R.id.fl_department_store_ak_tab_button);
        akTab.setOnClickListener( clickListener );
        
        galleriaTab = (FrameLayout)convertView.findViewById(R.id.fl_department_store_galleria_tab_button);
        galleriaTab.setOnClickListener( clickListener );
        
        // default tab is AK !!
        akTab.setSelected( true );
        galleriaTab.setSelected( false );
    }
    
    
    /**
     * Receives true when AK is chosen and false when Galleria is chosen.
     */
    public interface TabSwitchListener
    {
    	void setDisplayAk( boolean displayAk );
    }

    public void bindData( RecyclerView.ViewHolder holder, HomeAdapter.HomeItem bind) 
    {
		// visible is read as the AK selection: true highlights AK and false highlights Galleria.
		// The listener is not called here.
		if( bind.visible == true )	// AK
		{
	        akTab.setSelected( true );
	        galleriaTab.setSelected( false );
		}
		else 	// Gal
		{
	        akTab.setSelected( false );
	        galleriaTab.setSelected( true );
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

        if (isAK)
        {
    		// The listener is notified first, then the highlight is set to match the same choice.
    		listener.setDisplayAk( true );
            akTab.setSelected(true);
            galleriaTab.setSelected(false);
        }
        else 
        {
    		listener.setDisplayAk( false );
            akTab.setSelected(false);
            galleriaTab.setSelected(true);
        }
    }

    @Override
    public void refreshData(HomeDataResponse newHomeData) {}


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
	            	// As in the sale holder, the link comes from the HomeData singleton, not from
	            	// data passed to this holder.
	            	String link = HomeData.getInstance().getHomeData().response.homeLinkUrl.departmentUrl;
	            	DebugLog.debug(logTag, "button is clicked to view more detail department store url: " + link);

					// The link loads, trimmed, only when neither StringUtil.isEmptyUrl nor
					// BlankChecker.isBlank flags it.
					if (!StringUtil.isEmptyUrl(link) && !BlankChecker.isBlank(link)) {
						BrowserManager.getInstance().loadUrlCurrent(link.trim());
					}
        		} break;	            	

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
