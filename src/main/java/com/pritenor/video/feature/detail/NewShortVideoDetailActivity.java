/*
 * Drives the detail page through two presenters: DetailPresenter requests the media info and then
 * the detail feed for the link, and the comment Presenter loads comment pages, each answering
 * through the view methods here. setMedia is the hub. It fills the head and the favourite bar and
 * starts the player, then asks for the episode summary (long video) or the related list (short
 * video), and for the first comment page. The list under the video is kept as three row lists, and
 * refreshRows joins them each time any one of them changes. Back closes the more-operation dialog,
 * then the dialog container, then the player's full screen, before the activity itself.
 */
package com.pritenor.video.feature.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.CCodes;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.entity.VideoDetailExtData;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.account.LoginDialogUtils;
import com.pritenor.video.core.feature.comment.Presenter;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.comment.entity.CommentList;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.core.feature.detail.entity.EpisodeSummaryEntity;
import com.pritenor.video.core.feature.detail.ui.UIDetailDialogContainer;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.ui.card.UICardCommentItem;
import com.pritenor.video.feature.detail.helper.BackToTopHelper;
import com.pritenor.video.feature.detail.helper.ShortVideoDetailActivityCollectHelper;
import com.pritenor.video.feature.detail.ui.HeaderStyle;
import com.pritenor.video.feature.detail.ui.IActionUIShortVideoHead;
import com.pritenor.video.feature.detail.ui.UIShortVideoDetailHeadV2;
import com.pritenor.video.feature.detail.ui.UIShortVideoMoreOperationDialog;
import com.pritenor.video.feature.mine.offline.StartOfflineUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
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
 * related list, the comments, favourite, share and download. A VideoLong link opens the same page for
 * a long video: its detail comes from getLongVideoDetail, it shows the description and an episode
 * grid, and its download opens the offline picker.
 */
public class NewShortVideoDetailActivity extends CoreOnlineAppCompatActivity implements Constract.View,
        com.pritenor.video.core.feature.comment.Constract.CommentListView,
        IActionUIShortVideoHead, UIShortVideoMoreOperationDialog.EventListener {

    private DetailPresenter mPresenter;
    /**
     * Built from the link extra, or from video_id when there is none; read by buildUrl on every
     * load.
     */
    private LinkEntity mLinkEntity;
    /**
     * True when the link host is VideoLong, ignoring case; it chooses the detail request, the
     * episode grid and the download path.
     */
    private boolean mIsLongVideo;
    /**
     * Null until setMedia receives a media; the click handlers check it before acting.
     */
    private MediaData.Media mMedia;
    /**
     * Set together with mMedia, so code that has checked mMedia reads it without a null check.
     */
    private VideoDetailExtData mExtData;

    private FrameLayout vVideoLayout;
    /** The video area's own height, which it has again when the player leaves full screen. */
    private int mVideoHeight;
    private UIShortVideoDetailHeadV2 vHead;
    private UIRecyclerView vRelatedList;
    private UILoadingView vLoadingView;
    private UIShortVideoMoreOperationDialog vMoreOperationDialog;
    private UIDetailDialogContainer vDialogContainer;
    TextView mTvAddComment;
    private TextView vDescription;
    private TextView vEpisodes;

    private ShortVideoPlayer mPlayer;
    private ShortVideoDetailActivityCollectHelper mCollectHelper;
    private EpisodeDownloadData mEpisodeDownloadData;

    private Presenter mCommentPresenter;
    /**
     * The page index the last comment answer reported; the next request asks for one more.
     */
    private int mCommentPage;
    /**
     * Cleared before each next-page request, so repeated last-item events send nothing until the
     * answer sets it again.
     */
    private boolean mHasMoreComments;
    /** The link's is_to_comment: the list keeps the comments in view until the user scrolls it. */
    private boolean mToComments;
    private DetailEntity mDetail;
    private final List<FeedRowEntity> mAboutRows = new ArrayList<>();
    private final List<FeedRowEntity> mCommentRows = new ArrayList<>();
    /**
     * Reused for every refresh: cleared, then refilled from the detail rows and the two lists
     * above.
     */
    private final List<FeedRowEntity> mRows = new ArrayList<>();

    /** Opens the detail page of one video by its id, e.g. from favourites. */
    public static Intent createIntent(Context context, String eid, String ref, String lp) {
        Intent intent = new Intent(context, NewShortVideoDetailActivity.class);
        // initViewsValue builds a VideoShort link from this value when no link extra is given.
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
        // Null when the link has no url parameter. For example, entity_md/abc with forDetail and
        // ref home gives entity/abc?ref=home, and entity_md/abc?x=1 gives entity/abc?x=1&ref=home.
        String url = linkEntity.getParams(CCodes.PARAMS_URL);
        if (url == null) {
            return null;
        }
        // Only the entity_md/ prefix is rewritten; any other path is kept.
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
        // Read before full screen replaces it with MATCH_PARENT, so showVideoFullScreen can
        // restore it.
        mVideoHeight = vVideoLayout.getLayoutParams().height;
        vRelatedList = (UIRecyclerView) findViewById(R.id.ui_related_list);
        vLoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);
        vMoreOperationDialog = (UIShortVideoMoreOperationDialog) findViewById(R.id.ui_more_operation_dialog);
        vDialogContainer = (UIDetailDialogContainer) findViewById(R.id.ui_dialog_container);
        mTvAddComment = (TextView) findViewById(R.id.tv_add_comment);
        vDescription = (TextView) findViewById(R.id.tv_video_desc);
        vEpisodes = (TextView) findViewById(R.id.tv_episodes);
        // The head is built in code and added to v_head_layout; setMedia later finds its
        // layout_author view through it.
        vHead = new UIShortVideoDetailHeadV2(this, mTvAddComment, getWindow().getDecorView(), null);
        ((ViewGroup) findViewById(R.id.v_head_layout)).addView(vHead);
    }

    @Override
    public void initViewsValue() {
        // A link extra takes precedence over video_id.
        String link = getIntent().getStringExtra("link");
        if (TxtUtils.isEmpty(link)) {
            link = CEntitys.createLinkHostUrlParam(CCodes.LINK_VIDEOSHORT, getIntent().getStringExtra("video_id"));
        }
        mLinkEntity = new LinkEntity(link);
        mIsLongVideo = CCodes.LINK_VIDEOLONG.equalsIgnoreCase(mLinkEntity.getHost());
        // Only the exact string true turns this on.
        mToComments = "true".equals(getIntent().getStringExtra(CCodes.PARAMS_IS_TO_COMMENT));
        mPresenter = new DetailPresenter(this);
        mCommentPresenter = new Presenter(this);
        // Comment cards are built here so their events reach this activity; for every other type
        // the lambda returns null.
        vRelatedList.setUIFactory(new UICoreFactory((context, type, parent, style) ->
                type == UICoreFactory.LAYOUT_VIDEO_COMMENT ? createCommentCard(context, parent, style) : null));
        mPresenter.setLinkEntity(mLinkEntity);
        mCollectHelper = new ShortVideoDetailActivityCollectHelper(this, (ViewGroup) findViewById(R.id.layout_bottom_bar),
                vHead.getLayoutCollect());
        mEpisodeDownloadData = new EpisodeDownloadData(this, null, getCallingAppRef());
        // The helper is not kept in a field here.
        new BackToTopHelper(findViewById(R.id.v_back_to_top), vRelatedList.getRecyclerView(), 0);
    }

    @Override
    public void initViewsEvent() {
        vHead.setActionListener(this);
        mTvAddComment.setOnClickListener(v -> {
            // A signed-in user gets the editor; otherwise the system login is used when isForMiUi
            // is set, else the login dialog, each with a LoginCallback.
            if (UserManager.getInstance().isLoginServer()) {
                showCommentEditor();
            } else if (AppMagicConfig.isForMiUi) {
                UserManager.getInstance().requestSystemLoginWithCallback(this, new LoginCallback(this));
            } else {
                LoginDialogUtils.showLoginDialog(this, new LoginCallback(this));
            }
        });
        // The container's own close event hides it and refreshes the list if comments changed.
        vDialogContainer.setOnEventListener(this::hideDialogContainer);
        vEpisodes.setOnClickListener(v -> {
            vDialogContainer.setVisibility(View.VISIBLE);
            vDialogContainer.showEpisodeGrid();
        });
        vRelatedList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once a drag starts this turns false and stays false; the idle and settling
                // states keep the current value.
                mToComments &= newState != RecyclerView.SCROLL_STATE_DRAGGING;
            }
        });
        vRelatedList.getUIRecyclerListView().setOnLastItemVisibleListener(() -> {
            if (mHasMoreComments && mMedia != null) {
                // Cleared before asking, so no duplicate request goes out while this one is
                // pending.
                mHasMoreComments = false;
                mCommentPresenter.getCommentList(mMedia.id, mCommentPage + 1);
            }
        });
        // Runs last, after every listener is in place.
        loadData();
    }

    private void loadData() {
        // The loading view stays until setMedia hides it or a failure shows the retry.
        vLoadingView.showLoading();
        // The media and play requests count their steps in the detail page's meta statistics.
        String detailId = VideoPlayerManager.generateDetailId(hashCode());
        // Stored before either request is made, so both find it.
        GlobalValueUtil.setValue(GlobalValueUtil.KEY_DETAILID, detailId);
        GlobalValueUtil.setValue(GlobalValueUtil.KEY_META, new FReport.MetaLossStatics(
                mIsLongVideo ? MediaData.TYPE_LONGVIDEO : MediaData.TYPE_SHORTVIDEO, detailId));
        // The media info uses the full server URL and the path as linked, without ref; the detail
        // uses the rewritten path with the calling app's ref.
        mPresenter.requestMediaInfo(NetConfig.getServerUrl() + buildUrl(mLinkEntity, false, null));
        if (mIsLongVideo) {
            mPresenter.getLongVideoDetail(buildUrl(mLinkEntity, true, getCallingAppRef()), false);
        } else {
            mPresenter.getShortVideoDetail(buildUrl(mLinkEntity, true, getCallingAppRef()), false);
        }
    }

    @Override
    public void setMedia(MediaData.Media media) {
        mMedia = media;
        if (media == null) {
            // Retry repeats the whole load, the detail request included.
            vLoadingView.showDataRetry(v -> loadData());
            return;
        }
        vLoadingView.hideAll();
        // An empty extraData gives an empty VideoDetailExtData, so mExtData is never null after
        // this.
        mExtData = TextUtils.isEmpty(media.extraData) ? new VideoDetailExtData()
                : GlobalGson.get().fromJson(media.extraData, VideoDetailExtData.class);
        vHead.refreshView(mExtData, media.title, mExtData.getAuthorId(), HeaderStyle.buildHeaderStyle(false));
        mCollectHelper.refreshCollectByMedia(media, mExtData.getPlayCount(), mExtData.getDurationText(),
                mExtData.getLikeCount());
        // Playback starts before the episode summary, the related list or the comments are
        // requested.
        play(media);
        if (mIsLongVideo) {
            // a long video has no author: the head's author row with its follow button goes
            ((View) vHead.findViewById(R.id.layout_author).getParent()).setVisibility(View.GONE);
            vDescription.setText(media.desc);
            vDescription.setVisibility(View.VISIBLE);
            vEpisodes.setVisibility(View.VISIBLE);
            // A long video asks for the episode summary instead of related videos.
            mPresenter.requestEpisodeSummary(media.id);
        } else {
            mPresenter.requestVideoAbout(media.id);
        }
        // Both kinds load the first comment page.
        mCommentPresenter.getCommentList(media.id, 1);
    }

    /** Plays the media's episodes in the video area, at once the one last played (as play history holds it), else the first. */
    private void play(MediaData.Media media) {
        // A media with no episodes plays nothing and creates no player.
        if (media.episodes == null || media.episodes.isEmpty()) {
            return;
        }
        if (mPlayer == null) {
            // Created once and reused when a retry loads the media again.
            mPlayer = new ShortVideoPlayer(this, vVideoLayout);
            mPlayer.setOnVideoSizeChangeListener(this::showVideoFullScreen);
        }
        // A portrait video plays in the vertical fragment.
        mPlayer.setVideoOrientation(media.videoOrientation);
        List<Episode> episodes = new ArrayList<>();
        for (MediaData.Episode e : media.episodes) {
            OnlineEpisode episode = new OnlineEpisode();
            // The player finds an episode by its number (ci), 1 for the first.
            episode.setCi(episodes.size() + 1);
            episode.setId(e.id);
            episode.setName(e.name);
            episode.setImageUrl(e.imageUrl);
            episodes.add(episode);
        }
        mPlayer.mMedia = media;
        mPlayer.updateVideoData(episodes, null);
        // 1 is the fallback episode number, and playEpisode receives the number found.
        mPresenter.queryCurEpisodeIndexAccordingToStorage(this, media.id, 1, mPlayer::playEpisode);
    }

    /** In the player's full screen the video area fills the screen (the views under it go below it). */
    private void showVideoFullScreen(boolean fullScreen) {
        // Restores the height read in initFindViews when full screen ends.
        vVideoLayout.getLayoutParams().height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : mVideoHeight;
        vVideoLayout.requestLayout();
    }

    /** Plays the chosen episode of the long video's episode grid; the grid closes. */
    private void playChosenEpisode(View view) {
        vDialogContainer.setVisibility(View.GONE);
        if (mPlayer != null && view.getTag() instanceof MediaData.Episode) {
            // List index plus one gives ci, so the third episode in the list plays as ci 3.
            mPlayer.playEpisode(mMedia.episodes.indexOf(view.getTag()) + 1);
        }
    }

    @Override
    public void setDetail(DetailEntity result, boolean canNext) {
        // Kept so refreshRows can put its rows first whenever the other lists change.
        mDetail = result;
        if (mIsLongVideo) {
            // Show type 1: the grid shows each episode's number to choose it by, as the offline grid does.
            if (!EntityUtils.isEmpty(result.getMedia().episodes)) {
                for (MediaData.Episode episode : result.getMedia().episodes) {
                    episode.setShowType(1);
                }
            }
            vDialogContainer.refreshEpisodeGrid(result, this::playChosenEpisode);
            // Opens the grid through the same click handler a user tap uses.
            if ("true".equals(getIntent().getStringExtra(CCodes.PARAMS_IS_SHOW_EPISODE_LIST))) {
                vEpisodes.performClick();
            }
        }
        refreshRows();
    }

    /** The list under the video: the detail's rows, then the related videos, then the comments. */
    private void refreshRows() {
        mRows.clear();
        if (mDetail != null) {
            mRows.addAll(mDetail.getList());
        }
        mRows.addAll(mAboutRows);
        mRows.addAll(mCommentRows);
        vRelatedList.onUIRefresh("ACTION_SET_VALUE", 0, mRows);
        // While the flag holds, every refresh scrolls to the comment title: with 5 detail and
        // related rows and 4 comment rows, position 9 - 4 = 5.
        if (mToComments && !mCommentRows.isEmpty()) {
            ((LinearLayoutManager) vRelatedList.getRecyclerView().getLayoutManager())
                    .scrollToPositionWithOffset(mRows.size() - mCommentRows.size(), 0);
        }
    }

    @Override
    public void loadDetailFail(boolean canNext) {
        // If the media has already arrived, a failed detail load leaves the page as it is.
        if (mMedia == null) {
            vLoadingView.showDataRetry(v -> loadData());
        }
    }

    @Override
    public void refreshVideoAboutList(List<FeedRowEntity> rows, int page) {
        // Replaced wholesale; the page argument is not read here.
        mAboutRows.clear();
        if (rows != null) {
            mAboutRows.addAll(rows);
        }
        refreshRows();
    }

    /** Each comment is a row under the title; a tap opens its replies, its praise counts a like. */
    @Override
    public void setCommentList(CommentList.Data commentList, boolean isNextPage, boolean hasNextPage) {
        if (commentList == null || commentList.commentList == null) {
            return;
        }
        // A first page replaces the comments; a next page is appended.
        if (!isNextPage) {
            mCommentRows.clear();
        }
        mCommentPage = commentList.index;
        mHasMoreComments = hasNextPage;
        // The title row is added only once, and only when comments exist, so an empty first page
        // adds no title.
        if (mCommentRows.isEmpty() && !commentList.commentList.isEmpty()) {
            FeedRowEntity title = new FeedRowEntity();
            title.setLayoutType(UICoreFactory.LAYOUT_TEXT_TITLE);
            title.setBaseLabel(getString(R.string.comment_type_all));
            mCommentRows.add(title);
        }
        for (Comment comment : commentList.commentList) {
            FeedRowEntity row = new FeedRowEntity();
            row.setLayoutType(UICoreFactory.LAYOUT_VIDEO_COMMENT);
            // The card reads its Comment from the row's tag.
            row.setTag(comment);
            mCommentRows.add(row);
        }
        refreshRows();
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows are not rebuilt, only refreshed; hideDialogContainer calls this when the
        // comment detail changed anything.
        vRelatedList.onUIRefresh("com.pritenor.video.ACTION_REFRESH", 0, null);
    }

    private UICardCommentItem createCommentCard(Context context, ViewGroup parent, int style) {
        UICardCommentItem card = new UICardCommentItem(context, parent, style);
        card.setOnEventListener(new UICardCommentItem.OnEventListener() {
            @Override
            public void onItemClick(Comment comment) {
                vDialogContainer.setVisibility(View.VISIBLE);
                vDialogContainer.showCommentDetail(comment, NewShortVideoDetailActivity.this);
            }

            @Override
            public void onSubCommentBlockClick(Comment comment) {
                // A tap on the replies block opens the same comment detail as a tap on the item.
                onItemClick(comment);
            }

            @Override
            public void onPraiseClick(Comment comment) {
                // Praise checks a different login state than the add-comment box, and asks for the
                // system login without a callback.
                if (!UserManager.getInstance().isLoginXiaomiAccount()) {
                    UserManager.getInstance().requestSystemLogin(NewShortVideoDetailActivity.this, null);
                } else {
                    // Sends the opposite of the comment's current praise state.
                    mCommentPresenter.praise(!comment.isPraised, comment);
                }
            }
        });
        return card;
    }

    @Override
    public void refreshFocusList(List<MediaData.Episode> episodeList) {
    }

    @Override
    public void refreshEpisodeSummary(List<EpisodeSummaryEntity.Summary> listItems) {
        vDialogContainer.refreshEpisodeSummary(listItems);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /** After a login the favourite state is read again for the signed-in account. */
    void notifyLoginSuccess() {
        // Does nothing before the media has loaded; mExtData is set by then.
        if (mMedia != null) {
            mCollectHelper.refreshCollectByMedia(mMedia, mExtData.getPlayCount(), mExtData.getDurationText(),
                    mExtData.getLikeCount());
        }
    }

    private void hideDialogContainer() {
        vDialogContainer.setVisibility(View.GONE);
        // The list is refreshed only when the container reports a comment change.
        if (vDialogContainer.isCommentChanged()) {
            notifyDataSetChanged();
        }
    }

    void showCommentEditor() {
        if (mMedia == null) {
            return;
        }
        vDialogContainer.setVisibility(View.VISIBLE);
        // After a comment is posted, the first page is loaded again, which replaces the comment
        // rows.
        vDialogContainer.showCommentEditor(mMedia.id, comment -> mCommentPresenter.getCommentList(mMedia.id, 1));
    }

    @Override
    public void onAuthorClick() {
        // Opens nothing when the extra data has no author target.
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
        // Without share data every share field passed below is null.
        boolean shareable = share != null && share.isShareable();
        vMoreOperationDialog.showMoreOperationDialog(shareable, mMedia.episodes != null && !mMedia.episodes.isEmpty(),
                this, null, shareable ? share.getShareWebpageUrl() : null, mMedia.title,
                shareable ? share.getShareDesc() : null, mMedia.poster, shareable ? share.getShareWbDesc() : null);
        // hideDialog animates it out and then sets it GONE.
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
        // A long video opens the offline picker for all its episodes, and a short video prepares
        // its single download; before the media loads nothing happens.
        if (mMedia != null && mIsLongVideo) {
            StartOfflineUtils.showAllEpisode(this, null, mMedia.id);
        } else if (mMedia != null) {
            mEpisodeDownloadData.prepareDownloadSingle(mMedia);
        }
    }

    @Override
    public void feedBackEvent() {
    }

    @Override
    public void onBackPressed() {
        // Each Back closes only the topmost layer.
        if (vMoreOperationDialog.getVisibility() == View.VISIBLE) {
            hideDialog();
        } else if (vDialogContainer.getVisibility() == View.VISIBLE) { // closes the comment detail first, as its own Back does
            DataUtils.getInstance().setInputShow(false);
            hideDialogContainer();
            vDialogContainer.hideInputWindow();
        } else if (mPlayer == null || !mPlayer.backDetailScreen()) { // back leaves the player's full screen first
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
        // The player is only created once a media with episodes has played.
        if (mPlayer != null) {
            mPlayer.onActivityDestroy();
        }
        mCollectHelper.onDestroy();
        mEpisodeDownloadData.stopData();
        vHead.onUIDestroy();
        vDialogContainer.onDestroy();
        mCommentPresenter.clean();
        mPresenter.onDestroy();
        // The parent's teardown runs after the helpers and presenters are released.
        super.onDestroy();
    }
}
