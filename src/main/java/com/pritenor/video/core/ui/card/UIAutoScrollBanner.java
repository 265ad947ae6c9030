/*
 * Shows a FeedRowEntity's cards in a ViewPager that maps large page positions onto the list by
 * modulo. Every DELAY_TIME ms it moves forward one page, except on cards carrying a "banner_video"
 * extra, where the adapter's play-finished callback does the advancing. onUIRefresh applies the
 * height ratio and takes an optional leading "video_emc" video ad out of the list, keeping it in
 * the row's extras. It lays a UICarouselVideoPlayer over the pager when the network is free or the
 * video is cached. While a splash is showing, scrolling waits for SplashFetcher's callbacks, which
 * can put a splash-built ad card at position 0 and rebuild the adapter. mViewCount, mOnAutoScroll,
 * mIsShowing and the queued ScrollRunnable carry the state shared between the scroll, page and
 * visibility callbacks.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.danikula.videocache.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.ad.splash.SplashFetcher;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.style.CarouselStyle;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.ui.UIBannerViewPager;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.ads.LocalAdCache;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIAutoScrollBanner extends UICoreRecyclerBase implements IUIShowOrHideListener,
        ViewPager.OnPageChangeListener {
    private final static String TAG = "UIAutoScrollBanner";
    /**
     * Milliseconds a non-video card stays before ScrollRunnable advances one page.
     */
    public static final long DELAY_TIME = 5000L;
    /**
     * Row extra key under which filterVideoAdData keeps the parsed video ad, so later refreshes
     * reuse it instead of parsing again.
     */
    private static final String FEEDROW_EXTRA_KEY_VIDEO = "FEEDROW_EXTRA_KEY_VIDEO";
    private static final int VIEW_PAGE_LIMIT = 2;


    private UIBannerViewPager vViewPager;

    private UIBannerAdapter mBannerAdapter;
    private List<TinyCardEntity> mTinyCardEntityList;
    /**
     * 是否为自动循环 用于区分手动和自动切换page
     */
    private boolean mOnAutoScroll = false;
    /**
     * All delayed scrolling and splash callbacks go through this one handler, so removeCallbacks
     * here cancels them.
     */
    private WeakHandler mHandler = new WeakHandler();
    /**
     * 当前显示的View 的数量
     */
    private int mViewCount = 0;
    /**
     * One shared instance, so removeCallbacks(mScrollPageRunnable) cancels any pending advance
     * before a new one is queued.
     */
    private ScrollRunnable mScrollPageRunnable;
    private UICarouselVideoPlayer vAdVideoPlayer;
    private FeedRowEntity mFeedRowEntity;
    /**
     * Set only by notifyCarouselStartScroll and cleared in onUIHide; until it is set, page
     * selections are neither logged nor restart the timer.
     */
    private boolean mIsShowing;
    /**
     * Card built from splash transition JSON; cleared on skip or click, which drop it from the
     * list again.
     */
    private TinyCardEntity mSplashAd;

    /**
     * onSkip, onTransitionLoaded and onClick post their work to mHandler; onDismiss runs directly
     * on the caller's thread.
     */
    private SplashFetcher.OnSplashListener mOnSplashDismissListener = new SplashFetcher.OnSplashListener() {
        @Override
        public void onSkip() {
            mHandler.post(() -> {
                if (mSplashAd != null) {
                    // The current list holds the splash ad only if setCarouselData(..., true)
                    // inserted it there. mSplashAd must be cleared afterwards, or the rebuild would
                    // insert it again.
                    mTinyCardEntityList.remove(mSplashAd);
                }
                mSplashAd = null;
                setCarouselData(mFeedRowEntity, true);
            });
        }

        @Override
        public void onTransitionLoaded(String json) {
            mHandler.post(() -> {
                LogUtils.d(TAG, "onTransitionLoaded: " + json);
                // buildSplashAd returns null for empty or malformed JSON, and the carousel is then
                // left as it is.
                mSplashAd = buildSplashAd(json);
                if (mSplashAd != null) {
                    setCarouselData(mFeedRowEntity, true);
                }
            });
        }

        @Override
        public void onDismiss() {
            // With a video ad over the pager, dismissing the splash starts that video; otherwise
            // it begins page logging and auto-scroll.
            if (vAdVideoPlayer != null) {
                vAdVideoPlayer.play();
            } else {
                notifyCarouselStartScroll();
            }
        }

        @Override
        public void onClick() {
            mHandler.post(() -> {
                if (mSplashAd != null) {
                    // Same path as onSkip: take the inserted splash card out and rebuild without
                    // it.
                    mTinyCardEntityList.remove(mSplashAd);
                }
                mSplashAd = null;
                setCarouselData(mFeedRowEntity, true);
            });
        }
    };

    private TinyCardEntity buildSplashAd(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            TinyCardEntity ad = new TinyCardEntity();
            // optString gives "" for a missing key, so an absent deeplink or landing page becomes
            // an empty query parameter rather than an error.
            final String deeplink = jsonObject.optString("deeplink");
            final String landingPageUrl = jsonObject.optString("landingpageUrl");
            String target = "fv://linker?deeplink=" + URLEncoder.encode(deeplink, "UTF-8")
                    + "&link_url=" + URLEncoder.encode(landingPageUrl, "UTF-8")
                    + "&xoutable=1&launch_type=outer&closeable=1";
            // When only a landing page is given, the target names the browser package.
            if (TextUtils.isEmpty(deeplink)
                    && !TextUtils.isEmpty(landingPageUrl)) {
                target = target + "&package_name=com.android.browser";
            }
            ad.setTarget(target);
            List<String> additions = new ArrayList<>();
            String emcAddition = "fv://LogEMC?payload=" + jsonObject.optString("ex") + "&tag_id=1.1.z.1";
            additions.add(emcAddition);
            JSONArray materials = jsonObject.optJSONArray("materials");
            if (materials != null) {
                for (int j = 0; j < materials.length(); j++) {
                    JSONObject material = materials.optJSONObject(j);
                    if (material != null && material.has("resources")) {
                        JSONArray resources = material.optJSONArray("resources");
                        if (resources != null) {
                            for (int k = 0; k < resources.length(); k++) {
                                JSONObject resource = resources.optJSONObject(k);
                                if (resource != null && resource.has("resourceType")
                                        && resource.getInt("resourceType") == 0) {
                                    JSONArray urls = resource.optJSONArray("urls");
                                    if (urls != null && urls.length() > 0) {
                                        // Only the first entry of "urls" is used as the card
                                        // image.
                                        ad.setImageUrl(urls.optJSONObject(0).optString("url"));
                                    }
                                    if (resource.has("clickMonitorUrls")) {
                                        JSONArray clickMonitorUrls = resource.optJSONArray("clickMonitorUrls");
                                        for (int m = 0; m < clickMonitorUrls.length(); m++) {
                                            String clickMonitorUrl = clickMonitorUrls.getString(m);
                                            if (!TextUtils.isEmpty(clickMonitorUrl)) {
                                                String logHttpAddition = "fv://LogHttp?event=CLICK&url=" + URLEncoder.encode(clickMonitorUrl, "UTF-8");
                                                additions.add(logHttpAddition);
                                            }
                                        }
                                    }

                                    // The break leaves only the resource loop, so each material
                                    // adds at most one image resource; a later material's URL
                                    // overwrites an earlier one.
                                    break;
                                }
                            }
                        }
                    }

                }
            }

            // Added after all click-log entries, so it is always the last addition.
            String closeAddition = "ext_addition://BANNER_CLICK";
            additions.add(closeAddition);

            ad.setTargetAddition(additions);

            ad.setCornerBottom("http://img.cdn.example/mobilevideo/10000/3/d998c0983af669785b61bb8a6feba644.png");
            return ad;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }


    public UIAutoScrollBanner(Context context, ViewGroup parent, int id) {
        super(context, parent, R.layout.ui_card_autoscroll_banner, id);
        // The runnable holds this banner only weakly, so a queued advance does not keep a
        // discarded card alive.
        mScrollPageRunnable = new ScrollRunnable(this);
    }


    @Override
    public void onUIAttached() {
    }

    @Override
    public void initFindViews() {
        vViewPager = (UIBannerViewPager) vView.findViewById(R.id.v_viewpager);
    }

    @Override
    public void onUIRefresh(String action, int port, Object object) {
        if (object instanceof FeedRowEntity) {
            // Margins are reset before the base refresh runs.
            setDefaultMargin(0, 0);
            super.onUIRefresh(action, port, object);
            mFeedRowEntity = (FeedRowEntity) object;
            setStyle(mFeedRowEntity);

            // The previous overlay player is released and removed before a new one may be added,
            // so a refresh never stacks two players.
            if (vAdVideoPlayer != null) {
                vAdVideoPlayer.release();
                ((ViewGroup) vView).removeView(vAdVideoPlayer);
                vAdVideoPlayer = null;
            }
            // 设定banner数据
            PlayerAdItemEntity playerAdItemEntity = filterVideoAdData(mFeedRowEntity);
            // filterVideoAdData has already removed a leading "video_emc" card from the row's
            // list, so that card never becomes a pager page.
            setCarouselData(mFeedRowEntity);

            boolean hasCache = false;
            if (playerAdItemEntity != null) {
                String path = LocalAdCache.getInstance(mContext).getCachePath(playerAdItemEntity.getVideo_url());
                if (!TxtUtils.isEmpty(path) && new File(path).exists()) {
                    hasCache = true;
                }
                // 设定视频广告
                if (NetworkUtils.isFreeNetworkConnected(mContext) || hasCache) {
                    initVideoPlayer(playerAdItemEntity);
                }
            }
        }
    }

    private void setStyle(FeedRowEntity entity) {
        if (entity != null && entity.getStyleEntity() instanceof CarouselStyle) {
            CarouselStyle style = (CarouselStyle) entity.getStyleEntity();
            // The height is the header width times the ratio, for example 1000 px × 0.4 = 400 px;
            // a ratio of zero or less keeps the layout height.
            if (style.getRadio() > 0) {
                ViewGroup.LayoutParams params = vViewPager.getLayoutParams();
                int w_ui_banner_header = mContext.getResources().getDimensionPixelSize(R.dimen.w_ui_banner_header);
                params.height = (int) (w_ui_banner_header * style.getRadio());
                vViewPager.setLayoutParams(params);
            }
        }
    }

    private void setBackground(FeedRowEntity entity) {
        if (entity != null && entity.getColorConfig() != null) {
            try {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColors(new int[]{Color.parseColor(entity.getColorConfig().getGradualColorStart()),
                        Color.parseColor(entity.getColorConfig().getGradualColorEnd())});
                vView.setBackgroundDrawable(gradientDrawable);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the ad cached in the row's extras if present. Otherwise, if the first card's type is
     * "video_emc", it removes that card, parses its extra data as a JSON array of ads and caches
     * the first one. The card is removed even when parsing yields nothing, so nothing is cached in
     * that case.
     */
    private PlayerAdItemEntity filterVideoAdData(FeedRowEntity entity) {
        List<TinyCardEntity> tinyCardEntityList = entity.getList();
        PlayerAdItemEntity playerAdItemEntity = (PlayerAdItemEntity) entity.getExtra(FEEDROW_EXTRA_KEY_VIDEO);
        if (playerAdItemEntity == null) {
            TinyCardEntity target = null;
            if (tinyCardEntityList != null && tinyCardEntityList.size() > 0) {
                target = tinyCardEntityList.get(0);
            }
            if (target != null) {
                if ("video_emc".equals(target.getType())) {
                    entity.getList().remove(target);
                    Type resultType = new TypeToken<ArrayList<PlayerAdItemEntity>>() {
                    }.getType();
                    List<PlayerAdItemEntity> entityList = GlobalGson.get().fromJson(target.getExtraData(), resultType);
                    if (entityList != null && entityList.size() > 0) {
                        playerAdItemEntity = entityList.get(0);
                    }
                    if (playerAdItemEntity != null) {
                        entity.putExtra(FEEDROW_EXTRA_KEY_VIDEO, playerAdItemEntity);
                    }
                }
            }
        }

        return playerAdItemEntity;
    }

    private void initVideoPlayer(PlayerAdItemEntity playerAdItemEntity) {
        // The player is added to the card's root view after the pager, so it covers the pager and
        // fills the card.
        vAdVideoPlayer = new UICarouselVideoPlayer(mContext);
        ((ViewGroup) vView).addView(vAdVideoPlayer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vAdVideoPlayer.setAdInfo(playerAdItemEntity, 1);

        vAdVideoPlayer.setOnStateChangedListener(new UICarouselVideoPlayer.OnStateChangedListener() {
            @Override
            public void onBufferStart() {
            }

            @Override
            public void onBufferEnd() {
            }

            @Override
            public void onClose(int... params) {
                vAdVideoPlayer.release();
                ((ViewGroup) vView).removeView(vAdVideoPlayer);
                if (mFeedRowEntity != null) {
                    // With the extra cleared and the "video_emc" card already taken out of the
                    // list, a later refresh of this row finds no video ad.
                    mFeedRowEntity.putExtra(FEEDROW_EXTRA_KEY_VIDEO, null);
                }
                vAdVideoPlayer = null;

                // Once the ad closes, the carousel starts logging and scrolling as if no ad had
                // been shown.
                notifyCarouselStartScroll();
            }

            @Override
            public void onSurfaceDestroyed() {

            }
        });
    }

    private void setCarouselData(FeedRowEntity entity) {
        setCarouselData(entity, false);
    }

    /**
     * Rebuilds only when the row's list object differs from the one shown or ignoreCorner is true;
     * the splash paths pass true to force a rebuild. mSplashAd is inserted at index 0 of the row's
     * own list, not a copy. A row with no items leaves the previous adapter in place.
     */
    private void setCarouselData(FeedRowEntity entity, boolean ignoreCorner) {
        if (entity.size() > 0) {
            if (mTinyCardEntityList != entity.getList() || ignoreCorner) {
                mTinyCardEntityList = entity.getList();
                if (ignoreCorner) {
                    if (mSplashAd != null) {
                        mTinyCardEntityList.add(0, mSplashAd);
                    }
                }
                mViewCount = mTinyCardEntityList != null ? mTinyCardEntityList.size() : 0;
                mBannerAdapter = new UIBannerAdapter(mContext);
                mBannerAdapter.setData(mTinyCardEntityList);
                mBannerAdapter.setPlayListener(new UIBannerAdapter.BannerVideoPlayListener() {
                    @Override
                    public void finished(int position) {
                        // Only the video on the current page advances the carousel; for example,
                        // with 3 cards, page 999 maps to index 0, so a finish at position 0 posts
                        // the advance.
                        if (position == getCurrentItem() % (mViewCount)) {
                            mHandler.post(mScrollPageRunnable);
                        }
                    }
                });

                vViewPager.setAdapter(mBannerAdapter);
                // 设定ViewPager可视页数量
                vViewPager.setOffscreenPageLimit(VIEW_PAGE_LIMIT);
                vViewPager.setPageMargin((int) mContext.getResources().getDimension(R.dimen.dp_2));
                vViewPager.setOnPageChangeListener(this);
                // 初始化Page位置
                if (mViewCount > 1) {
                    // Starts near 1000 at a multiple of mViewCount, so the first card shows and
                    // the user can also swipe backward; for example 3 cards give 1000 - 1 = 999,
                    // and 999 % 3 = 0.
                    int currentItem = 1000 - 1000 % mViewCount;
                    vViewPager.setCurrentItem(currentItem, false);
                } else {
                    vViewPager.setCurrentItem(0, false);
                }
            }
        }
    }

    /**
     * Called on every page selection, so the timer restarts for each page. It cancels any pending
     * advance without stopping adapter playback. A card without "banner_video" gets an advance
     * after DELAY_TIME; a video card has the adapter's onUIShow called after 200 ms and waits for
     * the finished callback.
     */
    public void startAutoScroll() {
        if (mViewCount < 1) return;

        stopAutoScroll(false);

        if (!mOnAutoScroll) {
            int index = getCurrentItem() % mViewCount;
            TinyCardEntity cardEntity = mTinyCardEntityList.get(index);

            mBannerAdapter.setCurrentIndex(index);
            mOnAutoScroll = true;
            if (cardEntity.getExtra("banner_video") == null) {
                mHandler.postDelayed(mScrollPageRunnable, DELAY_TIME);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBannerAdapter.onUIShow();
                    }
                }, 200L);
            }
        }
    }

    public void stopAutoScroll() {
        stopAutoScroll(true);
    }

    /**
     * Only pause=true also stops adapter playback; a manual drag passes false, so a playing banner
     * video keeps running.
     */
    public void stopAutoScroll(boolean pause) {
        if (pause && mBannerAdapter != null) {
            mBannerAdapter.stopAutoPlay();
        }
        mOnAutoScroll = false;
        mHandler.removeCallbacks(mScrollPageRunnable);
    }

    /**
     * Static with a weak reference, so a queued runnable does not hold the banner after it is
     * gone.
     */
    public static class ScrollRunnable implements Runnable {
        WeakReference<UIAutoScrollBanner> mWefBanner;

        public ScrollRunnable(UIAutoScrollBanner banner) {
            mWefBanner = new WeakReference<>(banner);
        }

        @Override
        public void run() {
            UIAutoScrollBanner banner = mWefBanner.get();
            if (banner == null) return;

            // Drops any other queued copy of this runnable, so at most one advance is pending.
            banner.mHandler.removeCallbacks(this);
            if (banner.mOnAutoScroll) {
                if (banner.vViewPager != null) {
                    int currentItem = banner.vViewPager.getCurrentItem();
                    // Moving the page fires onPageSelected, which logs the page and calls
                    // startAutoScroll again; this is what keeps the loop going.
                    banner.vViewPager.setCurrentItem(++currentItem);
                } else {
                    banner.stopAutoScroll();
                }
            }
        }
    }

    @Override
    public void onUIShow() {
        LogUtils.d(TAG, "onUIShow:" + hashCode());
        if (vAdVideoPlayer != null) {
            // While a splash is showing, starting is left to the dismiss listener; without a video
            // ad, the first pager child is also handed to SplashFetcher.
            if (!SplashFetcher.isShowing()) {
                vAdVideoPlayer.play();
            } else {
                SplashFetcher.addOnSplashDismissListener(mOnSplashDismissListener);
            }
        } else {
            if (!SplashFetcher.isShowing()) {
                notifyCarouselStartScroll();
            } else {
                if (vViewPager.getChildCount() > 0) {
                    SplashFetcher.setView(mContext, vViewPager.getChildAt(0));
                }
                SplashFetcher.addOnSplashDismissListener(mOnSplashDismissListener);
            }
        }
    }

    private void notifyCarouselStartScroll() {
        mIsShowing = true;
        if (mViewCount > 0) {
            logItem(getCurrentItem() % mViewCount, StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW);
        }
        startAutoScroll();
    }

    @Override
    public void onUIHide() {
        if (vAdVideoPlayer != null) {
            vAdVideoPlayer.release();
            SplashFetcher.unRegisterOnSplashDismissListener(mOnSplashDismissListener);
        }
        if (mBannerAdapter != null) {
            mBannerAdapter.onUIHide();
        }
        // Uses pause=true, so adapter playback stops along with the timer.
        stopAutoScroll();
        mIsShowing = false;
    }

    @Override
    public void onUIDetached() {
        if (vAdVideoPlayer != null) {
            vAdVideoPlayer.release();
            SplashFetcher.unRegisterOnSplashDismissListener(mOnSplashDismissListener);
        }
        stopAutoScroll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public int getCurrentItem() {
        return vViewPager.getCurrentItem();
    }

    /**
     * 是否为用户手动拖动的滚动
     */
    private boolean isUserDragging = false;

    @Override
    public void onPageSelected(int position) {
        isUserDragging = false;
        // Selections before the card is shown, or after it is hidden, are not logged and do not
        // restart scrolling.
        if (!mIsShowing) return;
        logItem(position % mViewCount, StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW);
        startAutoScroll();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag that lands on a new page restarts through onPageSelected, which also clears the
        // flag; a drag that settles back on the same page restarts here once the pager is idle.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isUserDragging = true;
            stopAutoScroll(false);
        } else if (mIsShowing && isUserDragging) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                isUserDragging = false;
                startAutoScroll();
            }
        }
    }

    private void logItem(int position, StatisticsUtils.STATISTICS_ACTION action) {
        // Marks the card as fully shown before reporting the action with the card's target
        // additions.
        if (mViewCount < 1) return;
        TinyCardEntity entity = mTinyCardEntityList.get(position);
        if (entity != null) {
            entity.setShowPercent(100);
            StatisticsUtils.getInstance().addStatistics(action, entity, entity.getTargetAddition());
        }
    }
}
