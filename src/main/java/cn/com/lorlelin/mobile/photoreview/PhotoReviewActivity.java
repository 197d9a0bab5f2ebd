/*
 * Runs the photo review writing screen, where the user picks a recommendation level, enters a
 * title and body, attaches up to two photos and posts everything as one multipart request.
 * onCreate builds the form from the PhotoReviewJson singleton's radio, combo, title and hidden
 * items, and starts a background load into PhotoReviewDataManager once storage permission is
 * granted. Tapping the photo area opens PhotoReviewMain, and onActivityResult refreshes the
 * horizontal image list when the data manager reports it is ready. The done button checks title
 * and content before uploadPhotoReview runs; its uploader callbacks reach the views through a
 * Handler, and onDestroy resets both singletons.
 */
package cn.com.lorlelin.mobile.photoreview;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PermissionUtil;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.view.HorizontalListView;
import cn.com.lorlelin.mobile.view.NoCopyPasteEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.http.MultipartUploader;
import skt.tmall.mobile.http.NetworkUtil;
import skt.tmall.mobile.photoreview.PhotoReviewDataManager;
import skt.tmall.mobile.photoreview.PhotoReviewMain;
import skt.tmall.mobile.photoreview.PhotoReviewViewHelper;

/**
 * 포토 리뷰 작성 화면
 */
@SuppressWarnings({"deprecation", "static-access"})
public class PhotoReviewActivity extends PhotoReviewBaseActivity implements View.OnClickListener {
	private static final String TAG = "11st-PhotoReviewActivity"; // $NON-NLS$
	
    // Static, so it is shared by every instance in the process: once one activity sets it, later
    // activities skip initImageLoader.
    static boolean initImageLoaderInited = false;
    
    // Index into both mRadioButtonId and the PhotoReviewJson radio list. It is parsed from the
    // clicked view's tag in mRadioSelectListener and defaults to 0, which matches the first option
    // that initRadioButton preselects.
    private int mSelectedRadioBtnIndex; // 이전에 선택한 radio button index를 의미함.
    // Set to true by the title callback or by a TitleAdapter row click. Only mRadioSelectListener
    // reads it.
    private boolean mIsSetSelectedTitle = false; // 사용자가 select over 단어 를 선택했는지 여부
    private String mSelectedTitle=""; // 사용자가 선택한 title
    private String mNowTitle=""; // 현재 입력한 review title
    
    private Activity mActivity = null;
	private DataAsyncTask mDataAsyncTask = null;
    // Guards against a second concurrent upload and blocks back navigation. It is set at the start
    // of uploadPhotoReview and cleared in onPostExecute on both success and failure.
    private boolean mUploading = false;
    
    // These three arrays run in parallel: position i in each names the container, icon and label
    // of the same option. That same i becomes the container's tag and is also the index into the
    // radio item list.
    private int[] mRadioButtonId = {R.id.radiobtn_best_recommand, R.id.radiobtn_recommand, R.id.radiobtn_normal, R.id.radiobtn_no_recommand};
    private int[] mRadioIconId = {R.id.toggle_radiobtn_best_recommand, R.id.toggle_radiobtn_recommand, R.id.toggle_radiobtn_normal, R.id.toggle_radiobtn_no_recommand};
    private int[] mRadioTextId = {R.id.txt_radiobtn_best_recommand, R.id.txt_radiobtn_recommand, R.id.txt_radiobtn_normal, R.id.txt_radiobtn_no_recommand};
    
    // 사진 추가 후불러오는 ui list 
    private HorizontalListView mListViewUploadImage;
    // Wraps the very list that PhotoReviewDataManager holds, so a change to that list only shows
    // after notifyDataSetChanged.
    private PhotoReviewUploadImgAdapter mListAdapterUploadImage;
    
    // select title button
    private Button mBtnSelectTitle;
    private FrameLayout mAnchorPoint; // title pop up window 기준 위치
    
    // 사진 추가/미리보기 ui layout
    private RelativeLayout mImgBtnReview;
    private NoCopyPasteEditText mTextTitle;
    private NoCopyPasteEditText mTextContent;
    
    // 리뷰 등록 파일 업로드시 프로그레스바
    private ViewGroup mUploadLayout;
    private TextView mUploadTitleView;
    private TextView mUploadPercentView;
    private ProgressBar mUploadProgressBar;
    // Passed to MultipartUploader inside doInBackground. Its methods only post messages to
    // mUploadHandler and never touch the views directly.
    private MultipartUploader.UploadCallback mUploadProgressListener;
    // Created in initUploadLayout, which runs from onCreate on the main thread, so handleMessage
    // runs there and may update the progress views.
    private Handler mUploadHandler;
    
    // Used both by the photo-area click and by the permission-granted path, and matched in
    // onActivityResult.
    private static final int CALLED_EDIT_ACTIVITY = 0; // PhotoReviewMain 호출 request code
    
    // Kept between calls so a repeated denial message replaces the text of the existing toast
    // instead of creating a new one.
    private Toast toast;

    // Values for Message.what sent by mUploadProgressListener and switched on in mUploadHandler.
    private static final int UPLOAD_START = 1;
    private static final int UPLOAD_PROGRESS = 2;
    private static final int UPLOAD_RECEIVE = 3;
    private static final int UPLOAD_FINISH = 4;
    
	private ViewGroup mUploadFinishLayout;
	private Button mUploadFinishConfirm;
	private TextView mUploadFinishTitleView;
	
	private ViewGroup mUploadFulledFileLayout;
	private Button mUploadFulledFileConfirm;
	
	private PhotoReviewTitleDialog.OnTitleCallback mOnTitleCallback;
	
	// titleview에 있는 adapter
	private TitleAdapter mTitlwWindowAdapter;
	
	// title 선택할 수 있는 pop up window
	private PopupWindow mPopupWindow;
	
	// review type 선택 라디오 버튼
	private LinearLayout mRadioGroup;
	
	private void initImageLoader() {
	    int availableMemory = Math.round(1024 * 1024 * ((ActivityManager) (getSystemService(Context.ACTIVITY_SERVICE))).getMemoryClass() /4);
	    File file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	    if(file == null)
	    	file = getFilesDir();
	}

	// Runs initImageLoader at most once per process, guarded by the static flag. It is only called
	// from onCreate, on the main thread.
	void initImageLoaderIfNot() {
		if (!initImageLoaderInited) {
		    initImageLoader();
			initImageLoaderInited = true;
		}
	}
	  
	@Override
	protected void onResume() {
		// Every resume overwrites the clipboard with empty text. Together with the
		// NoCopyPasteEditText fields and the blocked action modes, this leaves nothing to paste
		// into the review fields.
		super.onResume();
		// 클립보드 비우기
		ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The empty plain-text clip replaces the current clip, and setText also writes an empty
		// string through the older clipboard API.
		ClipData clip = ClipData.newPlainText("", ""); 
		cb.setPrimaryClip(clip);
		cb.setText("");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.restartIfNotRunning(this);
		// 이미지 로더 설정
		initImageLoaderIfNot();
		super.onCreate(savedInstanceState);
		
		// 프리로드 데이터가 유효한 경우에만 화면 구성
		if (PreloadData.validatePreloadData(this)) {
			
			DebugLog.debug(TAG, "onCreate()"); // $NON-NLS_LOG$
			setContentView(R.layout.photoreview_activity_write);
			mActivity = this;
			// The task is created even without permission so onRequestPermissionsResult can start
			// it later. An AsyncTask can run only once, which is why the later callers check for
			// PENDING status.
			mDataAsyncTask = new DataAsyncTask();
			// If permission is missing here, the data task stays PENDING until
			// onRequestPermissionsResult sees it granted under request code 0 or 100.
			if (PermissionUtil.getInstance().checkPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0, false)) {
			    mDataAsyncTask.execute();
			}
			
			// 세팅 리뷰 이미지 클리어
			if (!PhotoReviewDataManager.getInstance().getBitmaps().isEmpty())
				PhotoReviewDataManager.getInstance().getBitmaps().clear();
			
			mAnchorPoint = (FrameLayout)findViewById(R.id.mAnchorPoint);
			
			mRadioGroup = (LinearLayout)findViewById(R.id.radiogroup_recommand);
			
			mBtnSelectTitle = (Button)findViewById(R.id.btn_select_title);
			mBtnSelectTitle.setOnClickListener(this);
			
			mImgBtnReview = (RelativeLayout)findViewById(R.id.img_add_review);
			mImgBtnReview.setOnClickListener(this);
	
			mTextTitle = (NoCopyPasteEditText)findViewById(R.id.et_review_title);
			mTextTitle.addTextChangedListener(mTitleTextWatcherInput);
			
			// Returning true consumes the long press, so the alert appears instead of the
			// platform's text selection handles.
			mTextTitle.setOnLongClickListener(new View.OnLongClickListener() {
		        @Override
		        public boolean onLongClick(View view) {
		            showAlert(getString(R.string.photoreview_error_copy_paste));
		            return true;
		        }
		    });
			// Returning false from onCreateActionMode stops the copy/paste action bar from
			// starting for this field.
			mTextTitle.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				
				@Override
				public void onDestroyActionMode(ActionMode mode) {	}
				@Override 
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
			});
			mTextContent = (NoCopyPasteEditText)findViewById(R.id.et_review_subject);
			mTextContent.addTextChangedListener(mContentTextWatcherInput);
			// Same long-press and action-mode blocking as the title field.
			mTextContent.setOnLongClickListener(new View.OnLongClickListener() {
		        @Override
		        public boolean onLongClick(View view) {
		            showAlert(getString(R.string.photoreview_error_copy_paste));
		            return true;
		        }
		    });
			mTextContent.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				
				@Override
				public void onDestroyActionMode(ActionMode mode) {	}
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
			});
			mListViewUploadImage = (HorizontalListView)findViewById(R.id.listview_upload_images);
			
			// The adapter gets the data manager's own bitmap list, so the images that
			// PhotoReviewMain adds show up after initUploadImageLayout.
			mListAdapterUploadImage = new PhotoReviewUploadImgAdapter(this, R.layout.photoreview_layout_2img_over_upload_item, PhotoReviewDataManager.getInstance().getBitmaps());
			mListViewUploadImage.setAdapter(mListAdapterUploadImage);
			
			// 네비게이션바 세팅
			getNaviBarTitle().setText(R.string.photoreview_write_title_bar);
			getNaviBarLeft().setOnClickListener(this);
			// The standard left and right bar buttons are hidden. onClick branches only on
			// R.id.txtNaviBarLeftBack and R.id.txtNaviBarRight, so those views drive cancel and
			// submit.
			getNaviBarLeft().setVisibility(View.GONE);
			getNaviBarLeft().setText(R.string.message_cancel);
			getNaviBarRight().setVisibility(View.GONE);
			getNaviBarRight().setText(R.string.message_done);
			getNaviBarRight().setOnClickListener(this);
			findViewById(R.id.txtNaviBarLeftBack).setOnClickListener(this);
			findViewById(R.id.txtNaviBarRight).setOnClickListener(this);
			
			// initRadioButton needs mRadioGroup, found above. initUploadLayout must run before any
			// upload, because uploadPhotoReview uses its views and mUploadProgressListener.
			initRadioButton();
			initEditText();
			initUploadLayout();
			// Adds one row per combo item, handing each row its item. uploadPhotoReview later
			// reads getSelectedValue from the same item objects.
			for (int i = 0; i < PhotoReviewJson.getInstance().getListComboBoxItem().size(); i++) {
				PhotoReviewComboRowLayout comboRow = new PhotoReviewComboRowLayout(this);
				comboRow.setData(PhotoReviewJson.getInstance().getListComboBoxItem().get(i));
				((LinearLayout)findViewById(R.id.layout_combo_items)).addView(comboRow);
			}
			
			// Empty titles are ignored. A non-empty one fills the title field and marks a title as
			// chosen.
			mOnTitleCallback = new PhotoReviewTitleDialog.OnTitleCallback() {
				
				@Override
				public void onSelectedTitle(String title) {
					if(title.length()>0){
						mTextTitle.setText(title);
						mSelectedTitle = title;
						mIsSetSelectedTitle = true;
					}
				}
			};
			
			(new Handler()).postDelayed(new Runnable() {
				
				/**
				 * 포토 리뷰 json 값의 validation 을 체크 
				 * radio button 목록이 비어 있을 경우 종료
				 */
				@Override
				public void run() {
					// Runs 10 ms after onCreate and closes the screen when there are no radio
					// items, since the title button and the upload both index into that list with
					// mSelectedRadioBtnIndex.
					if (PhotoReviewJson.getInstance().getListRadioBtnItem().isEmpty()) {
						finish();
					}
				}
			}, 10);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 0 comes from the storage check in onCreate; 100 comes from the storage and
		// camera check in the photo-area click.
		switch (requestCode) {
			case 0:
				// Starts the data load only if the first permission was granted and the task has
				// not run yet. For example, if the user grants storage after onCreate's check
				// failed, the task is still PENDING and starts here.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& mDataAsyncTask != null && mDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
					mDataAsyncTask.execute();
				}
				break;
			case 100:
				// For code 100, onGranted first starts the pending data load, in case onCreate's
				// check had failed, and then opens PhotoReviewMain just as the photo-area click
				// would have.
				PermissionUtil.getInstance().handlePermissionResult(this, true, requestCode, permissions, grantResults, new PermissionUtil.PermissionCallback() {
					@Override
					public void onGranted() {
						try {
							if (mDataAsyncTask != null && mDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
								mDataAsyncTask.execute();
							}
							Intent intent = new Intent(PhotoReviewActivity.this, PhotoReviewMain.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, CALLED_EDIT_ACTIVITY);
						} catch (Exception e) {
							if (toast == null) {
								toast = Toast.makeText(PhotoReviewActivity.this, R.string.permission_deny_toast, Toast.LENGTH_LONG);
							} else {
								toast.setText(R.string.permission_deny_toast);
							}
							toast.show();
						}
					}
					@Override
					public void onDenide() {

					}
				});
				break;
		}
	}

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
    /**
	 * 업로드 이미지 목록을 보이고 갱신
	 */
    public void initUploadImageLayout() {
    	// Called from onActivityResult after PhotoReviewMain returns with images ready. It shows
    	// the list and redraws it from the shared bitmap list.
    	mListViewUploadImage.setVisibility(View.VISIBLE);
    	mListAdapterUploadImage.notifyDataSetChanged();
    }
    // Hides the list but leaves the bitmap list untouched.
    public void imageListHidden() {
    	mListViewUploadImage.setVisibility(View.GONE);
    }
    
    // 업로드 레이어 Init
    public void initUploadLayout() {
		// Looks up the progress overlay, the result overlay and the "too many files" overlay. It
		// then wires the main-thread handler and the uploader callback that feeds it.
		mUploadLayout = (ViewGroup)findViewById(R.id.photoreview_fileupload_dialog);
		mUploadTitleView = (TextView)findViewById(R.id.photoreview_fileupload_title);
		mUploadPercentView = (TextView)findViewById(R.id.photoreview_fileupload_percent);
		mUploadProgressBar = (ProgressBar)findViewById(R.id.photoreview_fileupload_progressbar);
		mUploadFinishLayout = (ViewGroup)findViewById(R.id.photoreview_fileupload_finish_dialog);
		mUploadFinishTitleView = (TextView)findViewById(R.id.photoreview_fileupload_finish_title);
		mUploadFinishConfirm = (Button)findViewById(R.id.photoreview_fileupload_finish_confirm);
		mUploadFulledFileLayout = (ViewGroup)findViewById(R.id.photoreview_fileupload_fulled_file_dialog);
		mUploadFulledFileConfirm = (Button)findViewById(R.id.photoreview_fileupload_fulled_file_confirm);
		mUploadFulledFileConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUploadFulledFileLayout.setVisibility(View.GONE);
			}
		});
		mUploadHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case UPLOAD_START:
    				mUploadTitleView.setText(getResources().getString(R.string.photoreview_uploading));
    				mUploadPercentView.setText("0%"); // $NON-NLS$
    				break;
    				
    			case UPLOAD_PROGRESS:
    				// arg1 carries the value passed to onProgressChanged. For example, progress 42
    				// sets the bar to 42 and the text to "42%".
    				mUploadProgressBar.setProgress(msg.arg1);
    				mUploadPercentView.setText(msg.arg1+"%"); // $NON-NLS$
    				break;
    				
    			case UPLOAD_FINISH:
    				// UPLOAD_FINISH forces the bar and label to read 100 regardless of the last
    				// progress value.
    				mUploadProgressBar.setProgress(100);
    				mUploadPercentView.setText("100%"); // $NON-NLS$
    				break;
    			}
    		}
    	};
    	mUploadProgressListener = new MultipartUploader.UploadCallback()  {
			@Override
			public void onStart() {
				mUploadHandler.sendEmptyMessage(UPLOAD_START);
			}
			@Override
			public void onProgressChanged(int progress) {
				// Message.obtain takes a pooled message with what=UPLOAD_PROGRESS, arg1=progress
				// and arg2=0.
				Message msg = Message.obtain(mUploadHandler, UPLOAD_PROGRESS, progress, 0);
				mUploadHandler.sendMessage(msg);
			}
			@Override
			public void onReceive() {
				mUploadHandler.sendEmptyMessage(UPLOAD_RECEIVE);
			}
			@Override
			public void onFinish() {
				mUploadHandler.sendEmptyMessage(UPLOAD_FINISH);
			}
		};
    }
    
    
    @Override
    public void onBackPressed() {
        // Back is refused for the whole time an upload task is running.
        if (mUploading) {
            Toast.makeText(this, getString(R.string.photoreview_uploading_prevent_exit), Toast.LENGTH_SHORT).show();
        } else {
            // Unlike the toolbar cancel, this check does not trim. A title of only spaces
            // therefore counts as entered and brings up the confirm dialog.
            if (PhotoReviewDataManager.getInstance().getBitmaps().isEmpty()
                    && mTextContent.getText().toString().length() <= 0
                    && mTextTitle.getText().toString().length() <= 0) {
                super.onBackPressed();
            } else {
                // OK finishes the screen and discards the draft; Cancel does nothing and leaves
                // the user editing.
                AlertDialogHelper dialog = new AlertDialogHelper(this, R.string.photoreview_write_cancel);
                dialog.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                });
                dialog.setCancelButton(R.string.message_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
                dialog.show(this);
            }
        }
    }
    

	/**
	 * review title 등록을 위한 popup view
	 */
	private void initTitleWindow() {
		// Builds a fresh popup each time it opens. Its rows come from the selected-title list that
		// onClick stored just before the call.
		View popUpView = LayoutInflater.from(this).inflate(R.layout.inflate_review_title_window, null);
		ListView listView = (ListView)popUpView.findViewById(R.id.listView);
		mTitlwWindowAdapter = new TitleAdapter(this, PhotoReviewJson.getInstance().getListSelectedTitleItem());
		listView.setAdapter(mTitlwWindowAdapter);
		
		// A focusable popup with a background drawable closes on an outside touch or the back key,
		// and either way the dismiss listener runs.
		mPopupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        	@Override
			public void onDismiss() {
				closePopupwindow();
			}
		});
		mPopupWindow.showAsDropDown(mAnchorPoint);
	}
	
	/**
	 * review title popup window close
	 */
	private void closePopupwindow() {
		// Called both from a title row click and from the dismiss listener. The null check means
		// the second call only resets the button's selected state.
		mBtnSelectTitle.setSelected(false);
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
	
	/***
	 * click listener
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_select_title) {
			if (PhotoReviewJson.getInstance().getListRadioBtnItem().size() > 0) {
				// title list 선택 view popup 
				PhotoReviewJson.getInstance().setListSelectedTitleItem(PhotoReviewJson.getInstance().getMapTitleItems().get(PhotoReviewJson.getInstance().getListRadioBtnItem().get(mSelectedRadioBtnIndex).getValue()));
				mBtnSelectTitle.setSelected(true);
				initTitleWindow();
			}
		} else if (v.getId() == R.id.img_add_review) {
			// 이미지가 2장 이상 등록되어 있으면 사진 추가 화면을 불러오지 않음.
			if (PhotoReviewDataManager.getInstance().getBitmaps().size() >= 2) {
				showAlert(getString(R.string.photoreview_upload_fulled_file));
			} else if (PhotoReviewDataManager.getInstance().getBitmaps().size() < 2) {
			
				// When the first bitmap has been recycled, this only logs it and the flow
				// continues.
				if(PhotoReviewDataManager.getInstance().getBitmaps().size() >0){
					if(PhotoReviewDataManager.getInstance().getBitmaps().get(0).isRecycled()){
						AppLogger.logDebug(TAG, "onClick isRecycled");
					}
				}

				// Uses request code 100. If the permissions are missing, the editor is launched
				// from onGranted in onRequestPermissionsResult instead.
				if (PermissionUtil.getInstance().checkPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100, true)) {
					Intent intent = new Intent(this, PhotoReviewMain.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, CALLED_EDIT_ACTIVITY);
				}
			}

		} else if (v.getId() == R.id.txtNaviBarLeftBack) {
			// Trimmed checks, so fields holding only whitespace count as empty here and the screen
			// closes without asking.
			if (PhotoReviewDataManager.getInstance().getBitmaps().isEmpty()
					&& mTextContent.getText().toString().trim().length() <= 0
					&& mTextTitle.getText().toString().trim().length() <= 0) {
				finish();
			} else {
				AlertDialogHelper dialog = new AlertDialogHelper(this, R.string.photoreview_write_cancel);
				dialog.setApplyButton(R.string.message_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
								int which) {
								finish();
							}

						});
				dialog.setCancelButton(R.string.message_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
								int which) {
							}

						});
				dialog.show(this);
			}
			
		} else if (v.getId() == R.id.txtNaviBarRight) {
		    // Checks run in order: title length 5 to 45 after trimming, content at least 50, no
		    // character repeated five times in a row, content at most 3000. For example, the title
		    // "abcd" (4) gets the input-title alert, and 46 characters get the over-length alert.
		    String title = mTextTitle.getText().toString().trim();
		    if ((title.length() < 5) || (title.length() > 45)) {
		        showAlert((title.length() < 5) ? getString(R.string.photoreview_write_input_title) : getString(R.string.photoreview_write_input_title_over_length));
		        return;
		    }
            
            String content = mTextContent.getText().toString().trim();
		    if (content.length() < 50) {
		        showAlert(getString(R.string.photoreview_write_input_content));
		        return;
		    }
		    
            // For example, a 60-character body containing "aaaaa" is rejected even though it meets
            // the length rule.
            if(isDuplicateWord(content)) {
                showAlert(getString(R.string.photoreview_write_message_duplicate_word));
                return;
            }

            if ((content.length() > 3000)) {
                showAlert(getString(R.string.photoreview_write_message_count_3000));
                return;
            }
            // The length checks use trimmed text, but uploadPhotoReview reads the fields again and
            // sends them untrimmed.
            uploadPhotoReview();
		}
	}
	
	/**
	 * Uploading bitmap on multipart post request
	 */
	public void uploadPhotoReview() {
		// While a task is in flight, repeated taps on done do nothing.
		if (!mUploading) {
			mUploading = true;
			final String title = mTextTitle.getText().toString();
			final String content = mTextContent.getText().toString();
			
			(new AsyncTask<String, Integer, Boolean>() {
				// Filled in doInBackground and read in onPostExecute. AsyncTask makes writes from
				// the background step visible to onPostExecute.
				String message = "";
				String pageRedirect = "";
				@Override
				protected void onPreExecute() {
					mUploadLayout.setVisibility(View.VISIBLE);
					mUploadFinishLayout.setVisibility(View.GONE);
				}
				
				@Override
				protected Boolean doInBackground(String... params) {
				    ArrayList<File> files = new ArrayList<File>();
				    // Expects cached files named uploadimg0.jpg, uploadimg1.jpg and so on, one per
				    // bitmap, and skips any that do not exist. For example, two bitmaps with only
				    // uploadimg0.jpg present attach one file.
				    for (int i = 0; i < PhotoReviewDataManager.getInstance().getBitmaps().size(); i++) {
	                    File f = new File(getCacheDir().getAbsoluteFile() + "/uploadimg"+ i +".jpg");
	                    if (f.exists()) {
	                        files.add(f);
	                    }
	                }
				    
					String url = PhotoReviewJson.getInstance().getUploadUrl();
					try {
					    MultipartUploader uploader = new MultipartUploader(
					        PhotoReviewActivity.this,
					        url,
                            mUploadProgressListener,
                            "UTF-8"); // $NON-NLS$
				        // Sends the selected option's value under the parameter name that the JSON
				        // config supplies.
				        uploader.addTextParam(PhotoReviewJson.getInstance().getRadioJsonName(), PhotoReviewJson.getInstance().getListRadioBtnItem().get(mSelectedRadioBtnIndex).getValue()+""); // $NON-NLS$
				        uploader.addTextParam(PhotoReviewJson.getInstance().getTitleJsonName(), title); // $NON-NLS$
				        uploader.addTextParam(PhotoReviewJson.getInstance().getContentJsonName(), content); // $NON-NLS$
				        
				        // Each combo item becomes a text field named by the item, holding its
				        // current selected value.
				        for (int i = 0; i < PhotoReviewJson.getInstance().getListComboBoxItem().size(); i++) {
				        	PhotoReviewComboBoxData comboBoxData = PhotoReviewJson.getInstance().getListComboBoxItem().get(i);
				        	uploader.addTextParam(comboBoxData.getName(), String.valueOf(comboBoxData.getSelectedValue()));
				        }
				        
				        // Hidden items from the config are sent unchanged as name/value pairs.
				        for (int i = 0; i < PhotoReviewJson.getInstance().getListHiddenItem().size(); i++) {
                            PhotoReviewJsonHiddenData hiddenData = PhotoReviewJson.getInstance().getListHiddenItem().get(i);
                            uploader.addTextParam(hiddenData.getName(), hiddenData.getValue());
                        }
				        
				        for (int i = 0; i < files.size(); i++) {
				            // File parts are numbered from 1, so the first existing file is
				            // attach_file1 and the second attach_file2.
				            uploader.addFileParam("attach_file"+(i+1), files.get(i)); // $NON-NLS$
				        }
				        // Blocks this background thread until the response arrives. Progress is
				        // reported meanwhile through mUploadProgressListener.
				        String result = uploader.upload();
				        AppLogger.logDebug(TAG, "response: "+result); // $NON-NLS_LOG$
						// Expects a body like
						// {"status":{"code":...,"message":...,"pageRedirect":...}}. Success needs
						// code to be the string "200"; a numeric 200 comes back from opt as an
						// Integer and fails the equals check.
						JSONObject resultJson = new JSONObject(result);
						JSONObject statusJson = resultJson.optJSONObject("status"); // $NON-NLS$
						message = statusJson.optString("message"); // $NON-NLS$
						pageRedirect = statusJson.optString("pageRedirect"); // $NON-NLS$
						return "200".equals(statusJson.opt("code")); // $NON-NLS$
					} catch (RuntimeException e) {
						message = getString(R.string.message_unknown_error);
					} catch (IOException e) {
						AppLogger.logError(TAG, "Fail to multipart upload.", e); // $NON-NLS$
						if (!NetworkUtil.isNetworkConnected(PhotoReviewActivity.this)) {
							message = getString(R.string.network_disconnect);
						} else {
							message = getString(R.string.network_disconnect);
						}
					} catch (JSONException e) {
						AppLogger.logError(TAG, "Fail to multipart upload.", e); // $NON-NLS$
						message = getString(R.string.invalid_response_data);
					}
					// Every caught exception falls through to here, so the result is false with
					// the message set above.
					return false;
				}
				
				@Override
				protected void onPostExecute(final Boolean result) {
					// Cleared before the result overlay appears, which allows back navigation and
					// a new upload.
					mUploading = false;
					// Replaced on each upload so the confirm button acts on this upload's result.
					mUploadFinishConfirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// On success, the shared bitmaps are cleared, this screen finishes and
							// the browser loads the server's redirect page. On failure, both
							// overlays hide so the user can edit and submit again.
							if (result && pageRedirect != null) {
								PhotoReviewDataManager.getInstance().getBitmaps().clear();
								finish();
								BrowserManager.getInstance().loadUrlCurrent(pageRedirect);
							} else {
								mUploadLayout.setVisibility(View.GONE);
								mUploadFinishLayout.setVisibility(View.GONE);
							}
						}
					});
					// The server or error message is shown first, then replaced by the fixed
					// success text when the result is true.
					mUploadFinishTitleView.setText(message);
					if(true == result){
						mUploadFinishTitleView.setText(R.string.photoreview_upload_success);
					}
			    	mUploadLayout.setVisibility(View.GONE);
					mUploadFinishLayout.setVisibility(View.VISIBLE);
				}
			}).execute();
		}
	}
	
	// Cuts the title to its first 45 characters with an alert. The setText call fires this watcher
	// again with 45 characters, which passes the check and ends the loop. For example, pasting 50
	// characters leaves the first 45.
	TextWatcher mTitleTextWatcherInput = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            if (s != null) {
                // title은 45자 초과 시 경고 후 잘라냄
                if(s.length()>45) {
                    showAlert(getString(R.string.photoreview_write_input_title_over_length));
                    mTextTitle.setText(mTextTitle.getText().toString().substring(0,45));
                }
                
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the latest title text in mNowTitle.
            mNowTitle = s.toString();
        }
    };
	
    // Same cut-and-alert rule for the body at 3000 characters. The re-entrant call with exactly
    // 3000 characters passes the check.
    TextWatcher mContentTextWatcherInput = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s != null) {
                // content는 3000자 초과 시 경고 후 잘라냄
                if(s.length()>3000) {
                    showAlert(getString(R.string.photoreview_write_message_count_3000));
                    mTextContent.setText(mTextContent.getText().toString().substring(0,3000));
                }

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    // Returns the character repeated five times; for example, 'a' gives "aaaaa".
    private String getStringCount(char c) {
        StringBuffer sb = new StringBuffer();
        return sb.append(c).append(c).append(c).append(c).append(c).toString();
    }
    
    // 같은 문자가 5번 연속으로 나오는지 검사
    private boolean isDuplicateWord(String body) {
        boolean result = false;
        
        // For each character, searches the whole body for a run of five of that character and
        // stops at the first hit. For example, "hellooooo" matches at 'o'. Five spaces in a row
        // also match.
        for(int i=0; i<body.length(); i++) {
            if(body.indexOf(getStringCount(body.charAt(i))) >= 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    // One-button alert whose OK only closes the dialog.
    private void showAlert(String message) {
        AlertDialogHelper dialog = new AlertDialogHelper(this, message);
        dialog.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show(PhotoReviewActivity.this);
    }
    @Override
    protected void onDestroy() {
    	
    	// Only a running loader is cancelled. A PENDING task, one never started because permission
    	// was not granted, needs nothing.
    	if (mDataAsyncTask != null && mDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
    		mDataAsyncTask.cancel(true);
    	}
        // Resets the shared image data and the JSON config so the next writing screen starts from
        // nothing. clearPrevUrl gets the application context.
        PhotoReviewDataManager.getInstance().clear();
        PhotoReviewDataManager.getInstance().clearPrevUrl(getApplicationContext());
        PhotoReviewJson.getInstance().resetPhotoReviewJson();
        PhotoReviewViewHelper.releaseViews(getWindow().getDecorView());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CALLED_EDIT_ACTIVITY: {
               // The ready flag is cleared after the refresh so a later result without new images
               // does not refresh again. The loading indicator is hidden at the same point.
               if(true == PhotoReviewDataManager.getInstance().isReady()){
            	   initUploadImageLayout();
            	   PhotoReviewDataManager.getInstance().setReady(false);
                   PhotoReviewDataManager.getInstance().hideLoading();   
               }

                break;
            }
        }

        // Only on API 21 exactly, five delayed invalidates redraw mHeader at 1000, 1200, 1400,
        // 1600 and 1800 ms.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) { // 5.0에서만 header를 여러 번 다시 그림
        	for(int i =0;i<5;i++) {
        		mHeader.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				mHeader.invalidate();
        			}
        		}, 1000+200*i);
        	}
        }
    }

    /**
	 * 리뷰 type 선택 radio button, 별점, 구매일 init
	 */
    private void initRadioButton() {
        TextView descriptionTextView = (TextView) findViewById(R.id.tv_review_radio_title);
        // Missing point or date values become empty strings before formatting.
        String point = StringUtil.defaultIfEmpty(PhotoReviewJson.getInstance().getPoint(), "");
        String date = StringUtil.defaultIfEmpty(PhotoReviewJson.getInstance().getDate(), "");
        // Fills the point and date into the HTML description. The next check hides the line when
        // the point, with its fixed marker character removed, or the date, with spaces removed, is
        // blank.
        descriptionTextView.setText(Html.fromHtml(String.format(getString(R.string.txt_photo_review_description), point, date)));
        // 값이 비어 있을 경우 노출이 되지 않도록 함
        if (point.replace("点", "").trim().length() <= 0 || date.replace(" ", "").trim().length() <= 0)
        	descriptionTextView.setVisibility(View.GONE);
        
        // The i-th child of the radio group gets the i-th item's title. Within a child, every
        // known label id is tried, and only ids found as TextViews are set. The null check skips
        // items with no matching child.
        for(int i=0; i<PhotoReviewJson.getInstance().getListRadioBtnItem().size(); i++){
    			if(mRadioGroup.getChildAt(i) != null){
		            for (int j = 0; j < mRadioTextId.length; j++) {
			        	 if ((mRadioGroup.getChildAt(i).findViewById(mRadioTextId[j])) instanceof TextView) {
			        		((TextView)mRadioGroup.getChildAt(i).findViewById(mRadioTextId[j])).setText(PhotoReviewJson.getInstance().getListRadioBtnItem().get(i).getTitle());
			        	 }
	        		}
    			}
        }
	        
        // The tag "0" to "3" is the option's index, which mRadioSelectListener parses back into
        // mSelectedRadioBtnIndex.
        for(int i=0; i<mRadioButtonId.length; i++){
        	if(mRadioGroup.findViewById(mRadioButtonId[i]) instanceof LinearLayout){
        		mRadioGroup.findViewById(mRadioButtonId[i]).setTag(String.valueOf(i));		
				mRadioGroup.findViewById(mRadioButtonId[i]).setOnClickListener(mRadioSelectListener);
        	}
        }
        
        // 첫번째 항목 체크
        if(mRadioButtonId.length > 0){
        	if(mRadioGroup.findViewById(mRadioButtonId[0]) instanceof LinearLayout){
        		mRadioGroup.findViewById(mRadioButtonId[0]).setSelected(true);
        	}
        }
    }
    
    
    private View.OnClickListener mRadioSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Clears every option, then marks only the clicked one, so exactly one stays selected.
			for(int i=0; i<mRadioButtonId.length; i++){
				if(mRadioGroup.findViewById(mRadioButtonId[i]) instanceof LinearLayout){
	            	mRadioGroup.findViewById(mRadioButtonId[i]).setSelected(false);
				}
			}
			// 선택 표시
			v.setSelected(true);
            
			mSelectedRadioBtnIndex = Integer.parseInt(v.getTag().toString(), 10);
            
			// 사용자가 select button으로 title을 선택한 상태라면 title 버튼을 기본값으로 갱신
            if(true == mIsSetSelectedTitle && PhotoReviewJson.getInstance().getListRadioBtnItem().size() > 0) {
            	ArrayList<String> listTitles = PhotoReviewJson.getInstance().getMapTitleItems().get(PhotoReviewJson.getInstance().getListRadioBtnItem().get(mSelectedRadioBtnIndex).getValue());
		
				for(int i=0;i<listTitles.size();i++) {
					if(true == listTitles.get(i).equals(mSelectedTitle)) {
					}
				}
				
				if(PhotoReviewJson.getInstance().getListSelectedTitleItem().size() > 0) {
					String title = PhotoReviewJson.getInstance().getListSelectedTitleItem().get(0); //default value
					
					mBtnSelectTitle.setText(title);
				}
			}
		}
	};
	
	 /**
     * 사용자가 리뷰제목, 리뷰에 대한 text 정보를 입력할 edit text 
     */
    private void initEditText() {
        // The minimum visible height of the body field comes from the config's row count.
        mTextContent.setMinLines(PhotoReviewJson.getInstance().getContentRow());
        
    }
    
    /**************************************************************************
     * Inner class
     **************************************************************************/

    private class DataAsyncTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {
            try {
                PhotoReviewDataManager.getInstance().loadImages(mActivity);
            } catch (OutOfMemoryError e) {
                AppLogger.logError(TAG, "OutOfMemoryError occured.", e); // $NON-NLS$
            } catch (RuntimeException e) {
                AppLogger.logError(TAG, "RuntimeException occured.", e); // $NON-NLS$
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

	// Rows show the titles of the selected radio option. Each row's tag holds its title, and the
	// adapter itself handles every row click.
	class TitleAdapter extends ArrayAdapter<String> implements View.OnClickListener{
	    LayoutInflater mInflater = null;
	    
        public TitleAdapter(Context context, ArrayList<String> list) {
            super(context, R.layout.inflate_review_item, list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Inflates a new row on every call and ignores convertView, so no row is reused.
        	convertView = mInflater.inflate(R.layout.inflate_review_item, null);
        	TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitleName);
        	String title = getItem(position);
        	txtTitle.setText(title);
        	convertView.setOnClickListener(this);
        	convertView.setTag(title);
            return convertView;
        }

		@Override
		public void onClick(View v) {
			// When the clicked title equals the fixed string below, the title field is left
			// unchanged. The button text and the stored selection are updated either way.
			if (v.getTag()instanceof String ){
				String title = v.getTag().toString();

				// 선택한 명칭이 "简单发布标题"가 아닌 경우에만 리뷰 제목 입력란을 변경함
				if (! "\u7b80\u5355\u53d1\u5e03\u6807\u9898".equals(title.trim()))
				{
					mTextTitle.setText(title);
					// Puts the cursor at the end of the inserted title.
					mTextTitle.setSelection(mTextTitle.getText().toString().length());
				}

				// 메뉴 선택 값
				mBtnSelectTitle.setText(title);

				// 사용자가 선택한 select over의 명칭 값을 별도로 보관하고, 관련한 상태값 변경하여 보관
				mSelectedTitle = title;
				mIsSetSelectedTitle = true;
				// Closing here also runs the dismiss listener, which calls closePopupwindow again.
				// By then the field is null, so that call only resets the button.
				closePopupwindow();
			}
		}
    }
}
