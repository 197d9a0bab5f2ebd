/*
 * Abstract base for UI components built from JSON and arranged as a tree. setData copies layout
 * attributes (size, position, alignment, sort, flags) and background and request strings onto
 * fields, keeping defaults for absent keys. addSubComponentView attaches child views into this
 * component's ViewGroup in map insertion order. It places each visible child at the sum of the
 * earlier fixed widths, loads backgrounds, recurses into the child and may grow its own height.
 * resizeSubComponents repeats the placement for views that already exist. A "subToolBar" container
 * or a grid-sorted one then spreads its children across the screen width. Subclasses supply
 * getView and createView, and release tears the tree down depth-first.
 */
package skt.tmall.mobile.hybrid.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.config.ServerConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.SchemeManager;
import skt.tmall.mobile.hybrid.util.DensityUtil;
import skt.tmall.mobile.hybrid.util.ImageUtil;
import skt.tmall.mobile.hybrid.util.JsonAttributes;
import skt.tmall.mobile.hybrid.util.StringUtil;

/**
 * 수평/수직 좌표를 그대로 사용하는 컴포넌트
 */
public abstract class HybridComponent extends BaseComponent {

	static final String TAG = "11st-HBComponent";
		
	/**
	 * Both constants equal MATCH_PARENT, so the sizeForChilds checks against getAuto() and
	 * getFull() exclude one and the same value.
	 */
	public static final int auto = LayoutParams.MATCH_PARENT;
	public static final int full = LayoutParams.MATCH_PARENT;

	private HybridComponent parentComponent = null;
	/**
	 * Insertion order of this map sets left-to-right placement and the index used for sub-toolbar
	 * accessibility labels.
	 */
	private LinkedHashMap<String, HybridComponent> childComponents = null;
		
	private int left = 0;
	private int top = 0;

	private int width = 0;
	private int height = 0;
	/**
	 * position gives this component's own gravity through getGravity(); align gives the gravity
	 * that the adjust methods apply to this component's children.
	 */
	private Alignment position = new Alignment();	
	private Alignment align = new Alignment();
	private Side fixed = Side.none;
	private LayoutType sort = LayoutType.none;
	private boolean remain = false;
	private boolean sizeForChilds = false;
	private boolean paging = false;

	/**
	 * Set after loadDrawables runs, even when loading failed, so each component's background is
	 * loaded at most once.
	 */
	private boolean isLoadDrawables = false;
	
	// drawing
	private String canvas = "";
	private String bgColor = "";
	protected String bgImage = "";
	// etc
	private String request = "";
	
	// common
	private Activity activity = null;
		
	// Constructors
	
	public HybridComponent(Activity activity) {
		this(activity, null);
	}
	
	public HybridComponent(Activity activity, JSONObject json) {
		super(activity, json);
		this.activity = activity;
		
		// 추가리소스 설정 : bgImage
		if(json != null && json.has("bgImage")) {
			// setData reads "bgImage" again, so this early value holds only until setData is
			// called.
			bgImage = json.optString("bgImage");
		}
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	@Override
	public void setData(Activity activity, JSONObject jsonObject) {
		super.setData(activity, jsonObject);
		this.activity = activity;		
		
		// Each attribute overrides the current field only when its key is present, so repeated
		// calls merge and never reset absent attributes. jsonObject must be non-null.
		if(jsonObject.has("left")) this.left = JsonAttributes.getInt(jsonObject, "left");
		if(jsonObject.has("top")) this.top = JsonAttributes.getInt(jsonObject, "top");
		if(jsonObject.has("width")) this.width = JsonAttributes.getLayoutSize(jsonObject, "width");		
		if(jsonObject.has("height")) this.height = JsonAttributes.getLayoutSize(jsonObject, "height");
		if(jsonObject.has("position")) this.position = JsonAttributes.getAlignment(jsonObject, "position");
		if(jsonObject.has("align")) this.align = JsonAttributes.getAlignment(jsonObject, "align");
		if(jsonObject.has("fixed")) this.fixed = JsonAttributes.getDisplayMode(jsonObject, "fixed");		
		if(jsonObject.has("sort")) this.sort = JsonAttributes.getPlacement(jsonObject, "sort");
		if(jsonObject.has("remain")) this.remain = JsonAttributes.getBoolean(jsonObject, "remain");
		
		if(jsonObject.has("sizeForChilds")) this.sizeForChilds = JsonAttributes.getBoolean(jsonObject, "sizeForChilds");
		if(jsonObject.has("paging")) this.paging = JsonAttributes.getBoolean(jsonObject, "paging");						
		
		if(jsonObject.has("canvas")) this.canvas = JsonAttributes.getString(jsonObject, "canvas");
		if(jsonObject.has("bgColor")) this.bgColor = JsonAttributes.getString(jsonObject, "bgColor");
		if(jsonObject.has("bgImage")) {
			this.bgImage = JsonAttributes.getString(jsonObject, "bgImage");
			
			// A non-blank background image is reported to BrowserManager through markVisited.
			if(StringUtil.isNotBlank(this.bgImage)) {
				BrowserManager.getInstance().markVisited(this, this.bgImage);
			}
		}
		
		if(jsonObject.has("request")) {
			this.request = JsonAttributes.getString(jsonObject, "request");
			
			// A request matching the back scheme registers this component as the primary listener
			// and one matching the forward scheme as the secondary listener. Any other request
			// registers nothing.
			if(SchemeManager.getInstance().isBackScheme(this.request)) {
				BrowserManager.getInstance().setPrimaryListener(this);
			} else if(SchemeManager.getInstance().isForwardScheme(this.request)) {
				BrowserManager.getInstance().setSecondaryListener(this);
			}
		}
	}

	protected void loadDrawables(Context context) {
		AppLogger.logVerbose(TAG, getName() + " loadDrawables " + bgImage);
		if(StringUtil.isNotBlank(bgImage)) {
			
			// On failure the error is logged and the view keeps its background, and the flag below
			// still stops a retry.
			BitmapDrawable drawable = ImageUtil.loadDrawable(context, bgImage);
			if(drawable != null) {
				getView().setBackgroundDrawable(drawable);
			} else {
				AppLogger.logError(TAG, getName() + "Fail to loadDrawables " + bgImage);
			}
		}
		
		isLoadDrawables = true;
	}
	
	public void addSubComponentView(Activity hbactivity) {
		AppLogger.logDebug(TAG, getName() + " addSubComponentView(). childComponents count: " + (childComponents == null? 0: childComponents.size()));
		
		try {
			// getView() may be null here, for example before createView. The drawable load then
			// fails and the exception is caught below.
			View mainView = getView();
			
			if(!isLoadDrawables) {
				loadDrawables(hbactivity);
			}
			
			// Children are laid out only when this view can hold them and a child map has been
			// set.
			if(mainView instanceof ViewGroup && childComponents != null) {
				ViewGroup parentViewGroup = (ViewGroup) mainView;
						
				// 보이는 하위 컴포넌트 수
				int visibleSubCount = 0;
				
				// 앞선 하위 뷰들의 너비 합 (다음 하위 뷰의 왼쪽 여백)
				HybridComponent[] subComps = null;
				int subViewWidthSum = 0;
				
				// 하위 컴포넌트 최대 높이 (sizeForChilds 용)
				int maxGridChildHeight = 0;
				
				// 하위 컴포넌트 연결				
				Collection<HybridComponent> cells = childComponents.values();
				// The map is copied to an array so the adjust methods can index children and find
				// the last one.
				subComps = cells.toArray(new HybridComponent[cells.size()]);
				for(int i=0; i<subComps.length; i++) {
					HybridComponent subComp = subComps[i];
					subComp.setParentComponent(this); // 부모 설정
					View subView = subComp.getView();
					if(subView != null) {
						ViewParent vp = subView.getParent();
						// A View can have only one parent, and addView throws on a view that is
						// still attached. Each child is therefore detached first, and this also
						// lets the method run again on the same tree.
						if(vp != null && vp instanceof ViewGroup) {
							((ViewGroup) vp).removeView(subView);
						}
					} else {
						// 뷰가 없는 하위 컴포넌트는 새로 생성
						subComp.createView(hbactivity);
						subView = subComp.getView();
					}
					
					if(!subComp.isLoadDrawables) {
						subComp.loadDrawables(hbactivity);
					}
										
					// Invisible children are not re-added and do not advance the width sum. A
					// child detached above therefore stays off screen.
					if(subComp.isVisibility()) {
						visibleSubCount++;
						
						subView.setVisibility(View.VISIBLE);
						
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(subComp.getWidth(), subComp.getHeight(), subComp.getGravity());
	                    
	                	int nextWidthSum = subViewWidthSum;	
	                    // Only positive widths advance the running left margin; MATCH_PARENT,
	                    // WRAP_CONTENT and 0 add nothing. For example, widths 100, MATCH_PARENT
	                    // and 50 get left margins 0, 100 and 100, and the final sum is 150.
	                    if(subComp.getWidth() > 0) {
	                    	nextWidthSum = subViewWidthSum + subComp.getWidth();
	                    }
	                    
						lp.setMargins(subViewWidthSum, 0, 0, 0);
						if(AppLogger.debugEnabled) {
							AppLogger.logVerbose(TAG, subComp.getName() + " component width:" + subComp.getWidth() + " height:" + subComp.getHeight() + " gravity:" + subComp.getAlign());
							AppLogger.logVerbose(TAG, subComp.getName() + " margin left:" + subViewWidthSum + " margin top:0 margin right:0 margin bottom:0");
						}											
						
						subView.setLayoutParams(lp);
						
						// The child is attached before the recursive call, so its own children go
						// into an attached container.
						parentViewGroup.addView(subView);
						
						// 재귀처리
						subComp.addSubComponentView(hbactivity);
						
						// The height is read after recursion, so a child that grew through its own
						// sizeForChilds counts at its new height.
						int subChildHeight = subComp.getHeight();
												
						if(subChildHeight > maxGridChildHeight) {
							maxGridChildHeight = subChildHeight;
						}
						
						subViewWidthSum = nextWidthSum;
					}
				}
				
				// 레이아웃 동적 높이 속성 지원(sizeForChilds)
				// - 고정 사이즈로 세팅된 컨테이너에서만 적용
				if(sizeForChilds && height != HybridComponent.getAuto() && height != HybridComponent.getFull()
						&& maxGridChildHeight > height) {
					// 동적 컨테이너 높이 확장
					height = maxGridChildHeight;
					FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(width, height);
					containerLp.gravity = getGravity(position);
					
					getView().setLayoutParams(containerLp);
					AppLogger.logDebug(TAG, getName() + " resized by isSizeForChilds option. height:" + height);
				}
				
				// 서브 툴바 특수처리 (서브버튼 간 간격 처리)
				if("subToolBar".equals(getName())) {
					// Spacing is applied after all visible children are placed, because it needs
					// their total width and count.
					adjustSubToolBarChilds(subComps, subViewWidthSum, visibleSubCount);
					
					// 스크린리더용 설명 텍스트 및 태그 설정
					String[] accessLabels = new String[] {
							hbactivity.getString(R.string.acessibility_submenu_btn0),
						    hbactivity.getString(R.string.acessibility_submenu_btn1),
						    hbactivity.getString(R.string.acessibility_submenu_btn2),
						    hbactivity.getString(R.string.acessibility_submenu_btn3),
						    hbactivity.getString(R.string.acessibility_submenu_btn4),
						    hbactivity.getString(R.string.acessibility_submenu_btn5),
						    hbactivity.getString(R.string.acessibility_submenu_btn6)
					};
					
					Map<String, String> eventNames = new HashMap<String, String>();
					eventNames.put("subToolBar_item_01", "UMA0601");
					eventNames.put("subToolBar_item_02", "UMA0602");
					eventNames.put("subToolBar_item_03", "UMA0602");
					eventNames.put("subToolBar_item_04", "UMA0603");
					eventNames.put("subToolBar_item_05", "UMA0604");
					eventNames.put("subToolBar_item_06", "UMA0605");
					eventNames.put("subToolBar_item_07", "UMA0606");

					for(int i=0; subComps != null && i<subComps.length; i++) {
						// Only views without a tag are changed, so a tag set elsewhere is kept.
						// Labels are picked by array index, invisible children included, and
						// children past the seventh get no label.
						if(subComps[i].getView().getTag() == null) {
            				String eventName = eventNames.get(subComps[i].getName());
            				if(eventName != null) {
            					subComps[i].getView().setTag(eventName);
            				}
            				
            				if(i < accessLabels.length) {
            					subComps[i].getView().setContentDescription(accessLabels[i]);
            				}
						}
					}					
				} else if(LayoutType.grid.equals(this.sort)) {
					// Grid spacing also runs after placement and uses the same width sum and
					// visible count.
					adjustGridChilds(subComps, subViewWidthSum, visibleSubCount);
				}
			}
			
			// 하위 뷰 구성 후 컨테이너(부모)뷰 갱신
			getView().invalidate();
		} catch(Exception e) {
			AppLogger.logError(TAG, "Fail to addSubComponentView + ", e);
		}
	}	

	public void resizeComponent(Activity hbActivity) {
		
		AppLogger.logDebug(TAG, getName() + " resizeComponent() " + this);
	}

	/**
	 * Repeats the placement of addSubComponentView for views that already exist, without adding
	 * views, creating them or loading drawables. Visibility is not checked here: every child with
	 * a view is counted and advances the width sum, and children without a view are skipped.
	 */
	public void resizeSubComponents(Activity hbActivity) {
		
		AppLogger.logDebug(TAG, getName() + " resizeSubComponents() " + this);
		
		try {
			
			View mainView = getView();
			
			if(mainView instanceof ViewGroup && childComponents != null) {				
						
				// 뷰가 있는 하위 컴포넌트 수
				int visibleSubCount = 0;
				
				// 앞선 하위 뷰들의 너비 합 (다음 하위 뷰의 왼쪽 여백)
				HybridComponent[] subComps = null;
				int subViewWidthSum = 0;
				
				// 하위 컴포넌트 최대 높이 (sizeForChilds 용)
				int maxGridChildHeight = 0;
				
				// 하위 컴포넌트 연결				
				Collection<HybridComponent> cells = childComponents.values();
				subComps = cells.toArray(new HybridComponent[cells.size()]);
				for(int i=0; i<subComps.length; i++) {
					HybridComponent subComp = subComps[i];
					subComp.setParentComponent(this); // 부모 설정
					
					View subView = subComp.getView();
					if(subView != null) {
						visibleSubCount++;
						
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(subComp.getWidth(), subComp.getHeight(), subComp.getGravity());
	                    
	                	int nextWidthSum = subViewWidthSum;	
	                    if(subComp.getWidth() > 0) {
	                    	nextWidthSum = subViewWidthSum + subComp.getWidth();
	                    }
	                    
						lp.setMargins(subViewWidthSum, 0, 0, 0);
						
						subView.setLayoutParams(lp);
						
						// 재귀처리
						subComp.resizeSubComponents(hbActivity);
						
						int subChildHeight = subComp.getHeight();
												
						if(subChildHeight > maxGridChildHeight) {
							maxGridChildHeight = subChildHeight;
						}
						
						subViewWidthSum = nextWidthSum;
					} else {
						AppLogger.logVerbose(TAG, "omitted resize  subView: " + subView);
					}
				}
				
				// 레이아웃 동적 높이 속성 지원(sizeForChilds)
				// - 고정 사이즈로 세팅된 컨테이너에서만 적용
				if(this.sizeForChilds && this.height != HybridComponent.getAuto() && this.height != HybridComponent.getFull()
						&& maxGridChildHeight > this.height) {
					// 동적 컨테이너 높이 확장
					this.height = maxGridChildHeight;
					FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(this.width, this.height);
					containerLp.gravity = getGravity(this.position);
					
					getView().setLayoutParams(containerLp);
					AppLogger.logDebug(TAG, getName() + " resized by isSizeForChilds option. height:" + height);
				}
				
				// Adjust..
				if("subToolBar".equals(getName())) {
					adjustSubToolBarChilds(subComps, subViewWidthSum, visibleSubCount);
				} else if(LayoutType.grid.equals(this.sort)) {
					adjustGridChilds(subComps, subViewWidthSum, visibleSubCount);
				}
				
			}
			
			getView().invalidate();
		} catch(Exception e) {
			AppLogger.logError(TAG, "Fail to resizeSubComponents. " + e.getMessage(), e);
		}
	}
	
	/**
	 * 서브 툴바 특수처리
	 * (서브버튼 간 간격 처리, 마지막 버튼은 오른쪽 정렬)
	 */
	void adjustSubToolBarChilds(HybridComponent[] subComps, int subViewWidthSum, int visibleSubCount) {		
		// The guard prevents division by zero. The gap equals screen width minus child widths and
		// right padding, divided by the visible count. For example, screen 720, four visible
		// children of width 100 and padding 20 give a gap of 75. The first three get left margins
		// 75, 250 and 425, and the fourth is pinned right with a right margin of 20.
		if(visibleSubCount > 0) {
			int rightPadding = (int) DensityUtil.dpToPx(ServerConfig.subToolbarRightPaddingDp, this.activity);
			int totalMarginSpace = (this.activity.getResources().getDisplayMetrics().widthPixels - subViewWidthSum - rightPadding) / visibleSubCount;
			
			int subCompLeftSum = 0;
			
			for(int i=0; i<subComps.length; i++) {
				HybridComponent subComp = subComps[i];
				if(subComp.isVisibility()) {
					View subView = subComp.getView();
					if(subView != null) {
						LayoutParams lp = subView.getLayoutParams();
			        	if(lp != null) {			        		
			        		// The cast assumes the params set during placement were FrameLayout
			        		// ones.
			        		FrameLayout.LayoutParams paramLp = (FrameLayout.LayoutParams)lp;
			        		// "Last" means the last array element, so if that child is invisible
			        		// no child is pinned to the right.
			        		if(i == (subComps.length - 1)) {
			        			paramLp.setMargins(0, 0, rightPadding, 0);
			        			paramLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			        			
				        		subComp.getView().setLayoutParams(paramLp);
			        		} else {
					    		subCompLeftSum = subCompLeftSum + totalMarginSpace;					    	
					    		paramLp.setMargins(subCompLeftSum, 0, 0, 0);	
					    		subCompLeftSum = subCompLeftSum + subComp.getWidth();
					    		paramLp.gravity = getGravity(this.align);
					    		
					    		subComp.getView().setLayoutParams(paramLp);
			        		}
					    } 
					}
				}
				
	    	}
		}
		
		
	}
	
	/**
	 * 
	 * Grid타입의 자식 컨테이너 좌표, 크기 계산.
	 * 
	 * @param subComps
	 * @param subViewWidthSum
	 * @param visibleSubCount
	 */
	void adjustGridChilds(HybridComponent[] subComps, int subViewWidthSum, int visibleSubCount) {
		// Dividing by count plus one leaves equal gaps before, between and after the children, and
		// it never divides by zero. For example, screen 720 with three children of width 160 gives
		// a gap of 60, left margins 60, 280 and 500, and 60 pixels after the last child.
		int totalMarginSpace = (this.activity.getResources().getDisplayMetrics().widthPixels - subViewWidthSum) / (visibleSubCount + 1);
		
		int subCompLeftSum = 0;
		
		for(int i=0; i<subComps.length; i++) {
			HybridComponent subComp = subComps[i];
			if(subComp.isVisibility()) {
				View subView = subComp.getView();
				if(subView != null) {
					LayoutParams lp = subView.getLayoutParams();
		        	if(lp != null) {
		        		FrameLayout.LayoutParams paramLp = (FrameLayout.LayoutParams)lp;
		        		
		        		subCompLeftSum = subCompLeftSum + totalMarginSpace;
		        		paramLp.setMargins(subCompLeftSum, 0, 0, 0);
		        		subCompLeftSum = subCompLeftSum + subComp.getWidth();
		        		
		        		paramLp.gravity = getGravity(this.align);
		        		
		        		subComp.getView().setLayoutParams(paramLp);
					}
				}
			}
		}
	
	}
	
	/**
	 * Horizontal left maps to LEFT and right to RIGHT; any other value gives CENTER_HORIZONTAL.
	 * Vertical bottom and top map directly, anything else gives CENTER_VERTICAL, and the two parts
	 * are ORed. For example, right and bottom give RIGHT|BOTTOM.
	 */
	public int getGravity(Alignment align) {
		// 기본 수평좌표 설정
		int gravity = Gravity.LEFT;
		if(align.horizontal == HorizontalAlign.left) {
			gravity = Gravity.LEFT;
		} else if(align.horizontal == HorizontalAlign.right) {
			gravity = Gravity.RIGHT;
		} else {
			gravity = Gravity.CENTER_HORIZONTAL;
		}
		
		// 기본 수직좌표
		if(align.vertical == VerticalAlign.bottom) {
			gravity = gravity | Gravity.BOTTOM;
		} else if(align.vertical == VerticalAlign.top) {
			gravity = gravity | Gravity.TOP;
		} else {
			gravity = gravity | Gravity.CENTER_VERTICAL;
		}
		
		return gravity;
	}
	
	/**
	 * Same mapping as getGravity(Alignment), applied to this component's position. It sets the
	 * gravity of the params that the parent gives this view.
	 */
	public int getGravity() {
		
		// 기본 수평좌표 설정
		int gravity = Gravity.LEFT;
		if(position.horizontal == HorizontalAlign.left) {
			gravity = Gravity.LEFT;
		} else if(position.horizontal == HorizontalAlign.right) {
			gravity = Gravity.RIGHT;
		} else {
			gravity = Gravity.CENTER_HORIZONTAL;
		}
		
		// 기본 수직좌표
		if(position.vertical == VerticalAlign.bottom) {
			gravity = gravity | Gravity.BOTTOM;
		} else if(position.vertical == VerticalAlign.top) {
			gravity = gravity | Gravity.TOP;
		} else {
			gravity = gravity | Gravity.CENTER_VERTICAL;
		}
		
		return gravity;
	}
	
	public static int getAuto() {
		return auto;
	}

	public static int getFull() {
		return full;
	}

	public HybridComponent getParentComponent() {
		return parentComponent;
	}

	public LinkedHashMap<String, HybridComponent> getChildComponents() {
		return childComponents;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Alignment getPosition() {
		return position;
	}

	public Alignment getAlign() {
		return align;
	}

	public Side getFixed() {
		return fixed;
	}

	public LayoutType getSort() {
		return sort;
	}

	public boolean isRemain() {
		return remain;
	}

	public boolean isSizeForChilds() {
		return sizeForChilds;
	}

	public boolean isPaging() {
		return paging;
	}

	public String getCanvas() {
		return canvas;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getBgImage() {
		return bgImage;
	}

	public String getRequest() {
		return request;
	}

	public void setParentComponent(HybridComponent parentComponent) {
		this.parentComponent = parentComponent;
	}

	public void setChildComponents(
			LinkedHashMap<String, HybridComponent> childComponents) {
		this.childComponents = childComponents;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPosition(Alignment position) {
		this.position = position;
	}

	public void setAlign(Alignment align) {
		this.align = align;
	}

	public void setFixed(Side fixed) {
		this.fixed = fixed;
	}

	public void setSort(LayoutType sort) {
		this.sort = sort;
	}

	public void setRemain(boolean remain) {
		this.remain = remain;
	}

	public void setSizeForChilds(boolean sizeForChilds) {
		this.sizeForChilds = sizeForChilds;
	}

	public void setPaging(boolean paging) {
		this.paging = paging;
	}

	public void setCanvas(String canvas) {
		this.canvas = canvas;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	// Common functions
	
	/**
	 * 하위 컴포넌트 모두 해제
	 */
	public void release() {		
		// The activity is cleared first. The adjust methods read it, so they must not run on a
		// released component.
		activity = null;
		// 부모 뷰에서 이 뷰를 삭제
		removeFromParent();
		
		if (childComponents != null) {
			// 하위 컴포넌트 해제 후 목록 클리어
			Iterator<String> keys = childComponents.keySet().iterator();
			// Children are released depth-first, each removing its own view, before the map is
			// cleared and set to null.
			while (keys.hasNext()) {
				HybridComponent child = childComponents.get(keys.next());
				child.release();
			}
			childComponents.clear();
			childComponents = null;
		}
	}

	public void removeFromParent() {
		View me = getView();
		if (me != null) {
			ViewParent parent = me.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(me);
			}
		}
	}

	/**
	 * Static form for any view; a null view or a view without a ViewGroup parent is left alone.
	 */
	public static void removeFromParent(View view) {
		if (view != null) {
			// 부모에서 내 자신을 삭제
			ViewParent parent = view.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
		}
	}
	
	/**
	 * Parses the name as a decimal integer. A null or non-numeric name gives -1.
	 */
	public int getLocalResourceId(String name) {
		int id = -1;
		try {
			id = Integer.parseInt(name);
		}catch(Exception e) {
		}
		return id;
	}
	
	// Abstract methods

	public abstract View getView();

	public abstract void createView(Activity activity);
}
