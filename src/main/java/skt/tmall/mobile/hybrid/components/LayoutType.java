/*
 * Layout modes a component may use, with none meaning no layout.
 */
package skt.tmall.mobile.hybrid.components;

public enum LayoutType
{
	none,
	
	grid,
	
	table,
	
	;
}
