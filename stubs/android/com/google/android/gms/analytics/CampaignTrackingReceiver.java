// Stand-in for Google Analytics' install-referrer receiver: keeps the campaign referrer of the install.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		// Only stores the referrer, and no hit carries it, unlike Google Analytics, which attaches
		// the install campaign to later hits.
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
			context.getSharedPreferences("gms_analytics_campaign", Context.MODE_PRIVATE)
					.edit().putString("referrer", referrer).apply();
		}
	}
}
