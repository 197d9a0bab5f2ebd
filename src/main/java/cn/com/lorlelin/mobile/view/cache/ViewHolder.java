/*
 * Looks up a child view by id once and then serves it from a SparseArray kept in the root view's
 * tag. The root's tag must be empty or already hold this cache. A lookup that finds nothing stores
 * null, so that id is searched again on the next call.
 */
package cn.com.lorlelin.mobile.view.cache;

import android.util.SparseArray;
import android.view.View;

/**
 * 以id缓存子view（保存在根view的tag中），避免重复调用findViewById.
 */
public class ViewHolder {

    // Generic return type spares callers the cast
    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View rootView, int id) {
        SparseArray<View> cachedViews = (SparseArray<View>) rootView.getTag();
        if (cachedViews == null) {
            cachedViews = new SparseArray<View>();
            rootView.setTag(cachedViews);
        }

        View cachedView = cachedViews.get(id);
        if (cachedView == null) {
            cachedView = rootView.findViewById(id);
            cachedViews.put(id, cachedView);
        }

        return (T) cachedView;
    }
}
