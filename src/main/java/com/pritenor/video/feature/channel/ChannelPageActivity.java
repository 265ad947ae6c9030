/*
 * Hosts a channel page. It reads the ref and entity id from the launching intent, asks
 * ChannelPagePresenter for the page data, and receives the result through the
 * ChannelPageContract.View callbacks. On updateChannelPage it sets up the search bar and floating
 * button presenters, then adds or refreshes a single ChannelFeedListFragment in fr_container.
 * Pull-to-refresh and load-more events reach runAction as keys and are forwarded to the presenter.
 * Their results are pushed into the fragment as KEY_FEED_LIST followed by KEY_UI_SHOW.
 */
package com.pritenor.video.feature.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.pritenor.video.R;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.entity.ChannelPageEntity;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.feature.channel.feature.floatbutton.UIChannelFloatingButton;
import com.pritenor.video.feature.channel.feature.floatbutton.UIChannelFloatingButtonPresenter;
import com.pritenor.video.feature.channel.feature.titlebar.UIChannelBarPresenter;
import com.pritenor.video.feature.channel.feature.titlebar.UIChannelSearchBar;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;

public class ChannelPageActivity extends CoreOnlineAppCompatActivity implements ChannelPageContract.View{
    private static final String TAG = "ChannelPageActivity";
    private UIChannelFloatingButton vChannelFloatingButton;
    private UIChannelSearchBar vChannelTopBar;
    private FrameLayout vContainer;
    private String mRef;
    private String mEntityId;
    private ChannelFeedListFragment mFragment;
    /**
     * Built with this activity as its view when the activity object is created, so it exists
     * before onCreate sends the first request. For that reason setPresenter is left empty.
     */
    private ChannelPagePresenter mChannelPagePresenter = new ChannelPagePresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_page);
        if (getIntent() != null) {
            LogUtils.d(TAG, "intent != null");
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // If the intent carries no extras, mRef and mEntityId keep their previous values,
                // which are null on first creation.
                mRef = bundle.getString("ref");
                mEntityId = bundle.getString("entity_id");
            }
            requestNewChannel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mRef = bundle.getString("ref");
                mEntityId = bundle.getString("entity_id");
            }
            // A new intent reuses the existing activity and fragment, so updateChannelPage
            // refreshes the fragment instead of adding it again.
            requestNewChannel();
        }
        LogUtils.d(TAG, "onCreate");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press is first offered to the fragment's onBackPressed. If the fragment consumes
        // it, the activity does not handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFragment != null && mFragment.onBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void requestNewChannel() {
        mChannelPagePresenter.requestChannelPageData(mRef, mEntityId, false);
    }

    @Override
    public void initFindViews() {
        vChannelFloatingButton = (UIChannelFloatingButton) findViewById(R.id.ui_channel_floating_button);
        vChannelTopBar = (UIChannelSearchBar) findViewById(R.id.ui_channel_search_bar);
        vContainer = (FrameLayout) findViewById(R.id.fr_container);
    }

    @Override
    public void initViewsValue() {

    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void runAction(String key, int value, Object object) {
        LogUtils.d(TAG, "action:" + key);
        // pull down to refresh
        if ("com.pritenor.video.LISTVIEW_PULL_DOWN_TO_REFRESH".equals(key)) {
            // A refresh passes no entity id and asks the presenter to check local data. The first
            // request, by contrast, passes the intent's entity id and false.
            mChannelPagePresenter.requestRefreshList(mRef, null, true);
        } else if ("com.pritenor.video.LISTVIEW_LAST_ITEM_VISIBLE".equals(key)) {
            mChannelPagePresenter.requestFeedListMore(mRef);
        } else if ("KEY_AFTER_FEED_LIST".equals(key)) {
            if(mFragment!=null){
                // Raised after a feed list has been shown, so the fragment can decide whether to
                // start playing its first item.
                mFragment.checkStartFirstPlay();
            }
        }
    }

    @Override
    public void onUIRefresh(String key, int flag, Object object) {

    }

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void setPresenter(ChannelPageContract.Presenter presenter) {
    }

    @Override
    public void updateChannelPage(ChannelEntity channelEntity, ChannelPageEntity channelPageEntity) {
        LogUtils.d(TAG, "updateChannelPage");
        // A fresh bar presenter and floating button presenter are created on every page update,
        // each bound to the current ref.
        new UIChannelBarPresenter(vChannelTopBar).requestChannelTopBarEntity(mRef, null);

        UIChannelFloatingButtonPresenter presenter = new UIChannelFloatingButtonPresenter(vChannelFloatingButton, mRef);
        presenter.requestShowBubble();
        final FragmentManager manager = getSupportFragmentManager();
        // The fragment is created once and reused. setFragment hands it the new channel data and
        // this activity before it is either attached or refreshed.
        if (mFragment == null) {
            mFragment = new ChannelFeedListFragment();
        }
        mFragment.setFragment(channelEntity, this);
        if (!mFragment.isAdded()) {
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved, at the cost of that transaction not being restored.
            manager.beginTransaction().add(R.id.fr_container, mFragment).commitAllowingStateLoss();
        } else {
            mFragment.onUIRefresh("com.pritenor.video.KEY_FEED_LIST", 0, channelEntity);
        }

        // KEY_UI_SHOW is handed to AsyncTaskUtils.runOnUIHandler instead of being called inline
        // after the add or refresh.
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                mFragment.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
            }
        });

        // After every update, whether the fragment was just added or only refreshed, it is marked
        // visible and its start-with-control flag is set.
        mFragment.setUserVisibleHint(true);
        mFragment.setStartWithControll(true);
    }

    @Override
    public void updateChannelPageError() {

    }

    @Override
    public void onRequestFeedListMore(ChannelEntity channelEntity) {
        // A null result from the presenter is ignored, leaving the current list on screen.
        if(channelEntity == null){
            return;
        }
        mFragment.onUIRefresh("com.pritenor.video.KEY_FEED_LIST", 0, channelEntity);
        mFragment.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    @Override
    public void onRequestFeedListRefresh(ChannelEntity channelEntity) {
        if(channelEntity == null){
            return;
        }
        mFragment.onUIRefresh("com.pritenor.video.KEY_FEED_LIST", 0, channelEntity);
        mFragment.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    /**
     * Returns the activity itself, which the presenter reads through the View contract.
     */
    @Override
    public Context getContext() {
        return ChannelPageActivity.this;
    }
}
