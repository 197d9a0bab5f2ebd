/*
 * Base for fragments that build their content from a JSON string passed in the arguments bundle.
 * When the activity is created, the URL and JSON text are read from the bundle and parsed, then
 * handed to the subclass's onDataReceived, and dataLoaded is set. A missing, empty or unparseable
 * string is delivered as an empty JSONObject, so onDataReceived always gets a non-null object.
 * setRefreshing passes the refreshing state up to a parent BaseFragment when there is one, and
 * refresh updates the login display of whatever getRefreshTarget returns.
 */
package cn.com.lorlelin.mobile.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.com.lorlelin.mobile.home.adapter.HomeFooterViewHolder;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.view.MainFooterView;

import org.json.JSONObject;

abstract public class BaseFragment extends Fragment implements RefreshListener
{
	private static final Handler handler = new Handler();
	
	protected String url;
	protected String jsonResult;
	protected FragmentActivity activity;
	protected boolean dataLoaded;
	protected boolean loadRequested;
	
	abstract public void onDataReceived(final JSONObject json);
	abstract public Object getRefreshTarget();

	protected String TAG = getClass().getSimpleName();

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null) // extract url and json data from arguments
		{
			this.url = bundle.getString("ArgumentKey_URL");
			this.jsonResult = bundle.getString("ArgumentKey_JsonResult");
		}
		
		// A missing or empty string becomes "{}", so the parse below yields an empty object, and
		// loadData later parses this same value.
		if(this.jsonResult == null || this.jsonResult.length() <= 0)
			this.jsonResult = "{}"; // to avoid null
		try
		{
			onDataReceived(new JSONObject(this.jsonResult));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			onDataReceived(new JSONObject()); // to avoid null
		}
		dataLoaded = true;
	}
	
	public boolean isLoaded()
	{
		return dataLoaded;
	}
	
	public void loadData()
	{
		// onActivityCreated never sets loadRequested, so the first loadData call delivers the data
		// a second time and later calls do nothing.
		if(!loadRequested) // load only once
		{
			loadRequested = true;
			try
			{
				onDataReceived(new JSONObject(this.jsonResult));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				onDataReceived(new JSONObject()); // to avoid null
			}
		}
	}
	
	public void onLoadStart(){}
	public void onLoadEnd(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	private RefreshListener parentListener;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			this.activity = (FragmentActivity) activity;
			// Without a parent fragment the listener stays null; a parent that is not a
			// BaseFragment throws ClassCastException, which is logged, leaving parentListener null
			// so setRefreshing does nothing.
			parentListener = (BaseFragment)getParentFragment();
		}
		catch (Exception e)
		{
			DebugLog.errorWithThrowable(TAG, e.getMessage(), e);
		}
	}
	
	public void refresh()
	{
		DebugLog.debug(TAG, "toRefresh()");
		final Object refreshable = getRefreshTarget();
		if(refreshable != null)
		{
			// Only these two footer types are updated; a null target or any other type is ignored.
			if(refreshable instanceof MainFooterView)
			{
				((MainFooterView)refreshable).updateLoginState();
			}
			else if(refreshable instanceof HomeFooterViewHolder)
			{
				((HomeFooterViewHolder)refreshable).updateLoginText();
			}
		}
	}
	
	public void onCleared(){}
	
	@Override
	public void setRefreshing(boolean refreshing)
	{
		if(parentListener != null)
			parentListener.setRefreshing(refreshing);
	}
	
	public String getUrl()
	{
		return url;
	}

}
