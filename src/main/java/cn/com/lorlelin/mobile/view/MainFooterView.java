/*
 * Home-page footer of text links and two social buttons that open web pages in the app's browser.
 * initViews inflates the layout, wires every link to one shared click listener and sets the login
 * label from the cached auth data. A click picks a URL by view id, mostly from PreloadData's menu
 * links, and sends an analytics event for most links. It then fills a {{returnURL}} placeholder
 * with the encoded home URL and either shows the login dialog or loads the URL in the current
 * browser.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.login.LoginDialog;
import skt.tmall.mobile.history.BrowserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MainFooterView extends LinearLayout{
	private Context context;
	private TextView loginView, pcVersionView, customerServiceView, userAgreeView,koreaVersionView, englishVersionView,
			 electronicFinancialView,privacyView;
	private String logTag = "MainFooterView";

	public MainFooterView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public MainFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// inflate with this as root adds the layout's views as children of this LinearLayout, so
		// the findViewById calls below search inside it.
		inflate(context, R.layout.new_home_footer, this);
		loginView = (TextView) findViewById(R.id.tvLogin);
		// clickListener is a field initializer, which runs before the constructor body, so it is
		// already set when initViews is called.
		loginView.setOnClickListener(this.clickListener);
		pcVersionView = (TextView) findViewById(R.id.tvPcVersion);
		pcVersionView.setOnClickListener(this.clickListener);
		customerServiceView = (TextView) findViewById(R.id.tvCustomerService);
		customerServiceView.setOnClickListener(this.clickListener);
		koreaVersionView = (TextView) findViewById(R.id.tv_korea_version);
		koreaVersionView.setOnClickListener(this.clickListener);
		englishVersionView = (TextView) findViewById(R.id.tv_english_version);
		englishVersionView.setOnClickListener(this.clickListener);
		userAgreeView = (TextView) findViewById(R.id.tvUserAgree);
		userAgreeView.setOnClickListener(this.clickListener);

		// qq
		findViewById(R.id.btnQQ).setOnClickListener(this.clickListener);

		electronicFinancialView = (TextView) findViewById(R.id.tvElectronic_financial_url);
		electronicFinancialView.setOnClickListener(this.clickListener);

		privacyView =(TextView)findViewById(R.id.tvPrivacy);
		privacyView.setOnClickListener(clickListener);

		// These strings hold HTML markup, rendered as styled text through Html.fromHtml.
		userAgreeView.setText(Html.fromHtml(getResources().getString(R.string.footer_user_agree)));
		electronicFinancialView.setText(Html.fromHtml(getResources().getString(R.string.footer_electronic_financial_url)));
		privacyView.setText(Html.fromHtml(getResources().getString(R.string.footer_privacy)));
		updateLoginState();

		findViewById(R.id.btnWeibo).setOnClickListener(clickListener);

	}

	/**
	 * Shows the logout label when the cached auth JSON has isAuthYn equal to "Y". A null JSON or a
	 * missing key, where optString gives an empty string, shows the login label. The click handler
	 * relies on this label to choose between login and logout.
	 */
	public void updateLoginState() {
		if (PreloadData.getInstance().getAuthJson() != null && PreloadData.getInstance().getAuthJson().optString("isAuthYn").equals("Y")) {
			DebugLog.debug(logTag, "home_logout");
			loginView.setText(context.getString(R.string.home_logout));
		} else {
			DebugLog.debug(logTag, "home_login");
			loginView.setText(context.getString(R.string.home_login));
		}
	}

	View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String nextUrl = "";
			switch (v.getId()) {
			case R.id.tvLogin:
				// The label's current text, not the auth data, decides the action, so
				// updateLoginState must keep the label in step.
				if (loginView.getText().equals(context.getString(R.string.home_login))) {
					nextUrl = PreloadData.getInstance().getAppMenuLink("loginUrl");
					GoogleAnalyticsWrapper.getInstance().sendClick("Footer",
							"Member>Login");
				} else {
					nextUrl = PreloadData.getInstance().getAppMenuLink("logoutUrl");
					// Clearing the cached auth data before updateLoginState flips the label back
					// to login right away, before the logout URL has loaded.
					PreloadData.getInstance().setAuthJson(null);
					GoogleAnalyticsWrapper.getInstance().sendClick("Footer",
							"Member>Logout");
					updateLoginState();
				}
				break;
			case R.id.tvPcVersion:
				nextUrl = PreloadData.getInstance().getAppMenuLink("pcHomeUrl");
				DebugLog.debug(logTag, "PC VERSION link is clicked: " + nextUrl);
				GoogleAnalyticsWrapper.getInstance().sendClick("Footer",
						"PC version");
				break;
			case R.id.tvCustomerService:
				nextUrl = PreloadData.getInstance().getAppMenuLink("customerUrl");
				GoogleAnalyticsWrapper.getInstance().sendClick("Footer",
						"Customer service");
				break;
			case R.id.tv_korea_version:
				nextUrl = PreloadData.getInstance().getAppMenuLink("pcKorUrl");
				GoogleAnalyticsWrapper.getInstance().sendClick("Footer",
						"Korea version");
				break;
			case R.id.tv_english_version:
				nextUrl = PreloadData.getInstance().getAppMenuLink("pcEngUrl");
				GoogleAnalyticsWrapper.getInstance().sendClick("Footer",
						"English version");
				break;
			case R.id.btnWeibo:
				// The two social buttons use fixed URLs and send no analytics event.
				nextUrl = "http://m.weibo.cn/d/examplestore?jumpfrom=weibocom";
				break;
			case R.id.btnQQ:
				nextUrl = "http://m.shop.example/jsp/common/qqMessanger.jsp";
				break;
			case R.id.tvUserAgree:
				nextUrl = PreloadData.getInstance().getAppMenuLink("serviceUsageUrl");
				DebugLog.debug(logTag, "USER AGREEMENT link is clicked: " + nextUrl);
				GoogleAnalyticsWrapper.getInstance().sendClick("Footer",
						"User agreement");
				break;

			case R.id.tvElectronic_financial_url:
				nextUrl = PreloadData.getInstance().getAppMenuLink("electronicFinancialUrl");
				DebugLog.debug(logTag, "electronicFinancialUrl link is clicked: " + nextUrl);
				break;
			case R.id.tvPrivacy:
				nextUrl = PreloadData.getInstance().getAppMenuLink("privacyPolicyUrl");
				GoogleAnalyticsWrapper.getInstance().sendClick("Footer",
						"Privacy policy");
				break;

			default:
				break;
			}

			// An empty URL, as for an unmatched id, means nothing is loaded.
			if (!nextUrl.equals("")) {
				if (nextUrl.contains("{{returnURL}}")) {
					try {
						// The home URL is URL-encoded as UTF-8 so it survives as a query value; if
						// encoding threw, the placeholder would stay in the URL.
						nextUrl = nextUrl.replace("{{returnURL}}", URLEncoder.encode(
								PreloadData.getInstance().getHomeUrl(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if(!PreloadData.getInstance().isAuthenticated() && LoginDialog.urlMatchesAny(nextUrl, PreloadData.getInstance().getAppMenuUrls())) { // 로그인전이 면해서 로그인창뜨게함.
					LoginDialog.showLoginUrl(context, nextUrl);
				}
				else{
					// Any other URL, or any URL once authenticated, is loaded in the current
					// browser page through BrowserManager.
					BrowserManager.getInstance().loadUrlCurrent(nextUrl);
				}
			}

		}
	};

}
