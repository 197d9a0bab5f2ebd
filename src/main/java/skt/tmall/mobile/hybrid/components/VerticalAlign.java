/*
 * Three vertical alignment values that a layout can choose between.
 */
package skt.tmall.mobile.hybrid.components;

public enum VerticalAlign
{
	top,
	
	center,
	
	bottom,
	
	;
}
