/*
 * Loads a channel page, pages more feed rows onto it, and refreshes its feed list, then hands the
 * results to the view. Requests go through ChannelPageRepository, and results come back
 * asynchronously through IRequestEntityListener callbacks. The channel entity from the last
 * successful page load is kept in mCurrentEntity, and every later merge changes that same object
 * in place. Its data-ready flag works as a lock, so only one load-more or refresh request runs at
 * a time. requestChannelPageData must succeed once before load-more or refresh does anything.
 */
package com.pritenor.video.feature.channel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ui.card.UICardEmcVideo;
import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.feature.channel.data.IRequestEntityListener;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;

/**
 * Registers itself with the view in the constructor, so the view can call back into this
 * presenter.
 */
public class ChannelPagePresenter implements ChannelPageContract.Presenter {
    private ChannelPageContract.View mView;
    /**
     * Null until the first successful requestChannelPageData, and both paging methods return early
     * while it is null.
     */
    private ChannelEntity mCurrentEntity;
    private ChannelPageRepository mRepository;

    public ChannelPagePresenter(ChannelPageContract.View view) {
        this.mView = view;
        this.mView.setPresenter(this);
        mRepository = new ChannelPageRepository();
    }

    @Override
    public void requestChannelPageData(final String channelId, final String type, boolean isRefresh) {
        // The final true is the refresh-action flag, so BaseRepository.requestEntity fetches from
        // the remote source even when the local source has an entity.
        mRepository.requestChannelPage(channelId, type, isRefresh, new IRequestEntityListener() {
            @Override
            public void onSuccess(ChannelEntity channelEntity) {
                // On success the whole entity is replaced, not merged. On failure mCurrentEntity
                // keeps its previous value.
                if (mView != null && channelEntity != null) {
                    if (!TextUtils.isEmpty(channelEntity.getEid())) {
                        // The eid is stored only when it is non-empty, so an empty eid never
                        // overwrites one saved earlier.
                        FrameworkPreference.getInstance().setAbTestEid(channelEntity.getEid());
                    }
                    mView.updateChannelPage(channelEntity, channelEntity.getChannelPageEntity());
                    mCurrentEntity = channelEntity;
                }
            }

            @Override
            public void onFailed() {
                if (mView != null) {
                    mView.updateChannelPageError();
                }
            }
        }, true);
    }

    @Override
    public void requestFeedListMore(String next) {
        // Does nothing without a current entity, without a next link, or while another load-more
        // or refresh is still running.
        if (mCurrentEntity != null) {
            if (!TextUtils.isEmpty(mCurrentEntity.getNext())) {
                if (mCurrentEntity.isDataReady()) {
                    // Cleared before the request and set again in both callbacks, so repeated
                    // scroll triggers are dropped while a request is in flight.
                    mCurrentEntity.setDataReady(false);
                    // The parameter is appended as the ref value: a next link of "p?a=1" and an
                    // argument of "home" give "p?a=1&ref=home", and a null argument gives
                    // "p?a=1&ref=".
                    String url = mCurrentEntity.getNext().concat("&ref=").concat(TxtUtils.convertToEmptyIfNull(next));
                    mRepository.requestFeedFromUrl(url, getO2OSession(), null, new IRequestEntityListener() {
                        @Override
                        public void onSuccess(ChannelEntity channelEntity) {
                            // Appends the new rows to the existing list, and the view receives the
                            // whole accumulated entity, not just the new page.
                            mCurrentEntity = preMergeChannelEntity("com.pritenor.video.KEY_FEED_LIST_MORE", mCurrentEntity, channelEntity);
                            mView.onRequestFeedListMore(mCurrentEntity);
                            if (mCurrentEntity != null) {
                                mCurrentEntity.setDataReady(true);
                            }
                        }

                        @Override
                        public void onFailed() {
                            // Merging with null keeps the current rows but marks the state as
                            // DATA_RETRY, so the view can offer a retry.
                            mCurrentEntity = preMergeChannelEntity("com.pritenor.video.KEY_FEED_LIST_MORE", mCurrentEntity, null);
                            mView.onRequestFeedListMore(mCurrentEntity);
                            if (mCurrentEntity != null) {
                                mCurrentEntity.setDataReady(true);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void requestRefreshList(String channelId, String params, boolean isRefresh) {
        if (mCurrentEntity != null) {
            // Shares the data-ready lock with requestFeedListMore, so a refresh and a load-more
            // cannot overlap.
            if (mCurrentEntity.isDataReady()) {
                mCurrentEntity.setDataReady(false);
                mRepository.requestChannelPage(channelId, params, isRefresh,
                        new IRequestEntityListener() {
                            @Override
                            public void onSuccess(ChannelEntity channelEntity) {
                                mCurrentEntity = preMergeChannelEntity("com.pritenor.video.KEY_FEED_LIST", mCurrentEntity, channelEntity);
                                // The view gets only the freshly fetched entity here, while
                                // mCurrentEntity holds the merged one. On failure the view gets
                                // null.
                                mView.onRequestFeedListRefresh(channelEntity);
                                mCurrentEntity.setDataReady(true);
                            }

                            @Override
                            public void onFailed() {
                                mCurrentEntity = preMergeChannelEntity("com.pritenor.video.KEY_FEED_LIST", mCurrentEntity, null);
                                mView.onRequestFeedListRefresh(null);
                                mCurrentEntity.setDataReady(true);
                            }
                        },
                        true);
            }
        }
    }

    /**
     * Always returns the same currentEntity object, changed in place. The state and next link are
     * updated first, even for a null response. A KEY_FEED_LIST action replaces the rows, and any
     * other action appends them. For example, page 2 holding 10 rows plus a 5-row load-more gives
     * page 3 with 15 rows, while an 8-row refresh gives page 0 with 8 rows.
     */
    private ChannelEntity preMergeChannelEntity(String actionType, ChannelEntity currentEntity, ChannelEntity channelEntity) {
        // Runs first because it also replaces a null list with an empty one, which the clear and
        // addAll below rely on.
        setPageEntityDataState(currentEntity, channelEntity);
        if (EntityUtils.isNotNull(channelEntity)) {
            preLoadImage(channelEntity);
            if ("com.pritenor.video.KEY_FEED_LIST".equals(actionType)) {
                // Old rows are passed to destoryChameleon before the list is cleared.
                UICardEmcVideo.destoryChameleon(currentEntity.getList());
                currentEntity.setPage(0);
                currentEntity.getList().clear();
                currentEntity.setFeedColorItem(channelEntity.getFeedColorItem());
                currentEntity.setBaseStyleEntity(channelEntity.getBaseStyleEntity());
            } else {
                currentEntity.setPage(currentEntity.getPage() + 1);
            }
            if (EntityUtils.isNotEmpty(channelEntity.getList())) {
                currentEntity.getList().addAll(channelEntity.getList());
            }

            currentEntity.setPlayInlineType(channelEntity.getInlinePlayType());
        }

        return currentEntity;
    }

    /**
     * Non-empty rows give DATA_NORMAL and empty rows give DATA_RETRY. An empty next link then
     * overrides either state with DATA_END and clears next. A null response sets DATA_RETRY and
     * leaves next unchanged, so load-more can try the same link again.
     */
    public void setPageEntityDataState(PageEntity currentEntity, PageEntity pageEntity) {
        if (EntityUtils.isNull(currentEntity)) {
            return;
        }
        if (currentEntity.getList() == null) {
            currentEntity.setList(new ArrayList<>());
        }

        if (EntityUtils.isNotNull(pageEntity)) {
            if (EntityUtils.isNotEmpty(pageEntity.getList())) {
                currentEntity.setDataState(PageEntity.DataState.DATA_NORMAL);
            } else {
                currentEntity.setDataState(PageEntity.DataState.DATA_RETRY);
            }

            if (TxtUtils.isEmpty(pageEntity.getNext())) {
                currentEntity.setDataState(PageEntity.DataState.DATA_END);
                currentEntity.setNext(null);
            } else {
                currentEntity.setNext(pageEntity.getNext());
            }
        } else {
            currentEntity.setDataState(PageEntity.DataState.DATA_RETRY);
        }
    }

    /**
     * Starts loading images ahead of display, but only the first card's image in each row. It
     * skips when there are no rows, no context, or when the context is an activity that is
     * finishing or destroyed.
     */
    private void preLoadImage(ChannelEntity channelEntity) {
        Context context = mView.getContext();
        if (EntityUtils.isEmpty(channelEntity.getList())) {
            return;
        }
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }
            for (int i = 0; i < channelEntity.getList().size(); i++) {
                FeedRowEntity feedRowEntity = channelEntity.getList().get(i);
                if (EntityUtils.isEmpty(feedRowEntity.getList())) {
                    continue;
                }
                String imageUrl = feedRowEntity.getList().get(0).getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    Glide.with(context).load(imageUrl).preload();
                }
            }
        }
    }

    /**
     * Builds a new session for each request, filling multi_actions from RecommendUtils' current
     * recommends passed through TxtUtils.isEmpty with an empty-string second argument.
     */
    public RecommendUtils.RecommendSession getO2OSession() {
        RecommendUtils.RecommendSession session = new RecommendUtils.RecommendSession();
        session.multi_actions = TxtUtils.isEmpty(RecommendUtils.getInstance().getRecommends(), "");
        return session;
    }
}
