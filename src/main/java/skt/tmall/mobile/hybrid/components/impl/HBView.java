/*
 * Hybrid container component identified as view. setData applies the base data and then builds
 * child components for every identifier in getSupportedComponents, merging them into one ordered
 * map. createView makes a FrameLayout and asks ImageDownloadManager to apply the inherited bgImage
 * to it.
 */
package skt.tmall.mobile.hybrid.components.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import skt.tmall.mobile.history.ImageDownloadManager;
import skt.tmall.mobile.hybrid.components.HybridComponent;

public class HBView extends HybridComponent {

    public static final String indentifier = "view";

    /**
     * @param activity
     * @param jsObj
     * @see HybridComponent#HybridComponent(Activity, JSONObject)
     */
    public HBView(Activity activity, JSONObject jsObj) {
        super(activity, jsObj);
        
        if(jsObj != null)
            setData(activity, jsObj);
    }
    
    /**
     * @param activity
     */
    public HBView(Activity activity) {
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
        setSubComponents(activity, jsObj);
    }

    /**
     * @param activity
     * @param jsObj
     * @see HybridComponent
     */
    public void setSubComponents(Activity activity, JSONObject jsObj) {
        // Creates the child map only when absent, so a repeated setData call adds to the existing
        // map instead of replacing it.
        if (getChildComponents() == null) {
            setChildComponents(new LinkedHashMap<String, HybridComponent>());
        }
        // Each identifier is parsed with this view as parent; when two results share a key, putAll
        // keeps the one parsed later, and a null result is skipped.
        for (String strIdentifier : getSupportedComponents().keySet()) {
            LinkedHashMap<String, HybridComponent> hbComponents = parseComponents(activity, jsObj, strIdentifier, this);
            if (hbComponents != null)
                getChildComponents().putAll(hbComponents);
        }
    }
    
    /**
     * @see HybridComponent#getIdentifier()
     */
    public String getIdentifier() {
        return HBView.indentifier;
    }

    /**
     * @see HybridComponent#getView()
     */
    public View getView() {
        return this.viewGroup;
    }

    public ViewGroup getViewGroup() {
        return this.viewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    /**
     * @see HybridComponent#createView(Activity)
     */
    public void createView(final Activity activity) {
        viewGroup = new FrameLayout(activity);
        // getView must already return the new FrameLayout here, so viewGroup has to be assigned
        // first.
        ImageDownloadManager.getInstance().setBackgroundImage(activity, bgImage,
                getView());
    }

    protected ViewGroup viewGroup = null;
}
