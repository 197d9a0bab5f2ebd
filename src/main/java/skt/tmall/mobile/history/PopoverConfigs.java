package skt.tmall.mobile.history;

import android.app.Activity;
import android.util.TypedValue;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopoverConfigs {
	/**
	 * Converts a dp value to whole pixels with the activity's display metrics and returns it as a
	 * decimal string. The float from applyDimension is truncated by the int cast, not rounded: at
	 * a density of 1.5, 45 dp gives 67.5 and becomes "67"; at a density of 2.0 it gives "90". A
	 * value of 0 dp always yields "0".
	 */
	public static String dpToPxString( Activity activity, int dp ){
		return String.valueOf( (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics() ) );
	}

	/**
	 * Main menu config: three 126x45 dp items for recently viewed, wish list and settings, each
	 * with a 25 dp left-aligned icon padded 5 dp left and 10 dp right, and font size 12.
	 */
	public static JSONObject mainPopoverConfig( Activity activity ){
		try {
			JSONObject config = new JSONObject();
			JSONObject itemSizeObj = new JSONObject();
			itemSizeObj.put( "height", dpToPxString( activity, 45 ) );
			itemSizeObj.put( "width", dpToPxString( activity, 126 ) );
			config.put( "itemSize", itemSizeObj );

			JSONObject textColorObj = new JSONObject();
			textColorObj.put( "normal", "484E59" );
			config.put( "textColor", textColorObj );

			// The one variable is pointed at a fresh JSONObject before each item, so every array
			// entry is a separate object.
			JSONObject itemObj = null;
			JSONArray itemsArr = new JSONArray();

			itemObj = new JSONObject();
			JSONObject iconRecentlyObj = new JSONObject();
			iconRecentlyObj.put( "leftPadding", dpToPxString( activity, 5 ) );
			iconRecentlyObj.put( "height", dpToPxString( activity, 25 ) );
			iconRecentlyObj.put( "rightPadding", dpToPxString( activity, 10 ) );
			// Icon images are stored as int drawable resource ids, unlike the size and padding
			// values beside them, which are strings.
			iconRecentlyObj.put( "normal", R.drawable.icon_popover_03 );
			iconRecentlyObj.put( "align", "left" );
			iconRecentlyObj.put( "width", dpToPxString( activity, 25 ) );
			itemObj.put( "icon", iconRecentlyObj );
			itemObj.put( "text", activity.getResources().getString( R.string.popup_recent_view ) );
			// The redirect target is whatever PreloadData returns for the "recentlyViewUrl" key,
			// appended as is; string concatenation turns a null link into the text "null" rather
			// than failing.
			itemObj.put( "request", "app://redirect/"+ PreloadData.getInstance().getAppMenuLink( "recentlyViewUrl" ) );
			itemsArr.put( itemObj );

			itemObj = new JSONObject();
			JSONObject iconWishObj = new JSONObject();
			iconWishObj.put( "leftPadding", dpToPxString( activity, 5 ) );
			iconWishObj.put( "height", dpToPxString( activity, 25 ) );
			iconWishObj.put( "rightPadding", dpToPxString( activity, 10 ) );
			iconWishObj.put( "normal", R.drawable.icon_popover_04 );
			iconWishObj.put( "align", "left" );
			iconWishObj.put( "width", dpToPxString( activity, 25 ) );
			itemObj.put( "icon", iconWishObj );
			itemObj.put( "text", activity.getResources().getString( R.string.popup_wish_list ) );
			itemObj.put( "request", "app://redirect/"+ PreloadData.getInstance().getAppMenuLink( "wishListUrl" ) );
			itemsArr.put( itemObj );

			itemObj = new JSONObject();
			JSONObject iconSettingObj = new JSONObject();
			iconSettingObj.put( "leftPadding", dpToPxString( activity, 5 ) );
			iconSettingObj.put( "height", dpToPxString( activity, 25 ) );
			iconSettingObj.put( "rightPadding", dpToPxString( activity, 10 ) );
			iconSettingObj.put( "normal", R.drawable.icon_popover_05 );
			iconSettingObj.put( "align", "left" );
			iconSettingObj.put( "width", dpToPxString( activity, 25 ) );
			itemObj.put( "icon", iconSettingObj );
			itemObj.put( "text", activity.getResources().getString( R.string.popup_setting ) );
			// The settings item carries a fixed request URI and needs no PreloadData lookup.
			itemObj.put( "request", "app://user/preference" );
			itemsArr.put( itemObj );

			// The array keeps insertion order, so the menu entries appear as recently viewed, wish
			// list, settings.
			config.put( "items", itemsArr );
			JSONObject textShadowObj = new JSONObject();
			// A dx of 0 dp always converts to "0", so the shadow is offset only vertically, by 1
			// dp converted to pixels.
			textShadowObj.put( "dx", dpToPxString( activity, 0 ) );
			textShadowObj.put( "dy", dpToPxString( activity, 1 ) );
			textShadowObj.put( "color", "FFFFFF" );
			// Opacity is a fractional string, not a dp value, so it is not passed through
			// dpToPxString.
			textShadowObj.put( "opacity", "0.5" );
			textShadowObj.put( "radius", dpToPxString( activity, 1 ) );
			config.put( "textShadow", textShadowObj );

			// Background colors are six-digit hex strings without a leading #, keyed by item
			// state; selected and highlighted share one value here.
			JSONObject backgroundObj = new JSONObject();
			backgroundObj.put( "selected", "E5E5E5" );
			backgroundObj.put( "normal", "FFFFFF" );
			backgroundObj.put( "highlighted", "E5E5E5" );

			config.put( "background", backgroundObj );

			JSONObject spacingObj = new JSONObject();
			spacingObj.put( "bottom", dpToPxString( activity, 1 ) );
			spacingObj.put( "left", dpToPxString( activity, 10 ) );
			spacingObj.put( "right", dpToPxString( activity, 10 ) );
			spacingObj.put( "top", dpToPxString( activity, 0 ) );

			config.put( "spacing", spacingObj );
			// Font size stays a plain number string and is not converted with dpToPxString, unlike
			// the other sizes.
			config.put( "fontSize", "12" );

			// Padding is 3 dp on all four sides, the same in all three builders.
			JSONObject paddingObj = new JSONObject();
			paddingObj.put( "bottom", dpToPxString( activity, 3 ) );
			paddingObj.put( "left", dpToPxString( activity, 3 ) );
			paddingObj.put( "right", dpToPxString( activity, 3 ) );
			paddingObj.put( "top", dpToPxString( activity, 3 ) );
			config.put( "padding", paddingObj );

			// The separator thickness is 1 dp converted to pixels; at a density of 0.75 that is
			// 0.75, which the truncation turns into "0".
			JSONObject lineSepObj = new JSONObject();
			lineSepObj.put( "color", "DADCDE" );
			lineSepObj.put( "size", dpToPxString( activity, 1 ) );
			config.put( "lineSeperator", lineSepObj );

			return config;
		} catch ( Throwable throwable ) {
			// rethrow never returns normally; the throw in front of it only lets the compiler see
			// that this catch block cannot fall through without a return value. The original
			// Throwable, including a checked JSONException from put, leaves the method unchanged.
			throw rethrow( throwable );
		}
	}

	/**
	 * Sub menu config: five 130x35 dp items (recently viewed, wish list, share, settings, external
	 * browser) with 20 dp icons padded 5 dp on both sides, font size 13, and its own normal
	 * background and separator colors.
	 */
	public static JSONObject subPopoverConfig( Activity activity ){
		try {
			JSONObject config = new JSONObject();
			JSONObject itemSizeObj = new JSONObject();
			itemSizeObj.put( "height", dpToPxString( activity, 35 ) );
			itemSizeObj.put( "width", dpToPxString( activity, 130 ) );

			config.put( "itemSize", itemSizeObj );

			JSONObject textColorObj = new JSONObject();
			textColorObj.put( "normal", "484E59" );

			config.put( "textColor", textColorObj );

			JSONObject itemObj = null;
			JSONArray itemsArr = new JSONArray();


			itemObj = new JSONObject();
			JSONObject icRecent = new JSONObject();
			icRecent.put( "leftPadding", dpToPxString( activity, 5 ) );
			icRecent.put( "rightPadding", dpToPxString( activity, 5 ) );
			icRecent.put( "normal", R.drawable.icon_popover_03 );
			icRecent.put( "align", "left" );
			icRecent.put( "height", dpToPxString( activity, 20 ) );
			icRecent.put( "width", dpToPxString( activity, 20 ) );
			itemObj.put( "icon", icRecent );
			itemObj.put( "text", activity.getResources().getString( R.string.popup_recent_view ) );
			itemObj.put( "request", "app://redirect/"+ PreloadData.getInstance().getAppMenuLink( "recentlyViewUrl" ) );
			itemsArr.put( itemObj );

			itemObj = new JSONObject();
			JSONObject icWish = new JSONObject();
			icWish.put( "leftPadding", dpToPxString( activity, 5 ) );
			icWish.put( "rightPadding", dpToPxString( activity, 5 ) );
			icWish.put( "normal", R.drawable.icon_popover_04 );
			icWish.put( "align", "left" );
			icWish.put( "height", dpToPxString( activity, 20 ) );
			icWish.put( "width", dpToPxString( activity, 20 ) );
			itemObj.put( "icon", icWish );
			itemObj.put( "text", activity.getResources().getString( R.string.popup_wish_list ) );
			itemObj.put( "request", "app://redirect/"+ PreloadData.getInstance().getAppMenuLink( "wishListUrl" ) );
			itemsArr.put( itemObj );

			itemObj = new JSONObject();
			JSONObject icSns = new JSONObject();
			icSns.put( "leftPadding", dpToPxString( activity, 5 ) );
			icSns.put( "rightPadding", dpToPxString( activity, 5 ) );
			icSns.put( "normal", R.drawable.icon_popover_share );
			icSns.put( "align", "left" );
			icSns.put( "height", dpToPxString( activity, 20 ) );
			icSns.put( "width", dpToPxString( activity, 20 ) );
			itemObj.put( "icon", icSns );
			itemObj.put( "text", activity.getResources().getString( R.string.popup_sns_share ) );
			itemObj.put( "request", "app://share/page" );
			itemsArr.put( itemObj );

			itemObj = new JSONObject();
			JSONObject icSetting = new JSONObject();
			icSetting.put( "leftPadding", dpToPxString( activity, 5 ) );
			icSetting.put( "rightPadding", dpToPxString( activity, 5 ) );
			icSetting.put( "normal", R.drawable.icon_popover_05 );
			icSetting.put( "align", "left" );
			icSetting.put( "height", dpToPxString( activity, 20 ) );
			icSetting.put( "width", dpToPxString( activity, 20 ) );
			itemObj.put( "icon", icSetting );
			itemObj.put( "text", activity.getResources().getString( R.string.popup_setting ) );
			itemObj.put( "request", "app://user/preference" );
			itemsArr.put( itemObj );

			itemObj = new JSONObject();
			JSONObject icBrowser = new JSONObject();
			icBrowser.put( "leftPadding", dpToPxString( activity, 5 ) );
			icBrowser.put( "rightPadding", dpToPxString( activity, 5 ) );
			icBrowser.put( "normal", R.drawable.icon_popover_browser );
			icBrowser.put( "align", "left" );
			// Width is put before height here, unlike the other icons; keys are looked up by name,
			// so their order within the object has no effect.
			icBrowser.put( "width", dpToPxString( activity, 20 ) );
			icBrowser.put( "height", dpToPxString( activity, 20 ) );
			itemObj.put( "icon", icBrowser );
			itemObj.put( "text", activity.getResources().getString( R.string.popup_browser ) );
			itemObj.put( "request", "app://browser/external" );
			itemsArr.put( itemObj );

			config.put( "items", itemsArr );

			JSONObject textShadowObj = new JSONObject();
			textShadowObj.put( "dx", dpToPxString( activity, 0 ) );
			textShadowObj.put( "dy", dpToPxString( activity, 1 ) );
			textShadowObj.put( "color", "FFFFFF" );
			textShadowObj.put( "opacity", "0.5" );
			textShadowObj.put( "radius", dpToPxString( activity, 1 ) );

			config.put( "textShadow", textShadowObj );

			JSONObject backgroundObj = new JSONObject();
			backgroundObj.put( "selected", "E5E5E5" );
			backgroundObj.put( "normal", "F9F9F9" );
			backgroundObj.put( "highlighted", "E5E5E5" );

			config.put( "background", backgroundObj );

			JSONObject spacingObj = new JSONObject();
			// Bottom spacing is 6 dp here, against 1 dp in the main menu, and left and right
			// spacing are 0 dp.
			spacingObj.put( "bottom", dpToPxString( activity, 6 ) );
			spacingObj.put( "left", dpToPxString( activity, 0 ) );
			spacingObj.put( "right", dpToPxString( activity, 0 ) );
			spacingObj.put( "top", dpToPxString( activity, 0 ) );
			config.put( "spacing", spacingObj );
			config.put( "fontSize", "13" );

			JSONObject paddingObj = new JSONObject();
			paddingObj.put( "bottom", dpToPxString( activity, 3 ) );
			paddingObj.put( "left", dpToPxString( activity, 3 ) );
			paddingObj.put( "right", dpToPxString( activity, 3 ) );
			paddingObj.put( "top", dpToPxString( activity, 3 ) );

			config.put( "padding", paddingObj );

			JSONObject lineSepObj = new JSONObject();
			lineSepObj.put( "color", "DDDDDD" );
			lineSepObj.put( "size", dpToPxString( activity, 1 ) );

			config.put( "lineSeperator", lineSepObj );

			return config;

		} catch ( Throwable throwable ) {
			throw rethrow( throwable );
		}
	}

	/**
	 * 즐겨찾기(캡쳐) 팝업
	 * @return
	 */
	public static JSONObject capturePopoverConfig( Activity activity ){
		// Capture menu config: two 126x35 dp items, one to create an entry and one to open the
		// list, each with a 25 dp icon, and font size 12.
		try {
			JSONObject config = new JSONObject();
			JSONObject itemSizeObj = new JSONObject();

			itemSizeObj.put( "height", dpToPxString( activity, 35 ) );
			itemSizeObj.put( "width", dpToPxString( activity, 126 ) );
			config.put( "itemSize", itemSizeObj );

			JSONObject textColorObj = new JSONObject();
			textColorObj.put( "normal", "484E59" );

			config.put( "textColor", textColorObj );

			JSONObject itemObj = null;
			JSONArray itemsArr = new JSONArray();

			itemObj = new JSONObject();
			JSONObject icCapCreate = new JSONObject();
			icCapCreate.put( "leftPadding", dpToPxString( activity, 5 ) );
			icCapCreate.put( "height", dpToPxString( activity, 25 ) );
			icCapCreate.put( "rightPadding", dpToPxString( activity, 10 ) );
			icCapCreate.put( "normal", R.drawable.icon_popover_bookmark );
			icCapCreate.put( "align", "left" );
			icCapCreate.put( "width", dpToPxString( activity, 25 ) );
			itemObj.put( "icon", icCapCreate );
			// The item text is a literal string rather than a string resource, so it does not
			// change with the device locale.
			itemObj.put( "text", "즐겨찾기" );
			itemObj.put( "request", "app://capture/edit" );
			itemsArr.put( itemObj );

			itemObj = new JSONObject();
			JSONObject icCapList = new JSONObject();
			icCapList.put( "leftPadding", dpToPxString( activity, 5 ) );
			icCapList.put( "height", dpToPxString( activity, 25 ) );
			icCapList.put( "rightPadding", dpToPxString( activity, 10 ) );
			icCapList.put( "normal", R.drawable.icon_popover_screenlist );
			icCapList.put( "align", "left" );
			icCapList.put( "width", dpToPxString( activity, 25 ) );
			// This is the only icon in the file with a "disable" drawable id in addition to
			// "normal".
			icCapList.put( "disable", R.drawable.icon_popover_screenlist_disable );
			itemObj.put( "icon", icCapList );
			itemObj.put( "text", "즐겨찾기 목록" );
			itemObj.put( "request", "app://capture/list" );
			itemsArr.put( itemObj );

			config.put( "items", itemsArr );

			JSONObject textShadowObj = new JSONObject();
			textShadowObj.put( "dx", dpToPxString( activity, 0 ) );
			textShadowObj.put( "dy", dpToPxString( activity, 1 ) );
			textShadowObj.put( "color", "FFFFFF" );
			textShadowObj.put( "opacity", "0.5" );
			textShadowObj.put( "radius", dpToPxString( activity, 1 ) );

			config.put( "textShadow", textShadowObj );

			JSONObject backgroundObj = new JSONObject();

			backgroundObj.put( "selected", "E5E5E5" );
			backgroundObj.put( "normal", "FFFFFF" );
			backgroundObj.put( "highlighted", "E5E5E5" );

			config.put( "background", backgroundObj );

			JSONObject spacingObj = new JSONObject();
			spacingObj.put( "bottom", dpToPxString( activity, 6 ) );
			spacingObj.put( "left", dpToPxString( activity, 0 ) );
			spacingObj.put( "right", dpToPxString( activity, 0 ) );
			spacingObj.put( "top", dpToPxString( activity, 0 ) );
			config.put( "spacing", spacingObj );

			config.put( "fontSize", "12" );

			JSONObject paddingObj = new JSONObject();
			paddingObj.put( "bottom", dpToPxString( activity, 3 ) );
			paddingObj.put( "left", dpToPxString( activity, 3 ) );
			paddingObj.put( "right", dpToPxString( activity, 3 ) );
			paddingObj.put( "top", dpToPxString( activity, 3 ) );
			config.put( "padding", paddingObj );

			JSONObject lineSepObj = new JSONObject();
			lineSepObj.put( "color", "DADCDE" );
			lineSepObj.put( "size", dpToPxString( activity, 1 ) );
			config.put( "lineSeperator", lineSepObj );

			return config;

		} catch ( Throwable throwable ) {
			throw rethrow( throwable );
		}
	}

	// 검사 예외(JSONException 등)를 선언 없이 그대로 다시 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
		// The cast to T is unchecked and erased, so it performs no runtime check. Callers infer T
		// as RuntimeException, which lets the original Throwable, checked or not, propagate
		// without a throws clause.
		throw (T) thrown;
	}
}
