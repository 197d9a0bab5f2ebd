/*
 * Holds the home screen data both as raw JSON text and as a Gson-parsed HomeDataResponse inside a
 * lazily created singleton. setHomeDataFromResponse replaces both from a server response and saves
 * the trimmed text under STRING_KEY_HOME_DATA only when parsing yields an object. Each getInstance
 * call runs loadIfNecessary again, which reloads from preferences when the parsed object is absent
 * and rebuilds the text from the object when the text is empty.
 */
package cn.com.lorlelin.mobile.home;

import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;

import com.google.gson.Gson;

public class HomeData 
{
	private static final String TAG = HomeData.class.getSimpleName();
	
	private static HomeData instance = null;
	
	private HomeDataResponse homeData = null;
	private String homeDataJson;

	private HomeData()
	{
		loadIfNecessary();
	}
	
	private void loadIfNecessary()
	{
		DebugLog.debug(TAG, "validateDataAndLoadIfNecessary()");
		if(homeData == null)
		{
			// A missing preference returns null, which leaves both fields null, so getHomeData
			// then returns null.
			homeDataJson = PreferenceHelper.getString("STRING_KEY_HOME_DATA", null);
	
			if(homeDataJson != null) 
			{
				DebugLog.debug(TAG, "home data string is successfully loaded from SharedPreferences");
		
				if(homeData == null) // load home data into memory if there's no data in it
				{
					// This parse has no try block, so malformed stored text throws out of
					// getInstance, while blank stored text makes Gson return null.
					homeData = new Gson().fromJson(homeDataJson, HomeDataResponse.class);
					if(homeData == null)
						DebugLog.error(TAG, "HomeData.getInstance() failed because unable to create Home Data from json !!");
				}
				else // data exists in memory
				{
					DebugLog.debug(TAG, "home data json class is successfully created from string");
				}
			}
			else
				DebugLog.error(TAG, "HomeData.getInstance() failed because data NOT exist in memory nor SharedPreferences !!");
		}
		else // already exist in memory so just make sure it's valid by checking json string
		{
			// if string was released by low memory handling, constuct it from object
			if(homeDataJson == null || homeDataJson.trim().length() < 1)
			{
				homeDataJson = homeData.toString();
				homeDataJson = new Gson().toJson(homeData);
			}
		}
		
		
	}
	
	public static HomeData getInstance()
	{
		if(instance == null)
			instance = new HomeData();
		else
			instance.loadIfNecessary();
			
		return instance;
	}
	
	public String getHomeDataJson()
	{
		return homeDataJson;
	}
	
	public HomeDataResponse getHomeData()
	{
		return homeData;
	}
	
	public void setHomeDataFromResponse(final String response)
	{
		homeDataJson = response;
		// homeData is cleared first, so after an empty or unparseable response the next
		// getInstance replaces both fields with the previously saved preference, or with null when
		// none was saved.
		homeData = null;
		if(response == null || response.trim().length() < 1)
			DebugLog.error(TAG, "setHomeDataFromAPIResponse(String response), response is NULL or empty string");
		else
		{
			try
			{
				
				homeData = new Gson().fromJson(response.trim(), HomeDataResponse.class);
				if(homeData != null)
				{
					// Saved only after a non-null parse, so text that failed to parse is not
					// stored by this method.
					PreferenceHelper.setString("STRING_KEY_HOME_DATA", response.trim());
					DebugLog.debug(TAG, "setHomeDataFromAPIResponse(String response), parsing SUCCESS, response length: " + response.length());
				}
				else
					DebugLog.error(TAG, "setHomeDataFromAPIResponse(String response), parsing FAILED, content" + response.trim());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				DebugLog.error(TAG, "setHomeDataFromAPIResponse(String response), parsing response failed: " + e.getLocalizedMessage());
			}
		}
	}
}
