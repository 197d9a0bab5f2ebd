package cn.com.lorlelin.mobile.photoreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.lorlelin.mobile.R;

import java.io.File;
import java.util.ArrayList;

import skt.tmall.mobile.photoreview.PhotoReviewDataManager;

/**
 * 포토후기 화면에서 표시되는 업로드한 이미지 리스트의 어댑터 클래스
 */
public class PhotoReviewUploadImgAdapter extends ArrayAdapter<Bitmap> {
    private static final String TAG = "11st-PhotoReviewUploadImgAdapter";

    private ArrayList<Bitmap> mListItems;
    private Context mContext;
    private PhotoReviewActivity mActivity;

    private static class UploadImageViewHolder {
        RelativeLayout layoutList;
        ImageView imgThumb;
        ImageView imgBtnDelete;
    }

    /**
     * The list passed in is the one ArrayAdapter holds, so removing from mListItems changes the
     * rows shown. The activity is kept so the image area can be hidden when no bitmaps remain.
     */
    public PhotoReviewUploadImgAdapter(PhotoReviewActivity activity, int resource, ArrayList<Bitmap> items) {
        super(activity.getApplicationContext(), resource, items);
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mListItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        UploadImageViewHolder holder;

        // The margins are set only when a row is first inflated. A reused convertView keeps the
        // ones from the position it was created for.
        if (view == null) {
            holder = new UploadImageViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.photoreview_layout_2img_over_upload_item, parent, false);

            holder.layoutList = (RelativeLayout) view.findViewById(R.id.layoutList);
            holder.imgThumb = (ImageView) view.findViewById(R.id.img_photoreview_2img_over_upload_thumbnail);
            holder.imgBtnDelete = (ImageView) view.findViewById(R.id.imgbtn_photoreview_2img_over_upload_del);


            // 첫번째 아이템을 제외하고 왼쪽 여백을 설정해 줍니다.
            if (position > 0) {
                // Rows after the first get a 12px left gap; the first row starts flush.
                RelativeLayout.LayoutParams paramsLayoutList = (RelativeLayout.LayoutParams) holder.layoutList.getLayoutParams();
                paramsLayoutList.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.spacer_12px);
                paramsLayoutList.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.spacer_12px);
                holder.layoutList.setLayoutParams(paramsLayoutList);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.layoutList.getLayoutParams();
                params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.spacer_12px); // 상단 여백 12픽셀
                params.leftMargin = 0;
                holder.layoutList.setLayoutParams(params);
            }

            // convertView 에 tag를 심어 줍니다 - 추후 이 tag 값으로 홀더 정보가 복원될 수 있습니다
            view.setTag(holder);
        } else {
            holder = (UploadImageViewHolder) view.getTag();
        }
        // tag를 부여해줍니다 (위치값을 넣어줍니다)
        holder.imgBtnDelete.setTag(Integer.valueOf(position));


        // A recycled Bitmap is never handed to the ImageView, because drawing one throws. The row
        // then keeps its previous image.
        if (mListItems.get(position).isRecycled() != true) {
            holder.imgThumb.setImageBitmap(mListItems.get(position));    }


        // 삭제 버튼에 리스너를 붙여 줍니다
        holder.imgBtnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                Integer tag = (Integer) clickedView.getTag();

                // Bounded by the data manager's bitmap list, not by this adapter's list. The tag
                // is only used as an index once it is below that size.
                if (tag.intValue() < PhotoReviewDataManager.getInstance().getBitmaps().size())// 클릭한 이미지항목 데이터가 있을때만 삭제할 수 있도록.
                {
                    mListItems.remove(tag.intValue());
                    // The upload reads the files by position, so the later photos' files move up one.
                    for (int i = tag.intValue(); i < mListItems.size(); i++) {
                        new File(mContext.getCacheDir(), "uploadimg" + (i + 1) + ".jpg").renameTo(new File(mContext.getCacheDir(), "uploadimg" + i + ".jpg"));
                    }
                    notifyDataSetChanged();

                    PhotoReviewDataManager.getInstance().getBitmaps().remove(tag);

                    // Once the manager holds no bitmaps, the image list area is hidden.
                    if (PhotoReviewDataManager.getInstance().getBitmaps().size() < 1)
                        mActivity.imageListHidden();
                }
            }
        });

        return view;
    }
}
