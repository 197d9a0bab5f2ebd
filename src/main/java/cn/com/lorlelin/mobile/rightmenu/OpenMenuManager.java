/*
 * Lazily created singleton that builds one MenuContainer inside the activity's openMenuContainer
 * frame and the left and right MenuViews in it on first use, then opens and closes them through
 * MenuSlideAnimation. Each open method first checks that the other menu is not open, so it never
 * slides a menu in over the other. Open state is read back from the menus' open flags, which
 * MenuContainer also consults while handling touches. reset drops the references so the next init
 * builds fresh views.
 */
package cn.com.lorlelin.mobile.rightmenu;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.ScreenUtil;

public class OpenMenuManager {
	

	private final String tag = OpenMenuManager.class.getSimpleName();

	static OpenMenuManager instance;

	public static OpenMenuManager getInstance() {
		if (instance == null) {
			instance = new OpenMenuManager();
		}
		return instance;
	}

	/**
	 * Sizes in dp; touchSlopDp, dragDistanceDp and flingThresholdDp are converted to pixels by
	 * MenuContainer.initSizes.
	 */
	public static int leftMenuWidthDp = 304;
	public static int rightMenuWidthDp = 304;
	public static int shadowWidthDp = 30;
	public static int touchSlopDp = 50;
	public static int dragDistanceDp = 250; 
	public static int flingThresholdDp = 40;
	MenuContainer container;

	MenuView leftMenu;
	MenuView rightMenu;

	RightMenuView rightContent;
	private SideMenuView categoryMenu;

	/**
	 * The left menu takes precedence; null when neither flag is set.
	 */
	protected MenuView getOpenMenu() {
		if (isLeftMenuOpen())
			return leftMenu;
		else if (isRightMenuOpen())
			return rightMenu;
		return null;
	}
	
	private View.OnTouchListener touchInterceptor = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			DebugLog.debug("OpenMenuManager","OnTouch");
			
			return true;
		}
		
	};

	private final Handler handler = new Handler();

	private OpenMenuManager() {
	};

	/**
	 * The container is built once and reused for later activities until reset; the activity layout
	 * must contain a FrameLayout with the openMenuContainer id, or this throws.
	 */
	public void ensureContainer(Activity act) {
		if (container == null) {

			container = new MenuContainer(act.getApplicationContext());
			FrameLayout blank = (FrameLayout) act
					.findViewById(R.id.openMenuContainer);
			blank.addView(container, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP
							| Gravity.LEFT));
		}
	}

	public void initLeftMenu(Activity act) {
		DebugLog.debug(tag, "initLeftMenuIfNotYet(Activity), menuViewLeft");
		ensureContainer(act);
		if (leftMenu == null) {
			DebugLog.debug(tag, "menuViewLeft == null");
			int shadowWidth = act.getResources().getDimensionPixelSize(R.dimen.spacer_90px);
			// The menu spans the screen width: with a 1080 px screen and a 100 px shadow, the
			// content takes 980 px and the shadow sits to its right at offset 980.
			int menuWidth = ScreenUtil.getScreenWidthInPixel(act)
					- shadowWidth;

			leftMenu = new MenuView(act.getApplicationContext());
			container.addView(leftMenu, new FrameLayout.LayoutParams(
					shadowWidth + menuWidth,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP
							| Gravity.LEFT));
			((FrameLayout.LayoutParams) leftMenu.getLayoutParams()).leftMargin = -menuWidth;

			// Add shadow
			View shadow = new View(act);
			shadow.setBackgroundResource(R.drawable.shadow_img);
			leftMenu
					.addView(
							shadow,
							new FrameLayout.LayoutParams(
									shadowWidth,
									FrameLayout.LayoutParams.MATCH_PARENT,
									Gravity.TOP | Gravity.LEFT) {
								{
									this.leftMargin = menuWidth;
								}
							});

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					menuWidth, FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.TOP | Gravity.LEFT);
			categoryMenu = new SideMenuView(act);
			categoryMenu.setActivity(act);
			categoryMenu.createView(LayoutInflater.from(act), null, null);
			leftMenu.addView(categoryMenu, lp);
			
			// Categories are loaded only when the preload JSON has a categoryList array;
			// optJSONArray returns null when it is absent.
			if (PreloadData.getInstance().getPreloadJson()
					.optJSONArray("categoryList") != null)
				SideMenuView.loadCategories(PreloadData.getInstance()
						.getPreloadJson().optJSONArray("categoryList"));
			

		} else {
			DebugLog.debug(tag, "menuViewLeft != null");
		}
	}

	public void initRightMenu(Activity act) {
		ensureContainer(act);
		if (rightMenu == null) {
			int shadowWidth = act.getResources().getDimensionPixelSize(R.dimen.spacer_90px);
			int menuWidth = ScreenUtil.getScreenWidthInPixel(act)
					- shadowWidth;
			rightMenu = new MenuView(act);
			container.addView(rightMenu, new FrameLayout.LayoutParams(
					shadowWidth + menuWidth,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP
							| Gravity.LEFT));
			((FrameLayout.LayoutParams) rightMenu.getLayoutParams()).leftMargin = ScreenUtil
					.getScreenWidthInPixel(act);

			// Add shadow
			View shadow = new View(act);
			shadow.setBackgroundResource(R.drawable.shadow_img2);
			rightMenu
					.addView(
							shadow,
							new FrameLayout.LayoutParams(
									shadowWidth,
									FrameLayout.LayoutParams.MATCH_PARENT,
									Gravity.TOP | Gravity.LEFT));

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					menuWidth, FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.TOP | Gravity.LEFT);
			lp.leftMargin = shadowWidth;
			rightContent = new RightMenuView(act);
			rightMenu.addView(rightContent, lp);
			// A clickable view consumes the touches it receives, so taps on the content do not
			// reach the container's onTouchEvent, where a tap closes the menu.
			rightContent.setClickable(true);
		}
	}

	public void openLeftMenu(Activity act) {
		// Ignored while the right menu is open; the light background is set before sliding so the
		// left menu dims the screen with white.
		if (!isRightMenuOpen()) {
			initLeftMenu(act);
			MenuSlideAnimation.setLightBackground(true);
			MenuSlideAnimation.startSlide(container, leftMenu, true, 1);
			categoryMenu.highlightCategory(null, "", false);
		}
	}

	public void openLeftMenuToCategory(Activity act, String categoryPath) {
		if (!isRightMenuOpen()) {
			initLeftMenu(act);
			MenuSlideAnimation.setLightBackground(true);
			MenuSlideAnimation.startSlide(container, leftMenu, true, 1);
			categoryMenu.selectCategoryPath(categoryPath);
		}
	}

	public void openLeftMenuWithCategories(Activity act, String[] categories,
			String categoryPath) {
		if (!isRightMenuOpen()) {
			initLeftMenu(act);
			MenuSlideAnimation.setLightBackground(true);
			MenuSlideAnimation.startSlide(container, leftMenu, true, 1);
			categoryMenu.highlightCategory(categories, categoryPath, true);
		}
	}

	public void closeLeftMenu() {
		if (leftMenu != null) {
			// Does nothing if the menu was never built; the highlight reset uses categoryMenu,
			// which is created together with leftMenu.
			MenuSlideAnimation.startSlide(container, leftMenu, true, 0);
			categoryMenu.highlightCategory(null, "", false);
		}
	}

	public void openRightMenu(Activity act) {
		if (!isLeftMenuOpen()) {
			initRightMenu(act);
			MenuSlideAnimation.setLightBackground(false);
			MenuSlideAnimation.startSlide(container, rightMenu, false, 1);
			// The content is reloaded on every open.
			rightContent.loadMenu();
		}
	}

	public void closeRightMenu() {
		if (rightMenu != null) {
			MenuSlideAnimation.startSlide(container, rightMenu, false, 0);
		}
	}

	public boolean isLeftMenuOpen() {
		// True as soon as an opening slide starts and false as soon as a closing one starts, since
		// startSlide sets the flag up front.
		return leftMenu != null && leftMenu.isOpen();
	}

	public boolean isRightMenuOpen() {
		return rightMenu != null && rightMenu.isOpen();
	}

	public void reset() {
		// Only references are cleared; categoryMenu is replaced when the left menu is next built.
		container = null;
		leftMenu = null;
		rightMenu = null;
		rightContent = null;
	}
}
