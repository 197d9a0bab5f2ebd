/*
 * Binds a list of JSON banner objects to list rows and turns a tap on a row into navigation.
 * getView inflates or reuses a row, fills a title, a tag label and an image from the object's
 * fields, then stores the object as the row's tag with the adapter as click listener. onClick and
 * onItemClick both read that tag back, build a link from bnnrLink, and either let
 * HomeSectionAdapter select a home tab or open the link in the current browser.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.home.banner.HomeSectionAdapter;
import cn.com.lorlelin.mobile.view.cache.ViewHolder;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import cn.com.lorlelin.mobile.util.StringUtil;

import com.android.volley.toolbox.NetworkImageView;

import android.widget.AdapterView;

import java.util.List;

import org.json.JSONObject;

import skt.tmall.mobile.history.BrowserManager;

public class BannerListAdapter extends ArrayAdapter<JSONObject> implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private int layoutResId;

    public BannerListAdapter(Context context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView;
        // A recycled convertView is reused without reinflating, so each visibility and text below
        // is set on every call.
        if (convertView == null) returnView = inflater.inflate(layoutResId, null);
        else returnView = convertView;

        FrameLayout itemsLayout = (FrameLayout) returnView.findViewById(R.id.items);
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) itemsLayout.getLayoutParams();

        JSONObject item = getItem(position);

        try {
            ViewHolder.findCachedView(itemsLayout, R.id.mStyleCornerTouch);
            TextView txtTitle = (TextView) ViewHolder.findCachedView(itemsLayout, R.id.txtTitle);
            TextView txtTagName = (TextView) ViewHolder.findCachedView(itemsLayout, R.id.txtTagName);
            NetworkImageView bnnrImage = (NetworkImageView) ViewHolder.findCachedView(itemsLayout, R.id.imgProduct);
            bnnrImage.setDefaultImageResId(R.drawable.noimage_stylecorner);

            String title = item.optString("title");
            String tagNm = item.optString("tagNm");

            // Titles are cut to at most 20 characters and tag names to 10, e.g. a 25-character
            // title shows its first 20. A blank or whitespace-only value hides its view with
            // INVISIBLE, so it keeps its space.
            int length = 0;
            if (title.trim().length() <= 0) {
                txtTitle.setVisibility(View.INVISIBLE);
            } else {
                length = title.trim().length() > 20 ? 20 : title.trim().length();
                txtTitle.setText(title.substring(0, length));
                txtTitle.setVisibility(View.VISIBLE);
            }

            if (tagNm.trim().length() <= 0) {
                txtTagName.setVisibility(View.INVISIBLE);
            } else {
                length = tagNm.trim().length() > 10 ? 10 : tagNm.trim().length();
                txtTagName.setText(tagNm.substring(0, length));
                txtTagName.setVisibility(View.VISIBLE);
            }

            Point imageSize = new Point();
            imageSize.x = 720;
            imageSize.y = 481;

            // The 720 by 481 size feeds both the resized URL and the height calculation below, so
            // changing the point changes both.
            String resizedSquareImage = StringUtil.resizeImageUrl(item.optString("sBnnrImage"), imageSize.x, imageSize.y);

            // A cached image goes straight into the view. Otherwise NetworkImageView fetches the
            // URL through the shared ImageLoader and shows the noimage drawable set above until
            // then.
            if (VolleyImageCache.getInstance().isCached(resizedSquareImage)) {
                VolleyImageCache.getInstance().loadIntoView(resizedSquareImage, bnnrImage);
            } else {
                bnnrImage.setImageUrl(resizedSquareImage, VolleyImageCache.getInstance().getImageLoader());
            }

            // 이미지 비율(720x481)에 맞게 높이 설정
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bnnrImage.getLayoutParams();
            lp.height = ScreenUtil.scaleToScreenWidth(getContext(), imageSize.y, imageSize.x);

            // Only the last row gets a zero bottom margin.
            if ((position + 1) == getCount()) {
                llParams.bottomMargin = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onClick and onItemClick read this tag back and do nothing when it is not a JSONObject.
        returnView.setTag(item);
        returnView.setOnClickListener(BannerListAdapter.this);
        return returnView;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof JSONObject) {
            try {
                JSONObject item = (JSONObject) v.getTag();

                if (item.has("bnnrLink")) {
                    String link = item.optString("bnnrLink");
                    // A link not starting with http gets the shop address prepended, e.g. /deal
                    // becomes m.shop.example/deal.
                    if (!link.startsWith("http")) {
                        link = "m.shop.example" + link;
                    }

                    // The browser loads the link only when selectTabForLink returns false.
                    boolean selectTab = HomeSectionAdapter.selectTabForLink(link);
                    if (!selectTab) {
                        BrowserManager.getInstance().loadUrlCurrent(link);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same handling as onClick, using the row view the AdapterView passes in.
        if (view.getTag() instanceof JSONObject) {
            try {
                JSONObject item = (JSONObject) view.getTag();

                if (item.has("bnnrLink")) {
                    String link = item.optString("bnnrLink");
                    if (!link.startsWith("http")) {
                        link = "m.shop.example" + link;
                    }

                    boolean selectTab = HomeSectionAdapter.selectTabForLink(link);
                    if (!selectTab) {
                        BrowserManager.getInstance().loadUrlCurrent(link);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
