/*
 * Runs the home page footer: a login/logout button and a set of links to other site versions,
 * customer service, legal pages and social pages. Each click resolves a URL, either from a
 * PreloadData menu-link key or from a fixed string. The shared click handler then fills any
 * {{returnURL}} placeholder with the encoded home URL. Next, it either loads the URL in the
 * current browser page or, for menu URLs while not authenticated, opens the login dialog. The
 * login button's text is kept in step with the PreloadData auth state by updateLoginText, and the
 * click handler depends on that text.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.login.LoginDialog;
import cn.com.lorlelin.mobile.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import skt.tmall.mobile.history.BrowserManager;

/**
 * FooterView ViewHolder
 *
 */
public class HomeFooterViewHolder extends BannerViewHolder
{

	private final String logTag = HomeFooterViewHolder.class.getSimpleName();

	private Context context;
	private HomeDataResponse homeData;

	private TextView loginButton;
	private TextView pcVersionView;
	private TextView customerServiceView;
	private TextView koreaVersionView;	// 한국버전으로 이동
	private TextView englishVersionView;	// 영문버전으로 이동
	private TextView userAgreeView;	//用户协议
	private TextView electronicFinancialView;	//电子金融交易特约协议
	private TextView privacyView;



	public HomeFooterViewHolder(View convertView)
	{
		super(convertView);

		DebugLog.debug(logTag, "HomeFooterViewHolder(View), viewId: " + convertView.getId());

		context = convertView.getContext();


		loginButton = (TextView)convertView.findViewById( R.id.tvLogin );
		loginButton.setOnClickListener( clickListener );

		pcVersionView = (TextView)convertView.findViewById( R.id.tvPcVersion );
		pcVersionView.setOnClickListener( clickListener );

		customerServiceView = (TextView)convertView.findViewById( R.id.tvCustomerService );
		customerServiceView.setOnClickListener( clickListener );

		koreaVersionView = (TextView)convertView.findViewById( R.id.tv_korea_version );
		koreaVersionView.setOnClickListener( clickListener );

		englishVersionView = (TextView)convertView.findViewById( R.id.tv_english_version );
		englishVersionView.setOnClickListener( clickListener );

		userAgreeView = (TextView)convertView.findViewById( R.id.tvUserAgree );         //用户协议
		userAgreeView.setOnClickListener( clickListener );

		convertView.findViewById(R.id.btnQQ).setOnClickListener(clickListener);

		// 电子金融交易特约协议
		electronicFinancialView = (TextView)convertView.findViewById( R.id.tvElectronic_financial_url );
		electronicFinancialView.setOnClickListener( clickListener );

		privacyView = (TextView)convertView.findViewById( R.id.tvPrivacy );
		privacyView.setOnClickListener( clickListener );

		// The three legal labels come from string resources parsed as HTML, so markup in those
		// strings is rendered rather than shown as text.
		userAgreeView.setText(Html.fromHtml(context.getResources().getString(R.string.footer_user_agree)));
		// 电子金融交易特约协议
		electronicFinancialView.setText(Html.fromHtml(context.getResources().getString(R.string.footer_electronic_financial_url)));

		privacyView.setText(Html.fromHtml(context.getResources().getString(R.string.footer_privacy)));


		// Called here and again in bindData, so the button text follows the auth state whenever
		// the footer is bound.
		updateLoginText();

		convertView.findViewById(R.id.btnWeibo).setOnClickListener(clickListener);        //微博
	}


	public void bindData(RecyclerView.ViewHolder holder)
	{

		DebugLog.debug(logTag, "bindViewHolder(RecyclerView.ViewHolder)");

		updateLoginText();

	}

	public void updateLoginText()
	{
		// Counts as logged in only when the auth JSON exists and its isAuthYn value is exactly
		// "Y". optString returns "" for a missing key, so a missing key shows the login text.
		if ( PreloadData.getInstance().getAuthJson() != null && PreloadData.getInstance().getAuthJson().optString("isAuthYn").equals("Y"))
		{
			DebugLog.debug(logTag, "setLoginText(), currently login, show logout");
			loginButton.setText(context.getString(R.string.home_logout));
		}    // show logout, when the user already loggedin
		else
		{   // show login, when the user is logged out
			DebugLog.debug(logTag, "setLoginText(), currently logout, show login");
			loginButton.setText(context.getString(R.string.home_login));
		}
	}


	@Override
	public void refreshData(HomeDataResponse newHomeData)
	{
		needsRefresh = true;

		this.homeData = newHomeData;
		if(	 this.homeData == null )
		{
			DebugLog.debug(logTag, "refreshData(HomeDataJSON newHomeData), newHomeData is NULL");
		}
		else
		{
			DebugLog.debug(logTag, "refreshData(HomeDataJSON newHomeData)");
		}
	}



	// 데이터가 갱신되었는지 표시한다.
	private boolean needsRefresh = true;

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{


			// Starting as "" means a view id without a case reaches the check below and does
			// nothing.
			String url = "";
			switch (view.getId())
			{
				case R.id.tvLogin:
					// The branch depends on the button's current text, so that text must match the
					// auth state set by updateLoginText.
					if( loginButton.getText().equals(context.getString(R.string.home_login)))
					{//로그인
						// url을 preloadData의 menuLink에서 읽어온다
						url = PreloadData.getInstance().getAppMenuLink("loginUrl");

						GoogleAnalyticsWrapper.getInstance().sendClick("Footer","Member>Login");
					}
					else
					{
						// url을 preloadData의 menuLink에서 읽어온다
						url = PreloadData.getInstance().getAppMenuLink("logoutUrl");
						// 로그아웃을 위해 인증 정보를 초기화한다.
						PreloadData.getInstance().setAuthJson(null);
						GoogleAnalyticsWrapper.getInstance().sendClick("Footer","Member>Logout");
						// The auth JSON is cleared before this call, so the button switches to the
						// login text straight away.
						updateLoginText();
					}


					break;

				case R.id.tvPcVersion:    // PC VERSION 클릭시 해당 URL로 이동

					// preloadData의 menuLink 에서 해당 url을 읽어온다.
					url = PreloadData.getInstance().getAppMenuLink("pcHomeUrl");
					DebugLog.debug(logTag, "PC VERSION link is clicked: " + url);
					GoogleAnalyticsWrapper.getInstance().sendClick("Footer","PC version");

					break;

				case R.id.tvCustomerService: // 고객센터

					// preloadData의 menuLink 에서 받아올것. PC키값과 다름.
					url = PreloadData.getInstance().getAppMenuLink("customerUrl");
					GoogleAnalyticsWrapper.getInstance().sendClick("Footer","Customer service");
					break;

				case R.id.tv_korea_version:  //  "韩国版"
					url = PreloadData.getInstance().getAppMenuLink("pcKorUrl");

					GoogleAnalyticsWrapper.getInstance().sendClick("Footer","Korea version");
					break;

				case R.id.tv_english_version: //"English 영문버전 클릭 이벤트

					url = PreloadData.getInstance().getAppMenuLink("pcEngUrl");
					GoogleAnalyticsWrapper.getInstance().sendClick("Footer","English version");
					break;

				case R.id.btnWeibo://微博
					// The two social links are fixed URLs, not read from the menu links, and send
					// no analytics event.
					url = "http://m.weibo.cn/d/exampleshop?jumpfrom=weibocom";
					break;

				case R.id.btnQQ:    //   QQ
					url = "http://m.shop.example/jsp/common/qqMessanger.jsp";
					break;


				case R.id.tvUserAgree: //"用户协议

					// preloadData의 menuLink 에서 해당 url을 읽어온다.
					url = PreloadData.getInstance().getAppMenuLink("serviceUsageUrl");
					DebugLog.debug(logTag, "USER AGREEMENT link is clicked: " + url);
					GoogleAnalyticsWrapper.getInstance().sendClick("Footer","User agreement");
					break;
				// 电子金融交易特约协议
				case R.id.tvElectronic_financial_url:
					url = PreloadData.getInstance().getAppMenuLink("electronicFinancialUrl");
					DebugLog.debug(logTag, "electronicFinancialUrl link is clicked: " + url);
					break;

				case R.id.tvPrivacy:

					// preloadData의 menuLink 에서 해당 url을 읽어온다.
					url = PreloadData.getInstance().getAppMenuLink("privacyPolicyUrl");
					GoogleAnalyticsWrapper.getInstance().sendClick("Footer","Privacy policy");
					break;
			}
			// Nothing happens for a null or empty url. Otherwise, a url matching one of the app
			// menu urls opens the login dialog while not authenticated; every other url loads in
			// the current browser page.
			if(url!=null && !url.equals("")){
				// The home URL is percent-encoded as UTF-8 before it replaces the placeholder, so
				// for example ':' becomes %3A and '/' becomes %2F and the whole URL fits in one
				// query value.
				if (url.contains("{{returnURL}}"))
				{
					try {
						url = url.replace("{{returnURL}}", URLEncoder.encode(PreloadData.getInstance().getHomeUrl(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// 로그인이 필요한 메뉴 url이면 로그인 화면을 띄운다.
				if(PreloadData.getInstance().isAuthenticated() || !LoginDialog.urlMatchesAny(url, PreloadData.getInstance().getAppMenuUrls()))
					BrowserManager.getInstance().loadUrlCurrent(url);
				else LoginDialog.showLoginUrl(context, url);
			}
		}
	};






}
