/*
 * Base for home screen RecyclerView banner holders, each taking new home data through refreshData.
 */
package cn.com.lorlelin.mobile.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.lorlelin.mobile.home.HomeDataResponse;

/**
 * RecyclerView.ViewHolder을 상속받은 class
 */
public abstract class BannerViewHolder extends RecyclerView.ViewHolder {
    private final String tag = BannerViewHolder.class.getSimpleName();

    public BannerViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void refreshData(HomeDataResponse newHomeData);
}
