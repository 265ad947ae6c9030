/*
 * Fragment that shows a web page inside a UIWebView. setFragment supplies the page entity and
 * listener. When the entity is a ChannelEntity, initViewsValue pulls the "url" parameter from the
 * channel's link, wraps it as an Intent's data and passes that Intent to the web view, and
 * getAlias reports the channel title. Any other entity loads nothing and yields a null alias.
 */
package com.pritenor.video.core.feature.h5;

import android.content.Intent;
import android.net.Uri;

import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.utils.MiuiUtils;

public class H5Fragment extends CoreFragment {

    private IActionListener mListener;
    private PageEntity<? extends BaseEntity> mPageEntity;
    private UIWebView uiWebView;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the status bar mode is reapplied each time the fragment returns.
        MiuiUtils.setStatusBarDarkMode(mContext, false);
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.fragment_h5;
    }

    @Override
    public void initFindViews() {
        uiWebView = (UIWebView) findViewById(R.id.v_webview);
    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        // Needs setFragment to have been called beforehand and uiWebView set by initFindViews,
        // since this dereferences it.
        if (mPageEntity instanceof ChannelEntity) {
            ChannelEntity data = (ChannelEntity) mPageEntity;
            Intent intent = new Intent();
            intent.setData(Uri.parse(CEntitys.getLinkEntity(data.getLink()).getParams("url")));
            uiWebView.processIntent(intent);
        }
    }

    @Override
    public void onUIRefresh(String viewId, int actionId, Object obj) {
        super.onUIRefresh(viewId, actionId, obj);
    }

    @Override
    public void runAction(String aciton, int position, Object obj) {
        super.runAction(aciton, position, obj);
    }

    public void setFragment(PageEntity<? extends BaseEntity> pageEntity, IActionListener listener) {
        mPageEntity = pageEntity;
        mListener = listener;
    }

    @Override
    public String getAlias() {
        if (mPageEntity != null && mPageEntity instanceof ChannelEntity) {
            ChannelEntity channelEntity = (ChannelEntity) mPageEntity;
            return channelEntity.getTitle();
        }
        return null;
    }

    @Override
    public String getPageName() {
        // A fixed page name, the same for every channel, unlike getAlias.
        return "H5页面V2";
    }


}
