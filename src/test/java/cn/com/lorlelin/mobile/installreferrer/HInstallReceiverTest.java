/*
 * Sends the store's INSTALL_REFERRER broadcast to a fresh process, then checks what was recorded
 * and what the next launch does with it. The referrer is a query string whose loadurl value is the
 * URL-encoded target page. After the broadcast, the last logged Answers event must be the
 * install-referrer event with utm_source as its source, and the raw referrer must be saved in the
 * gms_analytics_campaign preferences. A later app start must open the in-app browser on the target
 * page.
 */
package cn.com.lorlelin.mobile.installreferrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.history.BrowserManager;

/** The store's install-referrer broadcast, and the app's next start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HInstallReceiverTest {

	@Test
	public void theReferrersSourceGoesToAnalyticsAndItsLoadUrlIsLoadedAtTheNextStart() throws Exception {
		Application app = AppRun.newProcess();
		String target = "http://" + AppRun.server().host() + "/page/event/spring-sale";
		String referrer = "utm_source=mail&utm_campaign=spring&loadurl=" + URLEncoder.encode(target, "UTF-8");
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer));
		AppRun.idleFor(50);
		List<CustomEvent> events = Answers.getInstance().loggedEvents;
		// Events are read from the end: the referrer event is last, and the event two places
		// before it carries CALLBACK_RECEIVED_TIME_SINCE_APP_FIRST_RUN, so the test relies on this
		// logging order.
		CustomEvent campaign = events.get(events.size() - 1);
		assertEquals(AnswersLogger.installReferrerEvent, campaign.eventName);
		assertEquals("mail", campaign.customAttributes.get("source"));
		assertNotNull(events.get(events.size() - 3).customAttributes.get("CALLBACK_RECEIVED_TIME_SINCE_APP_FIRST_RUN"));
		assertEquals(referrer, app.getSharedPreferences("gms_analytics_campaign", Context.MODE_PRIVATE).getString("referrer", null));

		AppRun.startApp();
		AppRun.idleFor(300);
		HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
		String loaded = browser == null ? null : shadowOf(browser.getWebView()).getLastLoadedUrl();
		// The loaded URL is cut at its first '?' because the app appends its own parameters; a
		// missing browser or load gives null, which fails as an unequal value instead of a
		// NullPointerException.
		assertEquals(target, loaded == null ? null : loaded.split("\\?")[0]);
	}
}
