/*
 * Declares the marker view interface and a presenter contract that attaches a view and later
 * detaches it.
 */
package com.pritenor.video.feature.rank.contract;

/**
 * <p>模块的基类</p>
 */
public interface BaseConstract {

    public interface BaseView {
        //公共的UI接口
    }

    public interface BasePresenter<T extends BaseConstract.BaseView> {
        void attachView(T view);

        void detachView();
    }
}
