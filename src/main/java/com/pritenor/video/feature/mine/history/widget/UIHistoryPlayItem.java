/*
 * One row of the play history list. onUIRefresh binds a PlayHistoryEntry: it loads the poster
 * through Glide and sets the title, duration, progress bar and progress subtitle. The checkbox is
 * shown only while the shared HistoryPlayEditor singleton is in edit mode. A tap either toggles
 * the checkbox or saves the play position and opens the video. A long tap outside edit mode checks
 * the row and asks the host to open edit mode. Show events are reported once per video id across
 * all rows.
 */
package com.pritenor.video.feature.mine.history.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.mine.history.utils.HistoryDataConverter;
import com.pritenor.video.feature.mine.history.utils.HistoryPlayEditor;
import com.pritenor.video.feature.mine.history.utils.HistoryStatics;
import com.pritenor.video.feature.mine.history.utils.HistoryUtils;
import com.pritenor.video.feature.mine.unline.SettingsSwitcherUtils;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DateUtils;
import com.pritenor.video.framework.utils.ImageUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.HashSet;

public class UIHistoryPlayItem extends UIRecyclerBase implements View.OnClickListener,
        View.OnLongClickListener, IUIShowOrHideListener {
    private static final String TAG = "UIHistoryPlayItem";

    private ImageView mImageView;
    private ImageView mImageCover;

    private TextView mTitle;
    private TextView mSubTitle;
    private CheckBox mCheckView;
    private TextView mDurationTv;
    private TextView mUpdateInfoTv;
    private ProgressBar vProgress;
    /**
     * Host callback; updateCheckButtonStatus and onLongClick call it without a null check, so it
     * must be set before the row can be checked.
     */
    private IActionListener mListener;

    // current history item
    private PlayHistoryEntry mPlayHistoryEntry;
    // poster request currently bound to this row
    private CustomTarget<Bitmap> mImageTarget;
    /**
     * Static and so shared by every row: it holds vids already reported as shown, so each video is
     * reported once until any row's onUIHide clears the set.
     */
    private static HashSet<String> sExposedIds = new HashSet<>();


    public UIHistoryPlayItem(Context context, ViewGroup parent, int layout) {
        super(context, parent, R.layout.item_play_history, layout);
    }

    public void setActionListener(IActionListener listener) {
        mListener = listener;
    }

    @Override
    public void initFindViews() {
        mImageView = vView.findViewById(R.id.v_img);
        mImageCover = vView.findViewById(R.id.v_img_cover);
        mTitle = vView.findViewById(R.id.v_title);
        mSubTitle = vView.findViewById(R.id.v_subtitle);
        mCheckView = vView.findViewById(R.id.v_checked);
        mDurationTv = vView.findViewById(R.id.duration);
        mUpdateInfoTv = vView.findViewById(R.id.update_info);
        vProgress = (ProgressBar) findViewById(R.id.v_progress);
    }

    @Override
    public void initViewsEvent() {
        vView.setOnLongClickListener(this);
        vView.setOnClickListener(this);
        // Every checked change runs updateCheckButtonStatus, whether it comes from a user tap,
        // performClick or setChecked during binding.
        mCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCheckButtonStatus();
            }
        });
    }

    @Override
    public void onUIRefresh(String key, int pos, Object obj) {
        // Only the ACTION_SET_VALUE key with a PlayHistoryEntry payload is handled; other keys and
        // payload types leave the row unchanged.
        if (key.equals("ACTION_SET_VALUE")) {
            if (obj instanceof PlayHistoryEntry) {
                mPlayHistoryEntry = (PlayHistoryEntry) obj;
                // Starts the poster load before the text fields are set; the image arrives later
                // on the UI thread.
                runDisplayImageTask(mPlayHistoryEntry.getPoster(), mPlayHistoryEntry.getCategory());
                mTitle.setText(mPlayHistoryEntry.getTitle());
                // A zero duration leaves the length label empty.
                if (mPlayHistoryEntry.getDuration() != 0) {
                    mDurationTv.setText(DateUtils.getFormatDuration(mPlayHistoryEntry.getDuration()));
                } else {
                    mDurationTv.setText("");
                }

                //是否处于编辑模式
                if (HistoryPlayEditor.getInstance().isInEditMode()) {
                    mCheckView.setVisibility(View.VISIBLE);
                    // setChecked fires the change listener when the state differs, so binding also
                    // calls check or uncheck on the editor and notifies mListener.
                    mCheckView.setChecked(mPlayHistoryEntry.isChecked());
                } else {
                    // Clearing the box before hiding it stops a recycled row from carrying a check
                    // out of edit mode; if the box was checked, this also unchecks the entry in
                    // the editor.
                    mCheckView.setChecked(false);
                    mCheckView.setVisibility(View.GONE);
                }
                if (mPlayHistoryEntry.getDuration() != 0) {
                    // Percent watched, by integer division: an offset of 30000 and a duration of
                    // 120000 give 30000*100/120000 = 25.
                    int progress = mPlayHistoryEntry.getOffset() * 100 / mPlayHistoryEntry.getDuration();
                    // A negative duration shows no progress.
                    vProgress.setProgress(mPlayHistoryEntry.getDuration() > 0 ? progress : 0);
                    String subTitle = getSubTitle(mPlayHistoryEntry.getOffset(), mPlayHistoryEntry.getDuration(), progress);
                    mSubTitle.setText(subTitle);
                } else {
                    // With zero duration there is no ratio to show, so the bar is empty and the
                    // subtitle uses the under-a-minute text.
                    vProgress.setProgress(0);
                    mSubTitle.setText(mContext.getResources().getString(R.string.history_less_minute));
                }

            }
        }
    }

    /**
     * Goes to an IO thread only to post displayImage back to the UI thread, so the load starts
     * after the current bind has finished; when mContext is not a FragmentActivity, no poster is
     * loaded.
     */
    private void runDisplayImageTask(final String url, String category) {
        final String disPlayUrl = url;
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof FragmentActivity) {
                    ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayImage(disPlayUrl);
                        }
                    });
                }
            }
        });
    }

    private void displayImage(final String url) {
        // With no context or a destroyed activity nothing is loaded, since Glide.with does not
        // accept a destroyed activity.
        if (mContext == null) {
            return;
        }

        if (mContext instanceof FragmentActivity) {
            if (((FragmentActivity) mContext).isDestroyed()) {
                return;
            }
            // Cancels the request for the row's previous entry, so a recycled row cannot receive
            // an old poster.
            if (mImageTarget != null) {
                Glide.with(mContext).clear(mImageTarget);
            }
            // The placeholder and the error image both use the default history background.
            mImageTarget = Glide.with(mContext)
                    .as(Bitmap.class)
                    .load(url)
                    .placeholder(R.drawable.ic_history_play_default_bg)
                    .error(R.drawable.ic_history_play_default_bg)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // portrait poster: show it on the cover with a blurred copy behind
                            if (resource.getHeight() > resource.getWidth()) {
                                mImageCover.setVisibility(View.VISIBLE);
                                mImageCover.setImageBitmap(resource);
                                // A blurred copy with radius 10, cached by url, fills the
                                // background behind the sharp cover image.
                                mImageView.setImageBitmap(ImageUtils.toBlurWithCache(url, resource, 10));
                            } else {
                                // Landscape or square posters fill the main image, and the cover
                                // is hidden.
                                mImageCover.setVisibility(View.GONE);
                                mImageView.setImageBitmap(resource);
                            }
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mImageView.setImageDrawable(placeholder);
                        }
                    });
        }
    }

    private void updateUpdateInfo() {
        if (TxtUtils.equals("tv", mPlayHistoryEntry.getCategory()) ||
                TxtUtils.equals("variety", mPlayHistoryEntry.getCategory())) {
            mUpdateInfoTv.setVisibility(View.VISIBLE);
            int updateNum = mPlayHistoryEntry.getUpdate_num(); // 更新期数
            int totalNum = mPlayHistoryEntry.getTotal_num(); // 总期数
            String updateString = "";

            if (updateNum != 0 && totalNum != updateNum) {
                if (TxtUtils.equals("tv", mPlayHistoryEntry.getCategory())) {
                    updateString = mContext.getResources().getString(
                            R.string.history_update, updateNum);
                } else {
                    updateString = mContext.getResources().getString(
                            R.string.history_update_period, updateNum);
                }

            } else if (totalNum != 0) {
                if (TxtUtils.equals("tv", mPlayHistoryEntry.getCategory())) {
                    updateString = mContext.getResources()
                            .getQuantityString(R.plurals.history_total, totalNum, totalNum);
                } else {
                    updateString = mContext.getResources()
                            .getQuantityString(R.plurals.history_total_period, totalNum, totalNum);
                }

            }

            if (!TextUtils.isEmpty(updateString)) {
                mUpdateInfoTv.setText(updateString);
            }

        } else {
            mUpdateInfoTv.setVisibility(View.INVISIBLE);
        }
    }

    private String getSubTitle(long offset, int duration, int progress) {
        return getViewDuration(offset, duration, progress);
    }

    /**
     * 返回观看进度的描述文字
     */
    private String getViewDuration(long offset, int duration, int vProgress) {
        String viewDuration;
        // Checks run in order: under one minute watched first (offset is counted in milliseconds,
        // so 59999 gives 0), then 95 percent or more counts as finished, otherwise the time left;
        // an offset of 600000, a duration of 1200000 and a progress of 50 show the formatted
        // 600000 that remain.
        if (offset / (60 * 1000) < 1) {
            viewDuration = mContext.getResources().getString(R.string.history_less_minute);
        } else if (vProgress >= 95) {
            viewDuration = mContext.getResources().getString(R.string.history_finish_view);
        } else {
            viewDuration = String.format(mContext.getResources().getString(R.string.history_left_time),
                    DateUtils.getFormatDuration(duration - offset));
        }
        return viewDuration;
    }

    @Override
    public void onClick(View v) {
        // In edit mode a tap toggles the checkbox through performClick, which then runs the change
        // listener.
        if (HistoryPlayEditor.getInstance().isInEditMode()) {
            mCheckView.performClick();
        } else {
            onItemClickInNormalMode(mPlayHistoryEntry);
        }
    }

    private void updateCheckButtonStatus() {
        // Writes the state back to the entry so a rebind shows it, then mirrors it in the editor's
        // selection.
        mPlayHistoryEntry.setChecked(mCheckView.isChecked());
        if (mCheckView.isChecked()) {
            HistoryPlayEditor.getInstance().check(mPlayHistoryEntry);
        } else {
            HistoryPlayEditor.getInstance().uncheck(mPlayHistoryEntry);
        }

        // call back
        mListener.runAction("KEY_EDIT_MODE_CHECKED_CHANGE", 0, this);
    }

    @Override
    public boolean onLongClick(View v) {
        // In edit mode the long tap is not consumed, so false is returned.
        if (HistoryPlayEditor.getInstance().isInEditMode()) {
            return false;
        } else {
            // enter edit mode
            mCheckView.performClick();
            // The performClick above toggles the box and sends KEY_EDIT_MODE_CHECKED_CHANGE before
            // this call; binding clears the box outside edit mode, so that toggle normally selects
            // the row.
            mListener.runAction("KEY_EDIT_MODE_OPEN", 0, this);
            return true;
        }
    }

    private void playLongVideo(PlayHistoryEntry playHistoryEntry) {
        // Entries in the "mini" category open the short-video page and all others open the
        // long-video page; both get the same tracking parameters added to the entity link.
        if (TxtUtils.equals("mini", playHistoryEntry.getCategory())) {
            VUtils.getInstance().openLink(mContext, CEntitys.createLinkHostUrlParam("VideoShort",
                    "entity/" + playHistoryEntry.getEid()) + "&_lp={\"path\":\"播放历史\"}&ext={\"caID\":\"playhistory_view\"}", null, null, null, 1);
        } else {
            VUtils.getInstance().openLink(mContext, CEntitys.createLinkHostUrlParam("VideoLong",
                    "entity/" + playHistoryEntry.getEid()) + "&_lp={\"path\":\"播放历史\"}&ext={\"caID\":\"playhistory_view\"}", null, null, null, 1);
        }
    }

    private void onItemClickInNormalMode(PlayHistoryEntry playHistoryEntry) {
        // The entry is null until the row has been bound.
        if (playHistoryEntry == null) {
            return;
        }
        // Both branches save the play position before navigating; offline entries open the
        // downloaded copy directly, and the rest go through the network and online-service checks.
        // The click is reported after either branch.
        if (HistoryUtils.isOfflineMovie(playHistoryEntry)) {
            // 保存点击的视频历史记录
            PlayHistoryManager.getInstance(VApplication.getAppContext()).savePlayPositionToLocal(playHistoryEntry, false);
            playOfflineVideo(playHistoryEntry);
        } else {
            PlayHistoryManager.getInstance(VApplication.getAppContext()).savePlayPositionToLocal(playHistoryEntry, false);
            performOnlineEvent("history_item_beclicked", playHistoryEntry);
        }

        // item click report
        HistoryStatics.reportHistoryPageClick(HistoryDataConverter.toVideoType(playHistoryEntry.getCategory()),
                playHistoryEntry.getVid(),
                playHistoryEntry.getGroupId());
    }

    private void performOnlineEvent(final String from, final Object obj) {
        // With no network, an entry whose vid has a downloaded copy plays offline and skips the
        // online-service prompt; any other entry continues down the online path even while
        // disconnected.
        if (!NetworkUtils.isNetworkConnected(mContext) && obj instanceof PlayHistoryEntry) {
            PlayHistoryEntry playHistoryEntry = (PlayHistoryEntry) obj;
            if (HistoryUtils.existOfflineVideo(playHistoryEntry.getVid())) {
                playOfflineVideo(playHistoryEntry);
                return;
            }
        }

        // When the online service is off, navigation waits for the dialog: confirming plays the
        // video, switches the service on and then closes the dialog, and no other path in the
        // dialog opens the video.
        if (!Settings.isOnlineServerOn(mContext)) {
            CoreDialogUtils.showOnlineService(mContext, CoreDialogUtils.DialogOnlineService.OPEN_ONLINESERVICE, null,
                    R.string.comfirm_open, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleEvent(from, obj);
                            SettingsSwitcherUtils.setOnlineServerOn(mContext, true);
                            CoreDialogUtils.dismiss(mContext);
                        }
                    });
        } else {
            handleEvent(from, obj);
        }
    }

    private void handleEvent(String from, Object obj) {
        // Only a PlayHistoryEntry payload leads to navigation.
        if (obj instanceof PlayHistoryEntry) {
            PlayHistoryEntry playHistoryEntry = (PlayHistoryEntry) obj;
            playLongVideo(playHistoryEntry);
        }
    }

    private void playOfflineVideo(PlayHistoryEntry playHistoryEntry) {
        // Builds a local playback link from the entry's eid, vid, cp and category, then adds the
        // same caID tracking parameter that the online links use.
        String url = CEntitys.createLinkPlayDownloadOffline(playHistoryEntry.getEid(),
                playHistoryEntry.getVid(), playHistoryEntry.getCp(), playHistoryEntry.getCategory());
        CUtils.getInstance().openLink(mContext, url + "&ext={\"caID\":\"playhistory_view\"}", null, null, null, 1);
    }

    @Override
    public void onUIDetached() {

    }

    @Override
    public void onUIAttached() {
        // Both attach and show report the row, and sExposedIds stops a second report for the same
        // vid.
        reportShowEvent();
    }

    @Override
    public void onUIShow() {
        reportShowEvent();
    }

    @Override
    public void onUIHide() {
        // Clears the shared set for every row, so the next attach or show reports each visible
        // video again.
        sExposedIds.clear();
    }

    private void reportShowEvent() {
        // Unbound rows and entries in the local category are never reported.
        if (mPlayHistoryEntry != null && !TextUtils.equals(mPlayHistoryEntry.getCategory(), "local")) {
            if (sExposedIds.contains(mPlayHistoryEntry.getVid())) {
                return;
            }
            HistoryStatics.reportHistoryPageShow(HistoryDataConverter.toVideoType(mPlayHistoryEntry.getCategory()),
                    mPlayHistoryEntry.getVid(),
                    mPlayHistoryEntry.getGroupId());
            // The vid is recorded only after it has been reported, so it is reported once until
            // the set is next cleared.
            sExposedIds.add(mPlayHistoryEntry.getVid());
        }
    }
}
