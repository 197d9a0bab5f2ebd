/*
 * Pairs a horizontal and vertical alignment, default left and top, printed space-separated.
 */
package skt.tmall.mobile.hybrid.components;

public class Alignment {
	public HorizontalAlign horizontal = HorizontalAlign.left;
	public VerticalAlign vertical = VerticalAlign.top;
	
	@Override
	public String toString() {
		return horizontal.toString() + " " + vertical.toString();
	}			
}
