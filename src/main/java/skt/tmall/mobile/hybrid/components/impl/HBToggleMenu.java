/*
 * Hybrid component registered under toggleMenu whose view is an empty FrameLayout built in
 * createView; construction, setData and release all defer to HybridComponent.
 */
package skt.tmall.mobile.hybrid.components.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import skt.tmall.mobile.hybrid.components.HybridComponent;

public class HBToggleMenu extends HybridComponent {

	public static final  String indentifier = "toggleMenu";
    /**
     * Null until createView runs, so getView and getViewGroup return null before then.
     */
    protected	ViewGroup viewGroup = null;; 
    
    /**
     * @param activity
     * @param jsObj
     * @see HybridComponent#HybridComponent(Activity, JSONObject)
     */
	public HBToggleMenu(Activity activity, JSONObject jsObj) {
		super(activity, jsObj);
        
        // A null JSON object skips setData; the one-argument constructor relies on this.
        if(jsObj != null)
            setData(activity, jsObj);
	}
	
	/**
	 * @param activity
	 */
	public HBToggleMenu(Activity activity) {
		this(activity, null);
	}
	
    @Override
    public void release() {
        super.release();
    }
    
	/**
	 * @see HybridComponent#setData(Activity, JSONObject)
	 */
	public void setData(Activity activity, JSONObject jsObj) {
		super.setData(activity, jsObj);
	}
	
	/**
	 * @see HybridComponent#getIdentifier()
	 */
	public String getIdentifier() {
		return HBToggleMenu.indentifier;
	}

	/**
	 * @see HybridComponent#getView()
	 */
	public  View getView() {
		return this.viewGroup;
	}
	public  ViewGroup getViewGroup() {
		return this.viewGroup;
	}
	
	public void setViewGroup(ViewGroup viewGroup)
	{
		this.viewGroup = viewGroup;
	}
	
	/**
	 * @see HybridComponent#createView(Activity)
	 */
	public void createView(final Activity activity) {
		
		viewGroup = new FrameLayout(activity);
	}
}
