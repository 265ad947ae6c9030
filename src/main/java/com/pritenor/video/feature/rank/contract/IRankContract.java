/*
 * Defines the contract for rank categories. The presenter keeps the view weakly, owns a repository
 * and asks for categories by media id and the selected category. The view receives the category
 * beans and a parallel list of strings.
 */
package com.pritenor.video.feature.rank.contract;

import com.pritenor.video.core.entity.RankCategoryBean;
import com.pritenor.video.feature.rank.data.RankDataRepository;

import java.lang.ref.WeakReference;
import java.util.List;

public interface IRankContract {

    interface IView extends BaseConstract.BaseView {
        void onRequestRankCategories(List<RankCategoryBean> rankCategoryBeans, List<String> categoryString);
    }

    abstract class Presenter implements BaseConstract.BasePresenter<IRankContract.IView> {

        /**
         * A weak reference does not keep the view alive, so get() can return null after the view
         * is gone and must be checked.
         */
        protected WeakReference<IView> mView;
        protected RankDataRepository mDataRepository;

        {
            // Creating a repository resets its static category list and item map, and every
            // repository instance shares those.
            mDataRepository = new RankDataRepository();
        }

        /**
         * 请求榜单分类
         *
         * @param mediaId           媒资的id
         * @param currentCategoryId 当前选中的分类
         */
        public abstract void requestRankCategories(String mediaId, String currentCategoryId);
    }
}
