/*
 * Shows a slide-out right-hand menu whose contents come from one server request. The constructor
 * inflates the layout and points every fixed button at one shared click listener. loadMenu shows a
 * looping progress animation and requests the menu data; on success bindResponse fills the login
 * state, the grade badge, the coupon and credit counts, the my-page rows and the recently-viewed
 * product strip, and otherwise showFailed swaps in the failure panel. The parsed reply is kept in
 * a field so that later clicks can read links from it. Every navigation path closes the menu
 * through OpenMenuManager.
 */
package cn.com.lorlelin.mobile.rightmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.view.HorizontalListView;
import cn.com.lorlelin.mobile.login.LoginDialog;

import skt.tmall.mobile.dialog.UrlUtil;
import skt.tmall.mobile.dialog.ValueUtil;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.SchemeManager;

import com.android.volley.toolbox.NetworkImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RightMenuView extends FrameLayout {

	/**
	 * Looked up once, on the first bindResponse call, and reused on later loads.
	 */
	private TextView couponView;
	private TextView creditView;

	/**
	 * Holds the inner "response" object of the last reply parsed by bindResponse. The click
	 * listener reads "linkinfo" from it, so those buttons depend on a load having run first.
	 */
	JSONObject response;

	/**
	 * Each id maps to a target URL and an analytics event. After the switch, the URL is routed and
	 * the menu is closed.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				String url = null;
				switch (v.getId()) {
				case R.id.rb_btn_alarm:// 알리미
					url = PreloadData.getInstance().getAppMenuLink("alimiUrl");
					GoogleAnalyticsWrapper.getInstance().sendClick("Right menu", "Member>Push");
					break;
				case R.id.rb_last_product:// 마지막 본 상품 더보기
					// Reads the link from the stored reply. If no load has succeeded yet, this
					// throws, and the outer catch only logs the error.
					url = response.optJSONObject("linkinfo").optString("recentlyViewUrl");
					GoogleAnalyticsWrapper.getInstance().sendClick("Right menu", "Recently Viewed>More");
					break;
				case R.id.btnMyHome:// 마이홈
					// There is no break here, so after sending its own event btnMyHome shares
					// vip_patch's my-page URL lookup.
					GoogleAnalyticsWrapper.getInstance().sendClick("Right menu", "Mypage>Main");
				case R.id.vip_patch:
					url = response.optJSONObject("linkinfo").optString("myPageUrl");
					break;
				case R.id.btnSetting:// 설정
					url = "app://user/preference";
					GoogleAnalyticsWrapper.getInstance().sendClick("Right menu", "Setting");
					break;
				case R.id.loginBtn:// 로그인
					url = PreloadData.getInstance().getAppMenuLink("loginUrl");
					// The placeholder is swapped for the URL-encoded home URL, so a home of
					// "a/b?c=1" goes in as "a%2Fb%3Fc%3D1".
					if (url.contains("{{returnURL}}")) {
						try {
							url = url.replace("{{returnURL}}", URLEncoder.encode(PreloadData.getInstance().getHomeUrl(), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					GoogleAnalyticsWrapper.getInstance().sendClick("Right menu", "Member>Login");
					break;
				case R.id.rightMenuBtn1:
					url = PreloadData.getInstance().getAppMenuLink("couponUrl");
					GoogleAnalyticsWrapper.getInstance().sendClick("Right menu", "Member>Coupon");
					break;
				case R.id.rightMenuBtn3:
					url = PreloadData.getInstance().getAppMenuLink("creditUrl");
					GoogleAnalyticsWrapper.getInstance().sendClick("Right menu", "Member>Credit");
					break;
				}
				// Ids not listed above leave url null, so the click does nothing and the menu
				// stays open.
				if (url != null) {
					if (url.startsWith("app://")) {
						SchemeManager.getInstance().openHybridScheme(v, url, MainActivity.instance);
					} else {
						if (!PreloadData.getInstance().isAuthenticated()) {// 비로그인
							LoginDialog.showLoginUrl(MainActivity.instance, url);
						} else {
							BrowserManager.getInstance().loadUrlCurrent(url);
						}
					}
					PreloadData.getInstance().sendGnbSearchAd(getContext());
					OpenMenuManager.getInstance().closeRightMenu();
				}
			} catch (Exception e) {
				// Any failure in the handler, such as a missing "linkinfo", is logged. Because
				// closeRightMenu comes after the failure point, the menu stays open.
				DebugLog.error("RightMenu", "Exception: " + e.getLocalizedMessage());
			}
		}
	};

	/**
	 * Building the view does not load any data; loadMenu must be called separately to fill it.
	 */
	public RightMenuView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		createView(inflater, null, null);

	}

	/**
	 * The container and bundle arguments are not used. The inflated layout is added to this frame
	 * at full size, and the eight buttons are wired to menuClickListener.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_right_menu, null);
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		findViewById(R.id.rb_btn_alarm).setOnClickListener(menuClickListener);
		findViewById(R.id.rightMenuBtn1).setOnClickListener(menuClickListener);
		findViewById(R.id.rightMenuBtn3).setOnClickListener(menuClickListener);
		findViewById(R.id.rb_last_product).setOnClickListener(menuClickListener);
		findViewById(R.id.btnSetting).setOnClickListener(menuClickListener);
		findViewById(R.id.btnMyHome).setOnClickListener(menuClickListener);
		findViewById(R.id.loginBtn).setOnClickListener(menuClickListener);
		findViewById(R.id.vip_patch).setOnClickListener(menuClickListener);
		return view;
	}

	/**
	 * Puts the menu into its loading state, with only the progress image showing, before the
	 * request starts. The callback then moves it to either the normal panel or the failure panel.
	 */
	public void loadMenu() {
		findViewById(R.id.rightMenuProgressBar).setVisibility(View.VISIBLE);

		ImageView pgrsView = (ImageView) findViewById(R.id.rightMenuProgressBar);
		AnimationDrawable aniDrawable = new AnimationDrawable();

		aniDrawable.addFrame(getResources().getDrawable(R.drawable.ic_pageloading01), 300);
		aniDrawable.addFrame(getResources().getDrawable(R.drawable.ic_pageloading02), 300);
		aniDrawable.addFrame(getResources().getDrawable(R.drawable.ic_pageloading03), 300);
		aniDrawable.addFrame(getResources().getDrawable(R.drawable.ic_pageloading04), 300);
		aniDrawable.addFrame(getResources().getDrawable(R.drawable.ic_pageloading05), 300);
		aniDrawable.addFrame(getResources().getDrawable(R.drawable.ic_pageloading06), 300);

		// Six frames of 300 ms each make a 1.8-second cycle that repeats until bindResponse or
		// showFailed hides the image.
		aniDrawable.setOneShot(false);

		pgrsView.setImageDrawable(aniDrawable);
		aniDrawable.start();

		findViewById(R.id.normal).setVisibility(View.GONE);
		findViewById(R.id.rightMenuFailed).setVisibility(View.GONE);

		String url = ServerConfig.buildUrl("URL_PRIVATE", getContext());
		DebugLog.debug("RightMenu", "url : " + url);
		// The callback decides between bindResponse and showFailed only from the success flag.
		RequestHelper.getString(url, new RequestHelper.StringCallback() {
			@Override
			public void onReceived(String url, boolean success, String response, String error) {
				DebugLog.debug("RightMenu", "onReceived(url: " + url + ", success: " + success + ", String response, String error)");
				if (success) {
					bindResponse(response);
				} else {
					showFailed();
				}
			}
		});
	}

	/**
	 * Parses the reply and switches from the loading panel to the normal panel. Any exception,
	 * such as missing "memberInfo", "gradeInfo" or "myPageMenuInfo", ends in showFailed.
	 */
	private void bindResponse(String response) {
		try {
			this.response = new JSONObject(response).optJSONObject("response");
			JSONArray lastProductArr = this.response.optJSONArray("prdlInfo");
			JSONObject memberInfo = this.response.optJSONObject("memberInfo");
			JSONObject gradeInfo = this.response.optJSONObject("gradeInfo");
			JSONObject benefitInfo = this.response.optJSONObject("benefitInfo");

			findViewById(R.id.rightMenuProgressBar).setVisibility(View.GONE);
			findViewById(R.id.normal).setVisibility(View.VISIBLE);
			findViewById(R.id.rightMenuFailed).setVisibility(View.GONE);

			final View loginGroupBefore = findViewById(R.id.login_group_before);
			TextView loginBtn = (TextView) findViewById(R.id.loginBtn);
			// On API levels up to Honeycomb, the login button gets a plain red background.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				loginBtn.setBackgroundColor(Color.RED);
			}

			ImageView gradeImg = (ImageView) findViewById(R.id.vip_patch);
			TextView userNameTxt = (TextView) findViewById(R.id.name);

			View loginGroupAfter = findViewById(R.id.layoutUser);

			if (couponView == null) {
				couponView = (TextView) findViewById(R.id.coupon);
				creditView = (TextView) findViewById(R.id.point);
			}

			// Only the exact value "Y" counts as logged in. Any other value, or a missing one,
			// takes the logged-out branch.
			if ("Y".equals(memberInfo.optString("isAuthYn"))) {// 로그인 상태

				loginGroupBefore.setVisibility(View.GONE);
				gradeImg.setVisibility(View.VISIBLE);
				loginGroupAfter.setVisibility(View.VISIBLE);

				String userName = StringUtil.defaultIfEmpty(memberInfo.optString("name"), "");
				String nickName = StringUtil.defaultIfEmpty(memberInfo.optString("memID"), "");

				// A name that is empty or only whitespace falls back to memID.
				if (userName.trim().length() <= 0) {
					userNameTxt.setText(nickName);
				} else {
					userNameTxt.setText(userName);
				}

				// 구매 등급 코드
				String buyGradrCd = gradeInfo.optString("buyGrdCd");

				// Codes 1 to 5 each pick a badge drawable. Any other code leaves the badge's
				// earlier background in place.
				if ("4".equals(buyGradrCd)) {
					gradeImg.setBackgroundResource(R.drawable.ic_grade_best);
				} else if ("3".equals(buyGradrCd)) {
					gradeImg.setBackgroundResource(R.drawable.ic_grade_top);
				} else if ("5".equals(buyGradrCd)) {
					gradeImg.setBackgroundResource(R.drawable.ic_grade_new);
				} else if ("2".equals(buyGradrCd)) {
					gradeImg.setBackgroundResource(R.drawable.ic_grade_vip);
				} else if ("1".equals(buyGradrCd)) {
					gradeImg.setBackgroundResource(R.drawable.ic_grade_vvip);
				}

				if (this.response.optJSONObject("benefitInfo").optString("couponCnt") == null) {
					findViewById(R.id.rightMenuBtn1).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.rightMenuBtn1).setVisibility(View.VISIBLE);
					couponView.setText(benefitInfo.optString("couponCnt"));
				}

				if (this.response.optJSONObject("benefitInfo").optString("creditCnt") == null) {
					findViewById(R.id.rightMenuBtn3).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.rightMenuBtn3).setVisibility(View.VISIBLE);
					creditView.setText(benefitInfo.optString("creditCnt"));
				}

			} else {// 비로그인 상태

				// Logged out shows the login group, hides the badge and user area, and resets both
				// counters to "0".
				loginGroupBefore.setVisibility(View.VISIBLE);
				gradeImg.setVisibility(View.GONE);
				loginGroupAfter.setVisibility(View.GONE);

				couponView.setText("0");
				creditView.setText("0");

				loginBtn.requestFocus();
			}

			// Each row's title view carries its menu JSON as its tag, which supplies the link and
			// the analytics label when the row is clicked.
			OnClickListener menuItemClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject menuInfo = (JSONObject) v.getTag();
					String url = menuInfo.optString("dispObjLnkUrl");
					if (!PreloadData.getInstance().isAuthenticated()) {
						LoginDialog.showLoginUrl(getContext(), url);
					} else {
						BrowserManager.getInstance().loadUrlCurrent(url);
					}
					OpenMenuManager.getInstance().closeRightMenu();

					menuInfo.optString("ac");
					GoogleAnalyticsWrapper.getInstance().sendClick("Right menu", "Mypage>" + menuInfo.optString("dispObjNm"));
				}
			};

			LinearLayout middlePart = (LinearLayout) findViewById(R.id.middlePart);

			// Rows are added only while middlePart has fewer than three children. On later loads,
			// rows that are already there stay as they are and are not rebuilt.
			if (middlePart.getChildCount() < 3) {
				JSONArray menuArr = this.response.optJSONArray("myPageMenuInfo");
				for (int i = 0; i < menuArr.length(); i++) {
					View menuView = LayoutInflater.from(getContext()).inflate(R.layout.cell_right_menu, null, false);
					JSONObject menuInfo = menuArr.optJSONObject(i);

					TextView title1 = (TextView) menuView.findViewById(R.id.title1);

					title1.setText(menuInfo.optString("dispObjNm"));
					title1.setTag(menuInfo);
					title1.setOnClickListener(menuItemClickListener);

					middlePart.addView(menuView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				}
			}

			HorizontalListView list = (HorizontalListView) findViewById(R.id.hListView);
			View listNothingView = findViewById(R.id.hListViewNothing);

			// A missing or empty product array shows the "nothing" view in place of the strip.
			if (lastProductArr != null && lastProductArr.length() > 0) {
				list.setVisibility(View.VISIBLE);
				listNothingView.setVisibility(View.GONE);

				list.setAdapter(new LastProductAdapter(getContext(), lastProductArr));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row's tag is the product JSON set in LastProductAdapter.getView.
						String url = ((JSONObject) view.getTag()).optString("prdDtUrl");
						url = UrlUtil.appendCommonParams(getContext(), url);
						BrowserManager.getInstance().loadUrlCurrent(url);
						OpenMenuManager.getInstance().closeRightMenu();

						// GA 로그 전송.
						String prdNo = ValueUtil.asString(((JSONObject) view.getTag()).optString("prdNo"));
						// The product number is sent with the analytics event only when it is
						// non-empty.
						if (!prdNo.equals("")) {
							GoogleAnalyticsWrapper.getInstance().sendClickWithValue("Right menu", "Recently viewed>Product", prdNo);
						}
					}
				});
			} else {
				list.setVisibility(View.GONE);
				listNothingView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			showFailed();
		}
	}

	/**
	 * Hides the progress and normal panels and shows the failure panel. Any error while doing so
	 * is logged and not rethrown.
	 */
	private void showFailed() {
		try {
			findViewById(R.id.rightMenuProgressBar).setVisibility(View.GONE);
			findViewById(R.id.normal).setVisibility(View.GONE);
			findViewById(R.id.rightMenuFailed).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			DebugLog.error("RightMenu", "Exception: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Feeds the recently-viewed strip from a JSON array, one inflated cell per product.
	 */
	public class LastProductAdapter extends BaseAdapter {
		private Context context;
		private JSONArray items;

		public LastProductAdapter(Context context, JSONArray items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null array counts as zero items.
			return items == null ? 0 : items.length();
		}

		@Override
		public Object getItem(int position) {
			return items.opt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			JSONObject current = null;
			current = items.optJSONObject(position);
			view = LayoutInflater.from(context).inflate(R.layout.cell_last_product, null, false);

			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ((RelativeLayout) view.findViewById(R.id.item)).getLayoutParams();
			// The first cell gets a 28px-spacer left margin, the last gets a 28px-spacer right
			// margin, and the others get a 12px-spacer right margin. With three items, positions
			// 0, 1 and 2 get left 28, right 12 and right 28. With one item, only the left margin
			// is set.
			if (position == 0) {
				param.leftMargin = getResources().getDimensionPixelSize(R.dimen.spacer_28px);
			} else if ((position + 1) == getCount()) {
				param.leftMargin = 0;
				param.rightMargin = getResources().getDimensionPixelSize(R.dimen.spacer_28px);
			} else {
				param.rightMargin = getResources().getDimensionPixelSize(R.dimen.spacer_12px);
			}

			JSONObject lastProductInfo = items.optJSONObject(position);
			String imgUrl = lastProductInfo.optString("prdImgUrl");

			NetworkImageView img = (NetworkImageView) view.findViewById(R.id.img);

			img.setDefaultImageResId(R.drawable.noimage);

			// noimage is shown until the Volley loader delivers the image, and it stays if the
			// load fails.
			img.setImageUrl(imgUrl, VolleyImageCache.getInstance().getImageLoader());

			String price = ValueUtil.asString(lastProductInfo.optString("prdPrc"));
			((TextView) view.findViewById(R.id.text)).setText(price);

			// The product JSON is tagged on the row so that onItemClick can read prdDtUrl and
			// prdNo.
			view.setTag(current);
			return view;
		}
	}
}
