/*
 * Stacks several detail-page panels in one container and shows one at a time by bringing it to the
 * front: a titled frame for the summary and video lists, an offline download grid, an episode
 * panel, a comment detail and a comment editor. initFindViews must run before any show or refresh
 * method, because it fills every panel field from the inflated layout. Each show method first
 * fills its panel with data, then raises it. Close and back actions from the panels all reach the
 * OnEventListener's onHideDialog. The comment shown in the detail panel is kept so that
 * isCommentChanged can report and clear its isUpdate flag.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment.UICommentDetail;
import com.pritenor.video.core.feature.comment.UICommentEditor;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.core.feature.detail.entity.EpisodeSummaryEntity;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * package: com.pritenor.video.core.feature.detail.ui
 */

public class UIDetailDialogContainer extends UIBase {

    /**
     * Raised together with the summary or video list, with mTvTile set to that panel's title.
     */
    private View mLayoutWithTitle;//带标题的dialog
    private TextView mTvTile;//标题
    private View mViewTitleClose;//关闭
    private UIDetailDialogVideoList mVideoListView; // 专辑/期数视图列表（无详情）
    private UIDetailDialogSummary mSummaryView;//显示简介
    private UIGridChoice mOfflineUiGridChoice; // 离线视图（无详情）
    private UIDetailDialogEpisode mDialogEpisode; //选集
    /**
     * Receives every hide request from the panels; while it is null, those requests are dropped.
     */
    private OnEventListener mOnEventListener;
    private UICommentDetail mUiCommentDetail;
    private UICommentEditor mUiCommentEditor;
    /**
     * The comment last passed to showCommentDetail; only its isUpdate flag is used later.
     */
    private Comment mComment;

    public UIDetailDialogContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.mOnEventListener = eventListener;
    }

    /**
     * Only the two comment panels get an explicit onDestroy; the other panels are simply detached
     * by removeAllViews.
     */
    public void onDestroy() {
        //destroy UICommentDetail
        if (mUiCommentDetail != null) {
            mUiCommentDetail.onDestroy();
        }
        //destroy Editor
        if (mUiCommentEditor != null) {
            mUiCommentEditor.onDestroy();
        }
        removeAllViews();
    }

    /**
     * 隐藏dialog
     */
    private void hideDialog() {
        if (mOnEventListener != null) {
            mOnEventListener.onHideDialog();
        }
    }

    @Override
    public void initFindViews() {
        // Inflation must come first, because every findViewById below and in the init helpers
        // looks inside this layout.
        inflateView(R.layout.ui_detail_dialog_container);
        mLayoutWithTitle = findViewById(R.id.layout_with_title);
        mTvTile = findViewById(R.id.tv_title);
        mViewTitleClose = findViewById(R.id.v_title_close);
        mViewTitleClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        initSummaryView();
        initVideoListView();
        initOfflineDialog();
        //init comment detail.
        initCommentDetail();
        initCommentEditor();
    }

    public void setMediaData(MediaData.Media media) {
        // 电影、专辑 初始化简介视图内容
        initSummaryValue(media);
    }

    public void showSummary() {
        // The title frame is raised first and the summary second, so where they share a parent the
        // summary ends up above the frame.
        mLayoutWithTitle.bringToFront();
        mSummaryView.bringToFront();
        mTvTile.setText(R.string.detail_summary);
    }

    private void initSummaryView() {
        mSummaryView = findViewById(R.id.layout_summary);
    }

    private void initSummaryValue(MediaData.Media media) {
        mSummaryView.initSummaryValue(media);
    }

    /*==============================================================================================
     *
     *
     *
     * 专辑/期数视图
     *
     *
     *
     *==============================================================================================*/
    /**
     * 初始化播放列表适配器（专辑、频道、直播等）
     */
    private void initVideoListView() {
        mVideoListView = findViewById(R.id.layout_video_list);
    }

    /**
     * 展示专辑列表
     */
    public void showVideoList(List<? extends BaseEntity> videoList, String title) {
        mLayoutWithTitle.bringToFront();
        mVideoListView.bringToFront();
        mTvTile.setText(title);
        // The title is set before the list is passed on, so the header matches the list even while
        // that list is being bound.
        mVideoListView.showVideoList(videoList);
    }

    /**
     * 展示内容精选或相关推荐
     */
    public void showVideoFocusOrClipList(List<FeedRowEntity> videoList, String title, View.OnClickListener itemClickListener) {
        mLayoutWithTitle.bringToFront();
        mVideoListView.bringToFront();
        mTvTile.setText(title);
        mVideoListView.showVideoFocusOrClipList(videoList, itemClickListener);
    }

    /*==============================================================================================
     *
     *
     *
     * 离线视图
     *
     *
     *
     *==============================================================================================*/
    private void initOfflineDialog() {
        mOfflineUiGridChoice = findViewById(R.id.offline_ui_grid_choice);
        mDialogEpisode = findViewById(R.id.ui_detail_dialog_episode);
    }

    /**
     * 显示离线视频剧集信息
     */
    public UIGridChoice showOfflineVideo(String screenCode, String albumPic, MediaData.Media media,
                                         MediaData.Episode selectedEpisode, boolean allowDownloadState,
                                         OnClickListener downloadClickListener,
                                         OnClickListener episodeClickListener) {
        mOfflineUiGridChoice.bringToFront();
        // A category of "variety" (case-insensitive) gets span count 1. Any other category, or a
        // null media, gets -1, whose meaning is left to UIGridChoice.
        if (EntityUtils.isNotNull(media) && "variety".equalsIgnoreCase(media.category)) {
            mOfflineUiGridChoice.setSpanCount(1);
        } else {
            mOfflineUiGridChoice.setSpanCount(-1);
        }
        // The last callback closes the dialog; the download and episode listeners are passed
        // through unchanged.
        mOfflineUiGridChoice.setChoiceMultipleViews(screenCode, albumPic, media,
                allowDownloadState, downloadClickListener, episodeClickListener,
                v -> hideDialog());
        return mOfflineUiGridChoice;
    }

    /**
     * 显示离线视频频道信息
     */
    public UIGridChoice showOfflineUiGridChoice(String albumPic, MediaData.Media media,
                                                OnClickListener downloadClickListener) {
        mOfflineUiGridChoice.bringToFront();
        // With null media the grid is raised but not refilled, so it still shows its previous
        // content and is returned as is.
        if (EntityUtils.isNotNull(media)) {
            mOfflineUiGridChoice.setSpanCount(1);
            mOfflineUiGridChoice.setChoiceOptionViews(albumPic, media,
                    downloadClickListener, v -> hideDialog());
        }
        return mOfflineUiGridChoice;
    }

    /**
     * 通知剧集视图更新数据
     */
    public void notifyEpisodeDataSetChanged() {
        mDialogEpisode.notifyDataSetChanged();
    }

    /**
     * 刷新剧集列表视图
     */
    public void refreshEpisodeList(DetailEntity entity, View.OnClickListener episodeClickListener) {
        // This method differs from refreshEpisodeGrid only in the layout type stamped on the
        // episodes (41 against 40) and in the first argument to setData (1 against 6).
        String title = getContext().getString(R.string.v_episode);
        String tip = entity.getMedia().getSubTitle();
        List<MediaData.Episode> data = createEpisodeAndTrailerList(entity.getMedia(), 41);
        mDialogEpisode.setData(1, title, tip, data,
                false, episodeClickListener, v -> hideDialog());
    }

    /**
     * 显示剧集列表视图
     */
    public void showEpisodeList() {
        // This does the same as showEpisodeGrid; whether a list or a grid appears depends on which
        // refresh method ran last.
        mDialogEpisode.bringToFront();
        mDialogEpisode.notifyDataSetChanged();
    }

    /**
     * 刷新剧集宫格视图
     */
    public void refreshEpisodeGrid(DetailEntity detailEntity, OnClickListener itemClickListener) {
        String title = getContext().getString(R.string.v_episode);
        String tip = detailEntity.getMedia().getSubTitle();
        List<MediaData.Episode> data = createEpisodeAndTrailerList(detailEntity.getMedia(), 40);
        mDialogEpisode.setData(6, title, tip, data, false, itemClickListener,
                v -> hideDialog());
    }

    /**
     * 显示剧集视图宫格视图
     */
    public void showEpisodeGrid() {
        mDialogEpisode.bringToFront();
        mDialogEpisode.notifyDataSetChanged();
    }

    /**
     * 生成剧集和预告片集合
     */
    private static List<MediaData.Episode> createEpisodeAndTrailerList(MediaData.Media media, int layoutType) {
        // The episodes in media are modified in place rather than copied, and regular episodes
        // come before trailers. For example, 3 episodes and 2 trailers give a list of 5, all
        // stamped with layoutType; a null media or null lists yield fewer items or an empty list.
        List<MediaData.Episode> episodes = new ArrayList<>();
        if (media != null) {
            if (media.episodes != null) {
                for (MediaData.Episode e : media.episodes) {
                    e.setLayoutType(layoutType);
                }
                episodes.addAll(media.episodes);
            }
            if (media.trailerList != null) {
                for (MediaData.Episode e : media.trailerList) {
                    e.setLayoutType(layoutType);
                }
                episodes.addAll(media.trailerList);
            }
        }
        return episodes;
    }

    /**
     * 刷新剧集简介
     */
    public void refreshEpisodeSummary(List<EpisodeSummaryEntity.Summary> summaryList) {
        // The summaries are matched to episodes inside the episode panel, so this may be called
        // before or after a refresh method.
        mDialogEpisode.setEpisodeSummaryList(summaryList);
    }

    private void initCommentDetail() {
        mUiCommentDetail = findViewById(R.id.ui_comment_detail);
        // Back clears the shared input-shown flag, asks the listener to close the dialog, then
        // hides the keyboard.
        mUiCommentDetail.setOnBackClickListener(v -> {
            DataUtils.getInstance().setInputShow(false);
            hideDialog();
            hideInputWindow();
        });
    }

    public void showCommentDetail(Comment comment, Activity activity) {
        this.mComment = comment;
        // Reset on opening, so isCommentChanged reports only changes made while this detail is
        // shown.
        this.mComment.isUpdate = false;
        // Only GONE is turned into VISIBLE; an INVISIBLE panel keeps its state.
        if (mUiCommentDetail.getVisibility() == View.GONE) {
            mUiCommentDetail.setVisibility(View.VISIBLE);
        }
        mUiCommentDetail.bringToFront();
        mUiCommentDetail.setData(comment, activity);
    }

    public boolean isCommentChanged() {
        if (mComment == null) {
            return false;
        }
        // Read-and-clear: after a true result, later calls return false until isUpdate is set
        // again.
        boolean update = mComment.isUpdate;
        mComment.isUpdate = false;
        return update;
    }

    public void hideInputWindow() {
        if (mUiCommentDetail != null) {
            // The window token is taken from the comment detail panel, so the keyboard is hidden
            // for that panel's window.
            InputMethodManager imm = (InputMethodManager) mUiCommentDetail.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mUiCommentDetail.getWindowToken(), 0);
        }
    }

    private void initCommentEditor() {
        mUiCommentEditor = findViewById(R.id.ui_comment_editor);
        mUiCommentEditor.setNeedRemove(false);
    }

    public void showCommentEditor(String target, UICommentEditor.OnCommentSuccessListener commentSuccessListener) {
        // Marks the input as shown; the comment detail's back action sets this flag back to false.
        DataUtils.getInstance().setInputShow(true);
        if (mUiCommentEditor.getVisibility() == View.GONE) {
            mUiCommentEditor.setVisibility(View.VISIBLE);
        }
        mUiCommentEditor.bringToFront();
        mUiCommentEditor.setTarget(target);
        mUiCommentEditor.setOnCommentSuccessListener(commentSuccessListener);
        // When the editor is removed, the listener is told directly, just as hideDialog would do.
        mUiCommentEditor.setOnCommentEditorRemoveListener(() -> {
            if (mOnEventListener != null) {
                mOnEventListener.onHideDialog();
            }
        });
    }

    public void hideSoftInput() {
        // Skipped when the editor has been detached from any parent.
        if (mUiCommentEditor != null && mUiCommentEditor.getParent() != null) {
            mUiCommentEditor.hideSoftInput();
        }

    }

    /**
     * 选中列表项
     */
    public void selectVideoList(String name) {
        // The item is matched by name inside the video list panel.
        mVideoListView.selectItem(name);
    }

    public interface OnEventListener {
        void onHideDialog();
    }
}
