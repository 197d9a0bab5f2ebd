/*
 * Button component whose four background image URLs come from JSON and are combined into a state
 * drawable. A click either notifies BrowserManager or, in toggle mode, swaps the button's
 * containing view for a toggle copy. setData reads the image keys and the "toggle" flag, and
 * registers each non-blank URL with BrowserManager. createView builds the Android Button and wires
 * the click listener. loadDrawables applies a background only after createView has run, because it
 * skips a null button. In toggle mode the first click builds an HBButtonToggle inside a new HBView
 * and adds it beside the original parent view, and later clicks reuse that pair.
 */
package skt.tmall.mobile.hybrid.components.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.product.OptionManager;

import org.json.JSONObject;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.ImageDownloadManager;
import skt.tmall.mobile.hybrid.components.HybridComponent;
import skt.tmall.mobile.hybrid.util.ImageUtil;
import skt.tmall.mobile.hybrid.util.JsonAttributes;
import skt.tmall.mobile.hybrid.util.StringUtil;

public class HBButton extends HybridComponent
{
	public static final String TAG = "11st-HBButton";
	
	/**
	 * Key checked by BaseComponent's registry and createComponent; HBButtonToggle hides it with
	 * its own field of the same name.
	 */
	public static final String indentifier = "button";
	
	protected Button button = null;
	
	/**
	 * Background URLs for the four button states; an empty string means no image for that state.
	 */
	protected String bgImageOff = "";
	protected String bgImageOver = "";
	protected String bgImageOn = "";
	protected String bgImageOut = "";
	
	/**
	 * Delegates to handleOnClickEvent, which HBButtonToggle overrides, then logs the view tag when
	 * it is a String.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			handleOnClickEvent( v );
			
			final Object vtag = v.getTag();
			if( vtag != null && vtag instanceof String)
			{
				AppLogger.logInfo( TAG, "vtag : " + vtag );
				
				final String tag = (String) vtag;
			}
		}
	};
	
	private boolean isToggle = false;
	private HBButtonToggle btnToggle = null;
	
	/**
	 * Set in handleToggleOnClickEvent and cleared in processToggle's finally block, so a nested
	 * toggle request during a swap is ignored.
	 */
	boolean isRunningToggleChange = false;
	
	/**
	 * json may be null through the one-argument constructor, and setData runs only for a non-null
	 * json because it dereferences it.
	 */
	public HBButton( final Activity activity, final JSONObject json )
	{
		super( activity, json );

		if( json != null )
			setData( activity, json );
	}
	
	public HBButton( final Activity activity )
	{
		this( activity, null );
	}
	
	@Override
	public void release()
	{
		super.release();
		// After this, getView returns null and loadDrawables no longer sets a background.
		this.button = null;
	}
	
	@Override
	public void setData( final Activity activity, final JSONObject json )
	{
		super.setData( activity, json );
		// Each key is read only when present, so missing keys keep their previous URLs; blank
		// values are stored but not passed to markVisited.
		if( json.has( "bgImageOff" ) )
		{
			this.bgImageOff = JsonAttributes.getString( json, "bgImageOff" );
			if( StringUtil.isNotBlank( this.bgImageOff ) )
				BrowserManager.getInstance().markVisited( this, bgImageOff );
		}

		if( json.has( "bgImageOver" ) )
		{
			this.bgImageOver = JsonAttributes.getString( json, "bgImageOver" );
			if( StringUtil.isNotBlank( this.bgImageOver ) )
				BrowserManager.getInstance().markVisited( this, bgImageOver );
		}
				
		if( json.has( "bgImageOn" ) )
		{
			this.bgImageOn = JsonAttributes.getString( json, "bgImageOn" );
			if( StringUtil.isNotBlank( this.bgImageOn ) )
				BrowserManager.getInstance().markVisited( this, bgImageOn );
		}
		
		if( json.has( "bgImageOut" ) )
		{
			this.bgImageOut = JsonAttributes.getString( json, "bgImageOut" );
			if( StringUtil.isNotBlank( this.bgImageOut ) )
				BrowserManager.getInstance().markVisited( this, bgImageOut );
		}
		
		// Presence alone turns on toggle mode; the value is never read, so any value, including
		// false, enables it.
		if( json.has( "toggle" ) )
		{
			isToggle = true;
		}
	}
	
	@Override
	public void loadDrawables( final Context context )
	{
		super.loadDrawables( context );
		
		// A blank URL leaves its drawable null, and createStateDrawable receives the nulls as they
		// are.
		BitmapDrawable off = null;
		BitmapDrawable over = null;
		BitmapDrawable on = null;
		BitmapDrawable out = null;
		
		if( StringUtil.isNotBlank( bgImageOff ) )
		{
			AppLogger.logVerbose( TAG, getName() + " load bgImageOff " + bgImageOff );
			
			off = ImageUtil.loadDrawable( context, bgImageOff );
		}

		if( StringUtil.isNotBlank( bgImageOver ) )
		{
			AppLogger.logVerbose( TAG, getName() + " load bgImageOver " + bgImageOver );
			
			over = ImageUtil.loadDrawable( context, bgImageOver );
		}
		
		if( StringUtil.isNotBlank( bgImageOn ) )
		{
			AppLogger.logVerbose( TAG, getName() + " load bgImageOn " + bgImageOn );
			
			on = ImageUtil.loadDrawable( context, bgImageOn );
		}
		
		if( StringUtil.isNotBlank( bgImageOut ) )
		{
			AppLogger.logVerbose( TAG, getName() + " load bgImageOut " + bgImageOut );
			
			out = ImageUtil.loadDrawable( context, bgImageOut );
		}
		
		// Skipped when createView has not run yet or release has cleared the button.
		if( this.button != null )
		{
			this.button.setBackgroundDrawable( ImageUtil.createStateDrawable( off, over, on, out ) );
		}
	}
	
	public boolean isToggle() {
		return this.isToggle;
	}
	
	public void setToggle(boolean isToggle) {
		this.isToggle = isToggle;
	}
	
	public HBButtonToggle getBtnToggle() {
		return this.btnToggle;
	}
	
	public void setBtnToggle(HBButtonToggle btn) {
		this.btnToggle = btn;
	}
	
	
	/**
	 * Non-toggle buttons report to BrowserManager; toggle buttons run the view swap instead.
	 */
	public void handleOnClickEvent(View v) 
	{
		if( isToggle ) 
		{
			this.handleToggleOnClickEvent( v );
		}
		else
		{
			BrowserManager.getInstance().notifyBrowserReady( this );
		}
	}
	
	/**
	 * synchronized serializes calls from different threads, while the flag blocks a re-entrant
	 * call on the same thread until processToggle finishes.
	 */
	public synchronized void handleToggleOnClickEvent(View v) 
	{
		
		AppLogger.logError( TAG , "handleToggleOnClickEvent");

		AppLogger.logError( TAG , "toggle button left: " + v.getLeft() + " top:" + v.getTop() + " right:" + v.getRight() + " bottom:" + v.getBottom()+ " width:" + v.getWidth()+ " height:" + v.getHeight() + " baseline: " + v.getBaseline());
		
		if (!isRunningToggleChange)
		{
			isRunningToggleChange = true;
		
			/** 옵션 메뉴를 숨기기 */ 
			OptionManager.getInstance().hideOption();
			HybridComponent parentComponent = getParentComponent();
			if( parentComponent != null )
			{
				/** 버튼이 있는 컴포넌트를 숨기기. */
				parentComponent.setVisibility( false );
				
				/** webview 스크롤 위치를 강제로 조정 한다. */
				WebView webView = BrowserManager.getInstance().getCurrentBrowser().getWebView();
				int scrollX = webView.getScrollX();
				int scrollY = webView.getScrollY();
				
				// Moves the WebView up by one pixel only when it is scrolled at all; for example,
				// scrollY 120 becomes 119, and 0 stays put.
				if( scrollY > 0 ) 
				{
					--scrollY;
					webView.scrollTo(scrollX, scrollY);
				}
			}
			
			processToggle();
		}
	} 

	/**
	 * Needs the parent view to have FrameLayout params and a ViewGroup parent, and needs
	 * this.button to exist; a failure is logged and the guard is still cleared.
	 */
	public void processToggle()
	{
		
		AppLogger.logError( TAG , "processToggle");
		try
		{
			HybridComponent parentComponent = getParentComponent();
			if( parentComponent != null )
			{
				/** 토글 모드 버튼 클릭시 토글 버튼이 없는 경우 처음 토글 설정 */
				if( btnToggle == null )
				{
					// First toggle: an HBView wrapper sized like the original parent holds an
					// HBButtonToggle sized like this button and pointing back to it through
					// setTargetButton.
					HBView toggleViewParent = new HBView( getActivity() );
					toggleViewParent.createView( getActivity() );
					
					FrameLayout.LayoutParams layoutParams = copyLayoutParams( (FrameLayout.LayoutParams)parentComponent.getView().getLayoutParams() );
					toggleViewParent.getView().setLayoutParams( layoutParams );
					
					/** 토글 뷰 Drawable 초기화. */
					toggleViewParent.getView().setBackgroundDrawable( null );
					
					/** 토글 버튼을 만들고, 부모 컴포넌트를 교체한다. */
					HBButtonToggle toggle = new HBButtonToggle( getActivity() );
					toggle.setParentComponent( toggleViewParent );
					toggle.setTargetButton( this );
					toggle.createView( getActivity() );
					
					FrameLayout.LayoutParams buttonLayoutParams = copyLayoutParams( (FrameLayout.LayoutParams)this.button.getLayoutParams() );
					toggle.getView().setLayoutParams( buttonLayoutParams );
					
					/** 토글 버튼 배경 설정. */
					toggle.getView().setBackgroundResource( R.drawable.btn_toolbar_toggle );
					toggleViewParent.getViewGroup().addView( toggle.getView() );
					
					btnToggle = toggle;
				}
				else
				{
					/** 토글 버튼이 있으면, 영역을 원복시키고 */
					/** 부모 컴포넌트도 원복시켜준다 */
					btnToggle.removeToggle();
					
					/** 토글 버튼 부모의 리소스 레이아웃 교체 */
					FrameLayout.LayoutParams layoutParams = copyLayoutParams( (FrameLayout.LayoutParams)parentComponent.getView().getLayoutParams() );
					// Later toggles reuse the wrapper and toggle: they call removeToggle and
					// refresh both layouts from the current parent and button, so size changes
					// since the first click carry over.
					btnToggle.getParentComponent().getView().setLayoutParams( layoutParams );
					
					/** 토글 버튼 리소스 레이아웃 교체. */
					btnToggle.button.setLayoutParams( copyLayoutParams( (FrameLayout.LayoutParams)this.button.getLayoutParams()) );
				}
				
				
				// The wrapper joins the ViewGroup that holds the original parent, which is then
				// set INVISIBLE rather than GONE so it keeps its layout space.
				ViewGroup rootView = (ViewGroup)parentComponent.getView().getParent();
				rootView.addView( btnToggle.getParentComponent().getView() );
				
				/** 선택한 옵션 메뉴를 제거한다. */
				OptionManager.getInstance().hideOption();
				
				/** 원래 부모 컴포넌트의 뷰를 숨긴다. */
				parentComponent.getView().setVisibility(View.INVISIBLE);
				
				btnToggle.getView().invalidate();
			}
		}
		catch( Exception e )
		{
			AppLogger.logError(TAG, "Fail to toggle. " + e.getMessage(), e );
		}
		finally
		{
			isRunningToggleChange = false;
		}
	}
	
	/**
	 * Copies only width, height, gravity and the four margins into a new object, so the toggle
	 * views never share a params instance with the originals.
	 */
	public FrameLayout.LayoutParams copyLayoutParams( FrameLayout.LayoutParams lp )
	{
		FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams( lp.width, lp.height, lp.gravity );
		
		newParams.setMargins( lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin );
		return newParams;
	}
	
	public String getIdentifier()
	{
		return indentifier;
	}

	/**
	 * Returns null before createView and after release.
	 */
	@Override
	public View getView()
	{
		return this.button;
	}
	
	public Button getButton()
	{
		return this.button;
	}

	@Override
	public void createView( final Activity activity )
	{
		// Each call makes a new Button and replaces the earlier one; only the off, over and out
		// URLs go to setButtonImage, so bgImageOn takes effect only through loadDrawables.
		this.button = new Button( activity );
		this.button.setOnClickListener( this.onClickListener );
		
		/** 이미지가 설정되어 있으면 적용해준다. */
		ImageDownloadManager.getInstance().setButtonImage( activity, bgImageOff, bgImageOver, bgImageOut, getView() );
		
	}
}
