/*
 * Runs the search screen's network requests and hands their results to a bound view. Each request
 * method builds a Retrofit call through VideoApi, registers it with CallLifecycleManager against
 * the view's context, enqueues it, and passes the response body or a failure to a matching refresh
 * method on the view. The view reference is shared state: clear() nulls it, and each request
 * method and each callback returns early when it is null, so responses arriving after clear() are
 * dropped. Associative-word requests are also keyed by a timestamp, so only the newest request's
 * result reaches the view. Discovery and full-result requests report their timing through CReport.
 */
package com.pritenor.video.feature.search;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.net.VideoApi;

import retrofit2.Call;
import retrofit2.Response;

public class SearchPresenter implements SearchContract.Presenter {
    /**
     * Search type codes sent to the API; the request methods show which endpoint gets which code.
     */
    private static final String SEARCH_TYPE_ASSOCIATIVE_WORDS = "1"; // 联想词
    private static final String SEARCH_TYPE_RESULT = "0"; // 搜索结果
    private static final String SEARCH_TYPE_DISCOVERY = "2"; // 搜索发现

    /**
     * Receives every result; null before binding and after clear(), which makes requests and
     * callbacks return without doing anything.
     */
    private SearchContract.IView mView;

    // 联想词
    private Call<ChannelEntity> mSearchAssociativeWordsCall;
    /**
     * Timestamp of the newest associative-word request; callbacks compare it with the key captured
     * at enqueue time and ignore any older response.
     */
    private long mSearchAssociativeFlag;

    public SearchPresenter(SearchContract.IView view) {
        bindView(view);
    }

    @Override
    public void bindView(SearchContract.IView view) {
        mView = view;
    }

    public String getCallingAppRef() {
        return PageUtils.getInstance().getCurrentAppRef();
    }

    /**
     * 获取联想词
     *
     * @param query 搜索框输入
     */
    public void requestSearchAssociativeWords(String query) {
        // Set before the empty check so that an empty query also makes a pending response stale:
        // request A keyed 100 is in flight, an empty query sets the flag to 105, and A's callback
        // with key 100 is ignored.
        mSearchAssociativeFlag = System.currentTimeMillis();
        if (TxtUtils.isEmpty(query) || mView == null) {
            return;
        }
        // Cancels the previous suggestion call so at most one from this method is in flight; the
        // key check in the callbacks still guards against results of earlier requests.
        if (mSearchAssociativeWordsCall != null) {
            mSearchAssociativeWordsCall.cancel();
            mSearchAssociativeWordsCall = null;
        }
        mSearchAssociativeWordsCall = VideoApi.get().getNewAssociativeWords(query, SEARCH_TYPE_ASSOCIATIVE_WORDS, getCallingAppRef());
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), mSearchAssociativeWordsCall);
        // The callback captures the current flag value as its request key when it is constructed.
        mSearchAssociativeWordsCall.enqueue(new SearchHttpCallback<ChannelEntity>(mSearchAssociativeFlag) {
            @Override
            protected void onSuccess(Call<ChannelEntity> call, Response<ChannelEntity> response, long callbackRequestKey) {
                // Drops the response if the view is gone or a newer request has replaced the flag.
                if (mView == null || mSearchAssociativeFlag != callbackRequestKey) {
                    return;
                }
                ChannelEntity body = response.body();
                mView.refreshSearchAssociativeWords(body);
            }

            @Override
            protected void onFail(Call<ChannelEntity> call, HttpException exception, long callbackRequestKey) {
                if (mView == null || mSearchAssociativeFlag != callbackRequestKey) {
                    return;
                }
                mView.refreshSearchAssociativeWordsFailed();
            }
        });
    }

    /**
     * 获取搜索发现
     */
    public void requestSearchDiscovery() {
        if (mView == null) {
            return;
        }
        // Passes the same app ref that getCallingAppRef() returns, reading it from PageUtils
        // directly.
        Call<ChannelEntity> call = VideoApi.get().getNewSearchRecommend(SEARCH_TYPE_DISCOVERY, PageUtils.getInstance().getCurrentAppRef());
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), call);
        // Captured just before enqueueing so that CReport can measure the request's duration on
        // both the success path and the failure path.
        long startTime = System.currentTimeMillis();
        call.enqueue(new HttpCallback<ChannelEntity>() {
            @Override
            protected void onSuccess(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                // Reported before the view check, so timing is still recorded after clear().
                CReport.reportNetEnd(call, response, null, startTime);
                if (mView == null) {
                    return;
                }
                mView.refreshSearchDiscovery(response.body());
            }

            @Override
            protected void onFail(Call<ChannelEntity> call, HttpException exception) {
                CReport.reportNetEnd(call, null, exception, startTime);
                if (mView == null) {
                    return;
                }
                mView.refreshSearchDiscoveryFailed();
            }
        });
    }

    /**
     * 获取AI搜索
     */
    public void requestAISearch(String query) {
        // Unlike full search, this request has no timing report. A failure reuses
        // refreshSearchResultFailed.
        if (TxtUtils.isEmpty(query) || mView == null) {
            return;
        }
        Call<ChannelEntity> call = VideoApi.get().getSearchAIResult(query, PageUtils.getInstance().getCurrentAppRef());
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), call);
        call.enqueue(new HttpCallback<ChannelEntity>() {
            @Override
            protected void onSuccess(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                if (mView == null) {
                    return;
                }
                mView.refreshAISearchResult(response.body());
            }

            @Override
            protected void onFail(Call<ChannelEntity> call, HttpException exception) {
                if (mView == null) {
                    return;
                }
                mView.refreshSearchResultFailed();
            }
        });
    }

    /**
     * 获取搜索结果列表
     *
     * @param query 搜索关键词
     * @param needTabs 是否需要标签页
     * @param searchPos 视频搜索位置
     * @param showAi ai助手
     */
    public void requestSearch(final String query, final boolean needTabs, String searchPos, boolean showAi) {
        if (mView == null) {
            return;
        }
        // The flags are inverted into ints: needTabs=true sends 0 and false sends 1; showAi=true
        // sends 0 and false sends 1.
        Call<NewSearchResultDetailEntity> call = VideoApi.get().getNewSearchResult(query, SEARCH_TYPE_RESULT, PageUtils.getInstance().getCurrentAppRef(), needTabs ? 0 : 1, searchPos, showAi ? 0 : 1);
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), call);

        long startTime = System.currentTimeMillis();
        call.enqueue(new HttpCallback<NewSearchResultDetailEntity>() {
            @Override
            protected void onSuccess(Call<NewSearchResultDetailEntity> call, Response<NewSearchResultDetailEntity> response) {
                CReport.reportNetEnd(call, response, null, startTime);
                if (mView == null) {
                    return;
                }
                // needTabs is captured from the request so the view knows which variant this
                // result answers.
                mView.refreshSearchResult(response.body(), needTabs);
            }

            @Override
            protected void onFail(Call<NewSearchResultDetailEntity> call, HttpException exception) {
                CReport.reportNetEnd(call, null, exception, startTime);
                if (mView == null) {
                    return;
                }
                mView.refreshSearchResultFailed();
            }
        });
    }

    /**
     * 获取搜索结果的分页数据
     */
    public void requestSearchNextPage(String url) {
        if (mView == null) {
            return;
        }
        // Loads a page from a URL supplied by the caller rather than from query parameters.
        Call<NewSearchResultDetailEntity> call = VideoApi.get()
                .getNewSearchResultMoreFromUrl(url);
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), call);
        call.enqueue(new HttpCallback<NewSearchResultDetailEntity>() {
            @Override
            protected void onSuccess(Call<NewSearchResultDetailEntity> call, Response<NewSearchResultDetailEntity> response) {
                if (mView == null) {
                    return;
                }
                mView.refreshSearchResultNextPage(response.body());
            }

            @Override
            protected void onFail(Call<NewSearchResultDetailEntity> call, HttpException exception) {
                if (mView == null) {
                    return;
                }
                mView.refreshSearchResultNextPageFailed();
            }
        });
    }

    /**
     * 获取搜索结果-相关推荐
     */
    public void requestSearchRelatedRecommend(String query, FeedRowEntity feedRowEntity) {
        if (mView == null) {
            return;
        }
        Call<SearchRelatedRecommendEntity> call = VideoApi.get().getSearchRelatedRecommend(query);
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), call);
        call.enqueue(new HttpCallback<SearchRelatedRecommendEntity>() {
            @Override
            protected void onSuccess(Call<SearchRelatedRecommendEntity> call, Response<SearchRelatedRecommendEntity> response) {
                if (mView == null) {
                    return;
                }
                // feedRowEntity is passed through unchanged so the view can tie the
                // recommendations to the row that asked for them.
                mView.refreshSearchRelatedRecommend(response.body(),feedRowEntity);
            }

            @Override
            protected void onFail(Call<SearchRelatedRecommendEntity> call, HttpException exception) {
                if (mView == null) {
                    return;
                }
                // Failure goes through the same view method with a null body, so the view must
                // handle null.
                mView.refreshSearchRelatedRecommend(null,feedRowEntity);
            }
        });
    }

    /**
     * 获取搜索结果更多列表
     */
    public void requestSearchMoreList(String url) {
        if (mView == null) {
            return;
        }
        // Uses the same URL endpoint as the next-page request, but reports to the more-list view
        // methods.
        Call<NewSearchResultDetailEntity> call = VideoApi.get()
                .getNewSearchResultMoreFromUrl(url);
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), call);
        call.enqueue(new HttpCallback<NewSearchResultDetailEntity>() {
            @Override
            protected void onSuccess(Call<NewSearchResultDetailEntity> call, Response<NewSearchResultDetailEntity> response) {
                if (mView == null) {
                    return;
                }
                mView.refreshSearchMoreList(response.body());
            }

            @Override
            protected void onFail(Call<NewSearchResultDetailEntity> call, HttpException exception) {
                if (mView == null) {
                    return;
                }
                // Hands the requested URL back with the failure.
                mView.refreshSearchMoreListFailed(url);
            }
        });
    }


    /**
     * 加载搜索结果更多的分页数据
     */
    public void requestSearchMoreListNextPage(String url) {
        if (mView == null) {
            return;
        }
        Call<NewSearchResultDetailEntity> call = VideoApi.get()
                .getNewSearchResultMoreFromUrl(url);
        CallLifecycleManager.attachActivityLifecycle(mView.getContext(), call);
        call.enqueue(new HttpCallback<NewSearchResultDetailEntity>() {
            @Override
            protected void onSuccess(Call<NewSearchResultDetailEntity> call, Response<NewSearchResultDetailEntity> response) {
                if (mView == null) {
                    return;
                }
                mView.refreshSearchMoreListNextPage(response.body());
            }

            @Override
            protected void onFail(Call<NewSearchResultDetailEntity> call, HttpException exception) {
                if (mView == null) {
                    return;
                }
                // The URL is returned here as well, so the view can tell which page load failed.
                mView.refreshSearchMoreListNextPageFailed(url);

            }
        });
    }

    /**
     * Detaches the view; responses still arriving afterwards are ignored by the null checks.
     */
    public void clear() {
        mView = null;
    }

    /**
     * Adapts the raw HttpCallback to overloads that also receive the key stored at construction,
     * so the anonymous callbacks can compare it with mSearchAssociativeFlag.
     */
    abstract class SearchHttpCallback<T> extends HttpCallback {
        long mFlag;

        public SearchHttpCallback(long flag) {
            mFlag = flag;
        }

        @Override
        protected void onSuccess(Call call, Response response) {
            // Forwards to the keyed overload, passing the key fixed when the request was made.
            onSuccess(call, response, mFlag);
        }

        protected abstract void onSuccess(Call<T> call, Response<T> response, long callbackRequestKey);

        @Override
        protected void onFail(Call call, HttpException exception) {
            onFail(call, exception, mFlag);
        }

        protected abstract void onFail(Call<T> call, HttpException exception, long callbackRequestKey);
    }
}
