/*
 * Drives a native product-option drawer laid over a web product page and keeps it in step with
 * that page through JavaScript calls. Opening or dragging the drawer, and showing the panel, ask
 * the page for option data through BrowserManager with a progress spinner shown. The page answers
 * through setAppOptionData, which retries, applies or reports the result, and updateOptionRunnable
 * then pushes the applied ProductOrderInfo to the list adapter and the drawer. Choices made in the
 * searchable dropdown panel, the keypad panel or the quantity buttons are sent back as JSON
 * commands that carry the app version code. create builds a manager for an activity and replaces
 * the static instance that getInstance returns; the constructor needs the activity's layout to
 * contain every view id it looks up.
 */
package cn.com.lorlelin.mobile.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorlelin.mobile.Mobile11stApplication;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.drawer.OpenDrawer;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import cn.com.lorlelin.mobile.product.model.OptionGroup;
import cn.com.lorlelin.mobile.product.model.OptionQuantity;
import cn.com.lorlelin.mobile.product.model.ProductOrderInfo;
import cn.com.lorlelin.mobile.product.model.SelectedAddOption;
import cn.com.lorlelin.mobile.product.model.SelectedOption;
import cn.com.lorlelin.mobile.product.model.TextOption;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.SubToolbarManager;
import skt.tmall.mobile.popup.PopupBrowserManager;
import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.view.CustomEditText;

public class OptionManager implements TextView.OnEditorActionListener, OptionAdapter.OptionActionListener, CustomEditText.OnBackKeyListener {
	private static final String TAG = OptionManager.class.getSimpleName();
	
	/**
	 * Version code of the installed app, put under "version" in every JSON command; it stays empty
	 * if the package lookup fails.
	 */
	private String versionCode = "";
	
	private static OptionManager instance = null;
	
	/**
	 * Returns null until create has been called, and afterwards the manager from the latest create
	 * call.
	 */
	public static OptionManager getInstance(){
		return instance;
	}
	
	/**
	 * Each call builds a new manager that replaces the previous instance; a null activity throws
	 * NullPointerException before anything is built.
	 */
	public static OptionManager create(Activity activity){
		if(activity == null)
			throw new NullPointerException("Must setting Activity.");
		instance = new OptionManager(activity);
		return instance;
	}
	
	private OptionManager(Activity activity) {
		try {
			versionCode = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			AppLogger.logError(TAG, String.format("Fail to get version code. %s",e.toString()),e);
		}

		// The search field is wired first, but its listeners read drawer, dropdownView and
		// dropdownTitle, which are only assigned further down; this works because those listeners
		// fire only after construction ends.
		initDropdownEdit(activity);
		handler = new OptionHandler(this);

		// Defaults to true when nothing is stored, so the balloon hint is shown on the first
		// showOption after install.
		isFirstOpen = readFirstOpenFlag(activity);
		firstOpenBalloon = activity.findViewById(R.id.option_first_open_ballon);
		runnableHandler = new Handler();
		this.activity = activity;
		rootLayout = (ViewGroup) activity.findViewById(R.id.drawerLayout);
		// Runs on every layout pass of the drawer root, but acts only while the dropdown panel is
		// on screen, so it can follow the keyboard as it opens or closes over the search field.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				// Resize the dropdown while the keyboard grows; drop the search focus once it shrinks
				if(dropdownView.isShown()){
					Rect r = new Rect();
					View rootView =  activity.getWindow().getDecorView();
					rootView.getWindowVisibleDisplayFrame(r);
					int viewHeight = rootView.getRootView().getHeight();
					// Keyboard height is the root height minus the visible frame height; for
					// example a 1920 px root with a visible frame from 0 to 1100 gives 820 px.
					int keyboardHeight = viewHeight - (r.bottom - r.top);

					// Needs a non-zero earlier measurement, so the first pass only records a
					// height. A growing keyboard shrinks the panel to screen height minus keyboard
					// height (1920 - 820 = 1100 px); a shrinking one clears the search focus, and
					// the focus listener then restores the bottom layout.
					if(0 < lastKeyboardHeight && lastKeyboardHeight  < keyboardHeight) {
						dropdownView.getLayoutParams().height = ScreenUtil.getScreenHeightInPixel(Mobile11stApplication.getAppContext()) - keyboardHeight;
						dropdownView.requestLayout();
					} else if (0 < lastKeyboardHeight && lastKeyboardHeight > keyboardHeight) {
						dropdownEdit.clearFocus();
					}

					lastKeyboardHeight = keyboardHeight;
				}
			}
		});

		drawer = (OpenDrawer) activity.findViewById(R.id.drawer);
		popupAnchor = activity.findViewById(R.id.mPopupWindowAnchorPoint);
		if (drawer == null) {
			activity.finish();
		}
		// Drag start and full opening both reset the page's option container and fetch fresh
		// initial data, so the drawer content matches the page whichever way it opens.
		drawer.setOnOpenDrawerListener(new OpenDrawer.OnOpenDrawerListener() {

			@Override
			public void onScrollStarted() {
				AppLogger.logDebug(TAG,"onScrollStarted");
				// The first drag dismisses the first-open balloon at once instead of waiting for
				// its timed hide.
				if (isFirstOpen) {
					isFirstOpen = false;
					firstOpenBalloon.setVisibility(View.GONE);
					firstOpenBalloon.invalidate();
				}

				openOptionContainer();
				requestInitOptionData();
			}

			@Override
			public void onDrawerOpened() {
				AppLogger.logDebug(TAG,"onDrawerOpened");
				openOptionContainer();
				requestInitOptionData();
			}

			@Override
			public void onDrawerClosed() {
				AppLogger.logDebug(TAG,"onDrawerClosed");
				closeOptionContainer();
			}
		});

		optionListView = (ListView) activity.findViewById(R.id.option_listview);
		optionAdapter = new OptionAdapter(activity);
		optionAdapter.setListener(this);
		optionListView.setAdapter(optionAdapter);

		dropdownLayout = (ViewGroup) activity.findViewById(R.id.option_dropdown_layout);
		// Consumes every touch, so taps on the panel background never reach the views below it.
		dropdownLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		dropdownView = (LinearLayout)dropdownLayout.findViewById(R.id.option_dropdown_view);
		// optionDrawerHeight still holds its default 0 here, so the panel has no height until
		// setOptionDrawerHeight or a focus change sets one.
		dropdownView.getLayoutParams().height = optionDrawerHeight;
		dropdownListView = (ListView) activity.findViewById(R.id.option_dropdown_listview);
		dropdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Positions index filteredOptions, the list the adapter shows, and the size check
				// covers a list that changed since the tap. Focus is cleared first so the keyboard
				// hides and the panel returns to its bottom layout before the selection runs.
				if (filteredOptions != null) {
					if (position < filteredOptions.size()) {
						final TextOption data = filteredOptions.get(position);
						if (OptionManager.this.activity != null) {
							dropdownEdit.clearFocus();
							OptionManager.this.activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									selectDropdownOption(data);
								}
							});
						}
					}
				}
			}
		});
		dropdownTitle = (TextView) activity.findViewById(R.id.option_dropdown_title);
		dropdownAdapter = new OptionDropdownAdapter(activity);
		dropdownListView.setAdapter(dropdownAdapter);

		dropdownCancelButton = (Button) activity.findViewById(R.id.option_dropdown_cancel);
		// Works in two steps: while the search field has focus the first tap only leaves search
		// mode, and a later tap slides the panel away.
		dropdownCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isDropdownEditFocused()){
					dropdownEdit.clearFocus();
				}else{
					closeDropdownAnimated();
				}
			}
		});

		priceText = (TextView) activity.findViewById(R.id.option_txt_price);
		countText = (TextView) activity.findViewById(R.id.option_txt_count);
		salePriceText = (TextView) activity.findViewById(R.id.txtPriceCN);

		orderButton = activity.findViewById(R.id.option_btn_order);
		orderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderNow();
			}
		});

		basketButton = activity.findViewById(R.id.option_btn_basket);
		basketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputBasket();
			}
		});

		keypadLayout = (ViewGroup) activity.findViewById(R.id.option_keypad_layout);
		keypadEdit = (CustomEditText) activity.findViewById(R.id.option_keypad_edit);
		// The receiver gets the keyboard's show or hide result, and on a hide it schedules a
		// delayed layout refresh through the handler.
		softInputReceiver = new SoftInputResultReceiver(keypadEdit);
		keypadEdit.setOnEditorActionListener(this);
		keypadEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		keypadEdit.setListener(this);
		keypadClearButton = (ImageButton) activity.findViewById(R.id.option_keypad_clear);
		keypadClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keypadEdit.setText("");
			}
		});
		keypadClearButton.setVisibility(View.GONE);

		keypadCancelButton = activity.findViewById(R.id.option_keypad_btn_cancel);
		keypadCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeypad();
			}
		});

		keypadConfirmButton = activity.findViewById(R.id.option_keypad_btn_confirm);
		keypadConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keypad closes only when the value was accepted and sent; a count below 1
				// shows a toast and leaves it open for another try.
				if (confirmInputValue()) {
					hideKeypad();
				}
			}
		});

		progressLayout = (ViewGroup) activity.findViewById(R.id.option_progress_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.option_progress);
	}
	
    /**
     * Keeps the height so the focus listener can restore the dropdown panel to it when search mode
     * ends, and applies it at once when the panel exists.
     */
    public void setOptionDrawerHeight(int height) {
		DebugLog.debug(TAG,"setOptionDrawerHeight("+height+")");
		optionDrawerHeight = height;
    	if(dropdownView != null) {
			dropdownView.getLayoutParams().height = height;
		}
    }

	public void adjustDrawerHeight(int height){
		setOptionDrawerHeight(height);
	}

	private void clearDropdown() {
	}

	private void initDropdownEdit(Activity activity){
		// One span instance is shared by all dropdown rows to colour the part that matches the
		// search text.
		highlightSpan = new ForegroundColorSpan(Color.parseColor("#E41313"));
		dropdownEditLayout = (ViewGroup) activity.findViewById(R.id.option_dropdown_edit_layout);
		dropdownEdit = (CustomEditText) activity.findViewById(R.id.option_dropdown_edit);
		dropdownDeleteButton = activity.findViewById(R.id.option_dropdown_btn_delete);
		dropdownDeleteButton.setVisibility(View.GONE);
		dropdownDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dropdownEdit.setText("");
			}
		});

		// No full-screen extract editor in landscape, and the action key reads Done, which the
		// listener below maps to leaving search mode.
		dropdownEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		dropdownEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				AppLogger.logVerbose(TAG, "onEditorAction actionId: " + actionId);
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_DONE){
					dropdownEdit.clearFocus();
					handled = true;
				}
				return handled;
			}
		});

		dropdownEdit.setListener(new CustomEditText.OnBackKeyListener() {
			@Override
			public void onBackKeyPressed(CustomEditText v) {
				AppLogger.logVerbose(TAG, "onBackKeyPreIme");
				dropdownEdit.clearFocus();
			}
		});

		// Toggles between two layouts. With focus, the panel is pinned to the top at full screen
		// height with the keyboard shown; without focus, it is pinned to the bottom at the drawer
		// content height with the keyboard hidden and the original title restored.
		dropdownEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					dropdownTitle.setText(dropdownTitleText);

					dropdownEdit.setCursorVisible(false);
					hideSoftInput(v);

					// adjustDrawerHeight rewrites optionDrawerHeight, so it must run before the
					// next line reads that field.
					adjustDrawerHeight(drawer.getContentHeight());
					((LinearLayout)dropdownLayout).setGravity(Gravity.BOTTOM);
					dropdownView.getLayoutParams().height = optionDrawerHeight;
				} else {
					dropdownTitle.setText(R.string.option_dropdown_search_header);

					dropdownEdit.setCursorVisible(true);
					showSoftInput(v);
					adjustDrawerHeight(ScreenUtil.getScreenWidthInPixel(activity) / 2);
					((LinearLayout)dropdownLayout).setGravity(Gravity.TOP);
					dropdownView.getLayoutParams().height = ScreenUtil.getScreenHeightInPixel(Mobile11stApplication.getAppContext());
				}
			}
		});

		// Case-insensitive substring filter over allOptions. With options "Red L" and "Blue M",
		// typing "l" keeps both and typing "re" keeps only "Red L"; empty text shows allOptions
		// itself. The typed text is stored in searchText for row highlighting.
		dropdownEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (dropdownEdit != null) {
					if (allOptions != null) {
						String text = dropdownEdit.getText().toString();
						List<TextOption> newOptions = new ArrayList<TextOption>();

						// Nothing happens before a dropdown has been opened, because allOptions
						// stays null until showDropdown receives a list.
						if (text.length() == 0) {
							newOptions = allOptions;
						} else {
							for (int i = 0; i < allOptions.size(); i++) {
								TextOption data = allOptions.get(i);
								if (data.getText().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH))) {
									newOptions.add(data);
								}
							}
						}
						searchText = text;
						filteredOptions = newOptions;
						dropdownAdapter.setItems(filteredOptions);
						dropdownAdapter.notifyDataSetChanged();
						if (dropdownDeleteButton != null) {
							dropdownDeleteButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns false when the search field was not found in the layout.
	 */
	public boolean isDropdownEditFocused(){
		if(dropdownEdit != null){
			return dropdownEdit.isFocused();
		} else {
			return false;
		}
	}

	public void showSoftInput(View view) {
		if(view != null) {
			Context context = view.getContext();
			if (context != null) {
				// ADJUST_RESIZE lets the window shrink above the keyboard, which sets off the
				// layout listener that resizes the dropdown panel; hideSoftInput switches back to
				// ADJUST_PAN.
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			}
		}
	}

	public void hideSoftInput(View view){
		if(view != null) {
			Context context = view.getContext();
			if (context != null) {
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * Stores false, so a manager built later starts with isFirstOpen false and does not show the
	 * balloon again.
	 */
	public void markFirstOpenDone(Context ctx) {
		PreferenceHelper.setBoolean("BOOLEAN_SETTING_IS_FIRST_OPTION", false);
	}

	public boolean readFirstOpenFlag(Context ctx) {
		return PreferenceHelper.getBoolean("BOOLEAN_SETTING_IS_FIRST_OPTION", true);
	}

	public void clearOptionData() {
		optionData = null;
		optionAdapter.setOptionData(null);
		optionAdapter.notifyDataSetInvalidated();
	}

	public void updateBottomOffset() {
		boolean bottomShown = !PopupBrowserManager.getInstance().isTopShown() && SubToolbarManager.getInstance().getToolbar(activity) != null &&
				SubToolbarManager.getInstance().getToolbarVisibility(activity) == View.VISIBLE;
		// 45 is passed to the drawer only when the bottom toolbar is present and its visibility
		// is View.VISIBLE, and no top popup is shown.
		int offset = bottomShown ? 45 : 0;
		drawer.setBottomOffset(offset);
	}

	/**
	 * Does nothing until enableOption has marked the current page as a product detail page.
	 */
	public void showOptionIfEnabled() {
		if(isOptionEnabled){
			showOption();
		}
	}

	/**
	 * Unlike disableOption, keeps isOptionEnabled set, so showOptionIfEnabled can bring the panel
	 * back later.
	 */
	public void hideOptionIfEnabled() {
		if(isOptionEnabled){
			hideOption();
			rootLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Enables options only for URLs containing either product-detail path. The panel appears at
	 * once only if the page is already scrolled past the browser's top-button threshold; otherwise
	 * it waits for showOptionIfEnabled.
	 */
	public void enableOption() {
		AppLogger.logErrorWithLocation(TAG,"enableOption()!!!!!!!!!!");
		HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
		if(browser != null
				&& (browser.getCurrentURL().contains("product/getProductDetail.do") || browser.getCurrentURL().contains("/productdetail/"))){
			isOptionEnabled = true;
			WebView webView = browser.getWebView();
			if (webView != null && webView.getScrollY() > browser.getScrollYForTopButton()) {
				showOption();
			}
		}
	}

	public void disableOption() {
		isOptionEnabled = false;
		hideOption();
	}

	public void showOption() {
		// Visibility is checked here and again inside the runnable, because the runnable may run
		// later, after another call has shown the panel; the second check avoids a second
		// initial-data request.
		if (rootLayout.getVisibility() != View.VISIBLE) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (rootLayout.getVisibility() != View.VISIBLE) {
						updateBottomOffset();
						rootLayout.setVisibility(View.VISIBLE);

						// On the first show the flag is saved as done and the balloon stays for
						// 3000 ms; the delayed hide only acts if a drag has not already hidden it.
						if (isFirstOpen) {
							markFirstOpenDone(activity);
							isFirstOpen = false;
							firstOpenBalloon.setVisibility(View.VISIBLE);
							firstOpenBalloon.invalidate();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (firstOpenBalloon.getVisibility() == View.VISIBLE) {
										firstOpenBalloon.setVisibility(View.GONE);
										firstOpenBalloon.invalidate();
										isFirstOpen = false;
									}
								}
							}, 3000);
						}
						requestInitOptionData();
					}
				}
			});
		}
	}
	
	public void hideOption() {
		DebugLog.debug(TAG, "hideOption()");
		
		// Only a visible panel is torn down. Pending retries are cancelled and both counters
		// reset, so a later show starts a new request cycle.
		if (rootLayout.getVisibility() == View.VISIBLE) {
			runnableHandler.removeCallbacks(retryRunnable);
			retryCount = 0;
			timeoutCount = 0;

			hideDropdown();

			drawer.close();
			rootLayout.setVisibility(View.GONE);
			rootLayout.invalidate();
			firstOpenBalloon.setVisibility(View.GONE);
			firstOpenBalloon.invalidate();
			OptionManager.getInstance().clearOptionData();
			postHideProgress();
		}
	}

	public void closeDrawer(){
		drawer.close();
	}
	public boolean isDrawerOpen(){
		return drawer == null ? false : drawer.isOpened();
	}

	public boolean isDropdownVisible(){
		return dropdownLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Rebuilds both lists from options, skipping entries with an empty value; a null list keeps
	 * the previous lists. dialogMode and optionIndex are stored for selectDropdownOption, and the
	 * panel is shown on the UI thread.
	 */
	protected void showDropdown(OptionDialogMode mode, int index, List<TextOption> options, String title) {
		DebugLog.debug(TAG,"showDropdown(MODE_DROPDOWN, index: "+index+", List<OptionData>, title: "+title+")");

		dropdownTitleText = title;
		dropdownTitle.setText(dropdownTitleText);

		dialogMode = mode;
		optionIndex = index;
		if (options != null) {
			allOptions = new ArrayList<TextOption>();
			filteredOptions = new ArrayList<TextOption>();
			for(int i = 0; i < options.size(); i++){
				if(!options.get(i).getValue().equals("")){
					filteredOptions.add(options.get(i));
					allOptions.add(options.get(i));
				}
			}
		}
		activity.runOnUiThread(showDropdownRunnable);
	}
	
	/**
	 * Setting the text to empty fires the search watcher, which resets searchText so no highlight
	 * carries over to the next dropdown.
	 */
	public void hideDropdown() {
		dropdownAdapter.setItems(null);
		dropdownAdapter.notifyDataSetChanged();
		dropdownEdit.setText("");
		dropdownLayout.setVisibility(View.GONE);
		dropdownLayout.invalidate();
	}

	/**
	 * Set while the slide-out animation runs, so repeated close requests start only one animation;
	 * onAnimationEnd resets it after hiding the panel.
	 */
	boolean isClosing = false;
	public void closeDropdownAnimated() {
		// Moves the panel from its place down by one parent height over 300 ms, speeding up as it
		// goes.
		Animation animation = new TranslateAnimation
				(Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 1);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				hideDropdown();
				isClosing = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		if(!isClosing) {
			dropdownLayout.startAnimation(animation);
			isClosing = true;
		}
	}
	
	/**
	 * Mode and index are stored for confirmInputValue, which sends the value later. The keypad
	 * starts from the text of the tapped field.
	 */
	public void showKeypad(EditText editText, OptionInputMode mode, int index) {
		inputMode = mode;
		inputIndex = index;
		String text = editText.getText().toString();
		
		if ((OptionInputMode.EMPTY_OPTION_COUNT == mode) 
				|| (OptionInputMode.SELECTED_OPTION_COUNT == mode) 
				|| (OptionInputMode.SELECTED_ADD_PRODUCT_COUNT == mode)) {
			keypadEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Count modes get a number keyboard and at most 3 characters, so a typed count tops
			// out at 999, the same limit onPlusClick uses.
			keypadEdit.setFilters(new InputFilter[] { specialCharFilter, maxLengthFilterShort });
		} else {
			keypadEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			// Text modes allow up to 50 characters.
			keypadEdit.setFilters(new InputFilter[] { specialCharFilter, maxLengthFilter });
		}

		keypadEdit.setText(text);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		keypadLayout.setVisibility(View.VISIBLE);
		keypadLayout.invalidate();
		keypadEdit.requestFocus();
		showSoftKeyboard(activity, keypadEdit);
	}
	
	public void hideKeypad() {
		keypadLayout.setVisibility(View.INVISIBLE);
		keypadLayout.invalidate();
		hideSoftKeyboard(activity, keypadEdit);
	}
	
	/**
	 * Returns defaultValue for empty or non-numeric text; for example "12a" logs the
	 * NumberFormatException and returns 0, which the count checks then reject.
	 */
	private int parseInputNumber(EditText editText, int defaultValue) {
		String text = editText.getText().toString();
		int result = defaultValue;
		
		try {
			if (0 < text.length()) {
				result = Integer.valueOf(text);
			}
		} catch (NumberFormatException e) {
			AppLogger.logError(TAG, String.format("Invalid number format:%s. %s",text, e.toString()), e);
		}
		
		return result;
	}
	
	/**
	 * Returns true only when a command was sent. OPTION text is sent as typed; each count mode
	 * needs a value of at least 1. Any exception, including a null inputMode reaching the switch,
	 * is logged and gives false.
	 */
	private boolean confirmInputValue() {
		boolean result = false;
		
		try {
			switch (inputMode) {
				case OPTION:
					String text = keypadEdit.getText().toString();
					updateInputOptions(inputIndex, text);
					result = true;
					break;
				case EMPTY_OPTION_COUNT:
					int emptyCount = parseInputNumber(keypadEdit, 0);
					if (1 > emptyCount) {
						Toast.makeText(activity, R.string.option_filter_number, Toast.LENGTH_SHORT).show();
					} else {
						updateEmptyOption(emptyCount);
						result = true;
					}
					break;
				case SELECTED_OPTION_COUNT:
					int optionCount = parseInputNumber(keypadEdit, 0);
					if (1 > optionCount) {
						Toast.makeText(activity, R.string.option_filter_number, Toast.LENGTH_SHORT).show();
					} else {
						updateCountOptions(inputIndex, optionCount);
						result = true;
					}
					break;
				case SELECTED_ADD_PRODUCT_COUNT:
					int addPrdCount = parseInputNumber(keypadEdit, 0);
					if (1 > addPrdCount) {
						Toast.makeText(activity, R.string.option_filter_number, Toast.LENGTH_SHORT).show();
					} else {
						updateCountAddPrdOptions(inputIndex, addPrdCount);
						result = true;
					}
					break;
			}
		}catch (Exception e) {
			final String mode = inputMode != null ? inputMode.toString() : "null";
			final String edit = keypadEdit != null ? keypadEdit.toString() : "null";
			DebugLog.error(TAG, String.format("Fail to confirmIputValue mode: %s edit: %s", mode,edit));
		}
		
		return result;
	}
	
	/**
	 * The keypad's Done key acts like the confirm button, and Done is consumed even when the value
	 * is rejected, so the keyboard stays up for correction.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		AppLogger.logVerbose(TAG,"onEditorAction actionId: "+actionId+" event: "+event);
		
		boolean result = false;
		
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (confirmInputValue()) {
				hideKeypad();
			}
			result = true;
		}
		return result;
	}

	/**
	 * Back on the keypad closes it without sending anything.
	 */
	@Override
	public void onBackKeyPressed(CustomEditText v) {
		hideKeypad();
	}

	protected void showSoftKeyboard(Activity activity, EditText editText) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Passing softInputReceiver means the keyboard's result code reaches
		// SoftInputResultReceiver.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED, softInputReceiver);
		editText.requestFocus();
	}

	protected void hideSoftKeyboard(Activity activity, EditText editText) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0, softInputReceiver);
	}
	
	/**
	 * Called 200 ms after the keyboard reports hidden; the redraw happens only while the activity
	 * has a sub toolbar.
	 */
	public void refreshOptionLayout() {
		if (SubToolbarManager.getInstance().getToolbar(activity) != null) {
			rootLayout.invalidate();
		}
	}
	
	protected void postShowProgress() {
		runnableHandler.post(showProgressRunnable);
	}

	/**
	 * Resetting retryCount here means every hide of the spinner starts a new retry budget for the
	 * next answer.
	 */
	protected void postHideProgress() {
		retryCount = 0;
		runnableHandler.post(hideProgressRunnable);
	}

	/**
	 * The spinner stays up until setAppOptionData or hideOption posts its hide.
	 */
	protected void runScriptWithProgress(String script) {
		postShowProgress();
		executeJavascript(script);
	}

	protected void executeJavascript(String script) {
		BrowserManager.getInstance().executeScript(script);
	}

	public void showAppOption(){
		executeJavascript("javascript:showAppOption()");
	}

	/**
	 * The popup browser is closed first, then the page is told to start an order of type
	 * 'OrderNow'.
	 */
	public void orderNow() {
		PopupBrowserManager.getInstance().close(null);
		executeJavascript("javascript:goToForOrder('OrderNow')");
	}

	public void inputBasket() {
		PopupBrowserManager.getInstance().close(null);
		executeJavascript("javascript:goToForOrder('InputBasket')");
	}

	public void getAppOptionData(){
		AppLogger.logDebug(TAG, "getAppOptionData()");
		executeJavascript("javascript:getAppOptionData()");
	}

	/**
	 * The JSON text is placed as the argument of the page's getAppOptionData, giving a script such
	 * as javascript:getAppOptionData({"optionCnt":2,"version":...}).
	 */
	public void sendOptionData(String data){
		AppLogger.logDebug(TAG,"getAppOptionData() with data: \n"+data);
		runScriptWithProgress(String.format("javascript:getAppOptionData(%s)",data));
	}

	/**
	 * Closing first makes the page start its container again from a closed state.
	 */
	public void openOptionContainer() {
		closeOptionContainer();
		AppLogger.logDebug(TAG, "openAppOptionContainer()");
		executeJavascript("javascript:openAppOptionContainer()");
	}

	public void closeOptionContainer() {
		AppLogger.logDebug(TAG, "closeAppOptionContainer()");
		executeJavascript("javascript:closeAppOptionContainer()");
	}

	public void requestInitOptionData(){
		AppLogger.logDebug(TAG, "getAppInitOptionData()");
		runScriptWithProgress("javascript:getAppInitOptionData()");
	}

	/**
	 * For index 2 this sends {"deleteOptions":[{"option":[{"idx":2}]}],"version":...}.
	 */
	public void deleteOptions(final int index) {
		try {
			JSONObject obj = new JSONObject().put("idx", index);
			JSONObject cntObj = new JSONObject().put("option", new JSONArray().put(obj));
			JSONObject json = new JSONObject().put("deleteOptions", new JSONArray().put(cntObj)).put("version", versionCode);
			sendOptionData(json.toString());
		}
		catch (JSONException e) {
			AppLogger.logError(TAG, String.format("Fail to deleteOptions(idx:%d). %s",index, e.toString()),e);
		}
	}

	/**
	 * For index 1 and count 3 this sends
	 * {"selectedOptions":[{"option":[{"idx":1,"cnt":3}]}],"version":...}.
	 */
	public void updateCountOptions(final int index, final int count) {
		try {
			JSONObject obj = new JSONObject().put("idx", index).put("cnt", count);
			JSONObject cntObj = new JSONObject().put("option", new JSONArray().put(obj));
			JSONObject json = new JSONObject().put("selectedOptions", new JSONArray().put(cntObj)).put("version", versionCode);
			sendOptionData(json.toString());
		}
		catch (JSONException e) {
			AppLogger.logError(TAG, String.format("Fail to updateCountOptions(idx:%d, cnt:%d). %s",index, count, e.toString()),e);
		}
	}

	/**
	 * Typed text is sent with dispType "input" under the same selectOptions key that dropdown
	 * choices use.
	 */
	public void updateInputOptions(final int index, final String content) {
		try {
			JSONObject obj = new JSONObject().put("idx", index).put("dispType", "input").put("value", content);
			JSONObject inObj = new JSONObject().put("option", new JSONArray().put(obj));
			JSONObject json = new JSONObject().put("selectOptions", new JSONArray().put(inObj)).put("version", versionCode);
			sendOptionData(json.toString());
		}
		catch (JSONException e) {
			AppLogger.logError(TAG, String.format("Fail to updateInputOptions(idx:%d, value:%s). %s",index, content, e.toString()),e);
		}
	}

	/**
	 * Sends only a total count under optionCnt, with no option index.
	 */
	public void updateEmptyOption(final int count) {
		try {
			JSONObject json = new JSONObject().put("optionCnt", count).put("version", versionCode);
			sendOptionData(json.toString());
		}
		catch (JSONException e) {
			AppLogger.logError(TAG, String.format("Fail to updateEmptyOption(cnt:%d). %s",count, e.toString()),e);
		}
	}

	/**
	 * Same shape as deleteOptions, under the deleteAddPrdOptions key for add-on products.
	 */
	public void deleteAddPrdOptions(final int index) {
		try {
			JSONObject obj = new JSONObject().put("idx", index);
			JSONObject pObj = new JSONObject().put("option", new JSONArray().put(obj));
			JSONObject json = new JSONObject().put("deleteAddPrdOptions", new JSONArray().put(pObj)).put("version", versionCode);
			sendOptionData(json.toString());
		}
		catch (JSONException e) {
			AppLogger.logError(TAG, String.format("Fail to deleteAddPrdOptions(idx:%d). %s",index, e.toString()),e);
		}
	}

	/**
	 * Same shape as updateCountOptions, under the selectedAddPrdOptions key.
	 */
	public void updateCountAddPrdOptions(final int index, final int count) {
		try {
			JSONObject obj = new JSONObject().put("idx", index).put("cnt", count);
			JSONObject pObj = new JSONObject().put("option", new JSONArray().put(obj));
			JSONObject json = new JSONObject().put("selectedAddPrdOptions", new JSONArray().put(pObj)).put("version", versionCode);
			sendOptionData(json.toString());
		}
		catch (JSONException e) {
			AppLogger.logError(TAG, String.format("Fail to updateCountAddPrdOptions(idx:%d, cnt:%d). %s",index, count, e.toString()),e);
		}
	}
	
	/**
	 * Handles each answer from the page by its code. 200 applies the data, 449 and 500 retry with
	 * growing delays, 431 reports too much data, and any other code just hides the spinner. Text
	 * that ProductOrderInfo cannot parse is logged and nothing else changes.
	 */
	public void setAppOptionData(final String content) {
		AppLogger.logVerbose(TAG, "setAppOptionData() : "+content);
		
		try {
			final ProductOrderInfo jsonData = new ProductOrderInfo(content);
			// The first successful answer triggers one more fetch before the data is applied
			if (200 == jsonData.getCode() && 0 == retryCount && 0 == timeoutCount) {
				if (5 > retryCount++) {
					// retryCount has just become 1, so this fetch runs after 1000 ms; its answer
					// arrives with retryCount 1 and takes the applying branch.
					long delay = retryCount*1000; 
					runnableHandler.postDelayed(retryRunnable, delay);
				} else {
					AppLogger.logError(TAG, "Timeout setAppOptionData.");
					runnableHandler.removeCallbacks(retryRunnable);
					postHideProgress();
					requestInitOptionData();
				}
			} else {
				// Stores the data, renders it on the UI thread and resets timeoutCount;
				// postHideProgress also resets retryCount.
				if (200 == jsonData.getCode()) {
					AppLogger.logInfo(TAG, "Success to get option data.");
					optionData = jsonData;
					activity.runOnUiThread(updateOptionRunnable);
					timeoutCount = 0;
					postHideProgress();
				} else if (449 == jsonData.getCode() || 500 == jsonData.getCode()) {
					// Retry delays grow by 200 ms: 200, 400, 600, 800 and 1000 ms for retries 1 to
					// 5. The sixth failure counts a timeout, hides the spinner and starts again
					// from the initial-data request, and because timeoutCount is then above 0 the
					// next 200 answer is applied at once.
					int retryDelay = 200;
					if (5 > retryCount++) {
						long delay = retryCount*retryDelay; 
						AppLogger.logError(TAG, String.format("Retry setAppOptionData. #%d after %dms.",retryCount,delay));
						runnableHandler.postDelayed(retryRunnable, delay);
					} else {
						timeoutCount++;
						AppLogger.logError(TAG, "Timeout setAppOptionData.");
						runnableHandler.removeCallbacks(retryRunnable);
						postHideProgress();
						runnableHandler.post(timeoutRunnable);
					}
				} else if(431 == jsonData.getCode()) {
					AppLogger.logError(TAG, "The data size of JSON is overflow.");
					postHideProgress();
					Toast.makeText(activity, R.string.option_msg_fail_overflow, Toast.LENGTH_SHORT).show();
				} else {
					postHideProgress();
					AppLogger.logError(TAG, "Not defined error.");
				}
			}
		}
		catch (JSONException e) {
			AppLogger.logError(TAG,"Fail setAppOptionData." + e.toString(),e);
		}
	}

	/**
	 * retryCount counts attempts in the current round and goes back to 0 with every
	 * postHideProgress; timeoutCount counts rounds that ran out since the last applied answer.
	 */
	private int retryCount = 0;
	private int timeoutCount = 0;

	private ProductOrderInfo optionData = null;
	
	/**
	 * Holds the manager weakly, so delayed messages do not keep a replaced manager alive; a
	 * message that arrives after it is collected is dropped.
	 */
	private static class OptionHandler extends Handler {
		WeakReference<OptionManager> managerRef;

		public OptionHandler(OptionManager manager) {
			managerRef = new WeakReference<OptionManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			OptionManager manager = managerRef.get();
			if (manager != null) {
				switch (msg.what) {
				case WHAT_FORCE_TO_UPDATE_LAYOUT_DRAWER_HEIGHT:
					manager.refreshOptionLayout();
					break;
				default:
					break;
				}
			}
		}
	}

	private final static int WHAT_FORCE_TO_UPDATE_LAYOUT_DRAWER_HEIGHT = 1000;

	private final OptionHandler handler;
	/**
	 * Created on the constructor's thread; the spinner and retry runnables are posted to it.
	 */
	private Handler runnableHandler = null;

	/**
	 * dialogMode and optionIndex are set by showDropdown and tell selectDropdownOption which
	 * command and option group a choice belongs to.
	 */
	private OptionDialogMode dialogMode = OptionDialogMode.OPTION;

	private int optionIndex = 0;

	/**
	 * allOptions holds every non-empty choice of the open dropdown and filteredOptions holds the
	 * search result on screen; list positions index filteredOptions.
	 */
	private List<TextOption> allOptions = null;
	private List<TextOption> filteredOptions = null;

	private Activity activity = null;
	
	private ViewGroup rootLayout = null;
	private View firstOpenBalloon = null;
	private OpenDrawer drawer = null;
	private ListView optionListView = null;
	
	private ViewGroup dropdownLayout = null;
	private ListView dropdownListView = null;
	private Button dropdownCancelButton = null;
	private TextView dropdownTitle = null;
	private TextView priceText = null;
	private TextView countText = null;
	private TextView salePriceText = null;
	private View orderButton = null;
	private View basketButton = null;
	private ViewGroup dropdownEditLayout = null;
	private CustomEditText dropdownEdit = null;
	private View dropdownDeleteButton = null;
	
	private OptionAdapter optionAdapter = null;
	private OptionDropdownAdapter dropdownAdapter = null;
	
	private ViewGroup progressLayout = null;
	private ProgressBar progressBar = null;
	private LinearLayout dropdownView;
	private View popupAnchor;
	/**
	 * Height the dropdown panel returns to when search mode ends; 0 until set.
	 */
	private int optionDrawerHeight;
	
	private ViewGroup keypadLayout = null;
	private CustomEditText keypadEdit = null;
	private ImageButton keypadClearButton = null;
	private View keypadCancelButton = null;
	private View keypadConfirmButton = null;
	/**
	 * inputMode and inputIndex are set by showKeypad and read by confirmInputValue.
	 */
	private OptionInputMode inputMode = null;
	private int inputIndex = 0;
	private SoftInputResultReceiver softInputReceiver = null;

	private String dropdownTitleText = "";
	/**
	 * Current search text, read by OptionDropdownAdapter.getView to highlight matches.
	 */
	private String searchText = "";

	private ForegroundColorSpan highlightSpan = null;
	/**
	 * Keyboard height from the previous layout pass; 0 means nothing has been measured yet.
	 */
	private int lastKeyboardHeight = 0;


	/**
	 * isOptionEnabled is set by enableOption on product detail pages and cleared by disableOption;
	 * isFirstOpen marks that the balloon hint has not been shown yet.
	 */
	private boolean isOptionEnabled = false;
	private boolean isFirstOpen = false;

	/**
	 * Receives keyboard results on the keypad field's handler. Only RESULT_HIDDEN is acted on, and
	 * the layout refresh then runs through OptionHandler.
	 */
	protected class SoftInputResultReceiver extends ResultReceiver {
			public SoftInputResultReceiver(EditText editText) {
				super(editText.getHandler());
			}

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				AppLogger.logErrorWithLocation(TAG,"keyboard onReceiveResult resultCode:" + resultCode);
				super.onReceiveResult(resultCode, resultData);
				switch(resultCode){
					case InputMethodManager.RESULT_HIDDEN:
						// Any pending refresh is removed first, so several hide results within 200
						// ms lead to one refresh.
						handler.removeMessages(WHAT_FORCE_TO_UPDATE_LAYOUT_DRAWER_HEIGHT);
						handler.sendMessageDelayed(handler.obtainMessage(WHAT_FORCE_TO_UPDATE_LAYOUT_DRAWER_HEIGHT), 200);
						break;
				}
			}
	}
	private InputFilter maxLengthFilter = new InputFilter.LengthFilter(50);
	private InputFilter maxLengthFilterShort = new InputFilter.LengthFilter(3);
	/**
	 * Drops an inserted chunk only when it consists entirely of the characters <, >, / or !;
	 * typing "<" is dropped, while pasting "a<b" passes. Returning null keeps the input as
	 * entered.
	 */
	private InputFilter specialCharFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (Pattern.compile("^[<>/!]+$").matcher(source).matches()) {
				return "";
			}
			return null;
		}
	};
	
	public static enum OptionInputMode {
		OPTION,
		EMPTY_OPTION_COUNT,
		SELECTED_OPTION_COUNT,
		SELECTED_ADD_PRODUCT_COUNT,
		ADD_PRODUCT
	}
	
	/**
	 * Selects which JSON key selectDropdownOption sends a dropdown choice under.
	 */
	public static enum OptionDialogMode {
		DELIVERY_TYPE,
		DELIVERY_CHARGE,
		OPTION,
		ADD_PRODUCT
	}

	Runnable showProgressRunnable = new Runnable() {
		public void run() {
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
		}
	};

	/**
	 * Hides the spinner; postHideProgress posts this and resets the retry counter.
	 */
	Runnable hideProgressRunnable = new Runnable() {
		public void run() {
			progressLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Asks the page for option data again without showing the spinner; the answer comes back
	 * through setAppOptionData.
	 */
	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			getAppOptionData();
		}
	};

	/**
	 * Posted after a round of retries runs out, and starts a new request cycle with the spinner
	 * shown.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestInitOptionData();
		}
	};
	
	/**
	 * Writes the price, total count and sale price from optionData. A name without "$" gets a "$ "
	 * prefix, so "12.50" shows "$ 12.50" and "$12.50" is unchanged; a count of 3 shows "(3 件)".
	 * The cart button is hidden when dispCartYN is "N", and the adapter and drawer then redraw
	 * from the same data.
	 */
	private Runnable updateOptionRunnable = new Runnable() {
		@Override
		public void run() {
			if (optionData != null) {
				if(optionData.getOptionName().indexOf("$") >= 0){
					priceText.setText(String.format("%s",optionData.getOptionName()));
				}else{
					priceText.setText(String.format("$ %s",optionData.getOptionName()));
				}
				countText.setText(String.format("(%s 件)",optionData.getTotalCnt()));
				final String saleText = activity.getString(R.string.product_item_sale_price);
				salePriceText.setText(String.format(saleText,optionData.getTotalPrice()));
				if(optionData.getDispCartYN().equals("N")){
					basketButton.setVisibility(View.GONE);
				}else{
					basketButton.setVisibility(View.VISIBLE);
				}
				optionAdapter.setOptionData(optionData);
				optionAdapter.notifyDataSetChanged();
				drawer.setData(optionData);
				drawer.refresh();
			}
		}
	};

	/**
	 * A new adapter is made on every opening and stored in dropdownAdapter, so the search watcher
	 * updates the adapter that is on screen. Old checked rows are cleared, and the panel slides up
	 * from one parent height below over 300 ms, slowing as it lands.
	 */
	private Runnable showDropdownRunnable = new Runnable() {
		@Override
		public void run() {
			DebugLog.debug(TAG, "mRunnableDropDown.run()");
			clearDropdown();
			dropdownAdapter = new OptionDropdownAdapter(activity);
			dropdownListView.setAdapter(dropdownAdapter);
			dropdownAdapter.setItems(filteredOptions);
			dropdownListView.clearChoices();
			dropdownAdapter.notifyDataSetChanged();
			dropdownLayout.setVisibility(View.VISIBLE);
			Animation animation = new TranslateAnimation
					(Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_PARENT, 1,
							Animation.RELATIVE_TO_PARENT, 0);
			animation.setDuration(300);
			animation.setInterpolator(new DecelerateInterpolator());
			dropdownLayout.startAnimation(animation);
		}
	};
	
	/**
	 * Builds the command for the current dialogMode: delivery modes send only the chosen value,
	 * while OPTION and ADD_PRODUCT look up the group at optionIndex in optionData for its idx and
	 * dispType. Any exception, such as a missing group, is logged and no command is sent, but the
	 * panel still slides shut 100 ms later.
	 */
	void selectDropdownOption(TextOption data) {
		try {
			JSONObject pObj;
			JSONObject cntObj;
			JSONObject fObj;
			JSONObject json;

			switch (dialogMode) {
				case DELIVERY_TYPE:
					pObj = new JSONObject().put("value", data.getValue());
					json = new JSONObject().put("selectDeliveryTypeOptions", pObj).put("version", versionCode);
					sendOptionData(json.toString());
					break;
				case DELIVERY_CHARGE:
					pObj = new JSONObject().put("value", data.getValue());
					json = new JSONObject().put("selectDeliveryChargeOptions", pObj).put("version", versionCode);
					sendOptionData(json.toString());
					break;
				case OPTION:
					OptionGroup item = optionData.getOptions().get(optionIndex);
					fObj = new JSONObject().put("idx", item.getIndex()).put("dispType", item.getDispType()).put("value", data.getValue());
					cntObj = new JSONObject().put("option", new JSONArray().put(fObj));
					json = new JSONObject().put("selectOptions", new JSONArray().put(cntObj)).put("version", versionCode);
					sendOptionData(json.toString());
					break;
				case ADD_PRODUCT:
					OptionGroup aitem = optionData.getAddPrdOptions().get(optionIndex);
					fObj = new JSONObject().put("idx", aitem.getIndex()).put("dispType", aitem.getDispType()).put("value", data.getValue());
					cntObj = new JSONObject().put("option", new JSONArray().put(fObj));
					json = new JSONObject().put("selectAddPrdOptions", new JSONArray().put(cntObj)).put("version",versionCode);
					sendOptionData(json.toString());
					break;
				default:
					break;
			}

			runnableHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeDropdownAnimated();
				}
			}, 100);

		} catch (Exception e) {
			AppLogger.logError(TAG, "Fail to onItemClick", e);
		}
	}

	/**
	 * Adapter for the dropdown rows; a null item list shows no rows.
	 */
	public class OptionDropdownAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private List<TextOption> items = null;

		public OptionDropdownAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setItems(List<TextOption> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DebugLog.debug(TAG, "getView(position: " + position + ", convertView, parent)");
			CheckedTextView view = null;

			// Rows are recycled when the list hands back a view, and each row is a
			// CheckedTextView.
			if (convertView == null) {
				view = (CheckedTextView) inflater.inflate(R.layout.option_dropdown_row, parent, false);
			} else {
				view = (CheckedTextView) convertView;
			}

			if (items != null && position < items.size()) {
				String str = items.get(position).getText();
				// Highlight the part that matches the search text
				int start = str.toLowerCase(Locale.KOREAN).indexOf(searchText.toLowerCase(Locale.KOREAN));
				// For "Red Large" and search text "la", start is 4 and end is 6, so "La" is
				// coloured. An empty search gives start and end 0, a span with no visible effect;
				// the end check covers lowercasing that changes the string length.
				int end = start + searchText.length();
				if (start < 0 || end > str.length()) {
					view.setText(str);
				} else {
					SpannableStringBuilder text = new SpannableStringBuilder(str);
					text.setSpan(highlightSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					view.setText(text);
				}
			} else {
				view.setText("");
			}

			return view;
		}
	}

	/**
	 * Delivery choices always come from the first delivery group, and the search field is hidden
	 * for them.
	 */
	@Override
	public void onDeliveryTypeClick(View view) {
		final OptionGroup item = optionData.getDeliveryTypeOptions().get(0);
		List<TextOption> options = item.getOptions();
		showDropdown(OptionDialogMode.DELIVERY_TYPE, 0, options, activity.getString(R.string.option_shipping_how));
		dropdownEditLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDeliveryChargeClick(View view) {
		final OptionGroup item = optionData.getDeliveryChargeOptions().get(0);
		List<TextOption> options = item.getOptions();
		showDropdown(OptionDialogMode.DELIVERY_CHARGE, 0, options, activity.getString(R.string.option_shipping_payment));
		dropdownEditLayout.setVisibility(View.GONE);
	}

	/**
	 * Option groups are looked up by list position, and their dropdown keeps the search field.
	 */
	@Override
	public void onOptionClick(View view, int index) {
		OptionGroup item = optionData.getOptions().get(index);
		List<TextOption> options = item.getOptions();
		showDropdown(OptionDialogMode.OPTION, index, options, activity.getString(R.string.option_dropdown_header));
		dropdownEditLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAddOptionClick(View view, int index) {
		OptionGroup item = optionData.getAddPrdOptions().get(index);
		List<TextOption> options = item.getOptions();
		showDropdown(OptionDialogMode.ADD_PRODUCT, index, options, activity.getString(R.string.option_add_product_header));
		dropdownEditLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends a new count only when it stays at least 1, so a tap at count 1 changes nothing;
	 * removing a row goes through onDeleteClick instead.
	 */
	@Override
	public void onMinusClick(View view, OptionQuantity optionQuantity) {
		int count = optionQuantity.getCount();
		count -= 1;

		if (0 < count) {
			if (optionQuantity instanceof SelectedOption) {
				updateCountOptions(optionQuantity.getIndex(), count);
			} else if (optionQuantity instanceof SelectedAddOption) {
				updateCountAddPrdOptions(optionQuantity.getIndex(), count);
			}
		}
	}

	/**
	 * Sends only counts from 1 to 999, the same range as the 3-digit keypad.
	 */
	@Override
	public void onPlusClick(View view, OptionQuantity optionQuantity) {
		int count = optionQuantity.getCount();
		count += 1;

		if (0 < count && 999 >= count) {
			if (optionQuantity instanceof SelectedOption) {
				updateCountOptions(optionQuantity.getIndex(), count);
			} else if (optionQuantity instanceof SelectedAddOption) {
				updateCountAddPrdOptions(optionQuantity.getIndex(), count);
			}
		}
	}

	/**
	 * The row type decides which delete command is sent; other OptionQuantity types send nothing.
	 */
	@Override
	public void onDeleteClick(View view, OptionQuantity optionQuantity) {
		if (optionQuantity instanceof SelectedOption) {
			deleteOptions(optionQuantity.getIndex());
		} else if (optionQuantity instanceof SelectedAddOption) {
			deleteAddPrdOptions(optionQuantity.getIndex());
		}
	}

	/**
	 * Clearing focus fires the search field's focus listener, which restores the bottom layout and
	 * the dropdown title.
	 */
	public void hideKeyboardAndClearFocus() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dropdownEdit.getWindowToken(), 0);
		dropdownEdit.clearFocus();
	}

	/**
	 * Raises the drawer root above its siblings, then recomputes the bottom offset for the toolbar
	 * state.
	 */
	public void bringDrawerToFront(){
		rootLayout.bringToFront();
		updateBottomOffset();
	}
}
