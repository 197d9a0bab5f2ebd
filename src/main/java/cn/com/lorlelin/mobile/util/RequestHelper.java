/*
 * Sends GET and POST string requests and image requests through the shared Volley RequestQueue
 * held by VolleyImageCache. Before a string request is sent, addMandatoryParams appends device and
 * app query parameters that initMandatoryParams filled earlier. The request also carries a
 * User-Agent from addDefaultHeaders and an Accept-Encoding gzip header, and decompressGZip
 * inflates any response marked as gzip. POST requests split the prepared URL at "?" and send its
 * query as form fields, merged with buildDeviceParams. Results go to StringCallback or
 * BitmapCallback, while downloadBitmapIntoView writes straight into an ImageView and the image
 * cache.
 */
package cn.com.lorlelin.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import cn.com.lorlelin.mobile.Mobile11stApplication;
import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import skt.tmall.mobile.http.UserAgent;
import skt.tmall.mobile.push.DeviceIdUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class RequestHelper {

	private static final String logTag = RequestHelper.class.getSimpleName();
	/**
	 * Stays null until initMandatoryParams runs. Until then addMandatoryParams appends nothing.
	 */
	private static Map<String, String> mandatoryParams = null;

	public static interface StringCallback {
		/**
		 * On a delivered response, success is true and response holds the body, which may be null
		 * or empty. On failure, response is null and errorMsg is "404" for a Not Found status, or
		 * otherwise the error's localized message.
		 */
		void onReceived(String url, boolean success, String response, String errorMsg);
	}

	public static interface BitmapCallback {
		/**
		 * maxWidth and maxHeight repeat the bounds the download was asked for, not the size of the
		 * decoded bitmap.
		 */
		void onResult(String url, int maxWidth, int maxHeight, boolean success, Bitmap bitmap, String errorMsg);
	}

	public static void cancelAllRequests() {
		DebugLog.debug(logTag, "cancelAllRequests()");
		// The filter accepts every request, so everything on the shared queue is cancelled,
		// including requests that other classes added to it.
		VolleyImageCache.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> tRequest) {
				DebugLog.debug(logTag, "cancelAllRequests.apply(Request<?>)");
				return true;
			}
		});
	}

	public static void getString(String url, final StringCallback requestCallback) {
		DebugLog.debug(logTag, "getString(url: " + url + ", StringRequestCallback)");

		// Query parameters already present in url keep their values; only missing mandatory keys
		// are appended.
		final String mandatoryUrl = addMandatoryParams(url);

		StringRequest stringRequest = new StringRequest(Request.Method.GET, mandatoryUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The length is used only to choose the log line. An empty or null body is
						// still reported to the callback as a success.
						int len = response == null ? 0 : response.trim().length();

						if (len > 0) {
							DebugLog.debug(logTag, "getString(...).onResponse(String response), response length: " + len + ", url: " + requestUrl);
						} else
							DebugLog.error(logTag, "getString(...).onResponse(String response), response is NULL or empty, url: " + requestUrl);


						if (callback != null) {
							callback.onReceived(requestUrl, true, response, null);
						}
					}

					// Fields of the anonymous listener, set from the enclosing final variables
					// when the listener is built and read later when Volley delivers the response.
					StringCallback callback = requestCallback;
					String requestUrl = mandatoryUrl;

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.error(logTag, "### getString(...).onErrorResponse(VolleyError) : " + error.toString());

						if (callback != null) {
							// Timeouts and connection failures carry no networkResponse, so they
							// take the else branch and report the error's message instead of
							// "404".
							if(error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
								callback.onReceived(requestUrl, false, null, "404");
							} else {
								callback.onReceived(requestUrl, false, null, error.getLocalizedMessage());
							}
						}
					}

					StringCallback callback = requestCallback;
					String requestUrl = mandatoryUrl;
				}
		) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String data = null;

				try {
					boolean bGzipResponse = false;

					if(response != null && response.headers != null) {
						String encodingHeader = response.headers.get("Content-Encoding");
						// Lowercasing with Locale.US makes the match independent of the device
						// language, so "GZIP" matches as well.
						if(encodingHeader != null && encodingHeader.toLowerCase(Locale.US).contains("gzip"))
							bGzipResponse = true;
					}

					data = response != null && response.data != null ?
							bGzipResponse ? decompressGZip(response.data) : new String(response.data, "UTF-8") :
							null;
				} catch (UnsupportedEncodingException e) {
					// If decoding fails, data stays null and a successful Response holding null is
					// still returned.
					e.printStackTrace();
				}
				return Response.success(
						data,
						HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Add "Accept-Encoding" into added default-headers
				Map<String, String> headers = addDefaultHeaders(super.getHeaders());
				// Volley's default getHeaders returns an immutable empty map; addDefaultHeaders
				// swaps it for a HashMap, which is what lets this put succeed.
				if (headers != null)
					headers.put("Accept-Encoding", "gzip");
				return headers;
			}
		};

		// Arguments are a 10000 ms timeout, 0 retries and a backoff multiplier of 0, so a slow
		// server fails once after ten seconds instead of being retried.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				(int)TimeUnit.SECONDS.toMillis(10),
				0,
				0));

		// Access the RequestQueue through your singleton class.
		VolleyImageCache.getInstance().getRequestQueue().add(stringRequest);
	}

	/**
	 * Must run before the first request for the parameters to be attached. Calling it again
	 * rebuilds the map from current values such as the version code and tablet state. Throws for a
	 * null Context.
	 */
	public static void initMandatoryParams(Context context) {
		if(context == null)
			throw new IllegalArgumentException("initMandatoryParameter(Context == null), make sure Context != null");

		mandatoryParams = new HashMap<String, String>();
		mandatoryParams.put("osName",       "Android");
		mandatoryParams.put("osTypCd",      "02");
		mandatoryParams.put("osVersion",    android.os.Build.VERSION.RELEASE);
		mandatoryParams.put("deviceId",     DeviceIdUtil.getDeviceId(context));
		// Here modelNm joins manufacturer and product with "_", so a manufacturer "X" with product
		// "Y" gives "X_Y". buildDeviceParams uses MODEL for the same key.
		mandatoryParams.put("modelNm",      android.os.Build.MANUFACTURER + "_" + android.os.Build.PRODUCT);
		mandatoryParams.put("deviceNm",     android.os.Build.MODEL);
		mandatoryParams.put("appId",        "01");
		mandatoryParams.put("appVersion",   "" + AppUtil.getInstance().getVersionCode());
		mandatoryParams.put("appType", "appmw");
		mandatoryParams.put("appVCA", "" + AppUtil.getInstance().getVersionCode());
		mandatoryParams.put("deviceType",   ScreenUtil.isTablet() ? "04" : "02");
		mandatoryParams.put("appWidth", "" + ScreenUtil.getScreenWidthInPixel(null));
	}

	private static String addMandatoryParams(String url) {
		if(url == null || url.trim().length() < 1) {
			DebugLog.error(logTag, "addMandatoryParameter(url), url is either NULL or empty string !");
			return null;
		}

		Uri uri = null;

		try {
			uri = Uri.parse(url);
			if (uri != null && mandatoryParams != null) {
				Uri.Builder builder = uri.buildUpon();

				// HashMap iteration order is unspecified, so the order of the appended parameters
				// can vary.
				for (String key : mandatoryParams.keySet()) {
					if (uri.getQueryParameter(key) == null) {
						builder.appendQueryParameter(key, mandatoryParams.get(key));
					}
				}

				uri = builder.build();
			}
		} catch(Exception e) {
			e.printStackTrace();
			DebugLog.error(logTag, "addMandatoryParameter(" + url + "), parsing url exception: " + e.getLocalizedMessage());
		}

		return uri != null ? uri.toString() : url;
	}

	/**
	 * Inflates a gzip body into a String, decoding the text with the platform default charset.
	 * Returns null for null or empty input and for any IOException, such as bytes that are not
	 * gzip data.
	 */
	private static String decompressGZip(byte[] compressedData) {
		if(compressedData == null || compressedData.length < 1) {
			DebugLog.error(logTag, "decompressGZip(byte[] compressedData), compressedData is null or empty");
			return null;
		}

		StringBuilder sb = new StringBuilder();

		GZIPInputStream gzip = null;
		InputStreamReader inReader = null;
		BufferedReader bufReader = null;
		try {
			gzip = new GZIPInputStream(new ByteArrayInputStream(compressedData));
			inReader = new InputStreamReader(gzip);
			bufReader = new BufferedReader(inReader);

			// Read until read() returns -1
			char[] textBuf = new char[4096];
			int readCount;
			// Reading raw chars keeps line terminators exactly as they are in the body.
			while ((readCount = bufReader.read(textBuf)) != -1) {
				// Appends only the readCount chars just read, so stale chars left in the buffer
				// from an earlier, longer read are not copied.
				sb.append(textBuf, 0, readCount);
			}

			// Close to avoid Leak
			inReader.close();
			bufReader.close();
			gzip.close();
		} catch (IOException e) {
			DebugLog.error(logTag, "decompressGZip(byte[] compressedData), IOException: " + e.getLocalizedMessage());
			return null;
		}

		// Logs the full decompressed body, which appears only while DebugLog.debugEnabled is true.
		DebugLog.debug(logTag, "decompressGZip(byte[] compressedData), byte[] length: " + compressedData.length + ", decompressed length: " + sb.length() + ", decompressed string: " + sb.toString());

		return sb.toString();
	}

	public static void postString(String url, final StringCallback requestCallback) {
		DebugLog.debug(logTag, "postString(url: " + url + ", StringRequestCallback)");

		if(url == null || url.trim().length() < 1) {
			return;
		}

		final String mandatoryUrl = addMandatoryParams(url);

		if(mandatoryUrl == null || mandatoryUrl.trim().length() < 1) {
			return;
		}

		String requestUrl = null;
		String queryBody = null;

		String[] splitedUrl = mandatoryUrl.split("\\?");

		// Needs exactly one "?" followed by text. Otherwise both values stay null, and they are
		// still passed on to postStringWithBody.
		if(splitedUrl != null && splitedUrl.length == 2) {
			requestUrl = splitedUrl[0];
			queryBody = splitedUrl[1];
		}

		postStringWithBody(requestUrl, queryBody, requestCallback);
	}

	private static void postStringWithBody(String url, String body, final StringCallback requestCallback) {
		DebugLog.debug(logTag, "postStringWithBody(url: " + url + ", body: " + body + ", StringRequestCallback)");

		StringRequest postStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				int len = response == null ? 0 : response.trim().length();

				if (callback != null) {
					callback.onReceived(requestUrl, true, response, null);
				}

			}

			StringCallback callback = requestCallback;
			String requestUrl = url;

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.error(logTag, "### postStringWithBody(...).onErrorResponse(VolleyError) : " + error.getMessage());

				if (callback != null) {
					if(error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
						callback.onReceived(requestUrl, false, null, "404");
					} else {
						callback.onReceived(requestUrl, false, null, error.getLocalizedMessage());
					}
				}
			}

			StringCallback callback = requestCallback;
			String requestUrl = url;
		})
		{
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String data = null;
				try {
					boolean bGzipResponse = false;

					if(response != null && response.headers != null) {
						String encodingHeader = response.headers.get("Content-Encoding");
						if(encodingHeader != null && encodingHeader.toLowerCase(Locale.US).contains("gzip"))
							bGzipResponse = true;
					}

					data = response != null && response.data != null ?
							bGzipResponse ? decompressGZip(response.data) : new String(response.data, "UTF-8") :
							null;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return Response.success(
						data,
						HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = null;

				// Throws IllegalStateException through buildDeviceParams if the application
				// context is null.
				params = buildDeviceParams(Mobile11stApplication.getAppContext());

				if(body != null) {
					String[] splited = body.split("&");
					int count = splited == null ? 0 : splited.length;

					for(int nIndex = 0; nIndex < count; nIndex++) {
						String keyValueSet = splited[nIndex];
						String[] keyValue = keyValueSet.split("=");

						if(keyValue != null && keyValue.length == 2) {
							try {
								keyValue[1] = URLDecoder.decode(keyValue[1], "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// Body pairs overwrite device params that share a key. Because
							// postString moved the mandatory query parameters into the body,
							// values such as modelNm in the manufacturer_product form replace the
							// ones from buildDeviceParams.
							params.put(keyValue[0].trim(), keyValue[1].trim());
						}
					}
				}
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Add "Accept-Encoding" into added default-headers
				Map<String, String> headers = addDefaultHeaders(super.getHeaders());
				if (headers != null)
					headers.put("Accept-Encoding", "gzip");
				return headers;
			}
		};

		// Uses the same single 10-second attempt with no retries as the GET request.
		postStringRequest.setRetryPolicy(new DefaultRetryPolicy(
				(int)TimeUnit.SECONDS.toMillis(10),
				0,
				0));

		// Access the RequestQueue through your singleton class.
		VolleyImageCache.getInstance().getRequestQueue().add(postStringRequest);
	}

	/**
	 * Builds a fresh map on every call, so the values are read when Volley asks for the form
	 * parameters rather than being cached.
	 */
	private static Map<String, String> buildDeviceParams(Context context) {
		if(context == null) {
			throw new IllegalStateException("Context is null.");
		}

		String deviceId = DeviceIdUtil.getDeviceId(context);

		Map<String, String> deviceParams = new HashMap<String, String>();
		deviceParams.put("osName",       "Android");
		deviceParams.put("osTypCd",      "02");
		deviceParams.put("osVersion",    android.os.Build.VERSION.RELEASE);
		deviceParams.put("deviceId",     deviceId);
		deviceParams.put("modelNm",      android.os.Build.MODEL);
		deviceParams.put("deviceNm",     android.os.Build.MODEL);

		deviceParams.put("appId",        "01");
		deviceParams.put("appVersion",   "" + AppUtil.getInstance().getVersionCode());
		deviceParams.put("deviceType",   ScreenUtil.isTablet() ? "04" : "02");

		return deviceParams;
	}

	// Volley Request header에 사용할 User Agent를 붙여준다
	private static Map<String, String> addDefaultHeaders(Map<String, String> headers) {
		// An empty map is replaced because Volley's default empty header map cannot be written to.
		// A non-empty map that is passed in is changed in place and returned.
		if(headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		// An existing User-Agent is left unchanged. If UserAgent throws IllegalAccessException,
		// the header is stored with a null value.
		if(!headers.containsKey("User-Agent")){
			String userAgent = null;
			try {
				userAgent = UserAgent.getInstance().getUserAgent(Mobile11stApplication.getAppContext());
			} catch (IllegalAccessException e) {
			}

			headers.put("User-Agent", userAgent);
		} else {
			String userAgent = headers.get("User-Agent");
		}

		return headers;
	}

	/**
	 * Downloads an image asynchronously with Volley's ImageRequest.
	 */
	public static void downloadBitmap(final String url, final int maxWidth, final int maxHeight, final BitmapCallback bitmapCallback) {
		// Both guards return before anything is queued, and no callback is invoked.
		if(url == null || url.trim().length() < 1) {
			DebugLog.error(logTag, "downloadBitmapFromUrl(url: " + url + ", maxWidth: " + maxWidth + ", maxHeight: " + maxHeight + ", BitmapRequestCallback), ERROR url is empty or null");
			return;
		}

		if(bitmapCallback == null) {
			DebugLog.error(logTag, "downloadBitmapFromUrl(url: " + url + ", maxWidth: " + maxWidth + ", maxHeight: " + maxHeight + ", BitmapRequestCallback), ERROR callback is NOT given !!");
			return;
		}

		// logEnabled is checked here on top of the debugEnabled check inside DebugLog.debug, so
		// both must be true for this line to print.
		if (DebugLog.logEnabled)
			DebugLog.debug(logTag, "downloadBitmapFromUrl(url: " + url + ", maxWidth: " + maxWidth + ", maxHeight: " + maxHeight + ", BitmapRequestCallback)");

		// PNG and BMP images keep an alpha channel
		Bitmap.Config configBitmap = Bitmap.Config.RGB_565;
		// The check runs on the lowercased URL, so ".PNG" also selects ARGB_4444. A URL with text
		// after the extension, such as "a.png?v=1", keeps RGB_565, which has no alpha.
		String lowerUrl = url.toLowerCase(Locale.US);
		if (lowerUrl.endsWith(".png") || lowerUrl.endsWith(".bmp"))
			configBitmap = Bitmap.Config.ARGB_4444;

		// Volley's ImageRequest scales the decoded image to fit within maxWidth by maxHeight using
		// CENTER_INSIDE, and treats a bound of 0 as unlimited.
		ImageRequest imageRequest = new ImageRequest(
				url,

				// Response Listener
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmapResponse) {
						// A null bitmap is only logged and is still reported to the callback with
						// success set to true.
						if(bitmapResponse == null) {
							DebugLog.error(logTag, "downloadBitmapFromUrl.onResponse(Bitmap == null), url: " + requestUrl);
						} else {
							DebugLog.debug(logTag, "downloadBitmapFromUrl.onResponse(Bitmap: " + bitmapResponse.getWidth() + "*" + bitmapResponse.getHeight() + "), url: " + requestUrl);
						}


						if (callback != null) {
							callback.onResult(requestUrl, width, height, true, bitmapResponse, null);
						}
					}

					BitmapCallback callback = bitmapCallback;
					String requestUrl = url;
					int width = maxWidth;
					int height = maxHeight;
				},

				// Max Width
				maxWidth,

				// Max Height
				maxHeight,

				// Image ScaleType
				ImageView.ScaleType.CENTER_INSIDE,

				// Bitmap Type
				configBitmap,

				// Error Listener
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.error(logTag, "downloadBitmapFromUrl.onErrorResponse(...).onErrorResponse(VolleyError) : " + error.getCause());

						if (callback != null) {
							// errorMsg is the cause's toString, or "" when the VolleyError has no
							// cause.
							callback.onResult(requestUrl, width, height, false, null, error.getCause() !=null ? error.getCause().toString() : "");
						}
					}

					BitmapCallback callback = bitmapCallback;
					String requestUrl = url;
					int width = maxWidth;
					int height = maxHeight;
				}
		);

		VolleyImageCache.getInstance().getRequestQueue().add(imageRequest);
	}

	/**
	 * Loads into the view straight from VolleyImageCache when url is already cached and skips the
	 * network. Otherwise it downloads within a fixed 1000 by 1000 bound, stores the bitmap in the
	 * cache under url and then sets it on the view.
	 */
	public static void downloadBitmapIntoView(final ImageView imageView, final String url) {
		if(url == null || url.trim().length() < 1) {
			DebugLog.error(logTag, "downloadBitmapFromUrlThenSetIntoImageView(ImageView, url: " + url + ")");
			return;
		}

		if (DebugLog.logEnabled)
			DebugLog.debug(logTag, "downloadBitmapFromUrlThenSetIntoImageView(ImageView, url: " + url + ")");

		// Default Configuration
		ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
		int imageMaxW = 1000;
		int imageMaxH = 1000;
		Bitmap.Config configBitmap = Bitmap.Config.RGB_565;

		// Apply Configurations
		String lowerUrl = url.toLowerCase(Locale.US);
		if (lowerUrl.endsWith(".png") || lowerUrl.endsWith(".bmp"))
			configBitmap = Bitmap.Config.ARGB_4444;


		// If the image is already cached, then use it immediately.
		if(VolleyImageCache.getInstance().isCached(url)) {
			DebugLog.debug(logTag, "image is already cached, so use it immediately");
			VolleyImageCache.getInstance().loadIntoView(url, imageView);
			return;
		}

		// Download then set
		ImageRequest imageRequest = new ImageRequest(
				url,

				// Response Listener
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmapResponse) {
						// A null bitmap is neither cached nor set, so the view keeps whatever it
						// showed before.
						if(bitmapResponse == null) {
							DebugLog.error(logTag, "downloadBitmapFromUrlThenSetIntoImageView.onResponse(Bitmap == null), url: " + requestUrl);
						} else {
							DebugLog.debug(logTag, "downloadBitmapFromUrlThenSetIntoImageView.onResponse(Bitmap: " + bitmapResponse.getWidth() + "*" + bitmapResponse.getHeight() + "), url: " + requestUrl);

							// Cache it
							VolleyImageCache.getInstance().saveBitmapToCache(requestUrl, bitmapResponse);

							// And set
							view.setImageBitmap(bitmapResponse);
						}
					}

					// Keeps the ImageView reachable until Volley delivers the response, which by
					// default happens on the main thread, where setImageBitmap may be called.
					ImageView view = imageView;
					String requestUrl = url;
				},

				// Max Width
				imageMaxW,

				// Max Height
				imageMaxH,

				// Image ScaleType
				scaleType,

				// Bitmap Type
				configBitmap,

				// Error Listener
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, and the view is left untouched.
						if (DebugLog.logEnabled)
							DebugLog.error(logTag, "downloadBitmapFromUrlThenSetIntoImageView.onErrorResponse(...).onErrorResponse(VolleyError) : " + error.getCause());
					}

					ImageView view = imageView;
					String requestUrl = url;
				}
		);

		VolleyImageCache.getInstance().getRequestQueue().add(imageRequest);
	}
}
