/*
 * Builds the top search bar from the searchbar layout and wires its home, menu, cart, code,
 * search-field and search buttons to the app's singletons for menus, login, browsing and search.
 * An ad can replace the field's text through showAdSearch, which stores the ad text, the ad JSON
 * and an optional listener; both search click handlers then prefer these over typed text until
 * clearAdSearch resets all three. The home button's touch handler separates a short tap, which
 * resends the search ad, refreshes home and schedules a keyboard check, from a held press whose
 * delayed runnable opens the version dialog or test mode.
 */
package cn.com.lorlelin.mobile.gnb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.cookie.tracking.ClickTarget;
import cn.com.lorlelin.mobile.login.LoginDialog;
import cn.com.lorlelin.mobile.rightmenu.OpenMenuManager;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import cn.com.lorlelin.mobile.search.SearchType;
import cn.com.lorlelin.mobile.test.TestModeManager;
import cn.com.lorlelin.mobile.util.AnalyticsTracker;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import skt.tmall.mobile.history.BrowserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class GnbTop extends FrameLayout
{
    private View homeButton = null;
    private View menuButton = null;
    private View codeButton = null;
    private View cartButton = null;
    private View searchButton = null;
    /**
     * Its typed text is used as the query only when searchText is empty; otherwise searchText is
     * used, and a non-null adJson overrides both.
     */
    private TextView searchInput = null;

    private Activity activity;

    /**
     * Set and cleared together with searchListener and searchText by showAdSearch and
     * clearAdSearch. While non-null, its dispObjNm with spaces removed overrides every other query
     * source in both click handlers.
     */
    private JSONObject adJson = null;
    private OnClickSearchListener searchListener = null;
    private String searchText = null;

    /**
     * Posted on the home button's ACTION_DOWN and removed only when the release counts as a short
     * tap.
     */
    private Runnable longPressRunnable;
    /**
     * Makes each registered layout listener act once per request: the first global layout after
     * requestKeyboardOnLayout schedules the check and clears the flag, and later layouts do
     * nothing until the flag is set again.
     */
    private boolean pendingKeyboard = false;

    /**
     * Defers the keyboard check until the next layout pass plus a further 400 ms. Each call adds
     * another listener that is never removed, and all of them share the one flag.
     */
    public void requestKeyboardOnLayout() {
        pendingKeyboard = true;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (pendingKeyboard) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboardIfOpen();
                        }
                    }, 400);
                    // Cleared after posting, so listeners added by earlier calls, which read the
                    // same field during this layout, skip it.
                    pendingKeyboard = false;

                }
            }
        });
    }

    /**
     * Estimates the keyboard height as the root view height minus the visible window frame height.
     * For example, a 1920-pixel root with a visible frame from 0 to 1200 gives 720; that exceeds
     * 150, so the soft input is toggled through the activity held by BrowserManager.
     */
    private void showKeyboardIfOpen() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int screenHeight = getRootView().getHeight();
        int keypadHeight = screenHeight - (r.bottom - r.top);
        DebugLog.debug("GnbTop", "heightDiff : " + keypadHeight);
        if (keypadHeight > 150){
            Context currentContext = BrowserManager.getInstance().getActivity();
            InputMethodManager imm = (InputMethodManager)currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Each constructor casts the context to Activity, so creating this view with any other context
     * throws ClassCastException. The activity is later passed to the menu manager and the login
     * dialog, and getCompileTime uses it.
     */
    public GnbTop(Context context) {
        super(context);
        activity = (Activity) context;
        initLayout(context);
    }

    public GnbTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initLayout(context);
    }

    public GnbTop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (Activity) context;
        initLayout(context);
    }

    /**
     * A value of -1 means not yet read. The first touch loads it from the INT_IS_TEST_PHONE
     * preference: 2000 ms when the flag is 1, otherwise 5000 ms. Accepting the password in
     * showVersionDialog sets it to 2000 directly.
     */
    long longPressDelay = -1;

    protected void initLayout(Context context) {
        DebugLog.debug("GnbTop", "initLayout with activity: " + context);
        // Inflated without a parent and then added with full width and wrapped height, so these
        // parameters replace any set on the layout's root.
        View searchbar = ((LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.searchbar, null);
        this.addView (searchbar, new LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchButton = searchbar.findViewById(R.id.searchbar_btn_search);
        searchInput = (TextView) searchbar.findViewById(R.id.searchbar_btn_input);

        homeButton = searchbar.findViewById(R.id.searchbar_btn_home);
        homeButton.setOnTouchListener(new OnTouchListener() {
            // Per-listener state: downTime marks the last ACTION_DOWN, and lastTapTime marks the
            // last accepted short tap, or -1 before any.
            long downTime = 0;
            long lastTapTime = -1;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(longPressDelay == -1){
                    int testPhoneFlag= PreferenceHelper.getInt("INT_IS_TEST_PHONE", 0) ;

                    if(testPhoneFlag == 1 ){
                        longPressDelay = 2000;
                    }else {
                        longPressDelay = 5000;
                    }
                }

                // If the release comes later than longPressDelay, the runnable has already run and
                // shown the version dialog or test mode.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                    homeButton.postDelayed(longPressRunnable, longPressDelay);
                    homeButton.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    StringUtil.setEnabled(true);

                    homeButton.setPressed(false);
                    // 롱클릭 아닌경우 홈으로
                    if (System.currentTimeMillis() - downTime < longPressDelay) {
                        // A tap within 100 ms of the previous accepted tap skips the ad, refresh
                        // and keyboard work, but it still cancels the runnable and sends the click
                        // event.
                        if (lastTapTime == -1 || System.currentTimeMillis() - 100 > lastTapTime) {
                            // 롱클릭이 아닌 일반 클릭 GNB로고 SDA 전송
                            PreloadData
                                    .getInstance().sendGnbSearchAd(getContext());
                            BrowserManager.getInstance().refreshHomeIfStale();
                            requestKeyboardOnLayout();
                            lastTapTime = System.currentTimeMillis();
                        }
                        homeButton.removeCallbacks(longPressRunnable);
                        GoogleAnalyticsWrapper.getInstance().sendClick("Header", "Logo");
                        // A long release and every other event return true instead.
                        return false; // 일반 롱클릭이 아닌경우 홈으로
                    }
                }
                return true;
            }
        });

        homeButton.setContentDescription(context.getString(R.string.acessibility_titlebar_logo));

        menuButton = searchbar.findViewById(R.id.searchbar_btn_menu);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMenuManager.getInstance().openLeftMenu(activity);
            }
        });
        menuButton.setContentDescription (context.getString (R.string.acessibility_titlebar_opensidemenu));

        cartButton = searchbar.findViewById(R.id.searchbar_btn_cart);
        cartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 장바구니 클릭시 GNB로고 SDA 전송
                PreloadData.getInstance().sendGnbSearchAd(getContext());

                // Both branches use the cartUrl app menu link; without authentication it goes to
                // the login dialog instead of being loaded directly.
                if (!PreloadData.getInstance().isAuthenticated()) {
                    LoginDialog.showLoginUrl(activity, PreloadData.getInstance().getAppMenuLink("cartUrl"));
                } else {
                    BrowserManager.getInstance().loadUrlCurrent(PreloadData.getInstance().getAppMenuLink("cartUrl"));
                }
            }
        });
        cartButton.setContentDescription (context.getString (R.string.acessibility_titlebar_cart));

        codeButton = searchbar.findViewById(R.id.searchbar_btn_code);
        codeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMenuManager.getInstance().openRightMenu(activity);
            }
        });
        codeButton.setContentDescription (context.getString (R.string.acessibility_titlebar_my));

        // The query is the typed text if no ad text is stored, else the stored ad text, and the ad
        // JSON's dispObjNm wins over both. A non-empty query opens search mode prefilled and logs
        // it to both analytics services; an empty one opens plain search mode.
        searchInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "";

                if (TextUtils.isEmpty(searchText)) {
                    text = searchInput.getText().toString().trim();
                } else {
                    text = searchText;
                }

                DebugLog.debug("GnbTop", "button search input is clicked, text: " + text);

                // optString yields an empty string for a missing dispObjNm, and that replaces any
                // text found above.
                if (adJson != null) {
                    text = StringUtil.removeSpaces(adJson.optString("dispObjNm"));
                    DebugLog.debug("GnbTop", "JSON search data is not null, text: " + text);
                }

                if (text.length() > 0) {
                    RecentSearchManager.getInstance().startSearchModeWithText(v.getContext(), text);
                    GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.searchTextFieldClickedEvent, text, null);
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("marketing keyword", text);
                    AnswersLogger.logEvent(AnswersLogger.searchTextFieldClickedEvent, parameters);


                } else {
                    RecentSearchManager.getInstance().startSearchMode(v.getContext());
                }
            }
        });

        // Uses the same precedence as the field. A non-empty keyword goes to the ad listener with
        // the ad JSON when one is registered; otherwise it becomes a plain text search with the
        // userquery source and a click track. The Header click event is sent in both of those
        // cases but not for an empty keyword.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = "";

                if (TextUtils.isEmpty(searchText)) {
                    keyword = searchInput.getText().toString().trim();
                } else {
                    keyword = searchText;
                }

                if (adJson != null) {
                    keyword = StringUtil.removeSpaces(adJson.optString("dispObjNm"));
                }

                if (keyword.length() > 0) {
                    if (searchListener != null) {
                        searchListener.onSearchClick(v.getContext(), keyword, adJson);
                    } else {
                        RecentSearchManager.getInstance().searchKeyword(v.getContext(), SearchType.TEXT, keyword, "userquery");
                        AnalyticsTracker.track(ClickTarget.GNB_SEARCH_BTN, keyword);
                    }
                    GoogleAnalyticsWrapper.getInstance().sendClick("Header", "Search bar>Execution of search");
                } else {
                    RecentSearchManager.getInstance().startSearchMode(v.getContext());
                }
            }
        });

        searchButton.setContentDescription (context.getString (R.string.acessibility_titlebar_search_btn));

        // Posted only by the home button, and runs on the UI thread after longPressDelay.
        longPressRunnable = new Runnable(){
            @Override
            public void run() {
                showVersionDialog();
            }
        };
    }

    /**
     * The full text is stored in searchText, so searches use it, but the field may show a
     * shortened prefix. The available width is the measured width minus horizontal padding; an
     * unmeasured field is first measured unconstrained. For example, a 300-pixel field with 20
     * pixels of padding leaves 280, and breakText keeps the longest prefix that fits in it. When
     * searchInput is null nothing is stored, not even the JSON or listener.
     */
    public void showAdSearch(String text, JSONObject json, OnClickSearchListener searchListener) {
        DebugLog.debugOrTrace("GnbTop", "showAdSearch(text: " + text + ", JSONObject, OnClickSearchListener)", true);
        if (searchInput != null) {
            searchInput.setText(this.searchText = text);

            Paint p = searchInput.getPaint();
            int paddingWidth = searchInput.getPaddingRight()+searchInput.getPaddingLeft();
            float textLength = searchInput.getPaint().measureText(text);
            if (searchInput.getMeasuredWidth() <= 0) {
                searchInput.measure(0, 0);
            }

            int viewWidth = searchInput.getMeasuredWidth() - paddingWidth;
            if (textLength > viewWidth) {
                int fitCount = p.breakText(text, true, viewWidth, null);
                String cutText = text.substring(0, fitCount);
                searchInput.setText(cutText);
            }

            this.adJson = json;
            this.searchListener = searchListener;
        }
    }

    /**
     * Resets all three ad fields, so both click handlers fall back to the typed text.
     */
    public void clearAdSearch() {
        searchInput.setText(searchText = "");
        adJson = null;
        searchListener = null;
    }

    /**
     * Hides the whole bar for URLs that PreloadData marks as exceptional and shows it for every
     * other URL, which also restores it after leaving an exceptional page.
     */
    public void updateUiForExceptionalUrl(String url) {
        DebugLog.debug("GnbTop", "updateUIForExceptinalUI(url: "+url+")");
        boolean isExceptionalUrl = PreloadData.getInstance().isExceptionalUrl(url);
        if (isExceptionalUrl) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Test phones skip the dialog and enter test mode at once. Other devices get a dialog titled
     * with the version name and build time and containing a text field; a failed package lookup
     * leaves the version empty.
     */
    public void showVersionDialog()
    {
        int testPhoneFlag= PreferenceHelper.getInt("INT_IS_TEST_PHONE", 0) ;

        if(testPhoneFlag == 1 ){
            TestModeManager.getInstance().enterTestMode(getContext());

        }else {
            String versionMemo = "";
            try {
                PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);
                versionMemo = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            final EditText input = new EditText(this.getContext());
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());
            alertDialogBuilder.setPositiveButton(getContext().getString(R.string.message_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String text = input.getText().toString();

                    // Only the text of this digest enters test mode, stores the flag and shortens
                    // later long presses to 2000 ms. Any other text just closes the dialog.
                    if (TestModeManager.matchesPassword(text, "5f43e407820fa42619507055aa6496925c178aa4be87fa9cb7c30c2310396e63")) {
                        TestModeManager.getInstance().enterTestMode(getContext());
                        PreferenceHelper.setInt("INT_IS_TEST_PHONE", 1) ;
                        longPressDelay = 2000;
                    }

                    dialog.dismiss();
                }
            });

            alertDialogBuilder.setNegativeButton(getContext().getString(R.string.message_cancel),new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();

            // getCompileTime may return null, and string concatenation prints that as null.
            alertDialog.setTitle("Version: "+versionMemo+" [playstore]\n"+getCompileTime());

            alertDialog.setView(input);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Reads the modification time of the classes.dex entry in the installed APK and formats it as
     * yyyy-MM-dd HH:mm in the default time zone. Any exception, including a missing entry, leaves
     * the result null.
     */
    private String getCompileTime() {
        String res = null;
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            zf.close();
            res = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Registered through showAdSearch. While an ad is shown, the search button calls it instead of
     * running the default keyword search.
     */
    public static interface OnClickSearchListener {
        public void onSearchClick(Context context, String text, JSONObject json);
    }
}
