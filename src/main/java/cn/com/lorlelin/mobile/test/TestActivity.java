/*
 * A hidden test screen that shows the current server URL and its resolved IP, the cookies, device
 * identifiers and debug switches, and lets a tester edit the URL, cookies or user agent, or switch
 * the server domain. onCreate builds the screen at once when the preference INT_IS_TEST_PHONE is
 * 1, and otherwise first shows a password dialog that stores that flag on success. The dialogs go
 * through the showDialog/onCreateDialog/onPrepareDialog cycle, and TestDialog builds their views.
 * setupTestUi fills the fields url and cookies, which the menu, the dialogs and setCookies read
 * later, so it must run before them. Switching the domain ends in restartApp, which kills the
 * process.
 */
package cn.com.lorlelin.mobile.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.hybrid.preload.PreloadManager;
import skt.tmall.mobile.push.DeviceIdUtil;

public class TestActivity extends Activity implements View.OnClickListener {
	private final static String TAG = TestActivity.class.getSimpleName();

	/**
	 * Ids passed to showDialog: onCreateDialog builds each dialog the first time its id is shown,
	 * and onPrepareDialog refills its text before every show.
	 */
	private final static int DIALOG_EDIT_URL = 1;
	private final static int DIALOG_EDIT_COOKIE = 2;
	private final static int DIALOG_SELECT_DOMAIN = 3;
	private final static int DIALOG_EDIT_USER_AGENT = 4;

	/**
	 * Item ids added in onCreateOptionsMenu and matched again in onOptionsItemSelected.
	 */
	private final static int MENU_USER_AGENT = 0;
	private final static int MENU_OPEN_BROWSER = 1;
	private final static int MENU_CLEAR_CACHE = 2;
	private final static int MENU_PRINT_HTML = 3;

	//현재 접속 상태의 정보 (설정 변경시 변경됨)
	private String url = "";
	/**
	 * Cookie string for url, read once in setupTestUi. It is null when the CookieManager holds
	 * none, and it pre-fills the cookie dialog. setCookies does not update it.
	 */
	private String cookies = "";
	/**
	 * Set only by the radio group in the domain dialog. It stays null until a radio button is
	 * checked and is then passed unchanged to applyDomain and ServerConfig.setHost.
	 */
	private String selectedDomain;
	private EditText urlEdit;
	private EditText cookieEdit;
	private EditText userAgentEdit;

	/**
	 * Public static so other code can read it. This class writes it only in the USB checkbox
	 * listener, not from the preference at startup.
	 */
	public static boolean usbDebugEnabled = false;
	private CheckBox webViewUsbDebug;
	private CheckBox debugConsole;
	
	private TextView tvUrlIp;

	/**
	 * A separate WebView created in setupTestUi. The user-agent dialog and clearCacheDir act on
	 * it, and it stays null while the access dialog is shown.
	 */
	private WebView webView = null;
	private TextView tvUrl;
	private TextView tvCookie;
	private TextView tvCookieInfo;
	private TextView tvPhoneState;

	private Button btnDomain;	//도메인 선택
	private Button btnUrl;		//url 입력
	private Button btnCookie;	//쿠키 입력

	private CookieManager cookieManager;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DebugLog.debug(TAG, "onCreate()");

		// Must come before any setContentView. setupTestUi calls setContentView and then
		// setFeatureInt, which depends on this request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// A stored 1 means the password was accepted once before, so the lock dialog is skipped.
		if(PreferenceHelper.getInt("INT_IS_TEST_PHONE", 0) == 1) {
			setupTestUi();
		} else {
			showAccessDialog();
		}
	}

	/**
	 * Lock dialog whose title shows the version and build date. On OK, matching text unlocks the
	 * screen and stores the flag. Non-matching text or Cancel closes the activity, and tapping
	 * outside is disabled so the dialog cannot be dismissed to a blank screen that way.
	 */
	protected void showAccessDialog() {
		String versionName = "";
		try {
			// If the package is not found, versionName stays "" and the title reads "Version:
			// [playstore]".
			versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		
		final EditText editText = new EditText(getApplicationContext());
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The test UI is built before the flag is saved, and the dialog is dismissed only
				// afterwards.
				if(TestModeManager.matchesPassword(editText.getText().toString(), "cdff52ee8a18231885b897198d843c8fce79b06b0c8803ec9b74f6f6dbd7545b")) {
					setupTestUi();
					PreferenceHelper.setInt("INT_IS_TEST_PHONE", 1);
				} else {
					finish();
				}
				dialog.dismiss();
			}
		});
		alert.setNegativeButton(getString(R.string.message_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog dialog = alert.create();
	    // getBuildDate can return null, which shows as the text "null" in the title.
	    dialog.setTitle("Version: " + versionName 
	    		+ " [playstore]\n" + getBuildDate());
	    dialog.setView(editText);
		dialog.setCanceledOnTouchOutside(false);
	    dialog.show();
	}

	/**
	 * Treats the modification time of the classes.dex entry inside the installed APK as the build
	 * time, formatted as yyyy-MM-dd HH:mm in the device time zone. Any failure, including a
	 * missing entry (ze is null), is caught and yields null.
	 */
	private String getBuildDate() {
		String result = null;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			zf.close();
			result = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
		} catch (Exception e) {
			// 빌드 날짜 정보를 읽지 못할 경우 예외처리
		}
		return result;
	}

	/**
	 * Builds the unlocked screen and must run on the UI thread after requestWindowFeature. It
	 * derives url, shows the resolved IP, url's cookies with the root-domain cookies, device info,
	 * the two debug checkboxes and the version.
	 */
	protected void setupTestUi() {
		setContentView(R.layout.activity_test);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_test_titlebar);
		webView = new WebView(getApplicationContext());

		//현재 페이지 URL GET
		url = "http://" + TestModeManager.getInstance().resolveHost(this, ServerConfig.getHost());
		
		btnDomain = (Button) findViewById(R.id.btn_domain);
		btnDomain.setOnClickListener(this);
		btnUrl = (Button) findViewById(R.id.btn_url);
		btnUrl.setOnClickListener(this);
		btnCookie = (Button) findViewById(R.id.btn_cookie);
		btnCookie.setOnClickListener(this);

		tvUrl = (TextView) findViewById(R.id.tv_url);
		tvUrlIp = (TextView) findViewById(R.id.tv_url_ip);
		tvCookie = (TextView) findViewById(R.id.tv_cookie);
		tvCookieInfo = (TextView) findViewById(R.id.test_tv_cookie_info);
		tvPhoneState = (TextView) findViewById(R.id.tv_phonestate);

		cookieManager = CookieManager.getInstance();
		//url이 null이면 url loading 전 이므로, 쿠키값을 알 수 없다..
		if(url == null) {
			//테스트모드 종료.
			Toast.makeText(this, "Fail to start Test Mode because of url loading is not yet.", Toast.LENGTH_LONG).show();
			finish();
		} else {
			if (url.length() > 0){
				tvUrl.setText(url);
				
				// The DNS lookup runs on a worker thread because Android forbids network access on
				// the main thread. Only the result is posted back through runOnUiThread. If the
				// lookup fails, the IP view keeps its layout text.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final String ip = InetAddress.getByName(TestModeManager.getInstance().resolveHost(getApplicationContext(), "m.store.example")).getHostAddress();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tvUrlIp.setText(ip);
								}
							});
						} catch (UnknownHostException e1) {
							e1.printStackTrace();
						}
					}
				}).start();
				
				String rootCookies = null;
				// Returns all cookies the WebView would send to url, as one "a=1; b=2" string, or
				// null.
				cookies = cookieManager.getCookie(url);
				//Host Label + SLD 추출 
				String rootDomain = null;
				try {
					URL hostUrl = new URL(url);
					String host = hostUrl.getHost();
					// Keeps everything from the first dot. For example, host "m.a.com" gives
					// ".a.com", which is used below as the root domain; a host without a dot,
					// such as "localhost", is kept whole. On a malformed URL rootDomain stays null.
					rootDomain = host.substring(Math.max(host.indexOf("."), 0));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				//쿠키정보 object
				if(cookies != null){
					StringBuilder builder = new StringBuilder();
					//변수 선언 - 조작중인 도메인의 쿠키
					String [] cookieValues = cookies.split(";");
					for (int i = 0; i < cookieValues.length; i++) {
						String cookieVal = cookieValues[i].trim();
						builder.append(cookieVal + "\n");
					}
					//변수선언 - 최상단 도메인에서 접근한 쿠키
					builder.append("\n\nRoot Domain("+ rootDomain +") Cookies\n");
					// getCookie receives the bare domain such as ".a.com" rather than a full URL.
					rootCookies = cookieManager.getCookie(rootDomain);
					if(rootCookies != null){
						String [] rootCookieValues = rootCookies.split(";");
						for (int i = 0; i < rootCookieValues.length; i++) {
							String cookieVal = rootCookieValues[i].trim();
							builder.append(cookieVal + "\n");
						}
					}
					//쿠키 문자열 세팅
					tvCookie.setText(builder.toString());
					// Count and length cover only url's own cookie string. The root-domain cookies
					// listed above are not included.
					tvCookieInfo.setText("count: " + cookieValues.length + ", length: " + cookies.length());	
				} else {
					tvCookie.setText("");
					tvCookieInfo.setText("count: 0, length: 0");
				}
			}
			
			
			//device info
			showDeviceInfo();

			((TextView)findViewById(R.id.isTstore)).setText("google market");
			
			webViewUsbDebug = (CheckBox) findViewById(R.id.webViewUsbDebug);
	        // The box is set from the preference before its listener is attached, so this restore
	        // neither fires the listener nor rewrites the preference.
	        int iUsbDebug = PreferenceHelper.getInt("INT_DEBUG_WEBVIEW_USB", 0);
			if(iUsbDebug == 1){
				webViewUsbDebug.setChecked(true);
			} else {
				webViewUsbDebug.setChecked(false);
			}
			webViewUsbDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				@SuppressLint("NewApi")
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// setWebContentsDebuggingEnabled exists only from API 19 (KitKat). On older
					// devices the box is forced back to unchecked, which calls this listener again
					// with false and takes the same branch without further change.
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						if(isChecked) {
							usbDebugEnabled = true;
							PreferenceHelper.setInt("INT_DEBUG_WEBVIEW_USB", 1);

							// Visits the BrowserManager slots -1 through 9 and skips the empty
							// ones.
							for(int index = -1; index < 10; index++){
			            		HBBrowser browser = BrowserManager.getInstance().getBrowser(index);
			            		if(browser == null)
			            			continue;
			            		
			            		browser.getWebView();
			            		WebView.setWebContentsDebuggingEnabled(true);
			            	}
						} else {
							usbDebugEnabled = false;
							PreferenceHelper.setInt("INT_DEBUG_WEBVIEW_USB", 0);

							for(int index = -1; index < 10; index++){
			            		HBBrowser browser = BrowserManager.getInstance().getBrowser(index);
			            		if(browser == null)
			            			continue;
			            		
			            		browser.getWebView();
			            		WebView.setWebContentsDebuggingEnabled(false);
			            	}
						}
					} else {
						buttonView.setChecked(false);
					}
				}
			});
			
			debugConsole = (CheckBox) findViewById(R.id.debugConsole);
	        // Unlike the USB box, the static DebugConsole.debugEnabled is synced from the preference at
	        // startup.
	        int iDebugConsole = PreferenceHelper.getInt("INT_DEBUG_CONSOLE", 0);
			if(iDebugConsole == 1){
				debugConsole.setChecked(true);
				DebugConsole.debugEnabled = true;
			} else {
				debugConsole.setChecked(false);
				DebugConsole.debugEnabled = false;
			}
			// Every toggle updates the static flag and the preference together. Turning it off
			// also calls destroy on the DebugConsole instance.
			debugConsole.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						DebugConsole.debugEnabled = true;
						PreferenceHelper.setInt("INT_DEBUG_CONSOLE", 1);
					} else {
						DebugConsole.debugEnabled = false;
						PreferenceHelper.setInt("INT_DEBUG_CONSOLE", 0);
						
						DebugConsole.getInstance(TestActivity.this).destroy();
					}
				}
			});

			PackageInfo pInfo;
			String verStr="";
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				// The version title gets a fixed ".00000000" suffix. If the package is not found,
				// the title keeps its layout text.
				verStr = pInfo.versionName + ".00000000";
				((TextView) findViewById(R.id.tv_test_title_url)).setText("version : "+verStr);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends each of the three top buttons to its dialog. Other views are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_domain:
			showDialog(DIALOG_SELECT_DOMAIN);
			break;
		case R.id.btn_url:
			showDialog(DIALOG_EDIT_URL);
			break;
		case R.id.btn_cookie:
			showDialog(DIALOG_EDIT_COOKIE);
			break;
		}
	}

	public void printHtml() {
		BrowserManager.getInstance().getCurrentBrowser().printHTML();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_USER_AGENT, 0, "User Agent");
		menu.add(0, MENU_OPEN_BROWSER, 0, "Open Browser");
		menu.add(0, MENU_CLEAR_CACHE, 0, "Clear Cache");
		menu.add(0, MENU_PRINT_HTML, 0, "Print HTML");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * All four items fall through to the superclass call after being handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_USER_AGENT:
			// webView is set only by setupTestUi, so the user-agent editor is refused before the
			// screen is unlocked.
			if(webView == null)
				Toast.makeText(getApplicationContext(), "need call function setWebView()", Toast.LENGTH_SHORT).show();
			else
				showDialog(DIALOG_EDIT_USER_AGENT);
			break;
		case MENU_OPEN_BROWSER:
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case MENU_CLEAR_CACHE:
			// null makes clearCacheDir start from the app's cache directory.
			clearCacheDir(null);
			break;
		case MENU_PRINT_HTML:
			printHtml();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Turns "k=v; k2=v2" into single cookies, splitting each part at its first '=' only, so values
	 * may contain '='. Example: "a=1; b=x=y; c" gives "a=1", " b=x=y" (leading space kept) and ""
	 * (no '=' becomes an empty item, still set). All cookies in the CookieManager, for every
	 * domain, are then removed and persisted, each item is set for url, and the store is persisted
	 * again. finishAfter closes the activity afterwards.
	 */
	public void setCookies(String cookiesValue, boolean finishAfter) {
		List<String> cookieList = new ArrayList<String>();
		String[] cookiesArr = cookiesValue.split(";");
		for (int i = 0; i < cookiesArr.length; i++) {
			String item ="";
			String[] keyVal = cookiesArr[i].split("=",2);
			if(keyVal!=null&&keyVal.length>1){
				item = keyVal[0]+"="+keyVal[1];
			}
			cookieList.add(item);
		}
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
        // Before Lollipop the write-out goes through CookieSyncManager, and from Lollipop on
        // through CookieManager.flush.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        	CookieSyncManager.getInstance().sync();
        } else {
        	CookieManager.getInstance().flush();
        }
		for (int i = 0; i < cookieList.size(); i++) {
			cookieManager.setCookie(url, cookieList.get(i));
		}
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        	CookieSyncManager.getInstance().sync();
        } else {
        	CookieManager.getInstance().flush();
        }
		
		if(true == finishAfter) {
			finish();
		}
	}

	/**
	 * The Activity keeps each dialog after its first creation, so urlEdit, cookieEdit and
	 * userAgentEdit, captured here once, stay valid for later shows. Accepting the URL or cookie
	 * dialog closes this screen, the domain dialog restarts the app, and the user-agent dialog
	 * leaves the screen open.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		TestDialog.Builder builder;
		TestDialog dialog = null;
		switch (id) {
		case DIALOG_EDIT_URL:
			builder = new TestDialog.Builder(this);
			builder.setTitle("URL - Edit")
				.setCancelButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG_EDIT_URL);
					}
				})
				.setAcceptButton("Accept", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						 // Loads the edited address in the current browser, and finish then
						 // returns to it.
						 BrowserManager.getInstance().loadUrlCurrent(urlEdit.getText().toString().trim());
						 finish();
					}
				});
			dialog = builder.create();
			
			urlEdit = (EditText)dialog.findViewById(R.id.et_test_dialog_edit);
			break;
		case DIALOG_EDIT_COOKIE:
			builder = new TestDialog.Builder(this);
			builder.setTitle("COOKIE - Edit")
				.setCancelButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG_EDIT_COOKIE);
					}
				})
				.setAcceptButton("Accept", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setCookies(cookieEdit.getText().toString(),false);
						// The cookie view is updated even though the activity closes right after.
						tvCookie.setText(cookieEdit.getText().toString()) ;
						finish();
					}
				});
			dialog = builder.create();
			
			cookieEdit = (EditText)dialog.findViewById(R.id.et_test_dialog_edit);
			break;
		case DIALOG_SELECT_DOMAIN:
			builder = new TestDialog.Builder(this);
			builder.setTitle("DOMAIN - Select")
				.setCancelButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG_SELECT_DOMAIN);
					}
				})
				.setAcceptButton("Accept", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						TestModeManager.getInstance().applyDomain(getApplicationContext(), selectedDomain);
						restartApp();
					}
				});
			// Uses the radio-group layout, which has its own view ids, instead of the edit-field
			// layout.
			dialog = builder.createSelectDialog();

			RadioGroup radioGroup = (RadioGroup)dialog.findViewById(R.id.radiogroup);
			// selectedDomain changes only when a button becomes checked. Pressing Accept with none
			// checked passes the previous value, which is null at first.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup rg, int id) {
					switch (id) {
					case R.id.radiobtn_si:
						selectedDomain = "m.store.example";
						break;
					case R.id.radiobtn_stage:
						selectedDomain = "m.store.example";
						break;
					case R.id.radiobtn_verify:
						selectedDomain = "m.store.example";
						break;
					case R.id.radiobtn_real:
						selectedDomain = "m.store.example";
						break;
					}
				}
				
			});
			break;
		case DIALOG_EDIT_USER_AGENT:
			builder = new TestDialog.Builder(this);
			builder.setTitle("USER AGENT - Edit")
				.setCancelButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG_EDIT_USER_AGENT);
					}
				})
				.setAcceptButton("Accept", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						 setUserAgent(userAgentEdit.getText().toString());
					}
				});
			dialog = builder.create();
			
			userAgentEdit = (EditText)dialog.findViewById(R.id.et_test_dialog_edit);
			break;
		}
		return dialog;
	}
	
	/**
	 * Runs before every show, so any edit left from the last opening is overwritten. The URL field
	 * is reset to a fixed page address, the cookie field to the cookies read at setup, and the
	 * user-agent field to webView's current string.
	 */
	@Override
	protected  void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_EDIT_URL:
			EditText view = (EditText)dialog.findViewById(R.id.et_test_dialog_edit);
			view.setText("http://" + "m.store.example" + "/CN11TZONE.html");
			break;
		
		case DIALOG_EDIT_COOKIE:
			EditText cookieView = (EditText)dialog.findViewById(R.id.et_test_dialog_edit);
			cookieView.setText(cookies);
			break;
			
		case DIALOG_EDIT_USER_AGENT:
			EditText agentView = (EditText)dialog.findViewById(R.id.et_test_dialog_edit);
			if(webView == null)
				agentView.setText("need setting WebView...");
			else
				agentView.setText(webView.getSettings().getUserAgentString());
			break;
		}
	}

	/**
	 * Collects IMEI, phone number, MAC, device id and push key into one text block. Values that
	 * could not be read are printed as "null", and a missing MAC shows a hint to turn on Wi-Fi
	 * instead.
	 */
	private void showDeviceInfo(){
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		String IMEI = null;
		String PhoneNumber = null;
		try {
			IMEI = telManager.getDeviceId();
			PhoneNumber = telManager.getLine1Number();
		} catch (SecurityException e) {
			// The phone permission was denied: both stay unknown.
			e.printStackTrace();
		}
		
		WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String MacAddress = wifi.getConnectionInfo().getMacAddress();	

		StringBuffer sb = new StringBuffer();

		sb.append("IMEI : ").append(IMEI).append("\n");
		sb.append("Phone Number : ").append(PhoneNumber).append("\n");
		sb.append("Mac Address : ");
		if(MacAddress==null){
			sb.append("need turn on WIFI");
		}else{
			sb.append(MacAddress);
		}
		// The push key comes from the stored preference and is empty when none has been saved.
		sb.append("\n").append("Device ID : " + DeviceIdUtil.getDeviceId(this)).append("\n");
		sb.append("Push Key : " + PreferenceHelper.getString("STRING_GCM_TOKEN_PUSH_KEY_VALUE", ""));

		tvPhoneState.setText(sb);
	}

	/**
	 * Recursively deletes the files under dir. Subdirectories are emptied but not removed. Each
	 * call, including the recursive ones, shows its own toast whose count is the number of direct
	 * entries in that directory, folders included, taken before deletion. Each call also clears
	 * webView's cache when it exists.
	 */
	private void clearCacheDir(File dir) {
		if(dir==null) {
			dir = getCacheDir();
		}
		if(dir!=null){
	        File[] entries = dir.listFiles();
	        
	        StringBuffer sb = new StringBuffer();
	        sb.append(entries.length).append(" files deleted.");
	        
            for(int i = 0; i < entries.length; i++) 
            {
                if(entries[i].isDirectory()) 
                {
                	clearCacheDir(entries[i]);
                }
                else
                {
                	entries[i].delete();
                }
            }
            Toast.makeText(getApplicationContext(), sb, Toast.LENGTH_SHORT).show();
            
            if(webView!=null){
            	webView.clearCache(true);
            }
		}
	}

	/**
	 * Changes only this activity's webView settings. The caller must make sure webView is not
	 * null, which the menu handler checks.
	 */
	private void setUserAgent(String userAgent) {
		webView.getSettings().setUserAgentString(userAgent);
	}
	
	/**
	 * Applies selectedDomain as host, turns off debug flags and drops the preload file. It then
	 * schedules MainActivity about 100 ms ahead, closes both activities and kills the process so
	 * static state starts fresh. The alarm must be set before MainActivity.finish(), which ends
	 * the process, since nothing after that line runs.
	 */
	public void restartApp(){
		ServerConfig.setHost(selectedDomain);
		ServerConfig.debugMode = false;
		AppLogger.debugEnabled = false;
		
		PreloadManager.getInstance().deletePreloadFile(this);
		
		// 잠시 후 MainActivity가 다시 뜨도록 예약하고 현재 프로세스를 종료한다.
		Intent restartIntent = new Intent(this, MainActivity.class);

		// FLAG_CANCEL_CURRENT cancels any pending intent already registered with the same request
		// code before creating this one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 20150609, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager startAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake a sleeping device.
		startAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis()+100, pendingIntent);

		MainActivity.instance.finish();
		finish();

		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
