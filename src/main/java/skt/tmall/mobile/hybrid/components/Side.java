/*
 * Edge of a box to attach to, with none meaning no edge.
 */
package skt.tmall.mobile.hybrid.components;

public enum Side
{
	none,
	
	left,
	
	right,
	
	top,
	
	bottom,
	
	;
}
