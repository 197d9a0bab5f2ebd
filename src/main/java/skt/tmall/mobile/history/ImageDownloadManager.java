package skt.tmall.mobile.history;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import skt.tmall.mobile.dialog.AppLogger;

/**
 * Singleton that loads bitmaps for URLs on a background thread. It checks a hard LRU cache first,
 * then soft references, then disk, then the network.
 */
public class ImageDownloadManager {
	private static String TAG = "SImageDownloadManager";
	private static ImageDownloadManager instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ImageDownloadManager getInstance(){
		if( instance == null ){
			instance = new ImageDownloadManager(); 			
		}

		return instance;
	}


	// 이미지 캐쉬
    private final static int HARD_CACHE_CAPACITY = 10;

    // Hard cache, with a fixed maximum capacity
    private final HashMap<String, Bitmap> lruCache = new LinkedHashMap<String, Bitmap>(
            HARD_CACHE_CAPACITY / 2, 0.75f, true) {

		// The third constructor argument (true) selects access order, so reads also refresh
		// recency. The initial capacity is 10 / 2 = 5. This hook runs after each put: at 11
		// entries the least recently used bitmap moves to softCache instead of being dropped.
		@Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                // Entries push-out of hard reference cache are transferred to
                // soft reference cache
                softCache.put(eldest.getKey(),new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

    // Soft cache for bitmaps kicked out of hard cache
    private final static ConcurrentHashMap<String, SoftReference<Bitmap> > softCache = new ConcurrentHashMap<String, SoftReference<Bitmap> >(HARD_CACHE_CAPACITY / 2);

    private final Handler handler = new Handler();

    /**
     * 캐쉬정리 쓰레드
     */
    private final Runnable clearRunnable = new Runnable() {
        public void run() {
        	clearCache();
        }
    };

    private ImageDownloadManager(){        
    }
    
    public class DownloadTask {
    	private String [] urls;    	
    	private BitmapsCallback listener;
    	private final WeakReference<Context> contextRef;
    	private Bitmap[] bitmaps;

		/**
		 * Field initializers run before this body, so the thread already exists and can be named
		 * here. A null context leaves contextRef null.
		 */
		public DownloadTask(Context context, final String [] urls, final BitmapsCallback listener){
    		if( context != null )
    			contextRef = new WeakReference<Context>(context);
    		else 
    			contextRef = null;

    		this.urls = urls;
   			this.listener = listener;	    		
   			thread.setName("SImageDownloadThread");
	    }

    	/**
    	 * Loads every URL on this thread, then posts delivery to the Activity's UI thread. If the
    	 * context is not an Activity or has been collected, the exception is printed and the
    	 * listener is never called.
    	 */
    	Thread thread = new Thread( new Runnable(){
			@Override
			public void run() {
				try{					
					Bitmap[] loadedBitmaps = loadBitmaps();					
					((Activity)contextRef.get()).runOnUiThread( new Runnable(){
						@Override
						public void run() {
							deliverBitmaps( loadedBitmaps );
						}						
					});
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}    		
    	});
    	
    	/**
    	 * The result has the same length and order as urls. A null or blank URL yields a null
    	 * slot. Each URL is tried in memory, then disk, then network.
    	 */
    	protected Bitmap[] loadBitmaps(){
    		Bitmap bitmap = null;
    		this.bitmaps = new Bitmap[this.urls.length];

    		for( int i=0; i<this.urls.length; i++){
    			if( this.urls[i] == null || "".equals(this.urls[i].trim()) ){
    				this.bitmaps[i] = null;
    				continue;
    			}
    			
    			// 메모리 캐쉬에 이미지가 있는 경우
    			bitmap = getMemoryCache( urls[i] );
    			if( bitmap != null )
    			{
    				this.bitmaps[i] = bitmap;
    			}else{
    				// 내부저장소 등에서 찾는다. 
    				bitmap = fetchFromDisk(contextRef.get(), urls[i]);
    				if( bitmap != null ){
    					this.bitmaps[i] = bitmap;
        				putMemoryCache(urls[i], this.bitmaps[i]);	                            					
    				}else{
    					// 다운로드등의 경로로 뺀다.
	                    this.bitmaps[i] = downloadBitmap(urls[i]);
	                    // A failed download returns null, which putMemoryCache ignores, so the URL
	                    // is tried again on the next request.
	                    putMemoryCache(urls[i], this.bitmaps[i]);
	                    // disk에 쓰기 
	                    notifyImageLoaded(contextRef.get(), urls[i], this.bitmaps[i]);
    				}
    			}
    		}

			return this.bitmaps;    	
    	}

    	/**
    	 * Runs on the UI thread. With no listener the bitmaps are discarded.
    	 */
    	protected void deliverBitmaps(Bitmap[] bitmaps){
    		if( this.listener != null )
    			this.listener.onBitmapsLoaded( bitmaps );
    	}

    	public void start(){
    		thread.start();
    	}
    }
    
    /**
     * 스킨등 URL로부터 블럭이미지를 설정하는 기능을 제공한다. 
     * @param context
     * @param normal
     * @param pressed
     * @param disabled
     * @param view
     */
    public void setButtonImage(final Context context, String normal, String pressed, String disabled, final View view ){
    	// Only normal is required. A null or blank pressed or disabled URL just leaves that state
    	// out of the drawable.
    	if( context == null || normal == null || "".equals(normal.trim()))
    		return;
    	
    	AppLogger.logInfo(TAG, "setButtonImage = " + normal );
    	    	
    	new DownloadTask(context, new String[]{normal, pressed, disabled}, new BitmapsCallback(){
			@Override
			public void onBitmapsLoaded( Bitmap[] bitmaps ) {
				try{
					if( bitmaps[0] == null ) return;
					if( view instanceof Button ){
						Button b = (Button)view;

					    StateListDrawable sd = new StateListDrawable();
					    
					    // StateListDrawable uses the first state that matches, so disabled is
					    // added before pressed. Not-pressed is added last as the fallback. A
					    // disabled, unpressed button therefore shows bitmaps[2].
					    if( bitmaps[2] != null ) sd.addState(new int[] {-android.R.attr.state_enabled},  new BitmapDrawable(context.getResources(), bitmaps[2] ));
					    if( bitmaps[1] != null ) sd.addState(new int[] { android.R.attr.state_pressed}, 	new BitmapDrawable(context.getResources(), bitmaps[1] ));
					    if( bitmaps[0] != null ) sd.addState(new int[] {-android.R.attr.state_pressed},  	new BitmapDrawable(context.getResources(), bitmaps[0] ));

					    // setBackground exists from API 16 (Jelly Bean); older devices use
					    // setBackgroundDrawable.
					    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					    	b.setBackground(sd);
						} else {
					    	b.setBackgroundDrawable(sd);
						}
					}
				}catch(Exception e ){					
				}
			}
    	}).start();
    }
    
    public void setBackgroundImage(final Context context, String normal, final View view ){
    	if( context == null || normal == null || "".equals(normal.trim()))
    		return;
    	
    	
    	new DownloadTask(context, new String[]{normal}, new BitmapsCallback(){
			@Override
			public void onBitmapsLoaded( Bitmap[] bitmaps ) {
				try{
					if( bitmaps[0] == null ) return;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					    view.setBackground(new BitmapDrawable(context.getResources(), bitmaps[0] ));
					} else {
						view.setBackgroundDrawable( new BitmapDrawable(context.getResources(), bitmaps[0] ));
					}
				}catch(Exception e ){					
				}
			}   		
    	}).start();
    }



	/**
	 * Always returns null, so every memory-cache miss goes to the network.
	 */
	public Bitmap fetchFromDisk(Context context, String url) {
		return null;
	}

	public void notifyImageLoaded(Context context, String url, Bitmap bitmap) {
		// 내부 저장소 등에 캐쉬 
	}

    /**
     * Downloads image from specified URL.
     *
     * @param urlString
     * @return
     */
	private Bitmap downloadBitmap(final String urlString) {
		Bitmap bitmap = null;
    	BufferedInputStream in = null;
    	try {
    		URL url = new URL(urlString);
    		URLConnection conn = url.openConnection();
    		// 4 * 1000 = 4000 ms for both connecting and reading.
    		conn.setConnectTimeout(4*1000);
    		conn.setReadTimeout(4*1000);
    		conn.connect();
    		
    		conn.getContentLength();
    		in = new BufferedInputStream(conn.getInputStream(), 8192);
    		if( in != null ){
    			// Wrapped so that skip() calls made while decoding advance by the full count
    			// requested.
    			bitmap = BitmapFactory.decodeStream(new SkippingInputStream(in));
    		}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bitmap;	
    }

    /**
     * Adds this bitmap to the cache.
     *
     * @param bitmap The newly downloaded bitmap.
     */
    public void putMemoryCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (lruCache) {
                lruCache.put(url, bitmap);
            }
        }
    }

    /**
     * @param url The URL of the image that will be retrieved from the cache.
     * @return The cached bitmap or null if it was not found.
     */
    public Bitmap getMemoryCache(String url) {
        // First try the hard reference cache
        synchronized (lruCache) {
            // With access order on, get already moved this entry. Remove then put keeps it last
            // either way.
            final Bitmap bitmap = lruCache.get(url);
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Move element to the end, so that it is removed last
            	// LRU용 
                lruCache.remove(url);
                lruCache.put(url, bitmap);
                return bitmap;
            }
        }

        // Then try the soft reference cache
        SoftReference<Bitmap> bitmapReference = softCache.get(url);
        // The collector may clear soft references under memory pressure, so a present key can
        // still yield null. Cleared entries are removed here.
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                softCache.remove(url);
            }
        }

        return null;
    }

    /**
     * Clears the image cache used internally to improve performance.
     */
    public void clearCache() {
        // Empties both levels. Bitmaps already handed to callers remain usable.
        lruCache.clear();
        softCache.clear();
    }
    
    /**
     * Receives an array with the same length and order as the requested URLs, with null for any
     * slot that could not be loaded.
     */
    interface BitmapsCallback{
    	public void onBitmapsLoaded( Bitmap [] bitmaps );
    }

    /**
     * An InputStream that skips the exact number of bytes provided, unless it reaches EOF.
     */
    static class SkippingInputStream extends FilterInputStream {
        public SkippingInputStream(InputStream in) {
            super(in);
        }

        /**
         * The wrapped skip may return 0 before end of stream. One byte is then read to tell a
         * stall from EOF. For n = 100: if skip returns 60 and then 0, and read gets a byte, the
         * total is 61 and the loop continues.
         */
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                      int bytes = read();
                      if (bytes < 0) {
                          break;  // we reached EOF
                      } else {
                          bytesSkipped = 1; // we read one byte
                      }
               }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

}
