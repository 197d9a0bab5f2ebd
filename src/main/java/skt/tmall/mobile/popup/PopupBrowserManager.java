/*
 * Keeps the popup container and the list of open PopupBrowser layers, creating popups on open and
 * closing the top one on request. setContainer must be called before open or openWithUrl. A popup
 * is created only when none is open; it is added to the container and configured before show, so
 * its flags and URL apply. close hides the top popup and removes it from the list at once, while
 * the view leaves the container when its slide-out ends.
 */
package skt.tmall.mobile.popup;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory of PopupBrowser
 */
public class PopupBrowserManager {
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static PopupBrowserManager instance = new PopupBrowserManager();
	private ViewGroup container;
	private List<PopupBrowser> views = new ArrayList<PopupBrowser>();
	
	public static PopupBrowserManager getInstance() {
		return instance;
	}
	
	private PopupBrowserManager() {
	}
	
	/**
	 * The activity argument is not used.
	 */
	public void setContainer(Activity activity, ViewGroup container) {
		this.container = container;
	}
	
	public void closeAll(){
		// Detaches the popups at once, without animation or pAction, then forgets them all.
		for(PopupBrowser popupBrowser : views){
			if(popupBrowser.getParent() != null) {
				((ViewGroup)popupBrowser.getParent()).removeView(popupBrowser);
			}
		}
		views.clear();
	}
	
	public PopupBrowser getTopView() {
		return views.size() > 0 ? views.get(views.size()-1) : null;
	}
	
	/**
	 * [ args ]
	 * { "pType" : "url",
	 *   "layerURL" : "{url}",
	 *   "layerName" : "{name}",
	 *   "showOption" : false,
	 *   "pAction" : "{url or javascript}",
	 *   "controls" : "close|history|option|refresh" }
	 */
	public void open(Context context, String args) {
		if(views.size() == 0) {
			PopupBrowser popup = new PopupBrowser((Activity)context, container);
			container.addView(popup);
			views.add(popup);
			getTopView().applyParams(args);
			container.bringToFront();
			container.invalidate();
			getTopView().show(context);
		}
	}
	
	public void openWithUrl(Context context, String url) {
		if(views.size() == 0) {
			PopupBrowser popup = new PopupBrowser((Activity)context, container);
			container.addView(popup);
			views.add(popup);
			getTopView().setLoadUrl(url);
			container.bringToFront();
			container.invalidate();
			getTopView().show(context);
		}
	}

	public void close(String args) {
		if (views.size() > 0) {
			// Arguments given to close are applied to the top popup before hide, so they can
			// replace the pAction that hide runs.
			if(args != null) {
				getTopView().applyParams(args);
			}
			int index = views.size()-1;
			PopupBrowser popup = views.get(index);
			popup.hide();
			views.remove(index);
		}
	}
	
	public boolean isTopShown() {
		return getTopView()==null ? false:getTopView().isPopupShown();
	}
	
	public void goBackOrCloseTop() {
		if(getTopView()!=null){
			getTopView().goBackOrClose();
		}
	}
	
}
