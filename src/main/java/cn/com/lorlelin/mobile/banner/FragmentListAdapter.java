/*
 * Serves a mutable list of BaseFragment pages to a ViewPager, letting pages be appended or removed
 * at the end and notifying the pager each time. Page titles come from PreloadData's visible tabs
 * rather than from the fragments themselves.
 */
package cn.com.lorlelin.mobile.banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import org.json.JSONObject;

import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.home.PreloadData;

public class FragmentListAdapter extends FragmentPagerAdapter {
	private final String tag = FragmentListAdapter.class.getSimpleName();
	private List<BaseFragment> fragments; 
	private FragmentManager manager;
	
	 @Override
	 public Fragment getItem(int position) {
		return getItemAt(position);
	 }
	 
	 public FragmentListAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		 super(fm);
		 this.manager = fm;
		 this.fragments = fragments;
	 }
	 
	 @Override
	public CharSequence getPageTitle(int position) {
   	  // The position is taken modulo the number of visible tabs, so with 3 tabs position 4 uses
   	  // tab 1; an empty tab array makes the integer modulo throw.
   	  return "" + ((JSONObject) PreloadData.getInstance().getVisibleTabs().opt(position % PreloadData.getInstance().getVisibleTabs().length())).optString("title");
	} 
	 
	 public void addItem(BaseFragment fragment) {
		 fragments.add(fragment);
		 notifyDataSetChanged();
	 }

	 /**
	  * Removes the last fragment from the list and from the fragment manager.
	  */
	 public void removeLastItem() {
		 // Needs at least one fragment: with an empty list the index is -1 and List.remove throws.
		 // The fragment is also removed through the manager, so the manager drops it as well.
		 Fragment fragment = fragments.remove(getCount() - 1);
		 if (fragment != null) {
			 FragmentTransaction trans = manager.beginTransaction();
			 trans.remove(fragment);
			 trans.commit();
		 }

		 notifyDataSetChanged();
	 }



	 public BaseFragment getLastItem() {
		 return fragments.get(getCount() - 1);
	 }
	 
		 @Override
		 public int getItemPosition(Object object){
	   	     // Returning the fragment's current list index keeps a surviving page in place after
	   	     // notifyDataSetChanged, while a removed fragment gets POSITION_NONE and is dropped.
	   	     int index = fragments.indexOf(object);
	       if (fragments.contains(object))
	       	  return index;
	       else 
	    	   return POSITION_NONE;
		 }
		 
	 /**
	  * Return MAYBE NULL
	  * @param position : 0 to (count - 1)
	  */
	 public BaseFragment getItemAt(int position) {
		   return fragments.get(position);
	 }
	 
   @Override
   public int getCount() {
	  return fragments.size();
   }
}
