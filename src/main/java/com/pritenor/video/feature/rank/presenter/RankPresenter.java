/*
 * Presenter for the rank screen that loads the category list and gives the view both the beans and
 * a parallel list of their names. It also stores the currently playing media id in the data
 * repository, from which RankPagePresenter.getPlayingMediaId reads. The view is kept in an
 * inherited weak-reference field set by attachView and cleared by detachView.
 */
package com.pritenor.video.feature.rank.presenter;

import com.pritenor.video.core.entity.RankCategoryBean;
import com.pritenor.video.feature.rank.contract.IRankContract;
import com.pritenor.video.feature.rank.data.IRequestRankCategoryCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RankPresenter extends IRankContract.Presenter {

    /**
     * Writes the id into the repository, whose getMediaId is what
     * RankPagePresenter.getPlayingMediaId returns.
     */
    public void setPlayingMediaId(String mediaId) {
        mDataRepository.setMediaId(mediaId);
    }

    @Override
    public void requestRankCategories(String name, String groupName) {
        mDataRepository.requestRankCategories(new IRequestRankCategoryCallback() {
            @Override
            public void onSuccess(List<RankCategoryBean> rankCategoryBeans) {
                if (mView != null) {
                    IRankContract.IView view = mView.get();
                    if (view == null) {
                        return;
                    }
                    // Titles match the beans index for index, e.g. beans [A, B] give [A.getName(),
                    // B.getName()].
                    List<String> rankTitle = new ArrayList<>();
                    for (RankCategoryBean bean : rankCategoryBeans) {
                        rankTitle.add(bean.getName());
                    }
                    view.onRequestRankCategories(rankCategoryBeans, rankTitle);
                }
            }

            // Failure is ignored, so the view gets no callback and keeps whatever it showed
            // before.
            @Override
            public void onFailed() {
            }
        }, name, groupName);


    }

    @Override
    public void attachView(IRankContract.IView mView) {
        this.mView = new WeakReference<>(mView);
    }

    @Override
    public void detachView() {
        if (mView != null) {
            mView.clear();
            mView = null;
        }
    }
}
