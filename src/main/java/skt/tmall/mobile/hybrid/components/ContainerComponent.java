/*
 * Component that, besides the base attributes, gathers the child components listed under its JSON
 * "view" key into an ordered map of its own.
 */
package skt.tmall.mobile.hybrid.components;

import android.app.Activity;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ContainerComponent extends BaseComponent
{
	private static int viewCount = 0;
	
	private static int loadCount = 0;
	
	private LinkedHashMap< String, HybridComponent > childComponents = new LinkedHashMap< String, HybridComponent >();
	
	@Override
	public void setData( final Activity activity, final JSONObject json )
	{
		super.setData( activity, json );
		
		if( json.has( "view" ) )
		{
			// Called without a parent, so children built here get a null parent; putAll lets a
			// later setData add children or replace them by name.
			final LinkedHashMap< String, HybridComponent > components = parseComponents( activity, json, "view" );
			if( components != null )
				this.childComponents.putAll( components );
		}
	}
	
	public static int getViewCount()
	{
		return ContainerComponent.viewCount;
	}
	
	protected ContainerComponent()
	{
		super( null );
	}
}
