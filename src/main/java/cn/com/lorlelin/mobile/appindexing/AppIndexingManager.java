/*
 * Reports the web pages the app shows to Google App Indexing, and turns a custom-scheme link back
 * into a plain web URL. init(Context) creates the single instance and getInstance() returns it,
 * throwing until init has run. startViewWeb builds an app URI from the package name and the
 * URL-encoded page URL, ends any other open view through stopViewWeb, connects the client, starts
 * a view action and records the page as current. stopViewWeb rebuilds the same action, ends it,
 * disconnects and clears that record. getUrlToOpenInNativeWebBrowser uses only its argument and no
 * instance state.
 */
package cn.com.lorlelin.mobile.appindexing;

import android.content.Context;
import android.net.Uri;

import cn.com.lorlelin.mobile.util.DebugLog;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class AppIndexingManager {
	
	private static final String TAG = AppIndexingManager.class.getSimpleName();
	
	/**
	 * Created once by init and never replaced or cleared, so later init calls cannot change the
	 * context or the client.
	 */
	private static AppIndexingManager instance;
	
	// Client used to interact with Google APIs.
    private GoogleApiClient client;
    private static Context appContext;
    /**
     * Filled from the context in the constructor and empty before init; it becomes the authority
     * of every app URI built below.
     */
    public static String packageName = "";
    
    private int lastStatus = -1;
    /**
     * The view started last and not yet ended. Both fields are null when no view is open, and they
     * are set or cleared together.
     */
    private String currentTitle = null;
    private String currentUrl = null;
    
    private AppIndexingManager(Context ctx) {

    	DebugLog.debug(TAG, "HGoogleAppIndexingSingleton(Context)");
    	
    	appContext = ctx;
    	
    	packageName = ctx.getPackageName();
    	
    	// Only the App Indexing API is added, and the client is not connected here; startViewWeb
    	// connects it for each view.
    	client =  new GoogleApiClient.Builder(ctx).addApi(AppIndex.API).build();
    	
    	if(client==null) {
    		throw new IllegalStateException("HGoogleAppIndexingSingleton(Context), unable to create GoogleApiClient !!!");
    	}
    	
    }
    
	
	/**
	 * Must run before getInstance. A second call keeps the first instance and ignores the new
	 * context.
	 */
	public static void init(Context ctx) {
		
		if(ctx==null) {
			throw new IllegalStateException("init(Context), context is NULL !!!");
		}
		
		if(instance==null) {
			DebugLog.debug(TAG, "init(Context), still NULL, so create it now");
			instance = new AppIndexingManager(ctx);
		} else {
			DebugLog.debug(TAG, "init(Context), already initialized, so do nothing");
		}
	}
	
	public static AppIndexingManager getInstance() {
		if(instance == null) {
			throw new IllegalStateException("getInstance() but there is no instance, please call init(Context) !!!");
		}
		
		return instance;
	}
	
	/**
	 * A null title or URL is logged and returns with no state change. An empty title passes this
	 * check, unlike in stopViewWeb.
	 */
	public void startViewWeb(String title, String webUrl) {
		
		if(title!=null && webUrl!=null) {
			
			// Set AppURL according to package name
			String appUrl = "android-app://"+ packageName+"/elevenstcn/loadurl/";
			
			// Encode webURL
			String enceodedUrl = null;
			try {
				enceodedUrl = URLEncoder.encode(webUrl, "utf-8");
			} catch(Exception e) {
				DebugLog.error(TAG, "startViewWeb(title: "+title+", webUrl: "+webUrl+"), Exception: "+e.getLocalizedMessage());
				return;
			}
			
			// An empty webUrl encodes to an empty string and is rejected here, before any earlier
			// view is ended.
			if(enceodedUrl==null || enceodedUrl.trim().length()<1) {
				
				DebugLog.error(TAG, "startViewWeb(title: "+title+", webUrl: "+webUrl+"), encodedUrl is null or empty");
				return;
				
			} else {
				// OK
				appUrl += enceodedUrl;
			}
			
			// Check if there is an existing web page already in OPENED state, if yes, make sure to invoke stopViewWeb(title, url) to end the previous entry
			if(currentTitle!=null && currentUrl!=null) {
				// if now is open view for same webUrl, just ignore it
				if(currentUrl.trim().equalsIgnoreCase(webUrl.trim())) {
					DebugLog.error(TAG, "there is a previous OPENED web BUT it is the same with current new tab, so do nothing");
					return;
				}
				DebugLog.debug(TAG, "there is previous open web url that need to be closed: "+currentUrl);
				// Ends the earlier view and disconnects the client before the connect call below.
				stopViewWeb(currentTitle, currentUrl);	
				// just move on
			}
			
			// The client is connected per view and disconnected in stopViewWeb, so start and stop
			// calls must pair up.
			client.connect();
			// The plain page URL is the action's web link and the encoded app URI is its in-app
			// link.
			Action viewAction = Action.newAction(
		        Action.TYPE_VIEW,
		        title,
		        Uri.parse(webUrl),
		        Uri.parse(appUrl)
			);
			
			// Register the view.
	        AppIndex.AppIndexApi.start(client, viewAction);
	        
	        // Keep the current entry
	        currentTitle = title;
	        currentUrl = webUrl;
	        
		} else {
			DebugLog.error(TAG, "startViewWeb(title, webUrl), one of the parameter is NULL, can NOT continue");
		}
	}

	/**
	 * Private and called only from startViewWeb, so a view ends only when another page replaces
	 * it. The app URI is derived exactly as in startViewWeb so that the ended action matches the
	 * started one; change both together.
	 */
	private void stopViewWeb(String title, String webUrl) {
		
		// Unlike startViewWeb, a blank title or URL is rejected here, and the current entry stays
		// set.
		if(title!=null && title.trim().length()>=1 && webUrl!=null && webUrl.trim().length()>=1) {
			
			// Set AppURL according to package name
			String appUrl = "android-app://"+ packageName+"/elevenstcn/loadurl/";
			
			// Encode webURL
			String enceodedUrl = null;
			try {
				enceodedUrl = URLEncoder.encode(webUrl, "utf-8");
			} catch(Exception e) {
				DebugLog.error(TAG, "stopViewWeb(title: "+title+", webUrl: "+webUrl+"), Exception: "+e.getLocalizedMessage());
				return;
			}
			
			if(enceodedUrl==null || enceodedUrl.trim().length()<1) {
				
				DebugLog.error(TAG, "stopViewWeb(title: "+title+", webUrl: "+webUrl+"), encodedUrl is null or empty");
				return;
				
			} else {
				// OK
				appUrl += enceodedUrl;
			}
			
			Action viewAction = Action.newAction(
		        Action.TYPE_VIEW,
		        title,
		        Uri.parse(webUrl),
		        Uri.parse(appUrl)
			);
			
			// End the view.
            AppIndex.AppIndexApi.end(client, viewAction);
            
            // Disconnecting after each end pairs with the connect in startViewWeb.
            client.disconnect();
            
            // reset field
            currentTitle = null;
            // The record is cleared only on this path; the early returns above leave it set.
            currentUrl = null;
		} else {
			DebugLog.error(TAG, "stopViewWeb(title, webUrl), one of the parameter is NULL, can NOT continue");
		}
		
	}
	
	public String getUrlToOpenInNativeWebBrowser(String appUri) {
		if(appUri!=null && appUri.trim().length()>=1) {
			
			Uri uri = Uri.parse(appUri);
			
			if(uri==null) {
				DebugLog.error(TAG, "getUrlToOpenInNativeWebBrowser(appUri: "+appUri+"), unable to convert appUri to Uri");
				return null;
			} else {
				DebugLog.debug(TAG, "getUrlToOpenInNativeWebBrowser(appUri: "+appUri+")");
			}
			
			String scheme = uri.getScheme();
			DebugLog.debug(TAG, "scheme: "+scheme);
			
			if(scheme!=null) {
				// This is a prefix test, so any scheme that begins with these letters enters this
				// branch.
				if(scheme.startsWith("elevenstcn")) {
					
					DebugLog.debug(TAG, "FOUND custom scheme: elevenstcn");
					
					// The command is the text between "://" and the next slash, or the rest of the
					// string when there is no slash.
					String command = appUri.substring((scheme+"://").length());
					int slashIndex = command.indexOf("/");
					if(slashIndex>=0) {
						command = command.substring(0, slashIndex);
					}
					
					DebugLog.debug(TAG, "command: "+command);
					
					if(command!=null) {
						// The compare ignores case. The start index below uses the command as
						// written, so its length is the same either way.
						if(command.equalsIgnoreCase("open_native_browser")) {
							
							int urlStart = ("elevenstcn://"+command+"/").length();
							// Without the trailing slash the URI is one character short and null
							// is returned. With the slash and nothing after it, an empty string is
							// returned instead.
							if(appUri.length()<urlStart) {
								DebugLog.error(TAG, "command \"open_native_browser\" has no url after it, IGNORE IT !!!");
								return null;
							}
							String originalUrl = appUri.substring(urlStart);
							
							// decode it
                            try {
                                // If decoding fails, the still-encoded text is returned as it is.
                                originalUrl = URLDecoder.decode(originalUrl, "utf-8");
                            } catch (Exception e) {
                                DebugLog.error(TAG, "unable to decode url, error: "+e.getLocalizedMessage());
                            }
							
							DebugLog.debug(TAG, "FOUND command \"open_native_browser\": "+originalUrl);
							
							return originalUrl;
							
						} else {
							DebugLog.error(TAG, "UNHANDLED COMMAND \""+command+"\" ... do NOT know what to do .. IGNORE IT !!!");
						}
					} else {
						DebugLog.error(TAG, "COMMAND is null ... do NOT know what to do .. IGNORE IT !!!");
					}
					
				} else {
					DebugLog.error(TAG, "UNHANDLED SCHEME: "+scheme+" ... do NOT know what to do .. IGNORE IT !!!");
				}
			} else {
				DebugLog.error(TAG, "SCHEME is NULL, do NOT know what to do .. IGNORE IT !!!");
			}
			
		} else {
			DebugLog.error(TAG, "getUrlToOpenInNativeWebBrowser(appUri: "+appUri+"), appUri is null or empty");
		}
		
		
		// Every unmatched path ends here with null.
		return null; // ignore
	}
	
}// end of class
