/*
 * Shows a native ad from the Chameleon SDK inside a feed row, caching the ad object on the row's
 * first card so a recycled holder can reuse it. onUIRefresh passes a non-empty FeedRowEntity to
 * setData. If the first card holds no ad yet, setData creates one with the shared listener, stores
 * it under the "NativeAd" extra and starts a load, and onAdLoadSucceeded later puts its view into
 * vRoot. If the card already holds an ad, its view is added at once. The same cached ad is paused
 * and resumed on hide and show, and destoryChameleon releases the ads cached on a list of rows.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.ad.chameleon.ChameleonManager;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.miui.zeus.chameleon.sdk.ChameleonSdk;
import com.miui.zeus.chameleon.sdk.api.IChameleonNativeAd;
import com.miui.zeus.chameleon.sdk.api.IChameleonNativeAdListener;

import java.util.List;

public class UICardEmcVideo extends UIRecyclerBase implements IUIShowOrHideListener {

    /**
     * Event key passed to DataUtils.runUIRefresh with the adapter position and the current row
     * when the ad is closed.
     */
    public static final String DATA_KEY_UI_CARD_EMC_VIDEO_CLOSE = "DATA_KEY_UI_CARD_EMC_VIDEO_CLOSE";
    private static final String TAG = "UICardEmcVideo";
    /**
     * Extras key for the ad cached on a row's first TinyCardEntity; setData, getIChameleonNativeAd
     * and destoryChameleon all look it up by this key.
     */
    private static final String EXTRA_KEY_NATIVEAD = "NativeAd";

    /**
     * Holds the ad view followed by a spacer; addViewIfNotExist treats any child here as meaning
     * the ad is already shown.
     */
    private LinearLayout vRoot;

    private FeedRowEntity mFeedRowEntity; // 当前View设置的FeedRow

    public UICardEmcVideo(Context context, ViewGroup parent, int pos) {
        super(context, parent, R.layout.ui_card_video_emc, pos);
        LogUtils.d(TAG, "new UICardEmcVideo " + this.toString());

        // Runs at construction, so it always happens before setData can create an ad for this
        // holder.
        ChameleonManager.initChameleon();
    }

    /**
     * Destroys the ad cached on the first card of each FeedRowEntity in data. A null or empty list
     * returns at once, and a row whose first card is null or has no ad is passed over. Any
     * Throwable is caught and printed, which also ends the loop at that row.
     */
    public static void destoryChameleon(List<? extends BaseEntity> data){
        try {
            if(data==null||data.size()<=0){
                return;
            }
            for(BaseEntity baseEntity:data){
                if(baseEntity instanceof FeedRowEntity){
                    TinyCardEntity tinyCardEntity = ((FeedRowEntity)baseEntity).get(0);
                    if (tinyCardEntity != null) {
                        IChameleonNativeAd nativeAd = (IChameleonNativeAd) tinyCardEntity.getExtra(EXTRA_KEY_NATIVEAD);
                        if (nativeAd != null) {
                            LogUtils.d(TAG,"nativeAdDestroyed : " + nativeAd.getTagId());
                            nativeAd.destroy();
                            // With the extra cleared, a later setData on this row finds null and
                            // creates and loads a fresh ad instead of reusing the destroyed one.
                            tinyCardEntity.putExtra(EXTRA_KEY_NATIVEAD, null);
                        }
                    }
                }else{
                    // Skips elements that are not a FeedRowEntity and keeps visiting later rows.
                    continue;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }


    }

    @Override
    public void initFindViews() {
        vRoot = (LinearLayout) findViewById(R.id.v_root);
    }

    @Override
    public void onUIRefresh(String action, int pos, Object data) {
        LogUtils.d(TAG, "onUIRefresh : " + this.toString());
        // Only ACTION_SET_VALUE with a FeedRowEntity binds; any other call leaves the views and
        // mFeedRowEntity as they were.
        if ("ACTION_SET_VALUE".equals(action)
                && data instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) data;
            if (feedRowEntity.size() > 0) { // feedRowEntity有数据才进行set
                setData(feedRowEntity);
            }
        }
    }

    /**
     * Precondition: the row has at least one card, which onUIRefresh checks. mFeedRowEntity is set
     * before the id check so that hide, show and close act on the newest row even when it carries
     * no ad.
     */
    private void setData(FeedRowEntity feedRowEntity) {
        List<TinyCardEntity> listCards = feedRowEntity.getList();
        mFeedRowEntity = feedRowEntity;

        TinyCardEntity tinyCardEntity = listCards.get(0);

        if (TxtUtils.isEmpty(tinyCardEntity.getId())) { // empty emc id
            // Clears any ad view left over from the row this recycled holder showed before.
            vRoot.removeAllViews();
            LogUtils.d(TAG, "setData : empty emc id");
            return;
        }

        IChameleonNativeAd nativeAd = (IChameleonNativeAd) tinyCardEntity
                .getExtra(EXTRA_KEY_NATIVEAD);
        if (nativeAd == null) { // 创建新ad，并load
            // The new ad's view is not added here; onAdLoadSucceeded adds it once loading
            // finishes.
            vRoot.removeAllViews();
            try {
                LogUtils.d(TAG, "setData : start createChameleonAd : " + tinyCardEntity.getId());
                nativeAd = ChameleonSdk.createChameleonAd(tinyCardEntity.getId(),
                        "chameleon_miuivideo", mAdListener);
                // Caching before load lets the listener's check match this ad through
                // getIChameleonNativeAd when the load succeeds.
                tinyCardEntity.putExtra(EXTRA_KEY_NATIVEAD, nativeAd);
                LogUtils.d(TAG, "setData : chameleanNativeAd load : " + tinyCardEntity.getId());
                // If creation or loading throws, the catch only logs, and the container stays
                // empty for this bind.
                nativeAd.load(null);
            } catch (Exception e) {
                LogUtils.d(TAG, "setData : ChameleonNativeAd create Fail");
                e.printStackTrace();
            }
        } else { // card has set ad before
            // Reuses the cached ad when the holder is bound to the same row again, so no second
            // load is started.
            addViewIfNotExist(nativeAd);
        }
    }


    /**
     * Adds the ad's view and then a spacer, but only into an empty vRoot, so any caller that wants
     * to swap views must clear vRoot first, as onAdLoadSucceeded does. An exception from getView
     * is logged and handled like a null view, and then nothing is added.
     */
    private void addViewIfNotExist(IChameleonNativeAd nativeAd) {
        if (vRoot.getChildCount() <= 0) {
            View view = null;
            try {
                LogUtils.d(TAG, "try to getView");
                view = nativeAd.getView(null, null);
            } catch (Exception e) {
                LogUtils.d(TAG, "nativeAd getView error");
                e.printStackTrace();
            }

            if (view != null) {
                LogUtils.d(TAG, "try to add view");
                vRoot.addView(view);

                // 广告被添加完成后，添加padding view，为两个feedrow之间添加间距
                View space = LayoutInflater.from(mContext).inflate(R.layout.ui_card_space, vRoot, false);
                vRoot.addView(space);
            } else {
                LogUtils.d(TAG, "getView is null, do not add ");
            }
        } else {
            LogUtils.d(TAG, "vRoot.getChildCount > 0 do nothing");
        }
    }

    @Override
    public void onUIHide() {
        pauseVideo();
    }

    @Override
    public void onUIShow() {
        resumeVideo();
    }

    /**
     * pauseVideo and resumeVideo both act on the ad cached for the current row, do nothing when
     * there is none, and catch SDK exceptions so hide and show never throw.
     */
    private void pauseVideo(){
        IChameleonNativeAd iChameleonNativeAd = getIChameleonNativeAd();
        if (iChameleonNativeAd != null) {
            try {
                iChameleonNativeAd.pauseVideo();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    private void resumeVideo(){
        IChameleonNativeAd iChameleonNativeAd = getIChameleonNativeAd();
        if(iChameleonNativeAd != null){
            try {
                iChameleonNativeAd.startVideo();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the ad cached on the current row's first card, or null when no row has been bound or
     * its card list is empty.
     */
    private IChameleonNativeAd getIChameleonNativeAd() {
        if (mFeedRowEntity == null) {
            return null;
        }
        List<TinyCardEntity> listCards = mFeedRowEntity.getList();
        if(EntityUtils.isEmpty(listCards)){
            return null;
        }
        TinyCardEntity tinyCardEntity = listCards.get(0);

        if(listCards == null){
            return null;
        }

        return  (IChameleonNativeAd)tinyCardEntity.getExtra(EXTRA_KEY_NATIVEAD);

    }

    /**
     * Shared by every ad this holder creates. A loaded ad is shown only if it belongs to the row
     * this holder currently shows; other callbacks act on this holder's container.
     */
    private IChameleonNativeAdListener mAdListener = new IChameleonNativeAdListener() {
        @Override
        public void onAdLoadFailed(IChameleonNativeAd nativeAd) {
            String tagId = "";
            if (nativeAd != null) {
                tagId = nativeAd.getTagId();
            }
            LogUtils.d(TAG, nativeAd + " : onAdLoadFailed tagId = " + tagId);
        }

        @Override
        public void onAdLoadSucceeded(IChameleonNativeAd nativeAd) {
            String tagId = "";
            if (nativeAd != null) {
                tagId = nativeAd.getTagId();
            }
            LogUtils.d(TAG, nativeAd + " : onAdLoadSucceeded tagId = " + tagId);

            // Example: the holder binds row A and starts loading ad a, then is rebound to row B
            // with ad b. When a finishes, this lookup returns b, so a is not attached to B.
            if (nativeAd == null || nativeAd != getIChameleonNativeAd()) {
                return;
            }
            // Clearing first is required, because addViewIfNotExist only adds into an empty
            // container.
            vRoot.removeAllViews();
            addViewIfNotExist(nativeAd);
        }

        @Override
        public void onAdImpressed(IChameleonNativeAd nativeAd) {
            String tagId = "";
            if (nativeAd != null) {
                tagId = nativeAd.getTagId();
            }
            LogUtils.d(TAG, nativeAd + " : onAdImpressed tagId = " + tagId);
        }

        @Override
        public void onAdClicked(IChameleonNativeAd nativeAd) {
            String tagId = "";
            if (nativeAd != null) {
                tagId = nativeAd.getTagId();
            }
            LogUtils.d(TAG, nativeAd + " : onAdClicked tagId = " + tagId);
        }

        @Override
        public void onAdClosed(IChameleonNativeAd nativeAd) {
            String tagId = "";
            if (nativeAd != null) {
                tagId = nativeAd.getTagId();
            }
            LogUtils.d(TAG, nativeAd + " : onAdClosed tagId = " + tagId);

            // Only the views are removed; the ad stays cached on the card, and the close event
            // carries the row and adapter position.
            vRoot.removeAllViews();
            DataUtils.getInstance().runUIRefresh(DATA_KEY_UI_CARD_EMC_VIDEO_CLOSE, getAdapterPosition(), mFeedRowEntity);
        }
    };
}
