/*
 * Sets up an online video from Player.PlayInfo for full-screen playback. launch builds the first
 * OnlineUri from the H5 or SDK detail, makes it current, and creates the OnlineVideoInfoManager
 * that later serves episode loads. The title and subtitle come from the current URI, and the
 * subtitle tells offline media from online media. An episode menu item is offered only when the
 * loader allows choosing a ci. Choosing it opens a SeriesEpListPopup, which
 * hideMenuAndDevicePopupWindow also dismisses.
 */
package com.pritenor.videoplayer.engine;

import android.content.Context;
import android.widget.FrameLayout;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.Player;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.external.OfflineMediaApi;
import com.pritenor.videoplayer.ui.menu.MenuIds;
import com.pritenor.videoplayer.ui.menu.MenuItem;
import com.pritenor.videoplayer.ui.menu.popup.SeriesEpListPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Online full screen player, plays online video in full screen mode
 */
public class OnlineVideoFullScreenPlayer extends OnlinePlayContext {

    public static final String TAG = "OnlineVideoFullScreenPlayer";

    /**
     * Null until launch runs; getVideoInfoLoader returns it as it is.
     */
    private OnlineVideoInfoManager mUriLoader;

    private SeriesEpListPopup mSeriesEpListPopup;

    public OnlineVideoFullScreenPlayer(Context context, FrameLayout anchor) {
        super(context, anchor);
    }

    @Override
    public void launch(Player.PlayInfo info) {
        init(mContext, info);
    }

    private void init(Context ctx, Player.PlayInfo info) {

        OnlineUri uri = null;
        // info.mDetail must be an Online detail, or this cast throws ClassCastException.
        Player.PlayInfo.Online detailInfo = (Player.PlayInfo.Online) info.mDetail;
        Map<String, String> extraMap = info.mExtras;

        if (info.isH5()) {
            Player.PlayInfo.H5 detail = (Player.PlayInfo.H5) detailInfo;
            uri = new OnlineUri(detail.toPlayInfo(), detail.mCi, info.mTitle, 1,
                    info.mVideoType, info.mPosterUrl, extraMap);
        } else {
            Player.PlayInfo.Sdk detail = (Player.PlayInfo.Sdk) detailInfo;
            uri = new OnlineUri(detail.toPlayInfo(), detail.mCi, info.mTitle, 1,
                    info.mVideoType, info.mPosterUrl, extraMap);

            // offline media check
            if (extraMap != null) {
                // Offline is true only for a case-insensitive "true"; any other value or a missing
                // key gives false.
                uri.setOffLineFlag("true".equalsIgnoreCase(extraMap.get("offline")));

                // The poster URL is also copied into the URI's extra map, where the history save
                // reads it under "poster".
                uri.getExtra().put("poster", info.mPosterUrl);
            }
        }
        // Set ad flag
        uri.setMiAdFlag(info.mAdFlag);

        // Init current Uri from meta data.
        onNewUri(uri);

        // Create UriLoader from play info parameters.
        mUriLoader = new OnlineVideoInfoManager(ctx, detailInfo.mMediaId, detailInfo.mCp, info.mVideoType,
                detailInfo.mEps, extraMap);

        // Pass current uri to UriLoader
        mUriLoader.setPlayingUri(getUri());
    }

    @Override
    public UriLoader getVideoInfoLoader() {
        return mUriLoader;
    }

    @Override
    public CharSequence getVideoTitle() {
        // Returns an empty string when no URI is current.
        return (getUri() != null) ? getUri().getTitle() : "";
    }

    @Override
    public CharSequence getVideoSubtitle() {
        BaseUri uri = getUri();
        // A URI that OfflineMediaApi counts as offline gets the offline label; anything else,
        // including no URI, gets the online label.
        if (uri != null && OfflineMediaApi.isOfflineUri(uri.getUri())) {
            return mContext.getResources().getString(R.string.top_status_offline_media);
        }
        return mContext.getResources().getString(R.string.top_status_online_media);
    }

    @Override
    public List<MenuItem> getMenu() {
        ArrayList<MenuItem> menuList = new ArrayList<>();

        // Before launch the loader is null and the menu is empty.
        if (null != mUriLoader && mUriLoader.canSelectCi()) {
            menuList.add(new MenuItem(MenuIds.MENU_ID_ONLINE_EP));
        }

        return menuList;
    }

    @Override
    public void onMenuClick(MenuItem item) {
        int itemId = item.getId();

        if (itemId == MenuIds.MENU_ID_ONLINE_EP) {
            // A new popup is built on each click and replaces the previous reference.
            mSeriesEpListPopup = new SeriesEpListPopup(mContext, getVideoInfoLoader(), getVideoProxy());
            mSeriesEpListPopup.setShowHideListener(getMenuShowHideListener());
            mSeriesEpListPopup.show(mAnchor);
        } else {
            super.onMenuClick(item);
        }
    }

    @Override
    public void hideMenuAndDevicePopupWindow() {
        super.hideMenuAndDevicePopupWindow();
        // Only a popup that is still showing is dismissed, and the reference is kept.
        if (null != mSeriesEpListPopup && mSeriesEpListPopup.isShowing()) {
            mSeriesEpListPopup.dismiss();
        }
    }
}
