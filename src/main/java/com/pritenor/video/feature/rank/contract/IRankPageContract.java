package com.pritenor.video.feature.rank.contract;

import com.pritenor.video.core.entity.RankCategoryBean;
import com.pritenor.video.feature.rank.data.RankDataRepository;
import com.pritenor.video.feature.rank.entity.RankCategoryItemEntity;

import java.lang.ref.WeakReference;

/**
 * Defines the contract for a rank page. The view is told when a list load starts and gets the item
 * entity with a flag saying whether it came from the repository cache. It can also be handed a
 * category bean.
 */
public interface IRankPageContract {

    interface IView extends BaseConstract.BaseView {

        void onStartRequestRankData();

        void onRequestRankItemList(RankCategoryItemEntity entity, boolean from_cache);

        void onRequestRankCategoryEntity(RankCategoryBean bean);
    }

    abstract class Presenter implements BaseConstract.BasePresenter<IRankPageContract.IView> {

        protected WeakReference<IRankPageContract.IView> mView;
        protected RankDataRepository mDataRepository;

        {
            // As in the category presenter, building this repository empties the static caches
            // that every repository instance shares.
            mDataRepository = new RankDataRepository();
        }
    }
}
