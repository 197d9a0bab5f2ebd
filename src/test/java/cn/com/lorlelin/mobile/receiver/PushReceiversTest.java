/*
 * Sends the push SDK's broadcasts to the app's own package and checks what its receivers do. A
 * shown message becomes a notification whose picture is fetched from the test server; its dismiss
 * intent logs an event and its tap restarts the app at the message's target page. Arrival and
 * click broadcasts log events, and a click starts InitActivity, adding the server's message
 * details only once an advertising id is set. Each test starts from AppRun.newProcess, and
 * analytics are read back as the last logged event.
 */
package cn.com.lorlelin.mobile.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.message.PublicMsg;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.intro.InitActivity;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.push.domain.PushContentsData;

/**
 * Push messages as the outside sender's broadcasts bring them (the stand-in SDK's actions and
 * extras): the message shown, tapped and dismissed, and the SDK's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

	/**
	 * Custom content with a message id and type; the id reappears in logged events and started
	 * intents.
	 */
	private static final String IDS = "{\"msg_id\":\"9001\",\"msg_type\":\"01\"}";
	/**
	 * Returns the most recent event; it throws if nothing has been logged.
	 */
	private static CustomEvent lastAnswers() {
		List<CustomEvent> events = Answers.getInstance().loggedEvents;
		return events.get(events.size() - 1);
	}

	@Test
	public void aPushWithIdsIsPostedWithTheServersPictureAndItsTapLoadsTheTarget() throws Exception {
		Application app = AppRun.newProcess();
		PublicMsg msg = new PublicMsg();
		msg.mTitle = "Spring sale";
		msg.mDescription = "Up to 40% off coats";
		msg.mCustomContent = IDS;
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent(PushConstants.ACTION_NOTIFICATION_SHOW).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_PUBLIC_MSG, msg));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting is not immediate, so the test polls for up to 10 s.
		assertTrue(AppRun.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 10000));

		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Spring sale", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Up to 40% off coats", posted.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
		assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE));
		// The server must have been asked for the picture at the 720x360 path.
		assertFalse(AppRun.server().received("/img/push/720x360/spring-sale.png").isEmpty());
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals("Spring sale: up to 40% off coats", tap.getStringExtra("message"));

		// Dismissing logs the removed event with the message text under "message title".
		posted.deleteIntent.send();
		AppRun.idleFor(100);
		assertEquals(AnswersLogger.pushMessageRemovedEvent, lastAnswers().eventName);
		assertEquals("Spring sale: up to 40% off coats", lastAnswers().customAttributes.get("message title"));

		posted.contentIntent.send();
		// The tap starts InitActivity; finishing startup and MainActivity makes the browser load
		// the target page, compared without its query string.
		InitActivity init = Robolectric.buildActivity(InitActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		AppRun.startMain(AppRun.finishStartUp(init, true));
		AppRun.idleFor(300);
		assertEquals("http://" + AppRun.server().host() + "/page/event/spring-sale",
				shadowOf(BrowserManager.getInstance().getCurrentBrowser().getWebView()).getLastLoadedUrl().split("\\?")[0]);
	}

	@Test
	public void aClickOpensInitActivityWithTheIdsAndOnceTheAdvertisingIdIsKnownWithTheServersDetails() {
		Application app = AppRun.newProcess();
		app.sendBroadcast(new Intent(PushConstants.ACTION_NOTIFICATION_ARRIVED).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, IDS));
		AppRun.idleFor(50);
		assertEquals(AnswersLogger.pushMessageReceivedEvent, lastAnswers().eventName);
		assertEquals("9001", lastAnswers().customAttributes.get("message id"));

		// With no advertising id the click starts InitActivity with the ids only and no
		// pushMessageData.
		InitActivity.advertisingId = null;
		Intent click = new Intent(PushConstants.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, IDS);
		app.sendBroadcast(click);
		AppRun.idleFor(50);
		assertEquals(AnswersLogger.pushMessageClickedEvent, lastAnswers().eventName);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(InitActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("push", opened.getStringExtra("start_option"));
		assertEquals("9001", opened.getStringExtra("msg_id"));
		assertNull(opened.getSerializableExtra("pushMessageData"));

		// With the id set the same click starts later, so the start is polled, and carries
		// msg_type and the server's target URL.
		InitActivity.advertisingId = "ad-1";
		app.sendBroadcast(click);
		assertTrue(AppRun.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals("01", opened.getStringExtra("msg_type"));
		assertEquals("http://" + AppRun.server().host() + "/page/event/spring-sale",
				((PushContentsData) opened.getSerializableExtra("pushMessageData")).getTargetUrl());
	}
}
