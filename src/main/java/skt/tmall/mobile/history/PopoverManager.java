/*
 * Keeps at most one popover on screen through a lazily created singleton. show dismisses any
 * current popover, then builds a ContentPopover or HBPopover from the JSON config, attaches the
 * sender and creates its view. dismiss detaches that view, deselects the sender, clears the stored
 * references and notifies the dismiss listener. getConfig maps a config name to a PopoverConfigs
 * builder.
 */
package skt.tmall.mobile.history;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import cn.com.lorlelin.mobile.popover.ContentPopover;
import cn.com.lorlelin.mobile.view.CustomPopoverTag;
import skt.tmall.mobile.hybrid.components.impl.HBPopover;

public class PopoverManager {
	private static String TAG = "SPopoverManager";

	private static PopoverManager instance = null;

	private HBPopover popover = null;
	private Activity activity = null;
	private View sender = null;
	// 이벤트 객체
	private PopoverShowListener onShowListener = null;
	private PopoverDismissListener onDismissListener = null;

	private PopoverManager() {

	}

	public static PopoverManager getInstance() {
		if( instance == null ){
			instance = new PopoverManager();
		}
		return instance;
	}

	public boolean isShowing(){
		if( popover != null ){
			View view = popover.getView();
			// isShown is true only when the view and all its ancestors are visible, so a hidden or
			// detached popover view reports false.
			if( view != null && view.isShown() ){
				return true;
			}
		}
		return false;
	}

	public void show( final Activity activity, View sender, JSONObject json ){
		// Null arguments are only logged; execution continues past these checks.
		if( activity == null ){
			Log.e(TAG, "Activity is null.");
		}

		if( sender == null ){
			Log.e(TAG, "sender is null.");
		}

		if( json == null ){
			Log.e(TAG, "JSONObject is null.");
		}

		// 이미 팝업이 있을 경우 종료한다.
		dismiss();

		// The dismiss call above has already cleared the previous popover, sender and activity
		// before these fields are reassigned.
		this.activity = activity;
		this.sender = sender;
		// A CustomPopoverTag on the sender selects ContentPopover; any other tag selects HBPopover.
		if( this.sender.getTag() instanceof CustomPopoverTag ){
			this.popover = new ContentPopover( activity, json );
		} else {
			this.popover = new HBPopover( activity, json );
		}
		this.popover.setSender( sender );
		this.popover.createView( activity );

		// 리스너 호출
		if( onShowListener != null ){
			onShowListener.onShow();
		}
	}

	public void dismiss(){
		// Does nothing, and fires no listener, when no popover is held.
		if( this.popover != null ){
			ViewGroup view = this.popover.getViewGroup();
			if( view != null ){
				ViewGroup parent = (ViewGroup)view.getParent();
				if( parent != null ){
					parent.removeView( view );
				}
			}
			if( this.sender != null ){
				this.sender.setSelected( false );
			}
			this.popover = null;
			this.sender = null;
			this.activity = null;

			// 리스너 호출
			if( onDismissListener != null ){
				onDismissListener.onDismiss();
			}
		}
	}

	public JSONObject getConfig( Activity activity, String config ){
		// Names are compared exactly; a null or unknown name returns null.
		if( "popoverSub".equals( config ) ){
			return PopoverConfigs.subPopoverConfig( activity );
		}else if( "popoverMain".equals( config ) ){
			return PopoverConfigs.mainPopoverConfig( activity );
		}else if( "popoverCapture".equals( config ) ){
			return PopoverConfigs.capturePopoverConfig( activity );
		}
		return null;
	}

	public interface PopoverDismissListener{
		public void onDismiss();
	}

	public interface PopoverShowListener{
		public void onShow();
	}
}
