/*
 * Gives photo-review screens a shared activity shell with a header, a navigation bar and a body
 * container. onCreate inflates the base layout and looks up its views. The overridden
 * setContentView methods then place each subclass layout inside the body, so subclasses call
 * setContentView as usual and keep the navigation bar around their content. The getters expose the
 * navigation-bar views so subclasses can set the title and button actions. The remaining lifecycle
 * overrides only log and defer to HybridActivity.
 */
package cn.com.lorlelin.mobile.photoreview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.hybrid.activity.HybridActivity;

public abstract class PhotoReviewBaseActivity extends HybridActivity {
	
	/**
	 * Protected, unlike the other views, so subclasses can reach the header container directly.
	 */
	protected ViewGroup mHeader;
	/**
	 * Target of both setContentView overrides; it stays null until initLayout runs.
	 */
	private ViewGroup mBody;
		
	private Button mBtnNaviBarLeft;
	private Button mBtnNaviBarRight;
	private TextView mTxtNaviBarTitle;
	private static final String TAG = "11st-PhotoReviewBaseActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.logErrorWithLocation(TAG, "onCreate " + this);
		// Runs right after super.onCreate, so mBody is set before a subclass's own onCreate calls
		// setContentView. A subclass that calls setContentView before super.onCreate would find
		// mBody still null.
		initLayout();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLogger.logDebug(TAG, "onNewIntent " + this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.logDebug(TAG, "onResume " + this);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    AppLogger.logDebug(TAG, "onStart " + this);
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    AppLogger.logDebug(TAG, "onStart " + this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    AppLogger.logDebug(TAG, "onPause " + this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    AppLogger.logDebug(TAG, "onStop " + this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogger.logErrorWithLocation(TAG, "onDestroy " + this);
	}
	
	private void initLayout() {
		// Calls the superclass version on purpose. This class's own setContentView inflates into
		// mBody, which is still null at this point.
		super.setContentView(R.layout.photoreview_activity_base);
		
		mBody = (ViewGroup) findViewById(R.id.rootBody);
		mHeader = (ViewGroup) findViewById(R.id.rootHeader);
		mTxtNaviBarTitle = (TextView) findViewById(R.id.tvNaviBarTitle);
		mBtnNaviBarLeft = (Button) findViewById(R.id.btnNaviBarLeftBack);
		mBtnNaviBarRight = (Button) findViewById(R.id.btnNaviBarRight);
	}
	
	public Button getNaviBarLeft() {
		return mBtnNaviBarLeft;
	}
	
	public Button getNaviBarRight() {
		return mBtnNaviBarRight;
	}
	
	public TextView getNaviBarTitle() {
	    return mTxtNaviBarTitle;
	}
	
	// Subclass layouts go into the body container of the base layout
	@Override
	public void setContentView(int layoutResID) {
		// Inflating with mBody as the root attaches the subclass layout as a child of the body.
		getLayoutInflater().inflate(layoutResID, mBody);
	}
	
	@Override
	public void setContentView(View view) {
	    // Adds the view to the body without extra layout parameters. The root content stays the
	    // base layout.
	    mBody.addView(view);
	}
}
