/*
 * Callback that receives search parameters when sort or filter choices change.
 */
package cn.com.lorlelin.mobile.category.model;

import java.util.Map;

public interface ProductSearchListener {
	public void search(Map<String, String> params, boolean isClearClick);
}
