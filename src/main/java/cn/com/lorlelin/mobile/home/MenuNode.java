/*
 * Tree node for menu entries, holding display strings and two separate lists of MenuNode, children
 * and sub-items. Both lists are created on first access, so the getters never return null and hand
 * back the live list the add methods append to. Adding the same node twice stores it twice.
 */
package cn.com.lorlelin.mobile.home;

import java.util.ArrayList;
import java.util.List;

public class MenuNode
{ 
	public String code , title , url , label , imageUrl , price , discountRate;

	private List<MenuNode> children = null;
	public List<MenuNode> getChildren()
	{
		if(children == null)
			children = new ArrayList<MenuNode>();
		return children;
	}

	public void addChild(final MenuNode child)
	{
		if(children == null)
			children = new ArrayList<MenuNode>();
		children.add(child);
	}
	
	private List<MenuNode> subItems = null;

	public List<MenuNode> getSubItems()
	{
		if(subItems == null)
			subItems = new ArrayList<MenuNode>();
		return subItems;
	}

	public void addSubItem(final MenuNode subItem)
	{
		if(subItems == null)
			subItems = new ArrayList<MenuNode>();
		subItems.add(subItem);
	}

}
