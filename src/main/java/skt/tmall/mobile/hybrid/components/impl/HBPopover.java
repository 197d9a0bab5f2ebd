/*
 * Shows a popover menu of five fixed entries anchored to a sender view, and wires each button to a
 * hybrid app scheme and an analytics event. createView inflates the overlay, marks the sender
 * selected and adds the overlay to the activity's contents container. createItemsView then binds
 * every button's click listener and MenuInfo tag through makePortraitBody. Tapping the overlay or
 * an enabled item dismisses through PopoverManager and clears the sender's selected state, and an
 * item then opens its link through SchemeManager. setSender must be called before createView or
 * resizeComponent, because both dereference sender.
 */
package skt.tmall.mobile.hybrid.components.impl;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.category.CategoryListFragment;
import cn.com.lorlelin.mobile.login.LoginDialog;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.util.DebugLog;

import org.json.JSONObject;

import skt.tmall.mobile.history.PopoverManager;
import skt.tmall.mobile.history.SchemeManager;
import skt.tmall.mobile.hybrid.components.HybridComponent;

public class HBPopover  extends HybridComponent {

	public static final  String indentifier = "popover";
    public static final String TAG = "11st-HBPopover";
    
    private Activity activity = null;
    private HBPopoverData mPopoverData = null;
    private ViewGroup viewGroup = null;
    /**
     * Anchor view whose tag decides which items are enabled and whose selected state follows the
     * popover being open; every view path reads it without a null check.
     */
    private View sender = null;
    /**
     * Container of the menu buttons inside the inflated layout; set in createView and rebound by
     * createItemsView.
     */
    private FrameLayout body = null;

    /** 
     * @param activity
     * @param jsObj
     * @see HybridComponent#HybridComponent(Activity, JSONObject)
     */
    public HBPopover(Activity activity, JSONObject jsObj) {
        super(activity, jsObj);
        // Ensures a data holder exists before setData runs, so the null check in createItemsView
        // lets the items be built.
        if(mPopoverData == null)
            mPopoverData = new HBPopoverData();
        this.activity = activity;
        
        if(jsObj != null)
            setData(activity, jsObj);
    }
    
    /**
     * @param activity
     */
    public HBPopover(Activity activity){
        // Delegates with no JSON, so setData is skipped and only the activity and data holder are
        // set up.
        this(activity, null);
        if (mPopoverData == null)
            mPopoverData = new HBPopoverData();
    }
    
    /**
     * @param activity 
     * @param jsObj
     * @see HybridComponent#setData(Activity, JSONObject)
     */
    @Override
    public void setData(Activity activity, JSONObject jsObj) {
        super.setData(activity, jsObj);
        this.activity = activity;
    }
    
    /**
     * @see HybridComponent#getIdentifier()
     */
    public String getIdentifier() {
        return HBPopover.indentifier;
    }

    @Override
    public void release() {
        super.release();
    }
    
    /**
     * @see HybridComponent#getView()
     */
    @Override
    public View getView() {
        return this.viewGroup;
    }
    @Override
    public Activity getActivity()
    {
    	return this.activity;
    }
    
    public void setActivity(Activity _activity)
    {
    	this.activity = _activity;
    }
    public View getSender()
    {
    	return this.sender;
    }
    
    public void setSender(View sender)
    {
    	this.sender = sender;
    }
    public FrameLayout getBody()
    {
    	return this.body;
    }
    
    public void setBody(FrameLayout _frame)
    {
    	this.body = _frame;
    }
    public ViewGroup getViewGroup()
    {
    	return this.viewGroup;
    }
    public void setViewGroup(ViewGroup _vgp)
    {
    	this.viewGroup = _vgp;
    }
    public ViewGroup getContentView(Activity activity)
    {
    	return (ViewGroup)activity.findViewById(R.id.contents);
    }
    
    /**
     * @see HybridComponent#createView(Activity)
     */
    @Override
    public void createView(Activity activity) {
    	
    	// Inflated without a parent so it can be attached to the contents container later; kept
    	// invisible until the items are bound.
    	ViewGroup vgp = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.popover_layout, null);
    	vgp.setVisibility(View.INVISIBLE);
    	// A tap on the overlay outside the buttons closes the popover and clears the sender's
    	// highlight.
    	vgp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PopoverManager.getInstance().dismiss();
				sender.setSelected(false);
			}
    	});
    	setViewGroup(vgp);
        setBody ((FrameLayout) vgp.findViewById(R.id.popover_body));
        // Must follow setBody, because makePortraitBody looks up every button inside body.
        createItemsView();
        
        sender.setSelected(true);
        // Attaches to the view with id contents, not the window root; if the layout lacks that id,
        // getContentView returns null and this call throws.
        getContentView(activity).addView(viewGroup);
        viewGroup.setVisibility(View.VISIBLE);
    }
    
    /**
     * One-shot listener: it unregisters itself before rebuilding the items, so it runs once for
     * each resizeComponent call.
     */
    ViewTreeObserver.OnGlobalLayoutListener onLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            getSender().getViewTreeObserver().removeGlobalOnLayoutListener(onLayoutListener);
            createItemsView();
        }
    };
    
    @Override
    public void resizeComponent(Activity activity) {
        super.resizeComponent(activity);
        // Defers the rebuild to the sender's next global layout instead of rebuilding at once;
        // nothing is registered when the observer is no longer alive.
        ViewTreeObserver observer = sender.getViewTreeObserver();
        if (observer.isAlive())
        {
            observer.addOnGlobalLayoutListener(onLayoutListener);
        }
    }
    
    /**
     * Hides the body while buttons are rebound and shows it again from a runnable posted to the
     * body, so it reappears only after the current UI-thread work finishes. Nothing happens while
     * mPopoverData is null.
     */
    private void createItemsView() {
        if (mPopoverData != null) {
            body.setVisibility(View.INVISIBLE);
            makePortraitBody();
            body.post(new Runnable() {
                @Override
                public void run() {
                    getBody().setVisibility(View.VISIBLE);
                }   
            });
        }
    }
    
    /**
     * Binds every button to mItemClickListener with a MenuInfo tag of link and access code, then
     * sets enabled state from the sender's tag. Example: with a LoginDialog tag, overallEnable is
     * false, so Browser and Share become selected, disabled and get text color #bfbfbf, while Wish
     * list is forced enabled with #424242. Setting and Recently viewed keep whatever state they
     * already have.
     */
    void makePortraitBody() {
        // true when the sender is neither a category list nor a login dialog
        boolean overallEnable = !(sender.getTag() instanceof CategoryListFragment || sender.getTag() instanceof LoginDialog);
        
        /*******************
         * Browser
         *******************/
        body.findViewById(R.id.btn_Browser).setOnClickListener(mItemClickListener);
        body.findViewById(R.id.btn_Browser).setTag(new MenuInfo("app://browser/external", "UMA0505"));
        if(!overallEnable) {
            body.findViewById(R.id.btn_Browser).setSelected(true);
            body.findViewById(R.id.btn_Browser).setEnabled(false);
            ((TextView)body.findViewById(R.id.txtBroswer)).setTextColor(Color.parseColor("#bfbfbf"));
        } else {
            body.findViewById(R.id.btn_Browser).setSelected(false);
            body.findViewById(R.id.btn_Browser).setEnabled(true);
            ((TextView)body.findViewById(R.id.txtBroswer)).setTextColor(Color.parseColor("#424242"));
        }
        
        /*******************
         * Setting
         *******************/
        body.findViewById(R.id.btn_Setting).setOnClickListener(mItemClickListener);
        body.findViewById(R.id.btn_Setting).setTag(new MenuInfo("app://user/preference", "UMA0504"));
        
        /*******************
         * Share
         *******************/
        body.findViewById(R.id.btn_Share).setOnClickListener(mItemClickListener);
        body.findViewById(R.id.btn_Share).setTag(new MenuInfo("app://share/page", "UMA0503"));
        if(!overallEnable) {
            body.findViewById(R.id.btn_Share).setSelected(true);
            body.findViewById(R.id.btn_Share).setEnabled(false);
            ((TextView)body.findViewById(R.id.txtShare)).setTextColor(Color.parseColor("#bfbfbf"));
        } else {
            body.findViewById(R.id.btn_Share).setSelected(false);
            body.findViewById(R.id.btn_Share).setEnabled(true);
            ((TextView)body.findViewById(R.id.txtShare)).setTextColor(Color.parseColor("#424242"));
        }
        
        /*******************
         * WishList
         *******************/
        body.findViewById(R.id.btn_Like).setOnClickListener(mItemClickListener);
        body.findViewById(R.id.btn_Like).setTag(new MenuInfo("app://redirect/" + PreloadData.getInstance().getAppMenuLink("wishListUrl"), "UMA0502"));
        // Only a LoginDialog sender forces this item on; for other senders its state is left
        // unchanged.
        if(sender.getTag() instanceof LoginDialog) {
            body.findViewById(R.id.btn_Like).setSelected(false);
            body.findViewById(R.id.btn_Like).setEnabled(true);
            ((TextView)body.findViewById(R.id.txtLike)).setTextColor(Color.parseColor("#424242"));
        }
        
        /*******************
         * Recently viewed
         *******************/
        body.findViewById(R.id.btn_Recentely).setOnClickListener(mItemClickListener);
        body.findViewById(R.id.btn_Recentely).setTag(new MenuInfo("app://redirect/" + PreloadData.getInstance().getAppMenuLink("recentlyViewUrl"), "UMA0501"));
    }
    
    /**
     * Accepts hex with or without a leading hash, e.g. "ff8800" becomes "#ff8800"; null or empty
     * input yields the color for #FFFFFF. Malformed text reaches Color.parseColor, which throws
     * IllegalArgumentException.
     */
    public int parseColor(String color) {
        if(color != null && color.length() != 0)
            return color.startsWith("#") ? Color.parseColor(color) : Color.parseColor("#" + color);
        else
            return Color.parseColor("#FFFFFF");
    }
    
    /**
     * Tag payload on each menu button: link is the hybrid scheme to open and accessCode selects
     * the analytics label.
     */
    protected class MenuInfo {
        public String link;
        public String accessCode;
        
        public MenuInfo(String link, String accessCode) {
            this.link = link;
            this.accessCode = accessCode;
        }
    }
    /**
     * Ignores views whose tag is not a MenuInfo with a link. Otherwise it closes the popover
     * before opening the link, then sends a Webview_tab click whose label is "More menu>" plus the
     * item name. E.g. UMA0503 gives "More menu>Share", and an unlisted code sends just "More
     * menu>".
     */
    View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if(obj != null && obj instanceof MenuInfo && ((MenuInfo) obj).link != null) {
                MenuInfo menuInfo= (MenuInfo)obj;
                PopoverManager.getInstance().dismiss();
                sender.setSelected(false);
                
                SchemeManager.getInstance().openHybridScheme (v, menuInfo.link, getActivity());

                if(menuInfo.accessCode != null){
                    
                    DebugLog.debug(TAG, "menuInfo.accessCode : " + menuInfo.accessCode );
                    
                    String title = "More menu>";
                    if(menuInfo.accessCode.equals("UMA0505")) {
                        title += "Browser";
                    } else if(menuInfo.accessCode.equals("UMA0504")) {
                        title += "Setting";
                    } else if(menuInfo.accessCode.equals("UMA0503")) {
                        title += "Share";
                    } else if(menuInfo.accessCode.equals("UMA0502")) {
                        title += "Wish list";
                    } else if(menuInfo.accessCode.equals("UMA0501")) {
                        title += "Recently viewed";
                    }
                    GoogleAnalyticsWrapper.getInstance().sendClick("Webview_tab" ,title);
                }
            }
        }
    };
}
