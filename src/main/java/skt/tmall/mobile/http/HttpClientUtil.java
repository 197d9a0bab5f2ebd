/*
 * Performs blocking GET or form-encoded POST requests over HttpURLConnection and returns the
 * response body as one string, turning encoding, timeout, I/O and runtime failures into
 * ParamException. When cookie handling is enabled, applyCookies copies the WebView cookie store
 * into the request before anything is sent, and storeCookies writes the response's Set-Cookie
 * headers back after the body has been read, so these requests and WebView pages share one
 * session. request is the shorthand that never yields null, while executeRequest can allow an
 * empty result.
 */
package skt.tmall.mobile.http;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skt.tmall.mobile.dialog.AppLogger;

/**
 * HTTP requests that share cookies with the WebView cookie store.
 */
public class HttpClientUtil
{

	public static boolean debugEnabled = false;

	/**
	 * Calls executeRequest with allowEmptyResponse false, so the caller gets a body string or a
	 * ParamException, never null.
	 */
	public static String request(Context ctx, String url, Map<String, String> params, String charset,
			boolean isCookieFunctionEnabled) throws ParamException
	{
		return executeRequest(ctx, url, params, charset, isCookieFunctionEnabled, false);
	}

	private static String buildQueryString(Map<String, String> params) throws UnsupportedEncodingException
	{
		// Keys and values are URL-encoded as UTF-8 and joined as key=value pairs with an
		// ampersand, in the map's iteration order; a space becomes a plus, so a pair q to "a b"
		// gives q=a+b. An empty map gives an empty string, which still makes the request a POST.
		StringBuilder s = new StringBuilder();

		boolean first = true;

		for (Map.Entry<String, String> param : params.entrySet()) {
			if (first) {
				first = false;
			}
			else {
				s.append("&");
			}
			s.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}

		return s.toString();
	}

	/**
	 * Lines are joined without their line breaks and decoded with the platform default charset. An
	 * IOException mid-read is rethrown wrapped in a RuntimeException.
	 */
	private static String readStream(InputStream in)
	{
		StringBuilder result = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
		}
		catch (final IOException e) {
			throw new RuntimeException(e);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result.toString();
	}

	/**
	 * Sends a GET request, or a POST with the given form parameters, and returns the response body.
	 * Unless an empty response is allowed, a missing response is reported in place of any other error.
	 */
	public static String executeRequest(Context ctx, String url, Map<String, String> params, String charset,
			boolean isCookieFunctionEnabled, boolean allowEmptyResponse) throws ParamException
	{
		BufferedInputStream in = null;
		OutputStream o = null;
		String result = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect wait is capped at 4 s and each read at 10 s; either limit raises
			// SocketTimeoutException, which gets the retry message below.
			conn.setConnectTimeout(4000);
			conn.setReadTimeout(10000);
			// getUserAgent is the only call in this block that can throw IllegalAccessException,
			// which is why that exception is caught below.
			conn.setRequestProperty("User-Agent", UserAgent.getInstance().getUserAgent(ctx));
			conn.setUseCaches(false);

			// Cookies must be set while headers can still change, that is before the output or
			// input stream is opened.
			if (isCookieFunctionEnabled) {
				applyCookies(ctx, url, conn);
			}

			// POST
			if (params != null) {
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				o = conn.getOutputStream();
				BufferedWriter w = new BufferedWriter(new OutputStreamWriter(o, "UTF-8"));
				w.write(buildQueryString(params));
				w.flush();
				w.close();
			}
			// GET
			else {
				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.setDoInput(true);
			}

			in = new BufferedInputStream(conn.getInputStream());
			if (in != null) {
				result = readStream(in);
			}

			// Set-Cookie headers are stored only after the whole body has been read without error.
			if (isCookieFunctionEnabled) {
				storeCookies(ctx, url, conn);
			}

		}
		catch (final UnsupportedEncodingException e) {
			throw new ParamException("It is encoding that is not supported.", e);
		}
		catch (final SocketTimeoutException e) {
			throw new ParamException("The server response time is exceeded. Please try again after a while.", e);
		}
		catch (final RuntimeException e) {
			throw new ParamException("Unknown error", e);
		}
		catch (final IOException e) {
			throw new ParamException("Wrong data have been received. This may be because network is not authenticated or there is a temporary failure. Please try again after checking." + e.toString(), e);
		}
		catch (final IllegalAccessException e) {
			throw new ParamException("Wrong data have been received. This may be because network is not authenticated or there is a temporary failure. Please try again after checking." + e.toString(), e);
		}
		finally {
			// Streams are closed and the connection dropped before the empty-response check, so
			// resources are released even when that check throws.
			if (o != null) {
				try {
					o.close();
				}
				catch (IOException e) {
					throw new ParamException("Wrong data have been received. This may be because network is not authenticated or there is a temporary failure. Please try again after checking." + e.toString(), e);
				}
			}
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					throw new ParamException("Wrong data have been received. This may be because network is not authenticated or there is a temporary failure. Please try again after checking." + e.toString(), e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}

			// Invalid result
			if (!allowEmptyResponse && result == null) {
				AppLogger.logError("acme-HttpClientUtil", "Fail to response of: " + url);
				throw new ParamException("Data reception fails. This may be because the network is not authenticated or there is a temporary failure. Please try again after checking.");
			}
		}

		return result;
	}

	/**
	 * Splits the WebView cookies of the URL into domain and host cookies and sends both with the request.
	 */
	@SuppressWarnings("deprecation")
	public static void applyCookies(Context context, String url, HttpURLConnection cn)
	{
		CookieManager cookieManager = CookieManager.getInstance();

		if (cookieManager != null) {

			// Pending cookie changes are synced on older platforms or flushed on newer ones, so
			// cookies just set by WebView pages are visible here.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.createInstance(context).sync();
			}
			else {
				cookieManager.flush();
			}

			try {
				URL req = new URL(url);
				String host = req.getHost();
				// Keeps the host from its first dot on, e.g. m.example.org becomes .example.org; a
				// host with no dot makes substring(-1) throw, the last catch logs it, and the
				// request goes out without a Cookie header.
				host = host.substring(host.indexOf("."));
				String cookie = cookieManager.getCookie(url);
				String domainCookie = cookieManager.getCookie(host);
				Map<String,String> hostCookies = new HashMap<String, String>();
				Map<String,String> domainCookies= new HashMap<String, String>();;
				Map<String,String> domainCookiesKeys = new HashMap<String, String>();
				String[] domainCookieArray = null;

				// Only the names of the parent-domain cookies are used; they decide which of the
				// URL's cookies are treated as domain cookies.
				if (domainCookie != null) {
					domainCookieArray = domainCookie.split(";");
					for (int i = 0; i < domainCookieArray.length; i++) {
						String[] strDomainCookie = domainCookieArray[i].split("=", 2);
						if (strDomainCookie != null && strDomainCookie.length > 1) {
							domainCookiesKeys.put(strDomainCookie[0].trim(), strDomainCookie[1].trim());
						}
					}
				}

				// Each URL cookie goes into exactly one map: domainCookies if the parent domain
				// has a cookie of the same name, otherwise hostCookies. Fragments without an
				// equals sign are dropped.
				if (cookie != null) {
					String[] cookieArray = cookie.split(";");
					for (int i = 0; i < cookieArray.length; i++) {
						String[] strCookie = cookieArray[i].split("=", 2);
						if (strCookie != null && strCookie.length > 1) {
							String strKey = strCookie[0].trim();
							String strValue = strCookie[1].trim();

							if (domainCookiesKeys.containsKey(strKey)) {
								domainCookies.put(strKey, strValue);
							}
							else {
								hostCookies.put(strKey, strValue);
							}
						}
					}
				}

				// Both groups are written back under the parent domain and the exact host, then
				// sent as one header; for URL cookies a=1; b=2 where only a exists on the domain,
				// the header is a=1;b=2;.
				String setDomainCookie = "";
				for (String domainKey : domainCookies.keySet()) {
					setDomainCookie += domainKey + "=" + domainCookies.get(domainKey) + ";";
				}
				cookieManager.setCookie(host, setDomainCookie);

				String setHostCookie = "";
				for (String hostKey : hostCookies.keySet()) {
					setHostCookie += hostKey + "=" + hostCookies.get(hostKey) + ";";
				}
				cookieManager.setCookie(req.getHost(), setHostCookie);

				cn.setRequestProperty("Cookie", setDomainCookie + setHostCookie);

				if (AppLogger.debugEnabled) {
					AppLogger.logVerbose(
							"acme-HttpClientUtil",
							"Request cookies of " + url + "\n"
									+ host + " cookies\n" + domainCookies.keySet().toString()
									+ "\n" + req.getHost() + " cookies\n"
									+ hostCookies.keySet().toString());
				}
			}
			catch (MalformedURLException malf) {
				AppLogger.logError("acme-HttpClientUtil", "Fail to set cookie." + malf.getMessage(), malf);
			}
			catch (IllegalStateException illeg) {
				AppLogger.logError("acme-HttpClientUtil", "Fail to set cookie." + illeg.getMessage(), illeg);
			}
			catch (Exception e) {
				AppLogger.logError("acme-HttpClientUtil", "Fail to set cookie." + e.getMessage(), e);
			}
		}
	}

	/**
	 * Stores the Set-Cookie headers of the response in the WebView cookie store.
	 */
	@SuppressWarnings("deprecation")
	public static void storeCookies(Context context, String url, HttpURLConnection cn)
	{
		CookieManager cookieManager = CookieManager.getInstance();

		if (cookieManager != null) {

			cookieManager.setAcceptCookie(true);
			StringBuilder sb = new StringBuilder();
			List<String> headers = cn.getHeaderFields().get("Set-Cookie");

			// Only values containing an equals sign are stored, each under the request URL; the
			// sync or flush afterwards persists them for WebView.
			if (headers != null) {
				for (String str : headers) {
					String[] cookie = null;
					if (str.contains("=")) {
						cookie = str.split("=");
					}

					if (cookie != null) {
						cookieManager.setCookie(url, str);
						sb.append(str + "\n");
					}
				}
			}

			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.createInstance(context).sync();
			}
			else {
				cookieManager.flush();
			}
		}
	}

}
