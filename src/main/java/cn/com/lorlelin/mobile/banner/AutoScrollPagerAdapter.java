/*
 * Drives a ViewPager as a carousel that can wrap around and advance on its own, with each page
 * built by a caller-supplied listener. setData takes the real count from the titles array. When
 * circular with two or more items, it reports two extra virtual pages so the first and last can
 * wrap. toRealPosition maps virtual indexes to real ones, and onPageSelected jumps silently from
 * an edge copy to its twin. Auto-scroll runs as a cycle: scrollTask moves one page, and the
 * resulting onPageSelected cancels and re-posts scrollTask, so the timer restarts after every page
 * change, manual or automatic.
 */
package cn.com.lorlelin.mobile.banner;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lorlelin.mobile.util.DebugLog;

public class AutoScrollPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	public static interface ItemInstantiateListener {
		public Object instantiate(ViewGroup container, int pos, Object data); 
	}

	/**
	 The view pager
	 */
	private ViewPager viewPager = null;
	
	private ItemInstantiateListener instantiateListener = null;
	
	/**
	 data set by setData method, passed to the listener when an item is instantiated
	 */
	private Object data = null;
	
	/**
	 Debugging tag for log
	 */
	private final String tag = AutoScrollPagerAdapter.class.getSimpleName();
	
	/**
	 $itemCount : real item count of $viewPager ( from setData(String pageTitles[], Object data, ItemInstantiateListener l))
	 */
	private int itemCount = 0;
	
	/**
	 $loopCount : item count reported to $viewPager ( from getCount())
	 loopCount - itemCount == a little blank view for looping items.
	 */
	private int loopCount = 0;
	
	/**
	 Looping only if item count >= 2, or user will see many WRONG animation.
	 */
	private boolean looping = false;
	
	/**
	 Whether the pages are scrolled automatically.
	 */
	private boolean autoScroll = true;
	
	private boolean circular = true;
	
	private final int pageLimit = 2;
	
	/**
	 scroll auto delay, real delay will less this than this as including the scroll animation time (user see)
	 Miliseconds.
	 */
	private final long scrollDelay = 5000;
	
	/**
	 Handler to schedule task to auto display next item.
	 */
	private Handler handler = null;
	
	/**
	 setData(String pageTitles[], Object data, ItemInstantiateListener l) will cause this field set (the real reference)
	 */
	private String pageTitles[] = null;
	
     /**
      * The pager is bound to this adapter and listener only when circular is true; otherwise
      * neither is attached here, and onPageSelected never runs to re-post the scroll task. A
      * Handler, tied to the calling thread's Looper, is created only when auto-scroll is wanted,
      * so start and stop do nothing otherwise.
      */
     public AutoScrollPagerAdapter(ViewPager viewPager, boolean needAutoScroll, boolean circular) {
    	 DebugLog.debug(tag, "constructor(ViewPager, auto move: " + needAutoScroll + ")");
    	 this.viewPager = viewPager;
  
    	 autoScroll = needAutoScroll;

    	 this.circular = circular;
    	 
    	 if (circular) {
    		 viewPager.setAdapter(this);
        	 viewPager.addOnPageChangeListener(this);	
    	 }
    	 
    	 if (autoScroll)
    		 handler = new Handler();
     }

	/**
	 * Sets the page titles, the page data and the listener which instantiates the pages.
	 * 
	 * @param pageTitles	: if length > 1, then the pages are looping.
	 * @param data		: data from user for page views
	 */
	public void setData(
			String pageTitles[]
			, Object data
			, ItemInstantiateListener instantiateListener) {
		this.pageTitles = pageTitles;
		this.data = data;
		
		// Example: three titles with circular true give itemCount 3, loopCount 5 and looping on.
		// One title gives loopCount 1 with looping off, so no wrap pages are added.
		this.itemCount = this.pageTitles == null ? 0 : this.pageTitles.length;
		
		if ( itemCount >= 2 ) {
			
			// as 2 blank pages use to looping ...
			/* 
			  +--+----------------------------------+----+
			  |  |                                  |    |
			  |  v                                  v    v
			  #0 #1 #2 #3 #4 ... #($itemCount-2) #($itemCount-1) #$itemCount 
			   ^                                              |
			   |                                              |
			   +----------------------------------------------+
			 */
			if (circular)
				loopCount = itemCount + 2;
			else
				loopCount = itemCount;
		
			looping = circular;
			viewPager.setOffscreenPageLimit(itemCount);
		}
		else {
			loopCount = itemCount;
			looping = false;
		}

		this.instantiateListener = instantiateListener;
		DebugLog.debug(tag, "setData(String pageTitles[], Object data, OnInstantiateItemListener l), real item count: " + this.itemCount);
		viewPager.setOffscreenPageLimit(itemCount);
		// Because getItemPosition returns POSITION_NONE, this drops every page and rebuilds it
		// through the listener.
		notifyDataSetChanged(); 
	}


	@Override
	public int getCount() {
		return loopCount;
	}
	
	public int getRealCount() {
		return itemCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj; 
	}

	/**
	 * getItemPosition is for notify data set change
	 * 
	 * Just return POSITION_NONE to just remove unused views even if update the data to view.
	 */
	@Override
	public int getItemPosition(Object objectAsPage) {
		return PagerAdapter.POSITION_NONE;
	}
	
	/**
	 * 1st parameter is the virtual position of the page.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return getRealItemPageTitle(toRealPosition(position));
	}

	/**
	 * realPosition start from 0
	 */
	public CharSequence getRealItemPageTitle(int realPosition) {
		// The array is indexed directly, so null titles or an out-of-range real position throws.
		String title = pageTitles[realPosition];
		DebugLog.debug(tag, "getRealItemPageTitle(" + realPosition + ") : " + title);
		return title;
	}

     // remove child from view pager
     @Override
     public void destroyItem(ViewGroup container, int position, Object object) {
    	 container.removeView((View) object);
     }
     
     @Override
     public Object instantiateItem(ViewGroup container, int position) {
    	 if (instantiateListener != null) {
           	    if (DebugLog.logEnabled)
    			  DebugLog.debug(tag, "instantiateItem(ViewGroup container, position: " + position + "), going to call callback interface");
    			// The virtual position is passed unchanged, so the listener must map it with
    			// toRealPosition itself. The listener must also add its view to the container and
    			// return that view, because destroyItem removes the returned object as a View and
    			// isViewFromObject compares by identity.
    			return instantiateListener.instantiate(container, position, data);
       }
       else {
    	   if (DebugLog.logEnabled)
    	      DebugLog.error(tag, "instantiateItem(ViewGroup container, position: " + position + "), no listener");
    	   return null;
       }
     }
     
     
     /*
 	 * Sub-class must override this method if convert position between V-Real is special way.
 	 * 1st parameter is the virtual position of the page.
 	 */
 	public int toRealPosition(int position) {
 		// Example with itemCount 3 and looping on: virtual 0 maps to 2, 1 to 0, 3 to 2, and 4 to
 		// 0.
 		if (! looping)
 			return position;
 		else {
 			// 0 correspond to ($itemCount-1) (last item)
 			// ($itemCount+1) correspond to 0
 			return (position < 1) ? (itemCount - 1) // position==0 --> last
 										: (position > itemCount) ? 0 // ($itemCount+1) --> 0
										: (position - 1); // 1 ~ $itemCount --> 0 ~ ($itemCount-1) 
 		} 
 	}


 	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int virtualItemPosition) {
		if (looping) {
			int realPosition = toRealPosition(virtualItemPosition);
			
			// 3 modes ..
			if (virtualItemPosition > itemCount) {
				DebugLog.debug(tag, "onPageSelected(virtualItemPosition: " + virtualItemPosition + "), over last item, so display the first item");
				
				// NO ANIMATION
				viewPager.setCurrentItem(1, false);
			}
			else if (virtualItemPosition < 1) {
				DebugLog.debug(tag, "onPageSelected(virtualItemPosition: " + virtualItemPosition + "), over the first item, so display last item");
				
				// NO ANIMATION
				viewPager.setCurrentItem(itemCount, false);
			}
			else
			{
				DebugLog.debug(tag, "onPageSelected(virtualItemPosition: " + virtualItemPosition + "), real item position: " + realPosition);
			}
		}
		
		// reset auto scroll timer
		if (autoScroll) {
			// Cancelling before re-posting keeps at most one pending scrollTask, so each newly
			// selected page waits the full delay.
			if (itemCount > 1) {
				stopAutoScroll();
				startAutoScroll();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	/**
	 * Posts scrollTask once after scrollDelay. The task does not re-post itself, so continued
	 * scrolling depends on onPageSelected calling this again.
	 */
	public void startAutoScroll() {
		try	{
			if (handler != null)
				handler.postDelayed(scrollTask, scrollDelay);
		}
		catch (java.lang.NullPointerException e) {
			handler.removeCallbacks(scrollTask);
		}
	}
	
	public void stopAutoScroll() {
		if (handler != null)
			handler.removeCallbacks(scrollTask);
	}
	
	/**
	 Task call, it will be use to move next view to display..
	 move view on main UI thread safety.
	 
	 It depends on $viewPager
	 */
    private Runnable scrollTask = new Runnable() {
		public void run() {
			if (viewPager == null)
				DebugLog.error(tag, "displayNextItemRunnable.run(), view pager is null");
			else if (itemCount > 1) {
				// 1 item don't need to scroll, just stop to save CPU & waiting power consumtion..
				{
			   // The end of the strip is judged by the pager's current child count, not by
			   // loopCount. At or past it, the pager returns to virtual 1; otherwise it moves one
			   // page on without animation. Either jump triggers onPageSelected, which re-arms the
			   // timer.
			   int currentPosition = viewPager.getCurrentItem();
			   
			   //
			   // remember, User can manual swipe too, so current position may be any one in [0, $loopCount]
			   //
		    	if (currentPosition >= (viewPager.getChildCount() - 1)) {
		    	   // NO SCROLL ANIMATION
		    	   DebugLog.debug(tag, "displayNextItemRunnable.run(), current position [" + currentPosition + "] is the last item, so move it to first");
		    	   viewPager.setCurrentItem(1, false);
		    	}
		    	else {
		    	  DebugLog.debug(tag, "displayNextItemRunnable.run(), current position [" + currentPosition + "], going to move to next position: " + (currentPosition + 1));
		    	  viewPager.setCurrentItem(currentPosition + 1, false);
		    	}
		    }
		}}
	};
}
