/*
 * Process-wide image cache built around a Volley RequestQueue and ImageLoader. initialize creates
 * the single instance, or empties its memory cache on later calls, and getInstance returns it, so
 * initialize must run first. Bitmaps sit in an LruCache sized in bytes to one eighth of the
 * maximum heap, and the ImageLoader reads and writes it. saveBitmapToCache also queues a file
 * write on a background HandlerThread through FileCacheUtil, and every stopRequestQueue schedules
 * an automatic restart.
 */
package cn.com.lorlelin.mobile.filecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import cn.com.lorlelin.mobile.util.DebugLog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.Locale;

public class VolleyImageCache
{	
	
	/**
	 * One background looper thread for file writes; posted writes run one at a time, in the order
	 * they were submitted, off the caller's thread.
	 */
	private static class SaveFileHandlerThread extends HandlerThread
	{
		Handler handler = null;
		SaveFileHandlerThread()
		{
			super("SaveFileHandlerThread");
			DebugLog.debug(TAG, "SaveFileHandlerThread() constructor");
			// The thread is started before getLooper, which waits until the looper is ready, so
			// the handler runs its posts on this thread.
			start();
			handler = new Handler(getLooper());
		}

		public void saveBitmapToFile(final String url, final Bitmap bitmap , final boolean isPng)
		{
			handler.post(new Runnable() 
			{
				public void run() 
				{
					DebugLog.debug(TAG, "SaveFileHandlerThread.run(...), url: " + url);
					FileCacheUtil.getInstance().saveBitmapToFile(url, bitmap, isPng);
				}
			});
			// Logged as soon as the write is queued, not when it completes.
			DebugLog.debug(TAG, "SaveFileHandlerThread.SaveBitmapToFile(...) ... finished ...");
		}
	}


	private static final String TAG = VolleyImageCache.class.getSimpleName();
	private static Context context = null;
	private static VolleyImageCache instance = null;
	private LruCache<String, Bitmap> bitmapCache;
	private ImageLoader imageLoader;
	private RequestQueue requestQueue;
	private SaveFileHandlerThread saveHandlerThread = null;
	private static BitmapFactory.Options decodeOptions = null;
	private boolean isQueueStarted = false;
	
	
	private VolleyImageCache(Context context) 
	{
		DebugLog.debug(TAG, "HVolleyImageCacheSingleton(Context)");
		VolleyImageCache.context = context;
		FileCacheUtil.init(context);
		requestQueue = Volley.newRequestQueue(context);
		// Example: a 256 MB heap limit gives a 32 MB cache, 33554432 bytes; sizeOf below also
		// counts bytes, so the limit and the entry sizes use the same unit.
		int maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		DebugLog.debug(TAG, "HVolleyImageCacheSingleton(Context), setting cache size to: " + maxCacheSize + " bytes");
	    bitmapCache = new LruCache<String, Bitmap>(maxCacheSize) 
	    {
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap) 
	        {
	        	return calculateBitmapSize(key, bitmap);
	        }
	        
	        protected int calculateBitmapSize(String key, Bitmap bitmap)
	        {
	            // getByteCount needs API 12; older versions multiply row bytes by height, so a
	            // 100x100 ARGB_8888 bitmap is 400 * 100 = 40000 bytes either way.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
	            	return bitmap.getByteCount();
	            return bitmap.getRowBytes() * bitmap.getHeight();
	        }
	    };
	    imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() 
	    {
	        @Override
	        public void putBitmap(String cacheKey, Bitmap bitmap) 
	        {
	        	bitmapCache.put(cacheKey, bitmap);
	        }
	        
	        @Override
	        public Bitmap getBitmap(String cacheKey) 
	        {
	        	Bitmap bitmap = null;
	        	// A null or empty key is logged and treated as a miss, so the ImageLoader goes on
	        	// to request the image.
	        	if(cacheKey != null && cacheKey.length() >= 1)
	        		bitmap = bitmapCache.get(cacheKey);
	        	else
	        		DebugLog.error(TAG, "ImageLoader.getBitmap(null OR empty string)");
	            return bitmap;
	        }
	    });
	}
	
    /** Saves bitmap to cache and to file later */
	public void saveBitmapToCache(String cacheKey, Bitmap bitmap) 
	{
    	DebugLog.debug(TAG, "saveBitmapToCache(cacheKey: " + cacheKey + ", Bitmap)");
		if(cacheKey != null && cacheKey.length() >= 1)
		{
			if(bitmap == null)
				DebugLog.error(TAG, "saveBitmapToCache(" + cacheKey + ", Bitmap: null), ignore ..");
			else
			{
		    	bitmapCache.put(cacheKey, bitmap); // to memory cache
				
		        Bitmap.Config config = bitmap.getConfig();
				// PNG is chosen for ARGB_4444 or ARGB_8888 bitmaps, or when the key contains
				// ".png" in any letter case; an RGB_565 bitmap from a ".jpg" URL gets false.
				final boolean isPng = (config != null && 
						(config == Bitmap.Config.ARGB_4444 || config == Bitmap.Config.ARGB_8888)) ||
						cacheKey.toLowerCase(Locale.US).contains(".png");
				// The writer thread is created on the first save and reused for the rest of the
				// instance's life.
				if(saveHandlerThread == null)
					saveHandlerThread = new SaveFileHandlerThread();
				saveHandlerThread.saveBitmapToFile(cacheKey, bitmap, isPng);
			}
		}
		else
			DebugLog.error(TAG, "saveBitmapToCache(null OR empty string, Bitmap), ignore ..");
	}

	public static VolleyImageCache getInstance()
	{
		if(instance == null)
			throw new IllegalStateException("getInstance() is called without previously called initialize(Context)");
		return instance;
	}

	public static VolleyImageCache initialize(Context context) 
	{
		// A repeated initialize keeps the first context and queue and only evicts the cached
		// bitmaps.
		if (instance == null) 
			instance = new VolleyImageCache(context);
		else
		{
			if(instance.bitmapCache != null)
				instance.bitmapCache.evictAll();
		}
		return instance;
	}
	
	public boolean isCached(String key)
	{
		// Checks memory only, not saved files; the lookup also marks the entry as recently used,
		// and a null key makes LruCache throw NullPointerException.
		return bitmapCache.get(key) != null;
	}

	public void loadIntoView(String key, ImageView imageView)
	{
		// Only a bitmap already in memory is shown; on a miss the view is left as it was.
		Bitmap imgBitmap = bitmapCache.get(key);
		if (imgBitmap != null) 
			imageView.setImageBitmap(imgBitmap);
	}

	public RequestQueue getRequestQueue() 
	{
		return requestQueue;
	}
	

	private final long restartDelayMs = 2500;
	private final int restartMessageWhat = 0;
	/**
	 * Built while the instance is constructed, so restart messages are handled on the looper of
	 * the thread that first called initialize.
	 */
	private Handler restartHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			DebugLog.debug(TAG, "*** RECEIVED request to restart RequestQueue ***");
			// If the queue was started again before the delay ran out, the message does nothing.
			if (!isQueueStarted) 
			{
				DebugLog.debug(TAG, "*** isRequestQueueStarted: " + isQueueStarted + ", so restart RequestQueue now ***");
				startRequestQueue();
			}
		}
	};

	// Call to stop vollley activity
	public void stopRequestQueue() 
	{
		if (isQueueStarted) 
		{
			isQueueStarted = false;
			requestQueue.stop();
			// Removing the pending message first keeps repeated stops to one restart, 2500 ms
			// after the last stop. restartMessageWhat is the message code, 0.
			restartHandler.removeMessages(restartMessageWhat);
			restartHandler.sendEmptyMessageDelayed(restartMessageWhat, restartDelayMs);
		}
	}
	
	// Call to restart vollley activity
	public void startRequestQueue() 
	{
		// The flag keeps repeated calls to a single queue start until the next stop.
		if (!isQueueStarted) 
		{
			isQueueStarted = true;
			requestQueue.start();
		}
	}

	public ImageLoader getImageLoader() 
	{
		return imageLoader;
	}
	
	public static BitmapFactory.Options getDecodeOptions()
	{
		// One options object is created and then shared by every caller, so a change made by one
		// caller is seen by all; inSampleSize 1 decodes at full resolution.
		if(decodeOptions == null)
		{
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inDither = false;
			decodeOptions.inPurgeable  = true;
			decodeOptions.inInputShareable   = true;
			decodeOptions.inTempStorage = new byte[32 * 1024];
			decodeOptions.inSampleSize = 1;
		}
		return decodeOptions;
	}
	
	
}
