/*
 * Shows a poster page whose source url and title come from the launching link. runAction shows a
 * loader and requests the page. Both the success and failure callbacks pass their result to
 * onUIRefresh. There a null result shows a retry view, and anything else is handed to the list and
 * shown.
 */
package com.pritenor.video.feature.poster;

import android.os.Bundle;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.entity.PosterEntity;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.net.VideoApi;
import com.pritenor.video.ui.UITitleSwitcherBar;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A poster (person) page opened by fv://Poster?url=...: loads the page's rows with
 * VideoApi.getPosterFromUrl and lists them.
 */
public class PosterActivity extends CoreOnlineAppCompatActivity {

    private UITitleSwitcherBar vTitleBar;
    private UIRecyclerView vUIRecyclerView;
    private LinkEntity mLinkEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);
    }

    @Override
    public void initFindViews() {
        vTitleBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
        vUIRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recyclerview);
        vTitleBar.setImgLeft(R.drawable.selector_back_gray, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViewsValue() {
        // The link must be read before runAction, which takes its url parameter.
        mLinkEntity = VEntitys.getLinkEntity(getIntent());
        // The title comes from the link's title parameter, with "" passed as the fallback.
        vTitleBar.setTitle(0, TxtUtils.isEmpty(mLinkEntity.getParams("title"), ""));
        vUIRecyclerView.setUIFactory(new UIFactory());
        // Starts the first load. runAction ignores its arguments, so any action string triggers
        // the same request.
        runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
    }

    @Override
    public void initViewsEvent() {
    }

    @Override
    public void runAction(String action, int what, Object data) {
        // Each call shows the loading bar and requests the same url again; this is also how retry
        // reloads.
        vUIRecyclerView.showListLoadingBar();
        Call<PosterEntity> call = VideoApi.get().getPosterFromUrl(mLinkEntity.getParams("url"));
        call.enqueue(new HttpCallback<PosterEntity>() {
            @Override
            protected void onSuccess(Call<PosterEntity> call, Response<PosterEntity> response) {
                // A success with a null body reaches onUIRefresh as null and gets the same retry
                // view as a failure.
                onUIRefresh("com.pritenor.video.KEY_FEED_LIST", 0, response.body());
            }

            @Override
            protected void onFail(Call<PosterEntity> call, HttpException e) {
                onUIRefresh("com.pritenor.video.KEY_FEED_LIST", 0, null);
            }
        });
    }

    @Override
    public void onUIRefresh(String action, int what, Object data) {
        // The reply can arrive after the screen is gone; views are not touched then.
        if (isDestroy()) {
            return;
        }
        if (data == null) {
            // Retry starts a fresh request through runAction, which shows the loading bar again.
            vUIRecyclerView.showNetWrokRetry(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
                }
            });
            return;
        }
        // The page data is set first, then the list is told to show it, and only then is the
        // loading view hidden.
        vUIRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, data);
        vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        vUIRecyclerView.hideLoadingView();
    }

    @Override
    public String getPageName() {
        return "Poster";
    }
}
