// Stand-in for Google Play services' API client: built with its APIs, connected and disconnected by the caller;
// it keeps the app-indexing views started and not yet ended in `views`.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public final List<Object> views = new ArrayList<Object>();

	private final List<Api> apis;
	private boolean connected;

	private GoogleApiClient(List<Api> apis) {
		this.apis = apis;
	}

	/**
	 * Connects at once and never fails, while Play services connects asynchronously and reports
	 * success or failure to callbacks.
	 */
	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static final class Builder {

		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(apis);
		}
	}
}
