/*
 * Single-method contract for switching a refreshing indicator on or off, which BaseFragment uses
 * to pass that state to its parent.
 */
package cn.com.lorlelin.mobile.base;

public interface RefreshListener
{
	public void setRefreshing(boolean refreshing);
}
