/*
 * Popover that takes its content area from a LoginDialog when the sending view's tag holds one,
 * and otherwise uses the HBPopover default.
 */
package cn.com.lorlelin.mobile.popover;

import android.app.Activity;
import android.view.ViewGroup;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.login.LoginDialog;

import org.json.JSONObject;

import skt.tmall.mobile.hybrid.components.impl.HBPopover;

public class ContentPopover extends HBPopover
{

	public ContentPopover(Activity activity, JSONObject jsonObject)
	{
		super(activity, jsonObject);
	}
	
	@Override
	public ViewGroup getContentView(Activity activity)
	{
		Object tag = getSender().getTag();
		if(tag instanceof LoginDialog)
		{
			// The dialog's view with id contentView is cast to ViewGroup; if the dialog has no
			// such view, findViewById returns null and so does this method.
			return (ViewGroup)((LoginDialog)getSender().getTag()).findViewById(R.id.contentView);
		}
		else
		{
			return super.getContentView(activity);
		}
	}

}
