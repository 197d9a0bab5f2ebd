/*
 * Downloads the sticker and template files for photo review and keeps JSON info files that
 * describe what is on disk. setFolderData reads three info files into one map of folder data keyed
 * by file name, keeping only entries whose file is present. The three save methods each take a
 * list of download data from PhotoReviewJson and check every name against its directory. They
 * stream each file to disk, append an entry per file to the matching info file and rewrite that
 * file. DownloadFileFromURL runs the three save methods in order on a background thread. The class
 * is a lazily created singleton.
 */
package cn.com.lorlelin.mobile.photoreview;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.photoreview.BitmapUtil;

/**
 * All callers share one instance through getInstance. The folder map lives in that instance.
 */
public class PhotoReviewFileDownloadManager {

	private static final String TAG = "11st-PhotoReviewFileDownloadManager";
	/**
	 * Keys are plain file names, so the three info files share one key space.
	 */
	private HashMap<String, PhotoReviewFolderData> mMapFolderData;
	private static PhotoReviewFileDownloadManager instance = null;
	
	/**
	 * Milliseconds, passed to URLConnection.setConnectTimeout.
	 */
	public static final int TIMEOUT_CONNECT = 4000;
    public static final int TIMEOUT_READ = 4000;      //read timeout
	
	public static PhotoReviewFileDownloadManager getInstance() {
		if ( instance == null ) {
			instance = new PhotoReviewFileDownloadManager();
		}
		// Created on the first call and returned on later calls.
		return instance;
	}
	
	private PhotoReviewFileDownloadManager() {
		if ( mMapFolderData == null ) {
			mMapFolderData = new HashMap<String, PhotoReviewFolderData>();
		}
	}
	
	public HashMap<String, PhotoReviewFolderData> getMapFolderData() {
		return mMapFolderData;
	}
	
	public void resetData() {
		// The isEmpty check only skips clear when there is nothing to remove.
		if ( !mMapFolderData.isEmpty() ) {
			mMapFolderData.clear();
		}
	}
	
	/**
	 * Reads sticker_info.json, template_thumb_info.json and template_svg_info.json
	 * into the folder data map, keeping only entries whose file exists.
	 */	
	public void setFolderData(){
		// These locals are reused across all three loops and overwritten for each entry.
		String str_name = "";
		String str_size = "";
		String str_updatedate = "";
		boolean boolean_down_completed = false;
		
		BitmapUtil.initStickerDir();
		BitmapUtil.initTemplateDir();
		
		if ( new File ( BitmapUtil.getStickerDirPath() + "sticker_info.json").exists() ) {
			JSONArray jsonarray = PhotoReviewJson.getInstance().readJsonArrFile( BitmapUtil.getStickerDirPath() + "sticker_info.json" );
			
			if ( jsonarray != null ) {
				for( int indx = 0; indx < jsonarray.length(); indx ++ ){
					// optString returns "" for a missing key, so a missing name makes the
					// existence check below test the directory itself.
					str_name = jsonarray.optJSONObject(indx).optString("name");
					str_size = jsonarray.optJSONObject(indx).optString("size");
					str_updatedate = jsonarray.optJSONObject(indx).optString("updateDate");
					// optBoolean gives false when the key is missing.
					boolean_down_completed = jsonarray.optJSONObject(indx).optBoolean("down_completed");
					
					// Entries whose file is no longer on disk are left out of the map.
					if ( new File ( BitmapUtil.getStickerDirPath() + str_name ).exists() ) {
						// A later entry with the same name replaces the earlier one. That also
						// happens across the sticker, thumbnail and SVG files.
						mMapFolderData.put( str_name, new PhotoReviewFolderData(str_name, str_updatedate, str_size, boolean_down_completed));
					}
				}
			}
		}
		
		if ( new File ( BitmapUtil.getTemplateDirPath() + "template_thumb_info.json").exists() ) {
			JSONArray jsonarray = PhotoReviewJson.getInstance().readJsonArrFile(BitmapUtil.getTemplateDirPath() + "template_thumb_info.json" );
			
			if ( jsonarray != null ) {
				for( int indx = 0; indx < jsonarray.length(); indx ++ ){
					str_name = jsonarray.optJSONObject(indx).optString("name");
					str_size = jsonarray.optJSONObject(indx).optString("size");
					str_updatedate = jsonarray.optJSONObject(indx).optString("updateDate");
					boolean_down_completed = jsonarray.optJSONObject(indx).optBoolean("down_completed");
					
					if ( new File ( BitmapUtil.getTemplateDirPath() + str_name ).exists() ) {
						// Thumbnails and SVGs share the template directory, so an SVG entry with
						// the same name as a thumbnail replaces it.
						mMapFolderData.put( str_name, new PhotoReviewFolderData( str_name, str_updatedate, str_size, boolean_down_completed ) );
					}
				}				
			}
		}
		
		if ( new File ( BitmapUtil.getTemplateDirPath() + "template_svg_info.json").exists() ) {
			JSONArray jsonarray = PhotoReviewJson.getInstance().readJsonArrFile(BitmapUtil.getTemplateDirPath() + "template_svg_info.json" );
			
			if ( jsonarray != null ) {
				for( int indx = 0; indx < jsonarray.length(); indx ++ ){
					str_name = jsonarray.optJSONObject(indx).optString("name");
					str_size = jsonarray.optJSONObject(indx).optString("size");
					str_updatedate = jsonarray.optJSONObject(indx).optString("updateDate");
					boolean_down_completed = jsonarray.optJSONObject(indx).optBoolean("down_completed");
					
					if ( new File ( BitmapUtil.getTemplateDirPath() + str_name ).exists() ) {
						mMapFolderData.put( str_name, new PhotoReviewFolderData( str_name, str_updatedate, str_size, boolean_down_completed ) );
					}
				}					
			}
		}
	}

	/**
	 * Compares downloaded file data with stored folder data.
	 * @param download_data downloaded file data
	 * @param folder_data stored folder data
	 * @return true if name, date and size are equal
	 */
	public boolean equalFileData(PhotoReviewDownData download_data, PhotoReviewFolderData folder_data ) {
		// compareTo returning 0 means the strings are exactly equal. Date and size are compared as
		// text, so "1024" and "01024" count as different.
		if ( download_data.getName().compareTo(folder_data.getName()) == 0 ) {
			
			if ( download_data.getDate().compareTo(folder_data.getDate()) == 0 ) {
				
				if ( download_data.getSize().compareTo(folder_data.getSize()) == 0 ) {
					return true;
				}
			}
		}
		return false;
	}
	
	private static void checkInDir( String dirPath, String name ) throws IOException {
		// Both paths are canonicalized, so ".." parts and symbolic links are resolved before the
		// comparison.
		String dir = new File(dirPath).getCanonicalPath();
		String target = new File(dirPath + name).getCanonicalPath();
		// The prefix always ends in a separator. With dir "/d/sticker", the name "../x" resolves
		// to "/d/x" and is rejected. A sibling like "/d/stickerX" does not match either. An empty
		// name resolves to the directory itself, which lacks the trailing separator, so it is
		// rejected too.
		if ( !target.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator) ) {
			throw new IOException("Invalid file name: " + name);
		}
	}
	
	/**
	 * sticker & sticker_info.json file save
	 */
	private void saveStickerInfo() {
		String str_name = "";
		String str_size = "";
		String str_updatedate = "";
		boolean boolean_down_completed = false;
		
		try {
			File sticker = new File(BitmapUtil.getStickerDirPath() + "sticker_info.json"); 
			JSONArray jsonarray;
			
			// Existing entries are kept and new ones are appended. A file downloaded again gets a
			// second entry, which setFolderData resolves by letting the later one win.
			if ( sticker.exists() ) {
				jsonarray = PhotoReviewJson.getInstance().readJsonArrFile(BitmapUtil.getStickerDirPath() + "sticker_info.json");
			}
			else {
				jsonarray = new JSONArray();
			}
			
			// readJsonArrFile can return null, so this falls back to an empty array.
			if ( jsonarray == null ) {
				jsonarray = new JSONArray();
			}
			
			for ( PhotoReviewDownData data : PhotoReviewJson.getInstance().getListStickerData() ) {
				// Runs before any network or file access. A rejected name throws out of the loop
				// to the outer catch, so later items are skipped and the info file is not
				// rewritten.
				checkInDir(BitmapUtil.getStickerDirPath(), data.getName());
				str_name = data.getName();
				str_size = data.getSize();
				str_updatedate = data.getDate();
				
				URL url = new URL(data.getUrl());
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(TIMEOUT_CONNECT);
		        conn.setReadTimeout(TIMEOUT_READ);
		        conn.connect();
		        
				// The length is -1 when the server does not send it. In that case the percentage
				// below is negative, so the flag ends up false.
				int lenghtOfFile = conn.getContentLength();
						
				// The data is read from conn, so the timeouts above apply to the download as well.
				InputStream input = new BufferedInputStream(conn.getInputStream(), 8192);			
				OutputStream output = new FileOutputStream( BitmapUtil.getStickerDirPath() + data.getName() );
				
				byte data_byte[] = new byte[1024];
				long total = 0;
				int count = 0;
				
				while ((count = input.read(data_byte)) != -1) {
					total += count;
					
					// With a length of 2048, the first 1024-byte read gives 50 (false) and the
					// second gives 100 (true). A zero length makes the long division throw
					// ArithmeticException, which the outer catch handles. Above 100, neither
					// branch runs and the flag keeps its value.
					if ( (int)((total*100)/lenghtOfFile) == 100 ) {
						// The flag is declared outside the item loop, so a stream that yields no
						// bytes keeps the previous item's value.
						boolean_down_completed = true;
					}
					else if ( (int)((total*100)/lenghtOfFile) < 100 ) {
						boolean_down_completed = false;
					}

					output.write(data_byte, 0, count);
					
				}
		
				
				// Records the size and date from the download data, not the number of bytes
				// actually received.
				JSONObject jObj = new JSONObject();
				jObj.put("name", str_name);
				jObj.put("size", str_size);
				jObj.put("updateDate", str_updatedate);
				jObj.put("down_completed", boolean_down_completed);
				
				jsonarray.put(jObj);
				
				// The streams are closed only on this normal path, after the entry has been added.
				output.flush();
				output.close();
				input.close();
			}
			
			String sJsonArray = jsonarray.toString();
			
			try {
				// Opening the stream truncates the file, so the info file is rewritten whole with
				// old and new entries.
				FileOutputStream fos = new FileOutputStream(sticker);
				// getBytes uses the platform default charset.
				fos.write(sJsonArray.getBytes());
				fos.close();
			}
			catch( FileNotFoundException e ) {
				e.printStackTrace();
			}
			catch( IOException e ) {
				e.printStackTrace();
			}
		}
		catch ( Exception e ){
			// Any exception ends this method after logging. The next save method still runs
			// because each one catches its own errors.
			AppLogger.logError(TAG,e.getMessage());
		}catch(OutOfMemoryError e){
			
		}
		
	}
	
	/**
	 * template_thumb & template_thumb_info.json file save
	 */
	private void saveTemplateThumbInfo() {
		String str_name = "";
		String str_size = "";
		String str_updatedate = "";
		boolean boolean_down_completed = false;
		
		try {
			File tempThumb = new File( BitmapUtil.getTemplateDirPath() + "template_thumb_info.json"); 
			JSONArray jsonarray;
			
			if ( tempThumb.exists() ) {
				jsonarray = PhotoReviewJson.getInstance().readJsonArrFile(BitmapUtil.getTemplateDirPath() + "template_thumb_info.json");
			}					
			else {
				jsonarray = new JSONArray();
			}
			
			if ( jsonarray == null ) {
				jsonarray = new JSONArray();
			}
			
			// Same steps as saveStickerInfo, but for template thumbnails and the template
			// directory.
			for ( PhotoReviewDownData data : PhotoReviewJson.getInstance().getListTemplateThumbnailData() ) {
				checkInDir(BitmapUtil.getTemplateDirPath(), data.getName());
				
				str_name = data.getName();
				str_size = data.getSize();
				str_updatedate = data.getDate();
				
				URL url = new URL(data.getUrl());
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(TIMEOUT_CONNECT);
		        conn.setReadTimeout(TIMEOUT_READ);
		        conn.connect();
		        
				int lenghtOfFile = conn.getContentLength();
						
				InputStream input = new BufferedInputStream(conn.getInputStream(), 8192);			
				OutputStream output = new FileOutputStream( BitmapUtil.getTemplateDirPath() + data.getName() );
				
				byte data_byte[] = new byte[1024];
				long total = 0;
				int count = 0;
				
				while ((count = input.read(data_byte)) != -1) {
					total += count;
					
					// The same completion rule as the sticker download: true only when bytes
					// received equal exactly 100 percent of the reported length.
					if ( (int)((total*100)/lenghtOfFile) == 100 )
						boolean_down_completed = true;
					else if ( (int)((total*100)/lenghtOfFile) < 100 )
						boolean_down_completed = false;

					output.write(data_byte, 0, count);
				}
				
				JSONObject jObj = new JSONObject();
				jObj.put("name", str_name);
				jObj.put("size", str_size);
				jObj.put("updateDate", str_updatedate);
				jObj.put("down_completed", boolean_down_completed);
				
				jsonarray.put(jObj);
				
				output.flush();
				output.close();
				input.close();
			}
			
			String sJsonArray = jsonarray.toString();
			
			try {
				FileOutputStream fos = new FileOutputStream( tempThumb );
				fos.write(sJsonArray.getBytes());
				fos.close();
			}
			catch( FileNotFoundException e ) {
				e.printStackTrace();
			}
			catch( IOException e ) {
				e.printStackTrace();
			}
		}
		catch( Exception e ) {
			AppLogger.logError(TAG,e.getMessage());
		}catch(OutOfMemoryError e){
			
		}
	}
	
	
	/**
	 * template_svg & template_svg_info.json file save
	 */
	private void saveTemplateSVGInfo() {
		String str_name = "";
		String str_size = "";
		String str_updatedate = "";
		boolean boolean_down_completed = false;
		
		try {
			File tempSvg = new File(BitmapUtil.getTemplateDirPath() + "template_svg_info.json"); 
			JSONArray jsonarray;
			
			if ( tempSvg.exists() ) {
				jsonarray = PhotoReviewJson.getInstance().readJsonArrFile(BitmapUtil.getTemplateDirPath() + "template_svg_info.json");
			}					
			else {
				jsonarray = new JSONArray();
			}
			
			if ( jsonarray == null ) {
				jsonarray = new JSONArray();
			}
			
			// The list getter is called again on every pass and for each element.
			for ( int indx = 0; indx < PhotoReviewJson.getInstance().getListTemplateSVGData().size(); indx ++ ) {
	
				PhotoReviewDownData data = PhotoReviewJson.getInstance().getListTemplateSVGData().get(indx);
				// The SVG files are checked against the template directory, the same one used for
				// thumbnails.
				checkInDir(BitmapUtil.getTemplateDirPath(), data.getName());
				
				str_name = data.getName();
				str_size = data.getSize();
				str_updatedate = data.getDate();
				
				URL url = new URL(data.getUrl());
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(TIMEOUT_CONNECT);
		        conn.setReadTimeout(TIMEOUT_READ);
		        conn.connect();
		        
				int lenghtOfFile = conn.getContentLength();
				
				InputStream input = new BufferedInputStream(conn.getInputStream(), 8192);			
				OutputStream output = new FileOutputStream( BitmapUtil.getTemplateDirPath() + data.getName() );
				
				byte data_byte[] = new byte[1024];
				long total = 0;
				int count = 0;
				
				while ((count = input.read(data_byte)) != -1) {
					total += count;
					if ( (int)((total*100)/lenghtOfFile) == 100 ) {
						boolean_down_completed = true;
					}
					else if ( (int)((total*100)/lenghtOfFile) < 100 ) {
						boolean_down_completed = false;
					}

					output.write(data_byte, 0, count);
				}
				
				JSONObject jObj = new JSONObject();
				jObj.put("name", str_name);
				jObj.put("size", str_size);
				jObj.put("updateDate", str_updatedate);
				jObj.put("down_completed", boolean_down_completed);
				
				jsonarray.put(jObj);
				
				output.flush();
				output.close();
				input.close();
			}
			
			String sJsonArray = jsonarray.toString();
			
			try {
				FileOutputStream fos = new FileOutputStream( tempSvg );
				
				fos.write(sJsonArray.getBytes());
				fos.close();
			}
			catch( FileNotFoundException e ) {
				e.printStackTrace();
			}
			catch( IOException e ) {
				e.printStackTrace();
			}
		}
		catch( Exception e ) {
			AppLogger.logError(TAG,e.getMessage());
		}catch(OutOfMemoryError e){
			
		}
	}

	/**
	 * A non-static inner class, so it can call the manager's private save methods.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected String doInBackground(String... check_version_info_url) {
	    	
	    	try {
	    		
				// Runs in a fixed order: stickers, then thumbnails, then SVGs. Each method catches
				// its own errors, so a failure in one does not stop the next.
				saveStickerInfo();
				saveTemplateThumbInfo();
				saveTemplateSVGInfo();
				
	    	}
	    	catch ( Exception e ) {
	    		
	    	}	catch(OutOfMemoryError e){
	    		
	    	}
	        // Returns null, and onPostExecute does nothing with the result.
	        return null;
	    }

	    @Override
	    protected void onProgressUpdate(String... progress) {
	    }

	    @Override
	    protected void onPostExecute(String unused) {
	    	
	    }
	}
}
