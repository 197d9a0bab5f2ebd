/*
 * Holds the state shared by hybrid components (an integer tag, a visibility flag and a name) and
 * turns JSON descriptions into component objects. setData copies the optional "visibility" and
 * "name" attributes onto those fields. parseComponents reads one key of a JSON object, accepts
 * either an array of child objects or a single object, and passes each to createComponent.
 * createComponent picks the concrete class from that key and links the result to the given parent.
 * A static map from identifier to class name is kept alongside and can be replaced as a whole.
 */
package skt.tmall.mobile.hybrid.components;

import android.app.Activity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.components.impl.HBButton;
import skt.tmall.mobile.hybrid.components.impl.HBView;
import skt.tmall.mobile.hybrid.util.JsonAttributes;

public abstract class BaseComponent
{
	/** 본 컴포넌트 클래스에 추가적으로 새로운 Component를 추가시킬 수 있도록 처리하기 위해 사용. */
	static Map<String, String> supportedComponents = new HashMap<String, String>();
	/**
	 * Registers the built-in identifiers; the button entry uses HBButton.indentifier so its key
	 * matches the string createComponent compares against.
	 */
	static
	{
		/** key to identify Component, value of Component's class name */
		supportedComponents.put( "view" , HBView.class.getName() );
		supportedComponents.put( HBButton.indentifier , HBButton.class.getName() );
	}
	
	private int tag = 0;
	
	private boolean visibility = true; 
	
	private String name = "";
	
	/**
	 * Constructor.
	 */
	public BaseComponent( final Activity activity )
	{
	}
	
	public BaseComponent( final Activity activity , final JSONObject json )
	{
	}
	
	/**
	 * Overwrites a field only when its key is present, so a later call with partial JSON keeps
	 * earlier values; json must be non-null because has() is called on it directly.
	 */
	public void setData( final Activity activity, final JSONObject json )
	{
		if( json.has( "visibility" ) )
			this.visibility = JsonAttributes.isVisible( json, "visibility");

		if( json.has( "name" ) )
			this.name = JsonAttributes.getString( json, "name");
	}
	
	public LinkedHashMap< String, HybridComponent > parseComponents( final Activity activity, final JSONObject json, final String key )
	{
		return parseComponents( activity, json, key, null );
	}
	
	/**
	 * Returns null when activity, json or key is null, or when the key is absent; otherwise
	 * returns a map that is empty if the value is neither array nor object.
	 */
	public LinkedHashMap< String, HybridComponent > parseComponents( final Activity activity, final JSONObject json, final String key, final HybridComponent parent )
	{
		LinkedHashMap< String, HybridComponent > result = null;
		if( activity == null || json == null || key == null )
			return result;
		
		final Object obj = json.opt( key );
		if( obj == null )
			return result;
		
		result = new LinkedHashMap< String, HybridComponent >();
		
		/** Json Array 인 경우 */
		if( obj instanceof JSONArray )
		{
			final JSONArray jsonArray = (JSONArray) obj;
			for( int i = 0; i < jsonArray.length(); i++ )
			{
				// optJSONObject gives null for non-object elements, and createComponent is still
				// called with that null json.
				final JSONObject childJson = jsonArray.optJSONObject( i );
				final HybridComponent component = createComponent( activity, childJson, key, parent );
				if( component != null )
					result.put( component.getName(), component );
			}
		}
		/** Json Object 인 경우 */
		else if( obj instanceof JSONObject )
		{
			// An exception thrown while building the single child is printed and swallowed, so the
			// caller gets an empty map.
			try
			{
				final JSONObject childJson = (JSONObject) obj;
				final HybridComponent component = createComponent( activity, childJson, key, parent );
				if( component != null )
					result.put( component.getName(), component );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * The class comes from key, not from the JSON contents: "view" builds an HBView, the button
	 * identifier builds an HBButton, and anything else returns null with no parent set.
	 */
	public HybridComponent createComponent( final Activity activity, final JSONObject json, final String key, final HybridComponent parent )
	{
		HybridComponent component = null;
		
		if( "view".equals( key ) )
			component = new HBView( activity, json );
		else if( HBButton.indentifier.equals( key ) )
			component = new HBButton( activity, json );
		
		if( component != null )
			component.setParentComponent( parent );
		
		return component;
	}
	
	public int getTag()
	{
		return tag;
	}
	
	public boolean isVisibility()
	{
		return visibility;
	}
	
	public String getName()
	{
		return name;
	}
	
	public static Map< String, String > getSupportedComponents()
	{
		return supportedComponents;
	}
	
	public void setTag( int tag )
	{
		this.tag = tag;
	}
	
	public void setVisibility( boolean visibility )
	{
		this.visibility = visibility;
	}
	
	public void setName( String name )
	{
		this.name = name;
	}
	
	/**
	 * Replaces the map reference shared by every instance.
	 */
	public static void setSupportedComponents( Map< String, String > supportedComponents )
	{
		BaseComponent.supportedComponents = supportedComponents;
	}
	
}
