package cn.com.lorlelin.mobile.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.HomeDataResponse;

/**
 * Sets the section title from the bind data. refreshData does nothing, so this holder shows only
 * the bound title.
 */
public class CategoryBestTitleViewHolder extends BannerViewHolder {
    private TextView titleView;

    public CategoryBestTitleViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_category_best_main_title);
    }

    public void bindData(RecyclerView.ViewHolder holder, HomeAdapter.HomeItem bindData) {
        titleView.setText(bindData.title);
    }

    @Override
    public void refreshData(HomeDataResponse data) {

    }
}
