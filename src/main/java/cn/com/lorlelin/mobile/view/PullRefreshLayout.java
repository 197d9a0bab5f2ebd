/*
 * Pull-to-refresh container around one scrollable child. When the child is at its top and the
 * finger moves down, the layout takes over the gesture, shifts the child down and grows a header
 * above it. Releasing past refreshTriggerDistance parks the child there, starts the header
 * animation and calls onRefresh; a shorter release springs back. The caller then calls
 * finishRefresh, and until then every touch is intercepted.
 */
package cn.com.lorlelin.mobile.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.lorlelin.mobile.R;

public class PullRefreshLayout extends FrameLayout {
	private View targetView;
	private float touchStartY, currentY;
	/**
	 * Both are pixel values computed in init from 150 dp and 100 dp for the current screen
	 * density.
	 */
	private float maxPullDistance, refreshTriggerDistance;
	private RefreshHeader headerView;
	private ValueAnimator showAnimator, hideAnimator;
	private boolean refreshing;
	private boolean pullRefreshDisabled;

	/**
	 * RefreshHeader writes this field and reloadAnimationResource through their setters whenever
	 * it initializes, starts or stops loading, so values set from outside are replaced.
	 */
	private int reloadAnimationFrame;

	public int getReloadAnimationFrame() {
		return reloadAnimationFrame;
	}

	public void setReloadAnimationFrame(int reloadAnimationFrame) {
		this.reloadAnimationFrame = reloadAnimationFrame;
	}

	private int reloadAnimationResource;

	public int getReloadAnimationResource() {
		return reloadAnimationResource;
	}

	public void setReloadAnimationResource(int reloadAnimationResource) {
		this.reloadAnimationResource = reloadAnimationResource;
	}



	public PullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (!isInEditMode()) {
			init(context, attrs, defStyleAttr);
		}
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullRefreshLayout(Context context) {
		this(context, null, 0);
	}

	private static final long ANIMATION_DURATION = 400;

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		if (getChildCount() > 1)
			throw new RuntimeException("you can only attach one child");

		setAttrs(attrs);
		maxPullDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
				context.getResources().getDisplayMetrics());
		refreshTriggerDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
				context.getResources().getDisplayMetrics());

		// Children from XML are added after the constructor, so choosing the target and creating
		// the header is posted; until it runs, headerView is null.
		post(new Runnable() {
			@Override
			public void run() {
				targetView = getChildAt(0);
				createHeader();
			}
		});
	}

	private void setAttrs(AttributeSet attrs) {
	}

	/**
	 * The header starts at height 0, pinned top-center, and goes through super.addView so the
	 * one-child check in addView doesn't reject it.
	 */
	private void createHeader() {
		headerView = new RefreshHeader(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		headerView.setLayoutParams(lp);
		addHeaderView(headerView);
		createAnimators();
	}

	private void createAnimators() {
		if (targetView != null) {
			// Moves the header and child from maxPullDistance to refreshTriggerDistance in 100 ms,
			// leaving the child parked at the trigger height during a refresh.
			showAnimator = ValueAnimator.ofFloat(maxPullDistance, refreshTriggerDistance);
			showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					headerView.getLayoutParams().height = (int) value;
					headerView.requestLayout();
					if (targetView != null)
						targetView.setTranslationY(value);
				}
			});
			showAnimator.setDuration(100);

			hideAnimator = ValueAnimator.ofFloat(refreshTriggerDistance, 0);
			hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					value = value * interpolator.getInterpolation(value / refreshTriggerDistance);
					if (targetView != null)
						targetView.setTranslationY(value);
					headerView.getLayoutParams().height = (int) value;
					headerView.requestLayout();
				}
			});
			hideAnimator.setDuration(ANIMATION_DURATION);
		}
	}

	private void addHeaderView(View view) {
		super.addView(view);
	}

	@Override
	public void addView(View child) {
		if (getChildCount() >= 1)
			throw new RuntimeException("you can only attach one child");
		targetView = child;
		super.addView(child);
		createAnimators();
	}

	private boolean canChildScrollUp() {
		// Direction -1 asks whether the child can still scroll toward its top; if it can, a
		// downward drag scrolls the child instead of pulling.
		return targetView == null ? false : ViewCompat.canScrollVertically(targetView, -1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = true;
		// While refreshing, every event is intercepted, so the child receives no touches until
		// finishRefresh.
		if (refreshing)
			return intercept;

		if (pullRefreshDisabled)
			return super.onInterceptTouchEvent(ev);

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartY = ev.getY();
				currentY = touchStartY;
				break;
			case MotionEvent.ACTION_MOVE:
				float currentY = ev.getY();
				float yDiff = currentY - touchStartY;
				// Intercept only downward moves beyond 5 px with the child already at its top; a 3
				// px move or any upward move stays with the child.
				if (yDiff > 5 && !canChildScrollUp())
					return true;
		}

		intercept = super.onInterceptTouchEvent(ev);
		return intercept;
	}

	private DecelerateInterpolator interpolator = new DecelerateInterpolator(10.f);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean intercept = true;
		if (refreshing)
			return super.onTouchEvent(event);

		if (pullRefreshDisabled)
			return super.onTouchEvent(event);

		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				//release
				if (targetView != null) {
					// Release at or beyond the trigger starts a refresh: with the trigger at 100
					// dp, a 120 dp translation refreshes and a 60 dp one springs back.
					if (targetView.getTranslationY() >= refreshTriggerDistance) {
						showAnimator.start();
						headerView.startLoading();
						refreshing = true;
						//refresh
						if (refreshListener != null)
							refreshListener.onRefresh();
					} else {
						final float translationY = targetView.getTranslationY();
						ValueAnimator animator = ValueAnimator.ofFloat(translationY, 0);
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								float value = (Float) animation.getAnimatedValue();
								// Multiplying by the decelerate curve of value over the trigger
								// leaves large values nearly unchanged but shrinks small ones
								// faster, so the return speeds up near the end.
								value = value * interpolator.getInterpolation(value / refreshTriggerDistance);
								if (targetView != null)
									targetView.setTranslationY(value);
								headerView.getLayoutParams().height = (int) value;
								headerView.requestLayout();
							}
						});
						animator.addListener(animatorListener);
						// Duration scales with distance, at 400 ms per trigger height, so a
						// release at 50 dp takes 200 ms.
						animator.setDuration((long) (ANIMATION_DURATION * translationY / refreshTriggerDistance));
						animator.start();
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				currentY = event.getY();
				float pullDistance = currentY - touchStartY;
				// The raw drag is clamped to 0 through twice maxPullDistance, so an upward drag
				// gives 0 and the child shifts at most maxPullDistance.
				pullDistance = Math.max(0, Math.min(maxPullDistance * 2, pullDistance));
				if (targetView != null) {
					// Height is half the drag times a decelerate curve of drag over twice the max;
					// the curve is near 1 past small drags, so a 240 dp drag gives about 120 dp,
					// past the trigger.
					float height = interpolator.getInterpolation(pullDistance / 2 / maxPullDistance) * pullDistance / 2;
					targetView.setTranslationY(height);
					headerView.getLayoutParams().height = (int) height;
					headerView.requestLayout();
				}
				intercept = true;
				break;
			default:
				intercept = super.onTouchEvent(event);
				break;
		}

		return intercept;
	}

	/**
	 * Animates from the current translation back to 0 with the same damping and timing as a short
	 * release; targetView and headerView must already exist.
	 */
	private void resetPull(View child) {
		final float translationY = targetView.getTranslationY();
		ValueAnimator animator = ValueAnimator.ofFloat(translationY, 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				value = value * interpolator.getInterpolation(value / refreshTriggerDistance);
				if (targetView != null)
					targetView.setTranslationY(value);
				headerView.getLayoutParams().height = (int) value;
				headerView.requestLayout();
			}
		});
		animator.addListener(animatorListener);
		animator.setDuration((long) (ANIMATION_DURATION * translationY / refreshTriggerDistance));
		animator.start();
	}

	/**
	 * Shared by the return animations: the header animates while the child slides back and shows
	 * its static frame once the slide ends or is cancelled.
	 */
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			headerView.startLoading();

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			headerView.stopLoading();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			headerView.stopLoading();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	/**
	 * The listener is told first, then refreshing is cleared so touches reach the child again, and
	 * the child animates back from the trigger height.
	 */
	public void finishRefresh() {
		if (refreshListener != null)
			refreshListener.onRefreshFinished();
		refreshing = false;
		resetPull(headerView);
	}

	/**
	 * When true, both touch handlers fall back to FrameLayout's defaults and no pull starts; a
	 * refresh already running is unaffected.
	 */
	public void setDiablePullRefresh(boolean disablePullRefresh) {
		this.pullRefreshDisabled = disablePullRefresh;
	}

	/**
	 * Header above the child: a static brand image at rest and a looping frame animation while
	 * loading. As an inner class it writes the outer layout's reload fields.
	 */
	public class RefreshHeader extends FrameLayout {
		private ImageView loadingImage;
		private FrameAnimation frameAnimation;
		private int frameIndex = 0;

		public RefreshHeader(Context context) {
			super(context);
			initView();
		}

		void initView() {
			LayoutInflater.from(getContext()).inflate(R.layout.inflate_refreshview_header, this, true);
			loadingImage = (ImageView) findViewById(R.id.mLoadingAnimation);

			setReloadAnimationFrame( R.drawable.icon_brand);
			loadingImage.setBackgroundResource(getReloadAnimationFrame());

		}

		public void startLoading() {
			setReloadAnimationResource(R.drawable.splash_progressbar);
			frameAnimation = new FrameAnimation(getReloadAnimationResource());
			frameAnimation.setOneShot(false);
			if (loadingImage != null)
				loadingImage.setBackground(frameAnimation);
			frameAnimation.start();
		}

		public void stopLoading() {
			setReloadAnimationFrame(R.drawable.icon_brand);
			if (frameAnimation != null) {
				frameAnimation.stop();
				frameAnimation = null;
			}
			if (loadingImage != null)
				loadingImage.setBackgroundResource(getReloadAnimationFrame());

		}

		/**
		 * Copies each frame and its duration from an existing AnimationDrawable; the resource
		 * passed by id must be an animation list, or the cast fails.
		 */
		private class FrameAnimation extends AnimationDrawable {
			public FrameAnimation(int rid) {
				this((AnimationDrawable) getResources().getDrawable(rid));
			}

			public FrameAnimation(AnimationDrawable splashRadarAnim) {

				for (int i = 0; i < splashRadarAnim.getNumberOfFrames(); i++) {
					Drawable frame = splashRadarAnim.getFrame(i);
					int duration = splashRadarAnim.getDuration(i);
					addFrame(frame, duration);
				}
			}
		}

		public int getFrameSize() {
			return frameAnimation.getNumberOfFrames();
		}

		/**
		 * Returns the next frame index and advances it, wrapping at the frame count, so 4 frames
		 * give 0, 1, 2, 3, 0. Valid only while loading, when frameAnimation is set.
		 */
		public int getPosition() {
			if (frameIndex >= frameAnimation.getNumberOfFrames())
				frameIndex = 0;
			return frameIndex++;
		}
	}

	public interface RefreshListener {
		void onRefresh();

		void onRefreshFinished();
	}

	private RefreshListener refreshListener;

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

}
