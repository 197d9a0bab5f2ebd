/*
 * An ImageView that shows bitmaps with rounded corners by running them through
 * BitmapUtil.getRoundedBitmap with a value of 10.
 */
package skt.tmall.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import skt.tmall.mobile.photoreview.BitmapUtil;

/**
 * 원형 이미지 보기
 *
 */
public class RoundImageView extends ImageView {


	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// 변환된 비트맵을 배경으로 설정한다
		Bitmap roundedBitmap = BitmapUtil.getRoundedBitmap(bitmap, 10);
		// The rounded bitmap is set as the background, and super is never called, so the image
		// content of the view is not set here and getDrawable does not return it.
		setBackgroundDrawable(new BitmapDrawable(roundedBitmap));
	}

}
