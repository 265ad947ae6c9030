/*
 * Loads an author's detail data and the feed pages of that author's channel tabs over the network,
 * and hands each result to the bound view. getAuthorDetailInfo stores the author entity in
 * mAuthorDetailEntity, which getChannelIndex and getAuthorDetailChannelEntity later read.
 * requestChannelList and requestMoreChannelList fetch the first or next page of a tab and both end
 * in onFeedListFinished, which updates the tab's state, list and page counter before refreshing
 * the view. Each tab's data-ready flag is cleared while its request runs, so a second request for
 * the same tab is ignored until the first answers. Every request URL goes through getAppendRefUrl,
 * and clear() drops the view so late callbacks do nothing.
 */
package com.pritenor.video.feature.author;

import android.net.Uri;
import android.text.TextUtils;

import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.ui.card.UICardEmcVideo;
import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.entity.AuthorDetailEntity;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.net.VideoApi;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AuthorDetailPresenter implements AuthorDetailContract.Presenter {

    /**
     * Last author detail received; it is kept when a later response has no usable body, so the
     * view may be refreshed with the previous value.
     */
    private AuthorDetailEntity mAuthorDetailEntity;

    private AuthorDetailContract.IView mView;
    /**
     * Source of the calling-app ref appended to every request URL; while it is null no ref is
     * added.
     */
    protected LinkEntity mLinkEntity;

    public AuthorDetailPresenter(AuthorDetailContract.IView view) {
        bindView(view);
    }

    @Override
    public void bindView(AuthorDetailContract.IView view) {
        this.mView = view;
    }

    /**
     * 获取作者信息
     *
     * @param authorDetailUrl 作者详情地址
     */
    public void getAuthorDetailInfo(String authorDetailUrl) {
        // Requests need the view's context for lifecycle binding, so nothing is sent without a
        // bound view.
        if (mView == null) {
            return;
        }
        Call<AuthorDetailEntity> entityCall = VideoApi.get()
                .getAuthorDetailFromUrl(getAppendRefUrl(authorDetailUrl));
        // Binds the call to the view's activity lifecycle before it is enqueued.
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), entityCall);
        entityCall.enqueue(new HttpCallback<AuthorDetailEntity>() {
            @Override
            protected void onSuccess(Call<AuthorDetailEntity> call, Response<AuthorDetailEntity> response) {
                // The view may have been cleared while the call was in flight.
                if (mView == null) {
                    return;
                }

                if (response.body() instanceof AuthorDetailEntity) {
                    mAuthorDetailEntity = response.body();

                    final List<ChannelEntity> channelDetailEntities = mAuthorDetailEntity.getList();
                    // Clamps an out-of-range selected tab to 0; for example a current index of 3
                    // with a 2-item list becomes 0, as does any index when the list is null.
                    if (channelDetailEntities == null
                            || mAuthorDetailEntity.getCurrentIndex() >= channelDetailEntities.size()) {
                        mAuthorDetailEntity.setCurrentIndex(0);
                    }
                }

                mView.refreshAuthorDetailInfo(mAuthorDetailEntity);
            }

            @Override
            protected void onFail(Call<AuthorDetailEntity> call, HttpException exception) {
                if (mView == null) {
                    return;
                }
                mView.refreshAuthorDetailInfo(null);
            }
        });
    }


    public void requestChannelList(final ChannelEntity channelDetailEntity, boolean isRefreshInfoFlow) {
        if (mView == null) {
            return;
        }

        // The data-ready flag acts as a busy guard: a tab whose request is still pending is
        // skipped.
        if (channelDetailEntity != null && channelDetailEntity.isDataReady()) {
            LinkEntity linkEntity = CEntitys.getLinkEntity(channelDetailEntity.getLink());
            String url = linkEntity.getParams("url");
            if (!TxtUtils.isEmpty(url)) {
                if (isRefreshInfoFlow) {
                    // For example "feed" becomes "feed?refresh=1" and "feed?a=1" becomes
                    // "feed?a=1&refresh=1"; the ref and the channel name are appended after this.
                    if (url.contains("?")) {
                        url += "&refresh=1";
                    } else {
                        url += "?refresh=1";
                    }

                }
                // Cleared before sending and set back in both callbacks, so the tab accepts
                // requests again after success or failure.
                channelDetailEntity.setDataReady(false);
                // The stored "isDark" preference, "0" by default, is passed with the feed request.
                String night = VideoPlusCommonSpUtils.getInstance()
                        .getSharedPreference("isDark", "0");
                Call<ChannelEntity> call = CoreApi.get()
                        .getFeedFromUrl(getChannelTitleUrl(getAppendRefUrl(url), channelDetailEntity.getTitle()),
                                new RecommendUtils.RecommendSession(), night);
                CallLifecycleManager.attachActivityLifecycle(mView.getContext(), call);
                call.enqueue(new HttpCallback<ChannelEntity>() {
                    @Override
                    protected void onSuccess(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                        if (mView == null) {
                            return;
                        }

                        onFeedListFinished("com.pritenor.video.KEY_FEED_LIST", channelDetailEntity, response.body());
                        channelDetailEntity.setDataReady(true);
                    }

                    @Override
                    protected void onFail(Call<ChannelEntity> call, HttpException exception) {
                        if (mView == null) {
                            return;
                        }
                        onFeedListFinished("com.pritenor.video.KEY_FEED_LIST", channelDetailEntity, null);
                        channelDetailEntity.setDataReady(true);
                    }
                });
            }
        }
    }

    public void requestMoreChannelList(final ChannelEntity channelDetailEntity) {
        if (mView == null) {
            return;
        }

        // Paging needs a non-empty next URL from the previous page; the next URL is used as given,
        // with only the ref appended.
        if (channelDetailEntity != null && !TxtUtils.isEmpty(channelDetailEntity.getNext()) && channelDetailEntity
                .isDataReady()) {
            channelDetailEntity.setDataReady(false);
            String night = VideoPlusCommonSpUtils.getInstance()
                    .getSharedPreference("isDark", "0");
            Call<ChannelEntity> call = CoreApi.get()
                    .getFeedFromUrl(getAppendRefUrl(channelDetailEntity.getNext()),
                            new RecommendUtils.RecommendSession(), night);
            CallLifecycleManager.attachActivityLifecycle(mView.getContext(), call);
            call.enqueue(new HttpCallback<ChannelEntity>() {
                @Override
                protected void onSuccess(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                    if (mView == null) {
                        return;
                    }
                    onFeedListFinished("com.pritenor.video.KEY_FEED_LIST_MORE", channelDetailEntity,
                            response.body());
                    channelDetailEntity.setDataReady(true);
                }

                @Override
                protected void onFail(Call<ChannelEntity> call, HttpException exception) {
                    if (mView == null) {
                        return;
                    }
                    onFeedListFinished("com.pritenor.video.KEY_FEED_LIST_MORE", channelDetailEntity, null);
                    channelDetailEntity.setDataReady(true);
                }
            });
        }
    }


    /**
     * Runs the state update first, which also makes sure the tab's list is non-null before it is
     * cleared or appended to below. A first-page result disposes the old cards, resets the page to
     * 0 and replaces the list; a more-page result increments the page and appends. On a null feed
     * the list and page are left untouched and only the state changes to retry.
     */
    private void onFeedListFinished(String key, ChannelEntity tab, ChannelEntity feed) {
        setPageEntityDataState(tab, feed);
        if (EntityUtils.isNotNull(feed)) {
            if ("com.pritenor.video.KEY_FEED_LIST".equals(key)) {
                UICardEmcVideo.destoryChameleon(tab.getList());
                tab.setPage(0);
                tab.getList().clear();
                tab.setPlayInlineType(feed.getInlinePlayType());
            } else {
                tab.setPage(tab.getPage() + 1);
            }
            if (EntityUtils.isNotEmpty(feed.getList())) {
                tab.getList().addAll(feed.getList());
            }
        }
        mView.refreshChannelList(tab);
    }


    /**
     * Maps a response onto a page's state: a non-empty list gives DATA_NORMAL and an empty one
     * DATA_RETRY, but a blank next URL then overrides either with DATA_END and clears next. A null
     * feed gives DATA_RETRY and keeps the old next URL, so paging can be retried.
     */
    public void setPageEntityDataState(PageEntity pageEntity, PageEntity feed) {
        if (EntityUtils.isNull(pageEntity)) {
            return;
        }
        if (pageEntity.getList() == null) {
            pageEntity.setList(new ArrayList<>());
        }
        if (EntityUtils.isNotNull(feed)) {
            if (EntityUtils.isNotEmpty(feed.getList())) {
                pageEntity.setDataState(PageEntity.DataState.DATA_NORMAL);
            } else {
                pageEntity.setDataState(PageEntity.DataState.DATA_RETRY);
            }
            if (TxtUtils.isEmpty(feed.getNext())) {
                //no more data to load
                pageEntity.setDataState(PageEntity.DataState.DATA_END);
                pageEntity.setNext(null);
            } else {
                pageEntity.setNext(feed.getNext());
            }
        } else {
            pageEntity.setDataState(PageEntity.DataState.DATA_RETRY);
        }
    }

    /**
     * 拼接来电标识
     *
     * @param url 需要进行拼接的url
     * @return 拼接上来电标识的url
     */
    public String getAppendRefUrl(String url) {
        if (TxtUtils.isEmpty(url)) {
            return "";
        }
        // For example with ref "r", "a/b" becomes "a/b?ref=r" and "a/b?x=1" becomes
        // "a/b?x=1&ref=r".
        if (!TextUtils.isEmpty(getCallingAppRef())) {
            return url + (url.indexOf("?") > 0 ? "&" : "?")
                    + "ref" + "=" + getCallingAppRef();
        } else {
            return url;
        }
    }


    public String getCallingAppRef() {
        if (mLinkEntity != null) {
            return TxtUtils.isEmpty(mLinkEntity.getCallingAppRef(), "");
        } else {
            return "";
        }
    }

    /**
     * 拼接频道名称
     *
     * @param url 需要进行拼接的url
     * @param channelName 频道名称
     * @return 拼接上频道名称的url
     */
    public String getChannelTitleUrl(String url, String channelName) {
        if (TxtUtils.isEmpty(url)) {
            return "";
        }
        if (TxtUtils.isEmpty(channelName)) {
            return url;
        } else {
            // The channel name is percent-encoded by Uri.encode, so spaces or non-ASCII titles are
            // safe inside the query.
            return url + (url.indexOf("?") > 0 ? "&" : "?") + "chan_name" + "=" + Uri.encode(channelName);
        }
    }

    /**
     * Linear search by id through the author's channel list; returns the first match, or -1 when
     * the channel, its id or the author data is missing or no id matches.
     */
    public int getChannelIndex(ChannelEntity channelDetailEntity) {
        int index = -1;
        if (channelDetailEntity == null || TextUtils.isEmpty
                (channelDetailEntity.getId()) || mAuthorDetailEntity == null || mAuthorDetailEntity.getList() ==
                null) {
            return index;
        }

        List<ChannelEntity> channelDetailEntities = mAuthorDetailEntity.getList();
        int count = channelDetailEntities.size();
        for (int i = 0; i < count; i++) {
            if (channelDetailEntity.getId().equals(channelDetailEntities.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void clear() {
        mView = null;
    }


    public List<ChannelEntity> getAuthorDetailChannelEntity() {
        return mAuthorDetailEntity.getList();
    }

}
