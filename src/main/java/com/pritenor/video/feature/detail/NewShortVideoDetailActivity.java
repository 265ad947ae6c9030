package com.pritenor.video.feature.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.CCodes;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.entity.VideoDetailExtData;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.feature.account.LoginDialogUtils;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.core.feature.detail.entity.EpisodeSummaryEntity;
import com.pritenor.video.core.feature.detail.ui.UIDetailDialogContainer;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.detail.helper.BackToTopHelper;
import com.pritenor.video.feature.detail.helper.ShortVideoDetailActivityCollectHelper;
import com.pritenor.video.feature.detail.ui.HeaderStyle;
import com.pritenor.video.feature.detail.ui.IActionUIShortVideoHead;
import com.pritenor.video.feature.detail.ui.UIShortVideoDetailHeadV2;
import com.pritenor.video.feature.detail.ui.UIShortVideoMoreOperationDialog;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.VideoPlayerManager;
import com.pritenor.videoplayer.engine.innerplayer.ShortVideoPlayer;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;

import java.util.ArrayList;
import java.util.List;

/**
 * The short-video detail page (link host VideoShort): plays the video, shows its author head, the
 * related list, favourite, share and download.
 */
public class NewShortVideoDetailActivity extends CoreOnlineAppCompatActivity implements Constract.View,
        IActionUIShortVideoHead, UIShortVideoMoreOperationDialog.EventListener {

    private DetailPresenter mPresenter;
    private LinkEntity mLinkEntity;
    private MediaData.Media mMedia;
    private VideoDetailExtData mExtData;

    private FrameLayout vVideoLayout;
    private UIShortVideoDetailHeadV2 vHead;
    private UIRecyclerView vRelatedList;
    private UILoadingView vLoadingView;
    private UIShortVideoMoreOperationDialog vMoreOperationDialog;
    private UIDetailDialogContainer vDialogContainer;
    TextView mTvAddComment;

    private ShortVideoPlayer mPlayer;
    private ShortVideoDetailActivityCollectHelper mCollectHelper;
    private EpisodeDownloadData mEpisodeDownloadData;

    /** Opens the detail page of one video by its id, e.g. from favourites. */
    public static Intent createIntent(Context context, String eid, String ref, String lp) {
        Intent intent = new Intent(context, NewShortVideoDetailActivity.class);
        intent.putExtra("video_id", "entity/" + eid);
        intent.putExtra("ref", ref);
        intent.putExtra("_lp", lp);
        return intent;
    }

    /**
     * The server path of the link's url parameter. The detail feed (forDetail) is read from
     * entity/, the media info from the path as linked; ref is appended when given.
     */
    public static String buildUrl(LinkEntity linkEntity, boolean forDetail, String ref) {
        String url = linkEntity.getParams(CCodes.PARAMS_URL);
        if (url == null) {
            return null;
        }
        if (forDetail && url.startsWith("entity_md/")) {
            url = "entity/" + url.substring("entity_md/".length());
        }
        if (!TextUtils.isEmpty(ref)) {
            url += (url.contains("?") ? "&" : "?") + "ref=" + ref;
        }
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_short_video_detail);
    }

    @Override
    public void initFindViews() {
        vVideoLayout = (FrameLayout) findViewById(R.id.v_video_layout);
        vRelatedList = (UIRecyclerView) findViewById(R.id.ui_related_list);
        vLoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);
        vMoreOperationDialog = (UIShortVideoMoreOperationDialog) findViewById(R.id.ui_more_operation_dialog);
        vDialogContainer = (UIDetailDialogContainer) findViewById(R.id.ui_dialog_container);
        mTvAddComment = (TextView) findViewById(R.id.tv_add_comment);
        vHead = new UIShortVideoDetailHeadV2(this, mTvAddComment, getWindow().getDecorView(), null);
        ((ViewGroup) findViewById(R.id.v_head_layout)).addView(vHead);
    }

    @Override
    public void initViewsValue() {
        String link = getIntent().getStringExtra("link");
        if (TxtUtils.isEmpty(link)) {
            link = CEntitys.createLinkHostUrlParam(CCodes.LINK_VIDEOSHORT, getIntent().getStringExtra("video_id"));
        }
        mLinkEntity = new LinkEntity(link);
        mPresenter = new DetailPresenter(this);
        mPresenter.setLinkEntity(mLinkEntity);
        mCollectHelper = new ShortVideoDetailActivityCollectHelper(this, (ViewGroup) findViewById(R.id.layout_bottom_bar),
                vHead.getLayoutCollect());
        mEpisodeDownloadData = new EpisodeDownloadData(this, null, getCallingAppRef());
        new BackToTopHelper(findViewById(R.id.v_back_to_top), vRelatedList.getRecyclerView(), 0);
    }

    @Override
    public void initViewsEvent() {
        vHead.setActionListener(this);
        mTvAddComment.setOnClickListener(v -> {
            if (UserManager.getInstance().isLoginServer()) {
                showCommentEditor();
            } else {
                LoginDialogUtils.showLoginDialog(this, new LoginCallback(this));
            }
        });
        vDialogContainer.setOnEventListener(() -> vDialogContainer.setVisibility(View.GONE));
        loadData();
    }

    private void loadData() {
        vLoadingView.showLoading();
        // The media and play requests count their steps in the detail page's meta statistics.
        String detailId = VideoPlayerManager.generateDetailId(hashCode());
        GlobalValueUtil.setValue(GlobalValueUtil.KEY_DETAILID, detailId);
        GlobalValueUtil.setValue(GlobalValueUtil.KEY_META, new FReport.MetaLossStatics(MediaData.TYPE_SHORTVIDEO, detailId));
        mPresenter.requestMediaInfo(NetConfig.getServerUrl() + buildUrl(mLinkEntity, false, null));
        mPresenter.getShortVideoDetail(buildUrl(mLinkEntity, true, getCallingAppRef()), false);
    }

    @Override
    public void setMedia(MediaData.Media media) {
        mMedia = media;
        if (media == null) {
            vLoadingView.showDataRetry(v -> loadData());
            return;
        }
        vLoadingView.hideAll();
        mExtData = TextUtils.isEmpty(media.extraData) ? new VideoDetailExtData()
                : GlobalGson.get().fromJson(media.extraData, VideoDetailExtData.class);
        vHead.refreshView(mExtData, media.title, mExtData.getAuthorId(), HeaderStyle.buildHeaderStyle(false));
        mCollectHelper.refreshCollectByMedia(media, mExtData.getPlayCount(), mExtData.getDurationText(),
                mExtData.getLikeCount());
        play(media);
    }

    /** Plays the media's episodes in the video area, the first one at once. */
    private void play(MediaData.Media media) {
        if (media.episodes == null || media.episodes.isEmpty()) {
            return;
        }
        if (mPlayer == null) {
            mPlayer = new ShortVideoPlayer(this, vVideoLayout);
        }
        List<Episode> episodes = new ArrayList<>();
        for (MediaData.Episode e : media.episodes) {
            OnlineEpisode episode = new OnlineEpisode();
            episode.setId(e.id);
            episode.setName(e.name);
            episode.setImageUrl(e.imageUrl);
            episodes.add(episode);
        }
        mPlayer.mMedia = media;
        mPlayer.updateVideoData(episodes, null);
        mPlayer.playEpisode(1);
    }

    @Override
    public void setDetail(DetailEntity result, boolean canNext) {
        vRelatedList.onUIRefresh("ACTION_SET_VALUE", 0, result);
    }

    @Override
    public void loadDetailFail(boolean canNext) {
        if (mMedia == null) {
            vLoadingView.showDataRetry(v -> loadData());
        }
    }

    @Override
    public void refreshVideoAboutList(List<FeedRowEntity> rows, int page) {
    }

    @Override
    public void refreshFocusList(List<MediaData.Episode> episodeList) {
    }

    @Override
    public void refreshEpisodeSummary(List<EpisodeSummaryEntity.Summary> listItems) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    /** After a login the favourite state is read again for the signed-in account. */
    void notifyLoginSuccess() {
        if (mMedia != null) {
            mCollectHelper.refreshCollectByMedia(mMedia, mExtData.getPlayCount(), mExtData.getDurationText(),
                    mExtData.getLikeCount());
        }
    }

    void showCommentEditor() {
        if (mMedia == null) {
            return;
        }
        vDialogContainer.setVisibility(View.VISIBLE);
        vDialogContainer.showCommentEditor(mMedia.id, null);
    }

    @Override
    public void onAuthorClick() {
        if (mExtData != null && !TextUtils.isEmpty(mExtData.getAuthorTarget())) {
            CUtils.getInstance().openLink(this, mExtData.getAuthorTarget(), mExtData.getAuthorTargetAddition(), null, null, 0);
        }
    }

    @Override
    public void onDownloadClick() {
        downloadEvent();
    }

    @Override
    public void onMoreOperationClick() {
        if (mMedia == null) {
            return;
        }
        VideoDetailExtData.ShareData share = mExtData.getShareData();
        boolean shareable = share != null && share.isShareable();
        vMoreOperationDialog.showMoreOperationDialog(shareable, mMedia.episodes != null && !mMedia.episodes.isEmpty(),
                this, null, shareable ? share.getShareWebpageUrl() : null, mMedia.title,
                shareable ? share.getShareDesc() : null, mMedia.poster, shareable ? share.getShareWbDesc() : null);
        vMoreOperationDialog.animationShow().start();
    }

    @Override
    public void hideDialog() {
        vMoreOperationDialog.animationHide(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                vMoreOperationDialog.setVisibility(View.GONE);
            }
        }).start();
    }

    @Override
    public void statisticsClickEvent(UIShortVideoMoreOperationDialog.ShareType shareType) {
        mPresenter.logShare(shareType);
    }

    @Override
    public void downloadEvent() {
        if (mMedia != null) {
            mEpisodeDownloadData.prepareDownloadSingle(mMedia);
        }
    }

    @Override
    public void feedBackEvent() {
    }

    @Override
    public void onBackPressed() {
        if (vMoreOperationDialog.getVisibility() == View.VISIBLE) {
            hideDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void runAction(String action, int what, Object data) {
    }

    @Override
    public void onUIRefresh(String action, int what, Object obj) {
    }

    @Override
    public String getPageName() {
        return "NewShortVideoDetailActivity";
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            mPlayer.onActivityDestroy();
        }
        mCollectHelper.onDestroy();
        mEpisodeDownloadData.stopData();
        vHead.onUIDestroy();
        vDialogContainer.onDestroy();
        mPresenter.onDestroy();
        super.onDestroy();
    }
}
