/*
 * Generic callback that receives any number of values of one type through a varargs accept method.
 */
package cn.com.lorlelin.mobile.base;

public interface Callback<T>
{
	public void accept(T... t);
}
