// Stand-in for App Indexing's entry point: AppIndex.API for the client, and AppIndex.AppIndexApi, which records
// a view's start on the client and removes it again at its end.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

	public static final Api API = new Api("AppIndex.API");

	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	public static final class AppIndexApi {

		/**
		 * Needs no connected client and returns nothing, unlike App Indexing, whose start returns
		 * a PendingResult.
		 */
		public void start(GoogleApiClient client, Action action) {
			client.views.add(action);
		}

		public void end(GoogleApiClient client, Action action) {
			for (int i = client.views.size() - 1; i >= 0; i--) {
				Action started = (Action) client.views.get(i);
				if (started.type.equals(action.type) && started.appUri.equals(action.appUri)) {
					client.views.remove(i);
				}
			}
		}
	}
}
