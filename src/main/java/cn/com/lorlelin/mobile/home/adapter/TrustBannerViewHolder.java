package cn.com.lorlelin.mobile.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.HomeDataResponse;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.StringUtil;

import java.util.List;
import java.util.Locale;

import skt.tmall.mobile.history.BrowserManager;

/**
 * trust 정보 표시 UI View Holder
 */
public class TrustBannerViewHolder extends BannerViewHolder {
    private final String tag = TrustBannerViewHolder.class.getSimpleName();

    private HomeDataResponse homeData;  // 기존 데이터 (데이터 변경시 업데이트 필요)

    private ImageView bannerImage = null;
    private View selectorView = null;
    private String clickUrl = null;

    // bindViewHolder() 처음 호출시 데이터를 가지고 레이아웃 초기화 해야하는 경우 true
    private boolean needsInit = true;

    /**
     * The click listener reads clickUrl when tapped, so it always follows the banner picked by the
     * latest bindViewHolder.
     */
    public TrustBannerViewHolder(View itemView) {
        super(itemView);
        DebugLog.debug(tag, "HomeTrustBannerViewHolder(View), viewId: " + itemView.getId());
        bannerImage = (ImageView) itemView.findViewById(R.id.niv_trust_banner);
        selectorView = itemView.findViewById(R.id.v_trust_banner_selector);

        // 트러스트 썸네일 select view에 온클릭 리스너 설정
        selectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.debug(tag, "trust banner is clicked, clickUrl: " + clickUrl);

                if (clickUrl != null && !StringUtil.isEmptyUrl(clickUrl)) {
                    String safeUrl = clickUrl.trim().toLowerCase(Locale.US);
                    if (!BlankChecker.isBlank(safeUrl) && (safeUrl.length() > 0)) {
                        // Only http and https links are opened. Any other scheme is ignored.
                        if (safeUrl.startsWith("http://") || safeUrl.startsWith("https://")) {
                            // Clearing has to come first, so that the banner page is loaded after
                            // the clear and not removed by it.
                            BrowserManager.getInstance().clearAllBrowsers();
                            BrowserManager.getInstance().loadUrlCurrent(clickUrl.trim());
                        }

                    }
                }
            }
        });
    }

    /**
     * Needs refreshData to have been called with non-null data, because homeData.response is read
     * directly. The holder argument is not used.
     */
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        needsInit = false;

        DebugLog.debug(tag, "bindViewHolder(RecyclerView.ViewHolder), data is changed, so init UI");

        // trust banner info 값이 없거나 비어 있는 경우에는 hide 처리
        List<HomeDataResponse.HomeResponse.Banner> trustBanners = homeData.response.trustBanners;
        // Both views are hidden, so an empty list leaves nothing tappable.
        if (trustBanners == null || trustBanners.size() < 1) {
            DebugLog.error(tag, "bindViewHolder(...), trust banner info is not exist or empty");
            bannerImage.setVisibility(View.GONE);
            selectorView.setVisibility(View.GONE);
            return;
        }

        DebugLog.debug(tag, "bindViewHolder(...), trust banner : " + trustBanners.toString());
        bannerImage.setVisibility(View.VISIBLE);
        selectorView.setVisibility(View.VISIBLE);

        // trust banner가 여러개인 경우 화면에 1개만 표시되도록 자동으로 선택한다.
        int selectedIndex = 0;
        // The clock picks the banner, so each bind may show a different one. For example, 3
        // banners at 1000000000001 ms give index 1000000000001 % 3 = 2. The clock is positive, so
        // the index stays in 0..size-1.
        if (trustBanners.size() > 1) {
            // 현재 시간을 배너 전체 개수로 나누어서 나머지 인덱스 구한다.
            selectedIndex = (int) (System.currentTimeMillis() % trustBanners.size());
        }
        String trustImageUrl = trustBanners.get(selectedIndex).bannerImage;

        // 디폴트 noimage 이미지로 설정하고 백그라운드 이미지 다운로드 수행
        bannerImage.setImageResource(R.drawable.noimage_trust_banner);
        // The placeholder set above stays until this download finishes, so a reused view does not
        // keep the previous banner.
        RequestHelper.downloadBitmapIntoView(bannerImage, trustImageUrl);

        // 클릭시 이동할 url 주소 설정, 빈 url인 경우 클릭 disable
        clickUrl = trustBanners.get(selectedIndex).bannerLink;
        // An empty link disables the tap. The listener still checks the URL again before loading.
        if (StringUtil.isEmptyUrl(clickUrl))
            selectorView.setClickable(false);
        else
            selectorView.setClickable(true);
    }

    @Override
    public void refreshData(HomeDataResponse newHomeData) {
        // Only stores the data. The views change on the next bindViewHolder.
        needsInit = true;
        homeData = newHomeData;
        if (homeData == null)
            DebugLog.debug(tag, "refreshData(HomeDataJSON newHomeData), newHomeData is NULL");
        else
            DebugLog.debug(tag, "refreshData(HomeDataJSON newHomeData)");
    }
}
