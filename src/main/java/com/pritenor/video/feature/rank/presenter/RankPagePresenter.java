/*
 * Presenter for the rank page that forwards requests to the inherited data repository and hands
 * results to a view held only through a weak reference. attachView must run before results arrive:
 * callbacks that find no view, or a view that has been garbage-collected, drop the result
 * silently. requestRankCategoryEntity fetches all categories and reports the one matching the
 * requested group. requestRankPageData relays loading start, success with its cache flag, and
 * failure.
 */
package com.pritenor.video.feature.rank.presenter;

import com.pritenor.video.core.entity.RankCategoryBean;
import com.pritenor.video.feature.rank.contract.IRankPageContract;
import com.pritenor.video.feature.rank.data.IRequestRankCategoryCallback;
import com.pritenor.video.feature.rank.data.IRequestRankItemListCallback;
import com.pritenor.video.feature.rank.entity.RankCategoryItemEntity;

import java.lang.ref.WeakReference;
import java.util.List;

public class RankPagePresenter extends IRankPageContract.Presenter {

    /**
     * Weak so a pending repository callback does not keep a destroyed view alive; null before
     * attachView and after detachView.
     */
    private WeakReference<IRankPageContract.IView> mView;

    @Override
    public void attachView(IRankPageContract.IView mView) {
        this.mView = new WeakReference<>(mView);
    }

    @Override
    public void detachView() {
        if (mView != null) {
            // Clearing the referent as well as the field makes any in-flight callback see no view
            // and return early.
            mView.clear();
            mView = null;
        }
    }

    public String getPlayingMediaId() {
        return mDataRepository.getMediaId();
    }


    public void requestRankCategoryEntity(final String groupName, final String name) {
        mDataRepository.requestRankCategories(new IRequestRankCategoryCallback() {
            @Override
            public void onSuccess(List<RankCategoryBean> rankCategoryBeans) {
                // The repository may answer after detachView, so both the field and its referent
                // are checked before use.
                if (mView == null) {
                    return;
                }
                IRankPageContract.IView view = mView.get();
                if (view == null) {
                    return;
                }
                // Only the first bean whose value equals groupName is reported; if none matches,
                // or groupName is null, the view receives no callback at all on success.
                for (RankCategoryBean bean : rankCategoryBeans) {
                    if (bean != null) {
                        if (groupName != null && groupName.equals(bean.getValue())) {
                            view.onRequestRankCategoryEntity(bean);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
                if (mView == null) {
                    return;
                }
                IRankPageContract.IView view = mView.get();
                if (view == null) {
                    return;
                }
                // Failure is signalled by a null bean through the same view method used for
                // success.
                view.onRequestRankCategoryEntity(null);
            }
        }, groupName, name);
    }

    /**
     * Failure reuses onRequestRankItemList with a null entity and fromCache false, so the view must
     * treat a null entity as an error.
     */
    public void requestRankPageData(String groupName, String name) {
        mDataRepository.requestRankListItem(groupName, name, new IRequestRankItemListCallback() {
            @Override
            public void onSuccess(RankCategoryItemEntity rankCategoryItemEntity, boolean fromCache) {
                // Results arriving with no attached view are discarded rather than queued.
                if (mView == null || mView.get() == null) {
                    return;
                }
                IRankPageContract.IView view = mView.get();
                // The cache flag is passed through unchanged so the view can tell cached data from
                // fresh data.
                view.onRequestRankItemList(rankCategoryItemEntity, fromCache);
            }

            @Override
            public void onStartLoading() {
                if (mView == null || mView.get() == null) {
                    return;
                }
                IRankPageContract.IView view = mView.get();
                // Lets the view show a loading state before success or failure arrives.
                view.onStartRequestRankData();
            }

            @Override
            public void onFailed() {
                if (mView == null || mView.get() == null) {
                    return;
                }
                IRankPageContract.IView view = mView.get();
                view.onRequestRankItemList(null, false);
            }
        });
    }
}
