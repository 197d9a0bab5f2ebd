/*
 * Shows an advertised keyword in the top bar's search box and handles taps on it. Callers pass a
 * JSON string. showSearchKeywords takes a random entry of "gnbBestSearchAdTxt" and also stores the
 * view and click log URL templates. showSearchText takes the first entry and leaves those
 * templates as they are. updateSearchbox hands the entry to the bar, registers this object as the
 * click listener and sends a view log. onSearchClick either opens the entry's link and sends a
 * click log, or runs a keyword search. A log is sent by filling a template and requesting the
 * result on an AsyncTask.
 */
package cn.com.lorlelin.mobile.searchad;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.lorlelin.mobile.gnb.GnbTop;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import cn.com.lorlelin.mobile.search.SearchType;
import cn.com.lorlelin.mobile.util.AnalyticsTracker;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.cookie.tracking.ClickTarget;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.http.QueryParams;

public class SearchAdManager  implements GnbTop.OnClickSearchListener {

	public static final String TAG = SearchAdManager.class.getSimpleName();
	
	private static SearchAdManager instance = null;
	String jsonString;
	private String viewLogUrl = "";
	private String clickLogUrl = "";

    private SearchAdManager() {

    }
    
    /**
     * Created lazily on the first call; the static field is never cleared.
     */
    public static SearchAdManager getInstance() {
        if (instance == null) {
            instance = new SearchAdManager();
        }

        return instance;
    }
    
    
	int index = -1;
	int mode = -1;
	private void showKeywordAd(Context ctx, JSONObject json) {
        DebugLog.debug(TAG, "showSearchKeywords(Context, JSONObject)");

        // optString yields an empty string when a key is missing, and an empty template makes
        // uploadAdLog send nothing.
        viewLogUrl = json.optString("viewLogUrl");
        clickLogUrl = json.optString("clickLogUrl");

        //gnb 검색 창 광고
        JSONArray gnbBestSearchAdTxtArray = json.optJSONArray("gnbBestSearchAdTxt");
        if(gnbBestSearchAdTxtArray!=null&&gnbBestSearchAdTxtArray.length()>0){
        	JSONObject adData = gnbBestSearchAdTxtArray.optJSONObject( StringUtil.randomInt(0, gnbBestSearchAdTxtArray.length()-1));
        	if(adData!=null){
        		String title = adData.optString("dispObjNm");
        		updateSearchbox(ctx, title, adData);
        	}
        }
	}

	

    /**
     * Invalid JSON is logged and nothing is shown; the log templates keep their previous values.
     */
    public void showSearchKeywords(Context ctx, String jsonString) {
        try {
        	mode = 0;
        	this.jsonString = jsonString;
            showKeywordAd(ctx, new JSONObject(jsonString));
        } catch (JSONException e) {
            DebugLog.errorWithThrowable(TAG, "Fail to parse searchKeywords json.", e);
        }
	}

    private void showSearchTextAd(Context ctx, JSONObject json) {
        DebugLog.debug(TAG, "showSearchText(Context, JSONObject)");
        
        if(json!=null){
        
	        JSONArray gnbBestSearchAdTxtArray = json.optJSONArray("gnbBestSearchAdTxt");
	        if(gnbBestSearchAdTxtArray!=null&&gnbBestSearchAdTxtArray.length()>0){
	        	// Always the first entry. The log templates are not read from this JSON, so logs
	        	// use those from the last showSearchKeywords call, or are skipped if none was
	        	// made.
	        	JSONObject adData = gnbBestSearchAdTxtArray.optJSONObject(0);
	        	if(adData!=null){
	        		String title = adData.optString("dispObjNm");
	        		updateSearchbox(ctx, title, adData);
	        	}
	        }
        }
    }
    
	
	 public void showSearchText(Context ctx, String jsonString) {
		 DebugLog.debug(TAG, "showSearchText(Context, String jsonString), jsonString: "+jsonString);
	        try {
	        	mode = 1;
	        	this.jsonString = jsonString;
	            showSearchTextAd(ctx, new JSONObject(jsonString));
	        } catch (JSONException e) {
	            DebugLog.errorWithThrowable(TAG, "Fail to parse searchText json.", e);
	        }
		}
	 
	 
	 protected void updateSearchbox(Context ctx, String title, JSONObject adData) {
	        DebugLog.debug(TAG, "updateSearchbox(Context, text: "+title+", JSONObject)");

	        GnbTop gnbTop = BrowserManager.getInstance().getGnbTop();

	        // Without a top bar, nothing is shown and no view log is sent.
	        if(gnbTop!=null){
	        	gnbTop.showAdSearch(title, adData, this);
	        	sendViewLog(ctx, adData);
	        }
	
	    }

	@Override
	public void onSearchClick(Context ctx, String title, JSONObject adData) {
		// Only an entry whose link is not a "searchTotal.do?" search URL is opened directly;
		// anything else becomes a keyword search with the title.
		if(adData!=null&&adData.has("dispObjLnkUrl")&&!adData.optString("dispObjLnkUrl").contains("searchTotal.do?")){
	    	
	    	String url = adData.optString("dispObjLnkUrl");
	
	    	String halfForm = url.replace("http://", "").replace("https://", "");
	    	halfForm = halfForm.trim();
	    	
			if(halfForm!=null&&halfForm.length()>0){
				BrowserManager.getInstance().loadUrlCurrent(url);
				//광고 클릭 로그
				sendClickLog(ctx, adData);
	    	} else {
	    		//그외 나머지 광고 클릭 -> 검색 + 분석 
    			RecentSearchManager.getInstance().searchKeyword(ctx, SearchType.TEXT, title, "userquery");
    			AnalyticsTracker.track(ClickTarget.GNB_SEARCH_BTN, title);
	    	}
	    }else{
	    	//비어있는 광고 클릭 -> 검색 + 분석
    		RecentSearchManager.getInstance().searchKeyword(ctx, SearchType.NO_RECENT, title, "userquery");
	    	AnalyticsTracker.track(ClickTarget.GNB_SEARCH_BTN, title);
	    }
		
		
	}
	
	 protected void sendViewLog(final Context ctx, JSONObject adData) {
	        uploadAdLog(ctx, viewLogUrl, adData);
	    }

	    protected void sendClickLog(final Context ctx, JSONObject adData) {
	    	uploadAdLog(ctx, clickLogUrl, adData);
	    }
	    
	    /**
	     * Placeholders are replaced literally and without encoding: a template ending in
	     * "n={{name}}" with the name "shoes" becomes "n=shoes". An empty name or link leaves its
	     * placeholder in the URL.
	     */
	    protected void uploadAdLog(final Context ctx, String template, JSONObject adData) {
	        if (template == null || template.length() == 0){
	        	return;
	        }
	        
	        String url = template;

	        String tmpstr = adData.optString("dispObjNm");
	        if(tmpstr.length() > 0) {
		        url = url.replace("{{name}}", tmpstr);
	        }

	        tmpstr = adData.optString("dispObjLnkUrl");
	        if(tmpstr.length() > 0) {
		        url = url.replace("{{link}}", tmpstr);
	        }

	        AdLogUploadTask task = new AdLogUploadTask(ctx);
	        task.execute(url);
	    }
	    
	    /**
	     * Static, so the task holds no reference to the manager. The context is held weakly, so a
	     * pending upload does not keep it from being collected.
	     */
	    static class AdLogUploadTask extends AsyncTask<String, String, Boolean> {
	    	
	    	private final WeakReference<Context> contextRef;
	        
	        public AdLogUploadTask(Context ctx) {
	        	super();
	        	if(ctx!=null){
	        		contextRef = new WeakReference<Context>(ctx);
	        	}else{
	        		contextRef = null;
	        	}
	        }

	        @Override
	        protected Boolean doInBackground(final String... params) {
	        	return uploadLog(params);
	        }
	        
	        protected Boolean uploadLog(String... params) {

	        	if(contextRef!=null){
	
	        		// The context may already be collected here; the request is still made with
	        		// whatever get() returns.
	        		Context ctx = contextRef.get();
	        		
	        		String url = params[0];
	        		
	        		DebugLog.debug(TAG, "UploadLogTask.doInBackground(String... params), url: "+url);
		        	String response;
		            
		            try {
		    	   		response = QueryParams.request(ctx, url, QueryParams.getCommonParams(ctx), "UTF-8", false);
		            	
		            	DebugLog.verbose(TAG, "respoonse of ads log: "+response);
		            } catch (RuntimeException re) {
		                DebugLog.errorWithThrowable(TAG, "Fail to upload ads log.", re);
		            } catch (Exception e) {
		                DebugLog.errorWithThrowable(TAG, "Fail to upload ads log.", e);
		            }
		        
	        	}
	        	
	            // Returns true whatever the outcome; failures show only in the log.
	            return true;
	        }
	    }
	
}
