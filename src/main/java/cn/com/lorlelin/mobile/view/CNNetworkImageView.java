package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that loads a URL through Volley's ImageLoader, sized to its own bounds. It reports a
 * load that ends without a bitmap through LoadErrorListener.
 */
public class CNNetworkImageView extends ImageView {
	/**
	 * The URL of the network image to load
	 */
	private String url;

	/**
	 * Resource ID of the image to be used as a placeholder until the network image is loaded.
	 */
	private int defaultImageResId;

	/**
	 * Resource ID of the image to be used if the network response fails.
	 */
	private int errorImageResId;

	/**
	 * Local copy of the ImageLoader.
	 */
	private ImageLoader imageLoader;

	/**
	 * Current ImageContainer. (either in-flight or finished)
	 */
	private ImageLoader.ImageContainer imageContainer;

	public CNNetworkImageView(Context context) {
		this(context, null);
	}

	public CNNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CNNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets URL of the image that should be loaded into this view. Note that calling this will immediately
	 * either set the cached image (if available) or the default image specified by
	 * {@link #setDefaultImageResId(int)} on the view. NOTE: If applicable,
	 * {@link #setDefaultImageResId(int)} and {@link #setErrorImageResId(int)}
	 * should be called prior to calling this function.
	 * 
	 * @param url
	 *            The URL that should be loaded into this ImageView.
	 * @param imageLoader
	 *            ImageLoader that will be used to make the request.
	 */
	public void loadImage(String url, ImageLoader imageLoader) {
		this.url = url;
		this.imageLoader = imageLoader;
		// The URL has potentially changed. See if we need to load it.
		updateImage(false);
	}

	/**
	 * Sets the default image resource ID to be used for this view until the attempt to load it completes.
	 */
	public void setDefaultImageResId(int defaultImage) {
		defaultImageResId = defaultImage;
	}

	/**
	 * Sets the error image resource ID to be used for this view in the event that the image requested fails to
	 * load.
	 */
	public void setErrorImageResId(int errorImage) {
		errorImageResId = errorImage;
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 * 
	 * @param isInLayoutPass
	 *            True if this was invoked from a layout pass, false otherwise.
	 */
	void updateImage(final boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();

		ScaleType scaleType = getScaleType();

		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		// if the view's bounds aren't known yet, hold off on loading the image.
		boolean isFullyWrapContent = wrapWidth && wrapHeight;

		// Before the first layout both sizes are 0; onLayout calls this method again once bounds
		// exist.
		if (width == 0 && height == 0 && !isFullyWrapContent) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old
		// requests and clear the
		// currently loaded image.
		if (TextUtils.isEmpty(url)) {
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
			showDefaultImage();
			return;
		}

		// if there was an old request in this view, check if it needs to be
		// canceled.
		if (imageContainer != null && imageContainer.getRequestUrl() != null) {
			if (imageContainer.getRequestUrl().equals(url)) {
				// if the request is from the same URL, return.
				return;
			} else {
				// if there is a pre-existing request, cancel it if it's
				// fetching a different URL.
				imageContainer.cancelRequest();
				showDefaultImage();
			}
		}

		// calculate the image's width / height to use when fetching the image
		// from network.
		int maxWidth = wrapWidth ? 0 : width;
		int maxHeight = wrapHeight ? 0 : height;

		// The pre-existing content of this view didn't match the current URL.
		// Load the new image
		// from the network.
		ImageLoader.ImageContainer newContainer = imageLoader.get(url, new ImageLoader.ImageListener() {

			// A network error swaps in the error image; errorListener is notified from here while a
			// default image is set. With no error resource set, the current image stays.
			@Override
			public void onErrorResponse(VolleyError error) {
				// set the error image, if available.
				if (errorImageResId != 0) {
					setImageResource(errorImageResId);
				}
				if (defaultImageResId != 0 && errorListener != null) {
					errorListener.onLoadFailed(CNNetworkImageView.this);
				}
			}

			@Override
			public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
				// If this was an immediate response that was delivered inside of a layout pass do not set
				// the image immediately as it will trigger a requestLayout inside of a layout. Instead post
				// a runnable to execute this later.
				if (isImmediate && isInLayoutPass) {
					post(new Runnable() {
						@Override
						public void run() {
							onResponse(response, false);
						}
					});
					return;
				}

				// Volley delivers a null bitmap at once on a cache miss. With a default image set,
				// the default image is shown until the network result arrives; with no default
				// image, nothing changes.
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				} else if (defaultImageResId != 0) {
					setImageResource(defaultImageResId);
				}
			}
		}, maxWidth, maxHeight, scaleType);

		// update the ImageContainer to be the new bitmap container.
		imageContainer = newContainer;
	}

	/**
	 * Clears the bitmap when no default resource is set, so the image from a previous URL does not
	 * stay visible.
	 */
	private void showDefaultImage() {
		if (defaultImageResId != 0) {
			setImageResource(defaultImageResId);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs on every layout; updateImage returns early while the URL is unchanged, so repeated
		// layouts do not restart the request.
		updateImage(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (imageContainer != null) {
			// If the view was bound to an image request, cancel it and clear
			// out the image from the view.
			imageContainer.cancelRequest();
			setImageBitmap(null);
			// also clear out the container so we can reload the image if
			// necessary.
			imageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	private LoadErrorListener errorListener;
	
	/**
	 * Called with the view whose load ended without a bitmap while a default image is set.
	 */
	public interface LoadErrorListener {
		void onLoadFailed(CNNetworkImageView image);
	}
	
	/**
	 * Pass null to stop notifications.
	 */
	public void setCNNetworkErrorListener(LoadErrorListener l) {
		errorListener = l;
	}
}
