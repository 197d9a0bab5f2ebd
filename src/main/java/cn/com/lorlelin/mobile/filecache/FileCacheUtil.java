/*
 * Keeps app files under one storage root and caches bitmaps there as files named after their
 * source URL. The constructor picks the app's external files directory, or the internal one when
 * that is null, and derives an image folder and a WebView cache folder under it. When a folder
 * cannot be created, the root is used in its place. init(Context) must run before getInstance(),
 * which throws otherwise. saveBitmapToFile writes into the image folder, naming the file with
 * encodeUrlToFilename. loadBitmapScaled decodes a file in two passes: first it reads only the
 * size, then it samples the image down using calculateInSampleSize.
 */
package cn.com.lorlelin.mobile.filecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class FileCacheUtil {

    private static final String TAG = FileCacheUtil.class.getSimpleName();

    private static FileCacheUtil instance;

    private Context context = null;

    private String mainCacheFolder = null;
    private String imageDirectoryPath = null;
    private String webViewCacheDirectoryPath = null;

    private FileCacheUtil(Context ctx) {
        this.context = ctx;
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to internal storage.
        File cacheDir = context.getExternalFilesDir(null);
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }
        
        if(cacheDir!=null) {
        	this.mainCacheFolder = cacheDir.getAbsolutePath();
        } else {
        	this.mainCacheFolder = context.getFilesDir().getAbsolutePath();
        }

        // Both are plain path strings under the root, such as "<root>/Pictures" and
        // "<root>/WebViewCache".
        this.imageDirectoryPath = this.mainCacheFolder + "/" + Environment.DIRECTORY_PICTURES;
        this.webViewCacheDirectoryPath = this.mainCacheFolder + "/WebViewCache";

        DebugLog.debug(TAG, "FileCacheUtilSingleton(Context), sMainCacheFolder: " + this.mainCacheFolder + ", sImageDirectoryPath: "
                + this.imageDirectoryPath + ", sWebViewCacheDirectoryPath: " + this.webViewCacheDirectoryPath);

        // When the folder cannot be created, images go straight into the root, so saves still
        // target an existing directory.
        if (!FileUtil.createFolder(this.imageDirectoryPath )) {
            this.imageDirectoryPath = this.mainCacheFolder;
        } else {
            FileUtil.createFolder(this.imageDirectoryPath + "/.nomedia"); // to prevent appear in Gallery
        }

        if (!FileUtil.createFolder(this.webViewCacheDirectoryPath)) {
            this.webViewCacheDirectoryPath = this.mainCacheFolder;
        } else {
            FileUtil.createFolder(this.webViewCacheDirectoryPath + "/.nomedia");
        }
    }

    /**
     * Initialize current singleton
     */
    public synchronized static FileCacheUtil init(Context ctx) {
        if(instance==null) {
            DebugLog.debug(TAG, "init(Context), mHFileCacheUtilSingleton: null");
            instance = new FileCacheUtil(ctx);
        } else {
            DebugLog.error(TAG, "init(Context), mHFileCacheUtilSingleton: NOT null, already init()'ed");
        }

        return instance;
    }

    /**
     * Get the singleton
     */
    public static FileCacheUtil getInstance() {
        if(instance == null) {
            throw new IllegalStateException("HFileCacheUtilSingleton is not initialized yet, please call init(Context)");
        }

        return instance;
    }

    /**
     * Returns the size in bytes of the cached file, or 0 when the input is invalid or writing
     * fails. Throws on the main thread because compressing and writing block. The cache is keyed
     * by URL alone: a non-empty file already present is kept and its size returned, whatever the
     * new bitmap or format.
     */
    public int saveBitmapToFile(final String url, Bitmap bmp, final boolean isPng) {

        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("saveBitmapToFile(...) must be invoked from non-UI thread.");
        }

        int fileSize = 0;

        if(url==null||url.length()<1) {
            DebugLog.error(TAG, "saveBitmapToFile(String url, Bitmap, transparent: "+isPng+"), invalid parameter value, url can NOT be null or empty");
            return 0;
        }

        String filename = encodeUrlToFilename(url);
        if(filename==null||filename.length()<1) {
            DebugLog.error(TAG, "saveBitmapToFile(String url, Bitmap, transparent: "+isPng+"), invalid filename, because it is null or empty");
            return 0;
        }

        if(bmp==null ||bmp.getWidth()<1) {
            DebugLog.error(TAG, "saveBitmapToFile(String url, Bitmap, transparent: "+isPng+"), Bitmap is null or empty, so nothing to save");
            return 0;
        }

        // The encoded URL contains no slash, so the file always lands directly in the image
        // folder.
        String path = this.imageDirectoryPath + "/" + filename;

        File file = new File(path);

        boolean isCompleted = false;

        if(file.exists()&&file.isFile()) {
            fileSize = (int) file.length();
            if(fileSize>0) {
                DebugLog.debug(TAG, "saveBitmapToFile(String url, Bitmap, transparent: "+isPng+"), path: "+path+", file exist size: "+fileSize+", so do NOT need to save it again");
                return fileSize;
            }
        }

        /** Save image to local storage **/
        try {
            FileOutputStream fos = new FileOutputStream(path);
            if(isPng) {
                // PNG is lossless, so the quality value 100 has no effect. JPEG uses 60, which
                // trades quality for smaller files.
                isCompleted = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                isCompleted = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            }
            fos.flush();
            fos.close();
            // When compress reports failure, the size stays 0 even if some bytes were written.
            if(isCompleted) {
                file = new File(path);
                fileSize = (int) file.length();
            }

            DebugLog.debug(TAG, "saveBitmapToFile(String url, Bitmap, transparent: "+isPng+"), path: "+path+", Bitmap res: "+bmp.getWidth()+"*"+bmp.getHeight()+", created filesize: "+fileSize);

        } catch(FileNotFoundException e) {
            e.printStackTrace();
            DebugLog.error(TAG, "saveBitmapToFile(String url, Bitmap, transparent: "+isPng+"), Bitmap res: "+bmp.getWidth()+"*"+bmp.getHeight()+", FileNotFoundException: "+e.getLocalizedMessage());
            // fileSize is still 0 here, because it is only read after a successful close.
            return fileSize;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLog.error(TAG, "saveBitmapToFile(String url, Bitmap, transparent: "+isPng+"), Bitmap res: "+bmp.getWidth()+"*"+bmp.getHeight()+", UnsupportedEncodingException: "+e.getLocalizedMessage());
            return fileSize;
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.error(TAG, "saveBitmapToFile(String url, Bitmap, transparent: "+isPng+"), Bitmap res: "+bmp.getWidth()+"*"+bmp.getHeight()+", IOException: "+e.getLocalizedMessage());
            return fileSize;
        }

        return fileSize;
    }

    /**
     * Caps decoding at about 1024 by 1024 pixels; calculateInSampleSize decides how close the
     * result gets.
     */
    public Bitmap loadBitmap(File f) {
        return loadBitmapScaled(f, 1024, 1024);
    }

    public Bitmap loadBitmapScaled(File f, int reqWidth, int reqHeight) {

        Bitmap bmp = null;

        if(f == null || f.getPath().trim().length()<1) {
        	DebugLog.error(TAG, "loadBitmapFromFile(File), File path is NULL or empty");
            return bmp;
        } else if(!f.exists() || !f.isFile()) {
            DebugLog.error(TAG, "loadBitmapFromFile(File), failed to read Image file " +
                    "because path: \"" + f.getAbsolutePath() + "\" is not exist OR a directory");
            return bmp;
        }

        boolean isTransPng = false;
        // Only the file name decides the format. Names ending in .png or .bmp keep an alpha
        // channel with ARGB_4444, and all others drop it with RGB_565; both use 2 bytes per pixel.
        String filename = f.getName().trim().toLowerCase(Locale.US);
        if(filename.endsWith(".png")||filename.endsWith(".bmp")) {
            isTransPng = true;
        }

        BitmapFactory.Options options = VolleyImageCache.getDecodeOptions();

        /** Set low color to optimization **/
        if(isTransPng) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        } else {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        // Step 1) Get only image resolution
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        try {
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight and returns
            // null. So bmp is null here and the loop below always runs.
            bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        } catch(Exception e) {
            DebugLog.error(TAG, "FAILED to get image resolution .. abort operation !!!");
            return bmp;
        }
        options.inJustDecodeBounds = false;

        // Step 2) Calculate inSampleSize based on requested resolution value
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Each OutOfMemoryError doubles the sample size and retries: a start of 2 goes to 4, 8 and
        // 16, and an error at 16 returns null. A null result without an error also leaves the
        // loop.
        while(bmp==null) {
            try {
                bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
                // decrease inSampleSize
                DebugLog.error(TAG, "loadBitmapFromFile(File), OutOfMemoryError for inScaleSize: "+options.inSampleSize+", filepath: "+f.getAbsolutePath());
                if(options.inSampleSize<16) { // give up at 16 for OOM protection !
                    options.inSampleSize *= 2;
                    continue;
                } else {
                    return bmp;
                }
            }
            break;
        }

        if(bmp==null || bmp.getWidth()<=0) {
            DebugLog.error(TAG, "loadBitmapFromFile(File), FAILED TO LOAD : "+f.getAbsolutePath());
        } else {
            DebugLog.debug(TAG, "loadBitmapFromFile(File), loaded Bitmap resolution: "+bmp.getWidth()+"*" +
                    bmp.getHeight() + " : " + f.getAbsolutePath());
        }
        return bmp;
    }
    
    /**
     * Picks a power of two. An image within both limits gives 1. Otherwise it starts at 2 and
     * doubles only while both sides still exceed the limits, so one side may stay too large. With
     * 1024 by 1024 limits, 1100 by 800 gives 2 (550 by 400), 4000 by 3000 gives 4 (1000 by 750),
     * and 4000 by 1500 stops at 2 (2000 by 750).
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > maxWidth || height > maxHeight) {

            // Start at 2 and keep doubling while both scaled dimensions still exceed the max.
            inSampleSize = 2;
            while ((height / inSampleSize) > maxHeight
                    && (width / inSampleSize) > maxWidth)
            {
                inSampleSize *= 2;
            }
        }
        
        DebugLog.debug(TAG, "calculateInSampleSize(BitmapFactory.Options, maxWidth: "+maxWidth+", maxHeight: "+maxHeight+"), " +
        		"image real width*height: "+width+"*"+height+", inSampleSize: "+inSampleSize);

        return inSampleSize;
    }

    /**
     * URL-encodes the whole URL so that separators such as "/" and ":" become %2F and %3A and the
     * result is one file name. Returns null only if UTF-8 is unsupported.
     */
    public static String encodeUrlToFilename(String url) {
        String retorno = null;
        try {
            retorno = URLEncoder.encode(url, "UTF-8"); // url encode
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLog.error(TAG, "encodeUrlToUniqueSafeFilename("+url+"), UnsupportedEncodingException: "+e.getLocalizedMessage());
        }
        return retorno;
    }
	
}
