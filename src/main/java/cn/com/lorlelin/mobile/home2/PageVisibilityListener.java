/*
 * Notifies an implementer that its page has become shown or hidden.
 */
package cn.com.lorlelin.mobile.home2;

public interface PageVisibilityListener {
	
	public void setPageVisible(boolean visible);

}
