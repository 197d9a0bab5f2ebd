/*
 * Sends one multipart/form-data POST made of text and file parts and returns the body of a 200
 * reply. The constructor opens the connection, sets every header, attaches WebView cookies and
 * opens the output stream; callers then add parameters and call upload once, which writes the text
 * parts, then the file parts, then the closing boundary, and reads the reply. Progress reaches the
 * callback in two phases: byte counts while writing, then a timer adding one point every 300 ms
 * while the response is awaited. Set-Cookie headers of a 200 reply go back into the WebView cookie
 * store.
 */
package skt.tmall.mobile.http;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import skt.tmall.mobile.dialog.AppLogger;

public class MultipartUploader
{

	/**
	 * Called in the order onStart, onProgressChanged repeatedly, onReceive, onFinish; onFinish
	 * follows only a 200 reply, and timer-driven progress calls arrive on the Timer's own thread.
	 */
	public interface UploadCallback
	{
		public void onStart();

		public void onProgressChanged(int progress);

		public void onReceive();

		public void onFinish();
	}

	private final String logTag = "acme-MultipartUtil";

	private String charset;
	private final String boundary;
	private OutputStream outputStream;
	private Map<String, String> textParams;
	private Map<String, File> fileParams;
	private int progress;
	/**
	 * Estimated size from the add methods, doubled in upload; uploadedBytes is divided by it to
	 * give the percentage.
	 */
	private long totalBytes;
	private long uploadedBytes;
	private Timer timer;
	/**
	 * A TimerTask can be scheduled only once, so each instance supports a single upload.
	 */
	TimerTask progressTask;
	private Context context;
	private HttpURLConnection connection;
	private UploadCallback listener;

	public MultipartUploader(Context context, String url, UploadCallback cb, String charset) throws IOException
	{
		// A null charset falls back to UTF-8, used for part headers, text values and as the
		// default for decoding the reply.
		this.charset = null != charset ? charset : "UTF-8";
		this.context = context;

		this.listener = cb;

		// Built from the current time in milliseconds and repeated as the delimiter line of every
		// part.
		boundary = "===" + System.currentTimeMillis() + "===";

		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(4000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("Accept-Charset", this.charset);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// A failed user-agent lookup is only printed, and the upload proceeds without that header.
		try {
			connection.setRequestProperty("User-Agent", UserAgent.getInstance().getUserAgent(this.context));
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		attachCookies(context, url, connection);

		// Opening the output stream connects, so every request property has to be set before this
		// line.
		outputStream = new DataOutputStream(connection.getOutputStream());

		progress = 0;
		totalBytes = 0;

		// dummy data progress
		timer = new Timer();
		// Adds one point per tick up to 100; starting from 50 it reaches 100 after 50 ticks, about
		// 15 s at the 300 ms period set in readResponse.
		progressTask = new TimerTask() {

			@Override
			public void run()
			{
				if (listener != null) {
					progress++;
					if (progress > 100)
						progress = 100;
					listener.onProgressChanged(progress);
				}
			}
		};

		textParams = new HashMap<String, String>();
		fileParams = new HashMap<String, File>();
	}

	public void addTextParam(String key, String value)
	{
		textParams.put(key, value);
		// count bytes
		totalBytes += (key + value).length();
	}

	public void addFileParam(String key, File file)
	{
		fileParams.put(key, file);
		// count bytes
		totalBytes += file.length();
	}

	public String upload() throws IOException
	{
		if (listener != null) {
			listener.onStart();
		}

		// Doubling leaves roughly half the scale to the timer: one 1000-byte file gives totalBytes
		// 2000, so its data alone moves progress to 50, and part headers add a few points.
		totalBytes = totalBytes * 2;
		try {
			// write parts
			for (String key : textParams.keySet()) {
				writeTextPart(key, textParams.get(key));
			}

			for (String key : fileParams.keySet()) {
				writeFilePart(key, fileParams.get(key));
			}

			return readResponse();
		}
		catch (IOException e) {
			timer.cancel();
			connection.disconnect();
			throw e;
		}
	}

	private void updateProgress(long readBytes)
	{
		// For example 1500 of 2000 bytes gives 75; the product is computed in long, so large files
		// do not overflow it.
		uploadedBytes += readBytes;
		// With no bytes counted (no parameters, or only empty files) totalBytes stays 0 and
		// progress stays 0. The value is capped at 100 here.
		progress = totalBytes > 0 ? (int) Math.min(100L, uploadedBytes * 100L / totalBytes) : 0;
		if (listener != null) {
			listener.onProgressChanged(progress);
		}

	}

	private void writeTextPart(String key, String value) throws IOException
	{
		StringBuilder s = new StringBuilder();
		s.append("--" + boundary).append("\r\n");
		s.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
		s.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
		s.append("\r\n");
		s.append(value).append("\r\n");

		// write
		byte[] bytes = s.toString().getBytes(charset);
		outputStream.write(bytes);
		outputStream.flush();

		// update progress
		updateProgress(bytes.length);
	}

	private void writeFilePart(String key, File file) throws IOException
	{
		String fileName = file.getName();

		// header
		StringBuilder s = new StringBuilder();
		s.append("--" + boundary).append("\r\n");
		s.append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"").append(
				"\r\n");
		s.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append("\r\n");
		s.append("Content-Transfer-Encoding: binary").append("\r\n");
		s.append("\r\n");

		// write header
		byte[] bytes = s.toString().getBytes(charset);
		outputStream.write(bytes);
		outputStream.flush();

		// update progress
		updateProgress(bytes.length);

		// write file data

		FileInputStream fis = new FileInputStream(file);

		// File data is copied in 4096-byte chunks, with a progress update after each chunk.
		byte[] data = new byte[4096];
		int bytesRead;
		while ((bytesRead = fis.read(data)) != -1) {
			outputStream.write(data, 0, bytesRead);
			// update progress
			updateProgress(bytesRead);
		}
		outputStream.flush();

		fis.close();

		// write end part
		byte[] endBytes = "\r\n".getBytes(charset);
		outputStream.write(endBytes);
		outputStream.flush();

		// update progress
		updateProgress(endBytes.length);

	}

	private String readResponse() throws IOException
	{
		String name = new String();
		StringBuilder s = new StringBuilder();
		s.append("\r\n");
		s.append("--" + boundary + "--").append("\r\n");
		// write end part
		byte[] endBytes = s.toString().getBytes(charset);
		outputStream.write(endBytes);
		outputStream.flush();
		// The body must be complete and the stream closed before getResponseCode waits for the
		// reply.
		outputStream.close();
		// update progress
		updateProgress(endBytes.length);
		// update progress
		if (listener != null) {
			listener.onReceive();
		}
		// Timer ticks begin only now, 300 ms apart, while the server response is awaited.
		timer.schedule(progressTask, 300, 300);

		// read response
		int responseCode = connection.getResponseCode();

		String responseString = null;

		// Only 200 counts as success; any other code, including other 2xx codes, becomes an
		// IOException.
		switch (responseCode) {
		case HttpURLConnection.HTTP_OK:
			InputStreamReader reader = new InputStreamReader(connection.getInputStream(), responseCharset());
			StringWriter swriter = new StringWriter();

			char[] cbuf = new char[4096];
			int cnt = 0;
			while ((cnt = reader.read(cbuf)) != -1)
				swriter.write(cbuf, 0, cnt);

			responseString = swriter.toString();

			// Cookies are stored under the connection's URL rather than the constructor argument.
			storeCookies(context, connection.getURL().toString(), connection);

			swriter.close();
			reader.close();
			connection.disconnect();

			if (listener != null) {
				listener.onFinish();
			}
			timer.cancel();
			return responseString;

		default:
			timer.cancel();
			throw new IOException("Server returned non-OK status: " + responseCode);
		}
	}

	private String responseCharset()
	{
		// Takes the charset parameter of the reply's Content-Type, e.g. text/html;
		// charset=ISO-8859-1 gives ISO-8859-1; without the header or the parameter the request
		// charset is used. The match on charset= is case-sensitive.
		String ret = charset;
		String contentType = connection.getHeaderField("Content-Type");
		if (contentType == null) {
			return ret;
		}

		contentType = contentType.replace(" ", "");

		String[] vs = contentType.split(";");
		for (String s : vs) {
			if (s.startsWith("charset=")) {
				ret = s.split("=", 2)[1];
				break;
			}
		}

		return ret;
	}

	@SuppressWarnings("deprecation")
	private void attachCookies(Context context, String url, URLConnection conn)
	{
		// Older platforms need the sync manager created before CookieManager is used.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context);
		}

		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null) {
			String cookie = cookieManager.getCookie(url);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}

			// The pattern replaces each value up to the next semicolon, so a=1; b=2 is logged as
			// a=***; b=***.
			if (AppLogger.debugEnabled) {
				// cookie values are masked in the log
				AppLogger.logError(logTag, "Request cookies of" + url + "\n"
						+ (cookie != null ? cookie.replaceAll("=[^;]*", "=***") : null));
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void storeCookies(Context context, String url, URLConnection conn)
	{
		// Failures are only logged, so a cookie error does not fail an upload whose reply has
		// already been read.
		try {
			List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
			if (cookies != null) {
				CookieManager cookieManager = CookieManager.getInstance();
				if (cookieManager != null) {
					cookieManager.setAcceptCookie(true);
					StringBuilder sb = new StringBuilder();
					for (String str : cookies) {
						if (str != null) {
							cookieManager.setCookie(url, str);
							sb.append(str + "\n");
						}
					}
					// The mask pattern also stops at line breaks, so each stored header is masked
					// on its own line.
					if (AppLogger.debugEnabled) {
						// cookie values are masked in the log
						AppLogger.logError(logTag, "Response Set-Cookie of " + url + "\n"
								+ sb.toString().replaceAll("=[^;\n]*", "=***"));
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
		catch (IllegalStateException e) {
			AppLogger.logError(logTag, "Fail to sync cookie." + e.getMessage(), e);
		}
		catch (Exception e) {
			AppLogger.logError(logTag, "Fail to sync cookie." + e.getMessage(), e);
		}
	}

}
