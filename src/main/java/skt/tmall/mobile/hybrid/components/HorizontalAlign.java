/*
 * Three horizontal alignment values that a layout can choose between.
 */
package skt.tmall.mobile.hybrid.components;

public enum HorizontalAlign
{
	left,
	
	center,
	
	right,
	
	;
}
