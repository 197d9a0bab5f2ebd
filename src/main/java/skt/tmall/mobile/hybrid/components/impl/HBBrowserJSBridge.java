/*
 * Exposes methods to WebView JavaScript. Three of them forward to the OptionManager singleton to
 * store option data or switch the option view on and off, and two do nothing.
 */
package skt.tmall.mobile.hybrid.components.impl;

import android.webkit.JavascriptInterface;

import cn.com.lorlelin.mobile.product.OptionManager;

public class HBBrowserJSBridge
{
	/**
	 * JavaScript calls reach these methods on a WebView background thread, not the UI thread.
	 */
	@JavascriptInterface
	public void loadJSON( String url )
	{
		// nop
	}
	
	@JavascriptInterface
	public void setAppOptionData(String data)
	{
		OptionManager.getInstance().setAppOptionData( data );
	}
	
	@JavascriptInterface
	public void showOption()
	{
		OptionManager.getInstance().enableOption();
	}
	
	@JavascriptInterface
	public void dontIntercept()
	{
		// nop
	}
	
	@JavascriptInterface
	public void hideOption()
	{
		OptionManager.getInstance().disableOption();
	}
}
