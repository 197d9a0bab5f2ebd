/*
 * Stores views in a SparseArray keyed by view.getId(). A later putView with the same id replaces
 * the earlier view, and findView returns null for any id never stored.
 */
package cn.com.lorlelin.mobile.banner;

import android.util.SparseArray;
import android.view.View;

import cn.com.lorlelin.mobile.util.DebugLog;

/**
 * Caches views by id, so they need not be searched again in the view hierarchy.
 */
public class ViewHolderCache {

	private SparseArray<View> views;

	public ViewHolderCache() {
		views = new SparseArray<View>();
	}

	/**
	 * Save/SET $view to the cache.
	 */
	public void putView(View view) {
		if (view == null)
			throw new IllegalArgumentException("HViewHolder.set(null)");
		
		// Views without an id all report View.NO_ID, so only the last such view put here is kept.
		int id = view.getId();

		// To detect & make sure each key exists once ...
		if (views.get(id) != null) {
			DebugLog.error("HViewHolder", "set(View), id: " + view.getId()
					+ " is already exist, so delete it before add new.");
			views.delete(id);
		}

		views.put(id, view);
	}

	/**
	 * @param viewId, resource Id of the $view to be found.
	 */
	public View findView(int viewId) {
		View res = views.get(viewId);
		if (res == null)
			DebugLog.debug("HViewHolder", "get(" + viewId
					+ "), View res == NULL");

		return res;
	}
}
