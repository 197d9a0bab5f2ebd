/*
 * Builds, keeps and shows one bottom toolbar per activity. updateToolbar builds the HBView from a
 * JSON config the first time the activity's browser container exists, stores it in a weak map
 * keyed by the activity, and shows it. refreshSubToolbar, setSubToolbarState and showSubToolbar
 * all go through the same visibility rule. resetToolbar drops the bar and releases it. The
 * collapsed state is a single preference, so every activity's bar reads the same value.
 */
package skt.tmall.mobile.history;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.components.HybridComponent;
import skt.tmall.mobile.hybrid.components.impl.HBButton;
import skt.tmall.mobile.hybrid.components.impl.HBView;

/**
 * The in-app browser's bottom sub-toolbar: a "subToolBar" view component whose buttons send app://
 * commands (home, back, forward, reload, share, the "more" popover), the last one collapsing the bar
 * in place (HBButton's toggle). Each activity has its own, at the bottom of its browser container.
 * State 1 means collapsed: the bar stays hidden and the browser offers its own button to open it.
 */
public class SubToolbarManager {
	private static final String TAG = SubToolbarManager.class.getSimpleName();
	private static final String PREF_SUB_TOOLBAR_STATE = "INT_SUB_TOOLBAR_STATE";
	private static final String[] REQUESTS = { "app://move/home", "app://history/back", "app://history/forward",
			"app://history/reload", "app://share/page", "app://popover/popoverSub" };

	private static SubToolbarManager instance = null;

	/**
	 * Weak keys let a destroyed activity and its bar be collected even if resetToolbar never ran.
	 */
	private Map<Activity, HBView> toolbars = new WeakHashMap<Activity, HBView>();

	public static SubToolbarManager getInstance() {
		if (instance == null) {
			instance = new SubToolbarManager();
		}
		return instance;
	}

	private SubToolbarManager() {
	}

	private JSONObject toolbarConfig(Activity activity) throws Exception {
		JSONObject config = new JSONObject();
		config.put("name", "subToolBar");
		config.put("width", "full");
		// Heights and widths go into the config as pixel strings converted from dp for this
		// activity's density.
		config.put("height", PopoverConfigs.dpToPxString(activity, 45));
		config.put("position", "left bottom");
		config.put("align", "left center");

		JSONArray buttons = new JSONArray();
		// Runs one step past REQUESTS: six buttons send requests, and a seventh carries toggle
		// instead. Their names run from subToolBar_item_01 to subToolBar_item_07.
		for (int i = 0; i <= REQUESTS.length; i++) {
			JSONObject button = new JSONObject();
			button.put("name", "subToolBar_item_0" + (i + 1));
			button.put("width", PopoverConfigs.dpToPxString(activity, 44));
			button.put("height", PopoverConfigs.dpToPxString(activity, 40));
			if (i < REQUESTS.length) {
				button.put("request", REQUESTS[i]);
			} else {
				button.put("toggle", "true");
			}
			buttons.put(button);
		}
		config.put("button", buttons);
		return config;
	}

	/**
	 * Builds the bar the first time the activity's browser shows, then shows it as its state says.
	 */
	public void updateToolbar(final Activity activity) {
		// Only the first call for an activity builds the bar; later calls just refresh its
		// visibility.
		if (toolbars.get(activity) == null) {
			ViewGroup container = (ViewGroup) activity.findViewById(R.id.forBrowser);
			// With no browser container yet, nothing is built or stored, so a later call tries
			// again.
			if (container == null) {
				return;
			}
			try {
				HBView toolbar = new HBView(activity, toolbarConfig(activity));
				toolbar.createView(activity);
				toolbar.getView().setBackgroundColor(Color.parseColor("#F5F5F5"));
				toolbar.addSubComponentView(activity);
				// the buttons have no images: they show the labels the component gave them
				for (HybridComponent child : toolbar.getChildComponents().values()) {
					// Every child is cast to HBButton, so the config must describe only buttons.
					Button button = ((HBButton) child).getButton();
					button.setText(button.getContentDescription());
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					button.setPadding(0, 0, 0, 0);
				}
				container.addView(toolbar.getView(), new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, toolbar.getHeight(), Gravity.BOTTOM));
				// Stored only after the view is attached, so a failure earlier leaves no entry and
				// a later call rebuilds.
				toolbars.put(activity, toolbar);
				// the browser's view joins the container after this: bring the bar above it then
				container.post(new Runnable() {
					@Override
					public void run() {
						refreshSubToolbar(activity);
					}
				});
			} catch (Exception e) {
				// Any build failure is logged, and the bar is skipped without the refresh below.
				DebugLog.errorWithThrowable(TAG, "Fail to build the sub toolbar.", e);
				return;
			}
		}
		refreshSubToolbar(activity);
	}

	/**
	 * Takes the bar away when the browser closes.
	 */
	public void resetToolbar(Activity activity) {
		// Removed from the map first, so later lookups find no bar. The toggles of the bar's
		// buttons are detached before the component is released.
		HBView toolbar = toolbars.remove(activity);
		if (toolbar != null) {
			for (HybridComponent child : toolbar.getChildComponents().values()) {
				if (child instanceof HBButton && ((HBButton) child).getBtnToggle() != null) {
					((HBButton) child).getBtnToggle().removeToggle();
				}
			}
			toolbar.release();
		}
	}

	public int getSubToolbarState(Activity activity) {
		// The activity argument is not used: the state is one app-wide preference, 0 when unset.
		return PreferenceHelper.getInt(PREF_SUB_TOOLBAR_STATE, 0);
	}

	public void setSubToolbarState(Activity activity, int state) {
		PreferenceHelper.setInt(PREF_SUB_TOOLBAR_STATE, state);
		// Applies the new state at once to this activity's bar. Other activities' bars take it up
		// on their next refresh.
		refreshSubToolbar(activity);
	}

	/**
	 * Shows the bar unless it is collapsed, by its state or by its own toggle button.
	 */
	public void refreshSubToolbar(Activity activity) {
		HBView toolbar = toolbars.get(activity);
		// Left untouched when the component's isVisibility is false. Otherwise state 1 hides the
		// bar and any other value shows it. bringToFront keeps it above views added to the
		// container later.
		if (toolbar != null && toolbar.isVisibility()) {
			toolbar.getView().setVisibility(getSubToolbarState(activity) == 1 ? View.GONE : View.VISIBLE);
			toolbar.getView().bringToFront();
		}
	}

	public void hideSubToolbar(Activity activity) {
		View toolbar = getToolbar(activity);
		if (toolbar != null) {
			// Hides the bar only until the next refresh, which sets its visibility from the stored
			// state again.
			toolbar.setVisibility(View.GONE);
		}
	}

	public void showSubToolbar(Activity activity) {
		refreshSubToolbar(activity);
	}

	public View getToolbar(Activity activity) {
		HBView toolbar = toolbars.get(activity);
		return toolbar != null ? toolbar.getView() : null;
	}

	public int getToolbarVisibility(Activity activity) {
		View toolbar = getToolbar(activity);
		// GONE when the activity has no bar.
		return toolbar != null ? toolbar.getVisibility() : View.GONE;
	}
}
