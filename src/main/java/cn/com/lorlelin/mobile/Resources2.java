package cn.com.lorlelin.mobile;

/**
 * Styleable tables kept by hand for custom views. Each int[] lists attribute ids, and the int
 * constants named after it give positions in that array. A TypedArray from
 * obtainStyledAttributes(set, array) holds its values in the array's order, so constant N must
 * name the element at position N. Inserting or removing an array entry shifts every later
 * constant, and each one must be renumbered with it.
 */
public final class Resources2 {
	/**
	 * Arrays mix platform attributes (android.R.attr) with the app's own (R.attr). A constant
	 * whose name carries "android_" reads the platform attribute, so layouts must set it in the
	 * android: namespace. The others must be set in the app namespace.
	 */
	public static final class Styleable {
		/**
		 * AbsHListView has eight entries, positions 0 to 7. Six platform list attributes come
		 * first, then the app's hlv_stackFromRight and hlv_transcriptMode.
		 */
		public static final int[] AbsHListView = { android.R.attr.listSelector, android.R.attr.drawSelectorOnTop,
				android.R.attr.scrollingCache, android.R.attr.cacheColorHint, android.R.attr.choiceMode, android.R.attr.smoothScrollbar,
				R.attr.hlv_stackFromRight, R.attr.hlv_transcriptMode  };

		/**
		 * For example, getDrawable(AbsHListView_android_listSelector) reads position 0,
		 * android:listSelector.
		 */
		public static final int AbsHListView_android_listSelector = 0;
		public static final int AbsHListView_android_drawSelectorOnTop = 1;
		public static final int AbsHListView_android_scrollingCache = 2;
		public static final int AbsHListView_android_cacheColorHint = 3;
		public static final int AbsHListView_android_choiceMode = 4;
		public static final int AbsHListView_android_smoothScrollbar = 5;
		/**
		 * Only the app attributes are in the array, so hlv_stackFromRight and hlv_transcriptMode
		 * are read, and android:stackFromBottom and android:transcriptMode are not.
		 */
		public static final int AbsHListView_hlv_stackFromRight = 6;
		public static final int AbsHListView_hlv_transcriptMode = 7;
		
		/* Attributes that can be used with a CirCleRefreshLayout.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #CirCleRefreshLayout_AniBackColor}</td><td></td></tr>
	     <tr><td>{@link #CirCleRefreshLayout_AniForeColor}</td><td></td></tr>
	     <tr><td>{@link #CirCleRefreshLayout_CircleSmaller}</td><td></td></tr>
	     </table>
	     @see #CirCleRefreshLayout_AniBackColor
	     @see #CirCleRefreshLayout_AniForeColor
	     @see #CirCleRefreshLayout_CircleSmaller
	   */
		public static final int[] CirCleRefreshLayout = { R.attr.AniBackColor, R.attr.AniForeColor, R.attr.CircleSmaller };

		/**
		 * CirCleRefreshLayout holds three app attributes, so its TypedArray has length 3 and valid
		 * indexes run from 0 to 2.
		 */
		public static final int CirCleRefreshLayout_AniBackColor = 0;
		public static final int CirCleRefreshLayout_AniForeColor = 1;
		public static final int CirCleRefreshLayout_CircleSmaller = 2;
		
		/* Attributes that can be used with a ExpandableHListView.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #ExpandableHListView_hlv_indicatorGravity}</td><td></td></tr>
	     <tr><td>{@link #ExpandableHListView_hlv_childIndicatorGravity}</td><td></td></tr>
	     <tr><td>{@link #ExpandableHListView_hlv_childDivider}</td><td></td></tr>
	     <tr><td>{@link #ExpandableHListView_hlv_groupIndicator}</td><td></td></tr>
	     <tr><td>{@link #ExpandableHListView_hlv_childIndicator}</td><td></td></tr>
	     <tr><td>{@link #ExpandableHListView_hlv_indicatorPaddingLeft}</td><td></td></tr>
	     <tr><td>{@link #ExpandableHListView_hlv_indicatorPaddingTop}</td><td></td></tr>
	     <tr><td>{@link #ExpandableHListView_hlv_childIndicatorPaddingLeft}</td><td></td></tr>
	     <tr><td>{@link #ExpandableHListView_hlv_childIndicatorPaddingTop}</td><td></td></tr>
	     </table>
	     @see #ExpandableHListView_hlv_indicatorGravity
	     @see #ExpandableHListView_hlv_childIndicatorGravity
	     @see #ExpandableHListView_hlv_childDivider
	     @see #ExpandableHListView_hlv_groupIndicator
	     @see #ExpandableHListView_hlv_childIndicator
	     @see #ExpandableHListView_hlv_indicatorPaddingLeft
	     @see #ExpandableHListView_hlv_indicatorPaddingTop
	     @see #ExpandableHListView_hlv_childIndicatorPaddingLeft
	     @see #ExpandableHListView_hlv_childIndicatorPaddingTop
	   */
		public static final int[] ExpandableHListView = { R.attr.hlv_indicatorGravity, R.attr.hlv_childIndicatorGravity, R.attr.hlv_childDivider,
				R.attr.hlv_groupIndicator, R.attr.hlv_childIndicator, R.attr.hlv_indicatorPaddingLeft, R.attr.hlv_indicatorPaddingTop,
				R.attr.hlv_childIndicatorPaddingLeft, R.attr.hlv_childIndicatorPaddingTop };

		/**
		 * ExpandableHListView has nine app attributes at positions 0 to 8, in the same order as
		 * the table above. The last index, 8, is the array length minus one.
		 */
		public static final int ExpandableHListView_hlv_indicatorGravity = 0;
		public static final int ExpandableHListView_hlv_childIndicatorGravity = 1;
		public static final int ExpandableHListView_hlv_childDivider = 2;
		public static final int ExpandableHListView_hlv_groupIndicator = 3;
		public static final int ExpandableHListView_hlv_childIndicator = 4;
		public static final int ExpandableHListView_hlv_indicatorPaddingLeft = 5;
		public static final int ExpandableHListView_hlv_indicatorPaddingTop = 6;
		public static final int ExpandableHListView_hlv_childIndicatorPaddingLeft = 7;
		public static final int ExpandableHListView_hlv_childIndicatorPaddingTop = 8;
		/* Attributes that can be used with a HListView.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #HListView_hlv_headerDividersEnabled}</td><td></td></tr>
	     <tr><td>{@link #HListView_hlv_footerDividersEnabled}</td><td></td></tr>
	     <tr><td>{@link #HListView_hlv_overScrollHeader}</td><td></td></tr>
	     <tr><td>{@link #HListView_hlv_overScrollFooter}</td><td></td></tr>
	     <tr><td>{@link #HListView_hlv_measureWithChild}</td><td></td></tr>
	     </table>
	     @see #HListView_hlv_headerDividersEnabled
	     @see #HListView_hlv_footerDividersEnabled
	     @see #HListView_hlv_overScrollHeader
	     @see #HListView_hlv_overScrollFooter
	     @see #HListView_hlv_measureWithChild
	   */
		public static final int[] HListView = { android.R.attr.entries, android.R.attr.divider, R.attr.hlv_dividerWidth,
				R.attr.hlv_headerDividersEnabled, R.attr.hlv_footerDividersEnabled, R.attr.hlv_overScrollHeader, R.attr.hlv_overScrollFooter,
				R.attr.hlv_measureWithChild  };

		/**
		 * HListView has eight entries. Positions 0 to 2 hold android:entries, android:divider and
		 * hlv_dividerWidth, which the table above does not list. The five listed attributes start
		 * at 3.
		 */
		public static final int HListView_android_entries = 0;
		public static final int HListView_android_divider = 1;
		/**
		 * Divider width for this view comes from hlv_dividerWidth, while android:divider at 1
		 * supplies the drawable.
		 */
		public static final int HListView_hlv_dividerWidth = 2;
		public static final int HListView_hlv_headerDividersEnabled = 3;
		public static final int HListView_hlv_footerDividersEnabled = 4;
		public static final int HListView_hlv_overScrollHeader = 5;
		public static final int HListView_hlv_overScrollFooter = 6;
		public static final int HListView_hlv_measureWithChild = 7;
		
		/**
		 * HorizontalListView has four entries. Its divider width reads the app attribute
		 * dividerWidth, not hlv_dividerWidth used by HListView, so the two views take differently
		 * named XML attributes.
		 */
		public static final int[] HorizontalListView = { android.R.attr.fadingEdgeLength, android.R.attr.divider, android.R.attr.requiresFadingEdge, R.attr.dividerWidth};
		
		/**
		 * Three platform attributes sit at 0 to 2, and the app's dividerWidth is last at 3.
		 */
		public static final int HorizontalListView_android_fadingEdgeLength = 0;
		public static final int HorizontalListView_android_divider = 1;
		public static final int HorizontalListView_android_requiresFadingEdge = 2;
		public static final int HorizontalListView_dividerWidth = 3;
		
		/* Attributes that can be used with a LoadingImageView.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #LoadingImageView_imageAspectRatioAdjust}</td><td></td></tr>
	     <tr><td>{@link #LoadingImageView_imageAspectRatio}</td><td></td></tr>
	     <tr><td>{@link #LoadingImageView_circleCrop}</td><td></td></tr>
	     </table>
	     @see #LoadingImageView_imageAspectRatioAdjust
	     @see #LoadingImageView_imageAspectRatio
	     @see #LoadingImageView_circleCrop
	   */
		public static final int[] LoadingImageView = {				
			R.attr.imageAspectRatioAdjust,
			R.attr.imageAspectRatio,
			R.attr.circleCrop
		};
		/**
		 * LoadingImageView holds three app attributes, positions 0 to 2, in array order.
		 */
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_circleCrop = 2;

		
		/* Attributes that can be used with a MultiViewPager.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #MultiViewPager_android_maxWidth android:maxWidth}</td><td></td></tr>
	     <tr><td>{@link #MultiViewPager_android_maxHeight android:maxHeight}</td><td></td></tr>
	     <tr><td>{@link #MultiViewPager_matchChildWidth}</td><td></td></tr>
	     </table>
	     @see #MultiViewPager_android_maxWidth
	     @see #MultiViewPager_android_maxHeight
	     @see #MultiViewPager_matchChildWidth
	   */
		public static final int[] MultiViewPager = { android.R.attr.maxWidth, android.R.attr.maxHeight, R.attr.matchChildWidth };

		/**
		 * MultiViewPager reads maxWidth and maxHeight from the platform namespace at 0 and 1, and
		 * matchChildWidth from the app namespace at 2.
		 */
		public static final int MultiViewPager_android_maxWidth = 0;
		public static final int MultiViewPager_android_maxHeight = 1;
		public static final int MultiViewPager_matchChildWidth = 2;
		/* Attributes that can be used with a PagerSlidingTabStrip.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsIndicatorColor}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsUnderlineColor}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsDividerColor}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsIndicatorHeight}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsUnderlineHeight}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsDividerPadding}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsTabPaddingLeftRight}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsScrollOffset}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsTabBackground}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsShouldExpand}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsTextAllCaps}</td><td></td></tr>
	     <tr><td>{@link #PagerSlidingTabStrip_pstsTabTextColor}</td><td></td></tr>
	     </table>
	     @see #PagerSlidingTabStrip_pstsIndicatorColor
	     @see #PagerSlidingTabStrip_pstsUnderlineColor
	     @see #PagerSlidingTabStrip_pstsDividerColor
	     @see #PagerSlidingTabStrip_pstsIndicatorHeight
	     @see #PagerSlidingTabStrip_pstsUnderlineHeight
	     @see #PagerSlidingTabStrip_pstsDividerPadding
	     @see #PagerSlidingTabStrip_pstsTabPaddingLeftRight
	     @see #PagerSlidingTabStrip_pstsScrollOffset
	     @see #PagerSlidingTabStrip_pstsTabBackground
	     @see #PagerSlidingTabStrip_pstsShouldExpand
	     @see #PagerSlidingTabStrip_pstsTextAllCaps
	     @see #PagerSlidingTabStrip_pstsTabTextColor
	   */
		public static final int[] PagerSlidingTabStrip = { R.attr.pstsIndicatorColor, R.attr.pstsUnderlineColor,
				R.attr.pstsDividerColor, R.attr.pstsIndicatorHeight, R.attr.pstsUnderlineHeight, R.attr.pstsDividerPadding,
				R.attr.pstsTabPaddingLeftRight, R.attr.pstsScrollOffset, R.attr.pstsTabBackground,
				R.attr.pstsShouldExpand, R.attr.pstsTextAllCaps, R.attr.pstsTabTextColor };

		/**
		 * PagerSlidingTabStrip holds twelve app attributes, positions 0 to 11, in the table's
		 * order.
		 */
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
		/**
		 * The last index, 11, equals the array length minus one. A new attribute appended to the
		 * array would take 12.
		 */
		public static final int PagerSlidingTabStrip_pstsTabTextColor= 11;
		
		
		
		
		
		/* Attributes that can be used with a PullToRefresh.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #PullToRefresh_ptrRefreshableViewBackground}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrHeaderBackground}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrHeaderTextColor}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrHeaderSubTextColor}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrMode}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrShowIndicator}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrDrawable}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrDrawableStart}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrDrawableEnd}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrOverScroll}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrHeaderTextAppearance}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrSubHeaderTextAppearance}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrAnimationStyle}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrScrollingWhileRefreshingEnabled}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrListViewExtrasEnabled}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrRotateDrawableWhilePulling}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrSetGoogleViewLayoutSizeToActionbarHeight}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrShowGoogleStyleViewAnimationEnabled}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrHideRefeshableViewWhileRefreshingEnabled}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrViewRefeshableViewProgressBarOnCenterWhileRefreshingEnabled}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrShowGoogleStyleViewAnimationDuration}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrHideRefeshableViewWhileRefreshingDuration}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrViewRefeshableViewProgressBarOnCenterWhileRefreshingDuration}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrRefeshableViewProgressBarOnCenterWidth}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrRefeshableViewProgressBarOnCenterHeight}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrAdapterViewBackground}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrDrawableTop}</td><td></td></tr>
	     <tr><td>{@link #PullToRefresh_ptrDrawableBottom}</td><td></td></tr>
	     </table>
	     @see #PullToRefresh_ptrRefreshableViewBackground
	     @see #PullToRefresh_ptrHeaderBackground
	     @see #PullToRefresh_ptrHeaderTextColor
	     @see #PullToRefresh_ptrHeaderSubTextColor
	     @see #PullToRefresh_ptrMode
	     @see #PullToRefresh_ptrShowIndicator
	     @see #PullToRefresh_ptrDrawable
	     @see #PullToRefresh_ptrDrawableStart
	     @see #PullToRefresh_ptrDrawableEnd
	     @see #PullToRefresh_ptrOverScroll
	     @see #PullToRefresh_ptrHeaderTextAppearance
	     @see #PullToRefresh_ptrSubHeaderTextAppearance
	     @see #PullToRefresh_ptrAnimationStyle
	     @see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
	     @see #PullToRefresh_ptrListViewExtrasEnabled
	     @see #PullToRefresh_ptrRotateDrawableWhilePulling
	     @see #PullToRefresh_ptrSetGoogleViewLayoutSizeToActionbarHeight
	     @see #PullToRefresh_ptrShowGoogleStyleViewAnimationEnabled
	     @see #PullToRefresh_ptrHideRefeshableViewWhileRefreshingEnabled
	     @see #PullToRefresh_ptrViewRefeshableViewProgressBarOnCenterWhileRefreshingEnabled
	     @see #PullToRefresh_ptrShowGoogleStyleViewAnimationDuration
	     @see #PullToRefresh_ptrHideRefeshableViewWhileRefreshingDuration
	     @see #PullToRefresh_ptrViewRefeshableViewProgressBarOnCenterWhileRefreshingDuration
	     @see #PullToRefresh_ptrRefeshableViewProgressBarOnCenterWidth
	     @see #PullToRefresh_ptrRefeshableViewProgressBarOnCenterHeight
	     @see #PullToRefresh_ptrAdapterViewBackground
	     @see #PullToRefresh_ptrDrawableTop
	     @see #PullToRefresh_ptrDrawableBottom
	   */
		public static final int[] PullToRefresh = { R.attr.ptrRefreshableViewBackground,
				R.attr.ptrHeaderBackground, R.attr.ptrHeaderTextColor, R.attr.ptrHeaderSubTextColor,
				R.attr.ptrMode, R.attr.ptrShowIndicator, R.attr.ptrDrawable, R.attr.ptrDrawableStart,
				R.attr.ptrDrawableEnd, R.attr.ptrOverScroll, R.attr.ptrHeaderTextAppearance,
				R.attr.ptrSubHeaderTextAppearance, R.attr.ptrAnimationStyle, R.attr.ptrIndicatorStyle,
				R.attr.ptrGoogleViewStyle, R.attr.ptrGoogleProgressStyle, R.attr.ptrPullLabel,
				R.attr.ptrRefreshLabel, R.attr.ptrReleaseLabel, R.attr.ptrFriction, R.attr.ptrSmoothScrollDuration,
				R.attr.ptrSmoothScrollLongDuration, R.attr.ptrScrollingWhileRefreshingEnabled,
				R.attr.ptrListViewExtrasEnabled, R.attr.ptrRotateDrawableWhilePulling,
				R.attr.ptrSetGoogleViewLayoutSizeToActionbarHeight, R.attr.ptrShowGoogleStyleViewAnimationEnabled,
				R.attr.ptrHideRefeshableViewWhileRefreshingEnabled, R.attr.ptrViewRefeshableViewProgressBarOnCenterWhileRefreshingEnabled,
				R.attr.ptrShowGoogleStyleViewAnimationDuration, R.attr.ptrHideRefeshableViewWhileRefreshingDuration,
				R.attr.ptrViewRefeshableViewProgressBarOnCenterWhileRefreshingDuration, R.attr.ptrRefeshableViewProgressBarOnCenterWidth,
				R.attr.ptrRefeshableViewProgressBarOnCenterHeight, R.attr.ptrAdapterViewBackground,
				R.attr.ptrDrawableTop, R.attr.ptrDrawableBottom };

		/**
		 * PullToRefresh has 37 entries, positions 0 to 36. The table above lists 28 of them, and
		 * every listed one has a constant here.
		 */
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		/**
		 * Positions 13 to 21, from ptrIndicatorStyle through ptrSmoothScrollLongDuration, are in
		 * the array but not in the table above. They still take up positions, so every later
		 * constant counts them.
		 */
		public static final int PullToRefresh_ptrIndicatorStyle = 13;
		public static final int PullToRefresh_ptrGoogleViewStyle = 14;
		public static final int PullToRefresh_ptrGoogleProgressStyle = 15;
		public static final int PullToRefresh_ptrPullLabel = 16;
		public static final int PullToRefresh_ptrRefreshLabel = 17;
		public static final int PullToRefresh_ptrReleaseLabel = 18;
		public static final int PullToRefresh_ptrFriction = 19;
		public static final int PullToRefresh_ptrSmoothScrollDuration = 20;
		public static final int PullToRefresh_ptrSmoothScrollLongDuration = 21;
		/**
		 * From here on, each constant is 9 more than its row in the table above would suggest if
		 * only listed attributes counted. For example, ptrScrollingWhileRefreshingEnabled is table
		 * row 13 and array position 22.
		 */
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 22;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 23;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 24;
		public static final int PullToRefresh_ptrSetGoogleViewLayoutSizeToActionbarHeight = 25;
		public static final int PullToRefresh_ptrShowGoogleStyleViewAnimationEnabled = 26;
		public static final int PullToRefresh_ptrHideRefeshableViewWhileRefreshingEnabled = 27;
		public static final int PullToRefresh_ptrViewRefeshableViewProgressBarOnCenterWhileRefreshingEnabled = 28;
		/**
		 * These two are declared out of order. In the array,
		 * ptrShowGoogleStyleViewAnimationDuration comes first at 29 and
		 * ptrHideRefeshableViewWhileRefreshingDuration follows at 30. The values match the array.
		 * Only the declaration order differs, and that has no effect.
		 */
		public static final int PullToRefresh_ptrHideRefeshableViewWhileRefreshingDuration = 30;
		public static final int PullToRefresh_ptrShowGoogleStyleViewAnimationDuration = 29;
		public static final int PullToRefresh_ptrViewRefeshableViewProgressBarOnCenterWhileRefreshingDuration = 31;
		public static final int PullToRefresh_ptrRefeshableViewProgressBarOnCenterWidth = 32;
		public static final int PullToRefresh_ptrRefeshableViewProgressBarOnCenterHeight = 33;
		public static final int PullToRefresh_ptrAdapterViewBackground = 34;
		public static final int PullToRefresh_ptrDrawableTop = 35;
		/**
		 * ptrDrawableBottom at 36 is the last entry. A new attribute appended to the array would
		 * take 37.
		 */
		public static final int PullToRefresh_ptrDrawableBottom = 36;
		
		
		
		
		
		/* Attributes that can be used with a RecyclerView.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #RecyclerView_android_orientation android:orientation}</td><td></td></tr>
	     <tr><td>{@link #RecyclerView_layoutManager}</td><td></td></tr>
	     <tr><td>{@link #RecyclerView_spanCount}</td><td></td></tr>
	     <tr><td>{@link #RecyclerView_reverseLayout}</td><td></td></tr>
	     <tr><td>{@link #RecyclerView_stackFromEnd}</td><td></td></tr>
	     </table>
	     @see #RecyclerView_android_orientation
	     @see #RecyclerView_layoutManager
	     @see #RecyclerView_spanCount
	     @see #RecyclerView_reverseLayout
	     @see #RecyclerView_stackFromEnd
	   */
		public static final int[] RecyclerView = { android.R.attr.orientation, R.attr.layoutManager,
				R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd };

		/**
		 * RecyclerView reads orientation from the platform namespace at 0. layoutManager,
		 * spanCount, reverseLayout and stackFromEnd are app attributes at 1 to 4.
		 */
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 1;
		public static final int RecyclerView_spanCount = 2;
		public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_stackFromEnd = 4;
		/* Attributes that can be used with a RoundedImageView.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #RoundedImageView_corner_radius}</td><td></td></tr>
	     </table>
	     @see #RoundedImageView_corner_radius
	   */
		public static final int[] RoundedImageView = { R.attr.corner_radius };

		/**
		 * A single entry, so the TypedArray has length 1 and only index 0 is valid.
		 */
		public static final int RoundedImageView_corner_radius = 0;
		
		/* Attributes that can be used with a SignInButton.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #SignInButton_buttonSize}</td><td></td></tr>
	     <tr><td>{@link #SignInButton_colorScheme}</td><td></td></tr>
	     <tr><td>{@link #SignInButton_scopeUris}</td><td></td></tr>
	     </table>
	     @see #SignInButton_buttonSize
	     @see #SignInButton_colorScheme
	     @see #SignInButton_scopeUris
	   */
		public static final int[] SignInButton = { R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris  };

		/**
		 * SignInButton holds three app attributes, positions 0 to 2, in the table's order.
		 */
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		
		/* Attributes that can be used with a SlidingDrawer.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #SlidingDrawer_orientation}</td><td></td></tr>
	     <tr><td>{@link #SlidingDrawer_bottomOffset}</td><td></td></tr>
	     <tr><td>{@link #SlidingDrawer_topOffset}</td><td></td></tr>
	     <tr><td>{@link #SlidingDrawer_minTopOffset}</td><td></td></tr>
	     <tr><td>{@link #SlidingDrawer_maxTopOffset}</td><td></td></tr>
	     <tr><td>{@link #SlidingDrawer_allowSingleTap}</td><td></td></tr>
	     <tr><td>{@link #SlidingDrawer_animateOnClick}</td><td></td></tr>
	     <tr><td>{@link #SlidingDrawer_handle}</td><td></td></tr>
	     <tr><td>{@link #SlidingDrawer_content}</td><td></td></tr>
	     <tr><td>{@link #SlidingDrawer_contentScrollView}</td><td></td></tr>
	     </table>
	     @see #SlidingDrawer_orientation
	     @see #SlidingDrawer_bottomOffset
	     @see #SlidingDrawer_topOffset
	     @see #SlidingDrawer_minTopOffset
	     @see #SlidingDrawer_maxTopOffset
	     @see #SlidingDrawer_allowSingleTap
	     @see #SlidingDrawer_animateOnClick
	     @see #SlidingDrawer_handle
	     @see #SlidingDrawer_content
	     @see #SlidingDrawer_contentScrollView
	   */
		public static final int[] SlidingDrawer = { R.attr.orientation,  R.attr.bottomOffset,  R.attr.topOffset,  R.attr.minTopOffset,  R.attr.maxTopOffset,  R.attr.allowSingleTap,  R.attr.animateOnClick,
		                        R.attr.handle,  R.attr.content,  R.attr.contentScrollView};

		/**
		 * SlidingDrawer has ten entries, all app attributes, including orientation at 0. A layout
		 * must set orientation in the app namespace, because android:orientation is not in this
		 * array and is not read through this index.
		 */
		public static final int SlidingDrawer_orientation = 0;
		public static final int SlidingDrawer_bottomOffset = 1;
		public static final int SlidingDrawer_topOffset = 2;
		public static final int SlidingDrawer_minTopOffset = 3;
		public static final int SlidingDrawer_maxTopOffset = 4;
		public static final int SlidingDrawer_allowSingleTap = 5;
		public static final int SlidingDrawer_animateOnClick = 6;
		/**
		 * handle and content at 7 and 8 are app attributes too, so they are read only from the app
		 * namespace.
		 */
		public static final int SlidingDrawer_handle = 7;
		public static final int SlidingDrawer_content = 8;
		public static final int SlidingDrawer_contentScrollView = 9;
		
		/* Attributes that can be used with a StickyListHeadersListView.
	     **Includes the following attributes:**
	     <table>
	     <tr><th>Attribute</th><th>Description</th></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_scrollbarStyle android:scrollbarStyle}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_padding android:padding}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_paddingLeft android:paddingLeft}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_paddingTop android:paddingTop}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_paddingRight android:paddingRight}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_paddingBottom android:paddingBottom}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_scrollbars android:scrollbars}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_fadingEdgeLength android:fadingEdgeLength}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_clipToPadding android:clipToPadding}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_listSelector android:listSelector}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_drawSelectorOnTop android:drawSelectorOnTop}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_stackFromBottom android:stackFromBottom}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_scrollingCache android:scrollingCache}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_transcriptMode android:transcriptMode}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_cacheColorHint android:cacheColorHint}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_divider android:divider}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_dividerHeight android:dividerHeight}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_choiceMode android:choiceMode}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_fastScrollEnabled android:fastScrollEnabled}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_overScrollMode android:overScrollMode}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_fastScrollAlwaysVisible android:fastScrollAlwaysVisible}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_android_requiresFadingEdge android:requiresFadingEdge}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_stickyListHeadersListViewStyle}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_hasStickyHeaders}</td><td></td></tr>
	     <tr><td>{@link #StickyListHeadersListView_isDrawingListUnderStickyHeader}</td><td></td></tr>
	     </table>
	     @see #StickyListHeadersListView_android_scrollbarStyle
	     @see #StickyListHeadersListView_android_padding
	     @see #StickyListHeadersListView_android_paddingLeft
	     @see #StickyListHeadersListView_android_paddingTop
	     @see #StickyListHeadersListView_android_paddingRight
	     @see #StickyListHeadersListView_android_paddingBottom
	     @see #StickyListHeadersListView_android_scrollbars
	     @see #StickyListHeadersListView_android_fadingEdgeLength
	     @see #StickyListHeadersListView_android_clipToPadding
	     @see #StickyListHeadersListView_android_listSelector
	     @see #StickyListHeadersListView_android_drawSelectorOnTop
	     @see #StickyListHeadersListView_android_stackFromBottom
	     @see #StickyListHeadersListView_android_scrollingCache
	     @see #StickyListHeadersListView_android_transcriptMode
	     @see #StickyListHeadersListView_android_cacheColorHint
	     @see #StickyListHeadersListView_android_divider
	     @see #StickyListHeadersListView_android_dividerHeight
	     @see #StickyListHeadersListView_android_choiceMode
	     @see #StickyListHeadersListView_android_fastScrollEnabled
	     @see #StickyListHeadersListView_android_overScrollMode
	     @see #StickyListHeadersListView_android_fastScrollAlwaysVisible
	     @see #StickyListHeadersListView_android_requiresFadingEdge
	     @see #StickyListHeadersListView_stickyListHeadersListViewStyle
	     @see #StickyListHeadersListView_hasStickyHeaders
	     @see #StickyListHeadersListView_isDrawingListUnderStickyHeader
	   */
		public static final int[] StickyListHeadersListView = { android.R.attr.scrollbarStyle, android.R.attr.padding,
				android.R.attr.paddingLeft, android.R.attr.paddingTop, android.R.attr.paddingRight, android.R.attr.paddingBottom,
				android.R.attr.scrollbars, android.R.attr.fadingEdgeLength, android.R.attr.clipToPadding,
				android.R.attr.listSelector, android.R.attr.drawSelectorOnTop, android.R.attr.stackFromBottom,
				android.R.attr.scrollingCache, android.R.attr.transcriptMode, android.R.attr.cacheColorHint, android.R.attr.divider,
				android.R.attr.dividerHeight, android.R.attr.choiceMode, android.R.attr.fastScrollEnabled, android.R.attr.overScrollMode,
				android.R.attr.fastScrollAlwaysVisible, android.R.attr.requiresFadingEdge, R.attr.stickyListHeadersListViewStyle,
				R.attr.hasStickyHeaders, R.attr.isDrawingListUnderStickyHeader };

		/**
		 * StickyListHeadersListView has 25 entries, positions 0 to 24. The 22 platform attributes
		 * fill 0 to 21, and the three app attributes fill 22 to 24.
		 */
		public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
		public static final int StickyListHeadersListView_android_padding = 1;
		public static final int StickyListHeadersListView_android_paddingLeft = 2;
		public static final int StickyListHeadersListView_android_paddingTop = 3;
		public static final int StickyListHeadersListView_android_paddingRight = 4;
		public static final int StickyListHeadersListView_android_paddingBottom = 5;
		public static final int StickyListHeadersListView_android_scrollbars = 6;
		public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
		/**
		 * Declared out of place. In the array, android:requiresFadingEdge is position 21, after
		 * android:fastScrollAlwaysVisible at 20, not next to android:fadingEdgeLength at 7. The
		 * value follows the array, not this declaration order.
		 */
		public static final int StickyListHeadersListView_android_requiresFadingEdge = 21;
		/**
		 * The sequence continues from 8 here, because 21 above belongs further down the array.
		 */
		public static final int StickyListHeadersListView_android_clipToPadding = 8;
		public static final int StickyListHeadersListView_android_listSelector = 9;
		public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
		public static final int StickyListHeadersListView_android_stackFromBottom = 11;
		public static final int StickyListHeadersListView_android_scrollingCache = 12;
		public static final int StickyListHeadersListView_android_transcriptMode = 13;
		public static final int StickyListHeadersListView_android_cacheColorHint = 14;
		public static final int StickyListHeadersListView_android_divider = 15;
		public static final int StickyListHeadersListView_android_dividerHeight = 16;
		public static final int StickyListHeadersListView_android_choiceMode = 17;
		public static final int StickyListHeadersListView_android_fastScrollEnabled = 18;
		public static final int StickyListHeadersListView_android_overScrollMode = 19;
		public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 20;
		/**
		 * The app attributes start at 22, right after the last platform one at 21.
		 */
		public static final int StickyListHeadersListView_stickyListHeadersListViewStyle = 22;
		public static final int StickyListHeadersListView_hasStickyHeaders = 23;
		/**
		 * The last index, 24, equals the array length minus one.
		 */
		public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 24;
	}
}
