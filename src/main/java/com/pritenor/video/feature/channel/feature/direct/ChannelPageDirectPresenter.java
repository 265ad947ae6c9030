/*
 * Asks the server whether a channel link should open the channel page or go straight to a detail
 * page, then tells the view which one to open. The repository calls back asynchronously, and both
 * callbacks check mView, so after detachView a late answer opens nothing.
 */
package com.pritenor.video.feature.channel.feature.direct;

import android.text.TextUtils;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;

/**
 * 频道页直跳首页的Presenter
 */
public class ChannelPageDirectPresenter implements ChannelPageDirectContract.Presenter {
    private static final String TAG = "ChannelPageDirectPresenter";

    private static final String PAGE_CHANNEL = "feed";
    private static final String PAGE_DETAIL = "detail";

    private ChannelPageDirectContract.View mView;
    private ChannelPageDirectRepository mRepository;

    public ChannelPageDirectPresenter(ChannelPageDirectContract.View view){
        this.mView = view;
        mRepository = new ChannelPageDirectRepository();
    }

    @Override
    public void detachView() {
        if(mView != null){
            mView = null;
        }
    }

    /**
     * 请求服务端判断频道页应该展示频道页还是直接跳转详情页
     * @param action 用户的行为
     * @param linkEntity 该频道页的linkEntity
     */
    public void getChannelLandPage(final String action, final LinkEntity linkEntity){
            // linkEntity must be non-null; its id and ref params are sent as they are, even when
            // absent.
            String pgcId = linkEntity.getParams("id");
            final String ref = linkEntity.getParams("ref");
            mRepository.requestChannelLandPage(pgcId, ref, new IRequestPageCallback() {
                @Override
                public void onSuccess(String page,String eid) {
                    if(mView!=null){
                        // An empty or null eid leaves the previously stored value in place.
                        if(!TextUtils.isEmpty(eid)){
                            FrameworkPreference.getInstance().setAbTestEid(eid);
                        }
                        // Only "feed" or "detail" opens a page; any other page value, including
                        // null, leaves the view untouched.
                        if(PAGE_CHANNEL.equals(page)){
                            mView.enterChannelPage(action, linkEntity);
                        }else if(PAGE_DETAIL.equals(page)){
                            mView.enterDetailPage(action, linkEntity);
                        }
                    }
                }

                @Override
                public void onFail() {
                    if(mView!=null){
                        // A failed request falls back to the detail page, not the channel page.
                        mView.enterDetailPage(action, linkEntity);
                        LogUtils.d(TAG,"getChannelPage Fail, no enter page!");
                    }
                }
            });
    }


    /**
     * 请求ChannelLandPage的回调
     */
    interface IRequestPageCallback{
         void onSuccess(String page,String eid);
         void onFail();
    }
}
