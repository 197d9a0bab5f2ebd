package skt.tmall.mobile.hybrid.components.impl;

import android.app.Activity;
import android.view.View;

import cn.com.lorlelin.mobile.product.OptionManager;

import org.json.JSONObject;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.hybrid.components.HybridComponent;

public class HBButtonToggle extends HBButton
{
	public static final String TAG = "11st-HBButtonToggle";
	
	/**
	 * Returned by getIdentifier only; createComponent does not build this class from this key.
	 */
	public static final String indentifier = "toggle";
	
	private HBButton targetButton = null;
	
	public HBButtonToggle( final Activity activity, final JSONObject json )
	{
		super( activity, json );
	}
	
	public HBButtonToggle( final Activity activity )
	{
		super( activity );
	}
	
	@Override
	public String getIdentifier()
	{
		return indentifier;
	}
	
	@Override
	public void release()
	{
		super.release();
	}

	@Override
	public View getView()
	{
		return super.getView();
	}

	@Override
	public void createView( final Activity activity )
	{
		super.createView( activity );
	}
	
	public HBButton getTargetButton() {
		return targetButton;
	}
	
	public void setTargetButton( HBButton targetButton ) {
		this.targetButton = targetButton;
	}
	
	/**
	 * Does nothing when there is no parent component.
	 */
	public void removeToggle()
	{
		if( getParentComponent() != null )
		{
			super.removeFromParent( getParentComponent().getView() );
		}
	}
	
	/**
	 * This override replaces HBButton's click handling, so toggle clicks never reach
	 * handleToggleOnClickEvent. targetButton must be set; otherwise the exception is caught and
	 * logged.
	 */
	@Override
	public void handleOnClickEvent(View v) 
	{
		AppLogger.logError( TAG , "toggle button handleOnClickEvent");
		
		try {
			/** 토글을 감싸고 있는 부모 타겟 버튼을 현재 토글 버튼을 감싸고 있는 컴포넌트로 교체한다. */
			HBButton targetButton = this.targetButton;
			
			/** 원래 targetButton에 설정된 boolean visibility를 true로 setting하여 나중에 WebView로 돌아갈 때 정상적으로 돌아가도록 한다. */
			targetButton.getParentComponent().setVisibility( true );
			
			/** 현재 토글 버튼을 감싸는 부모 컴포넌트를 가져와야 한다. */
			HybridComponent parentComponent = getParentComponent();
			
			/** 강제로 invisible로 만들고 현재 토글 버튼 왼쪽 위의 빈 부분을 없애버린다 */
			parentComponent.setVisibility( false );
			
			// The container is hidden and removed before the target's view is made visible again.
			removeFromParent( parentComponent.getView() );
			
			/** 원래 버튼으로 돌아가기 위해서 setVisible */
			View view = targetButton.getParentComponent().getView();
			
			/** 원래 버튼의 visibility를 VISIBLE로 바꾼다. */
			view.setVisibility( View.VISIBLE );
			view.invalidate();
			/** 옵션 매니저를 통해서 옵션뷰를 다시 보여준다. */
			OptionManager.getInstance().showAppOption();
		}
		catch( Exception e )
		{
			AppLogger.logError(TAG, "Fail to handleOnClickEvent." + e.getMessage(), e );
		}
	}
	
	@Override
	public void resizeComponent( Activity activity ) 
	{
		AppLogger.logError( TAG , "toggle button resizeComponent");
		try
		{
			/** default toggle은 원래 버튼의 width/height를 따른다. */
			HBButton targetButton = this.targetButton;
			HybridComponent targetParent = targetButton.getParentComponent();
			
			HybridComponent parent = getParentComponent();
			
			// Shares the target's LayoutParams objects rather than copying them, unlike
			// processToggle.
			this.getView().setLayoutParams( targetButton.getView().getLayoutParams() );
			
			parent.getView().setLayoutParams( targetParent.getView().getLayoutParams() );
		}
		catch( Exception e )
		{
			AppLogger.logError(TAG, "Fail to resizeComponent." + e.getMessage(), e );
		}
	}
	
}
