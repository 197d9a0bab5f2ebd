/*
 * Lazily created singleton that gives the path of a fixed preload JSON file under app-internal
 * storage and deletes that file.
 */
package skt.tmall.mobile.hybrid.preload;

import android.content.Context;

import java.io.File;

public class PreloadManager {	
	private static PreloadManager instance = null;
	/**
	 * Creation is not synchronized, so first access should come from one thread.
	 */
	public static PreloadManager getInstance() {
		if(instance == null) {
			instance = new PreloadManager();
		}
		return instance;
	}
	
	private PreloadManager() {
	}
	
	public static String getPreloadPath(Context c) {
		return c.getFilesDir().getAbsolutePath() + "/app_preload_v6.json";
	}
			
	public void deletePreloadFile(Context c) {
		String data_path = getPreloadPath(c);
		File f = new File(data_path);
		// A missing file is ignored, and the result of delete() is not checked.
		if(f.exists()) {
			f.delete();
		}
	}
}
