/*
 * Shows a subscribed-author list screen. The activity sets its layout, then adds a
 * SubscribeAuthorListFragment to the container, set up for use from this activity with type 2 and
 * no bottom layer. The back icon switches to a white drawable when the shared preference "isDark"
 * equals "1", and tapping it finishes the activity.
 */
package com.pritenor.video.feature.subscribe;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.pritenor.video.R;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.core.feature.subscribe.SubscribeAuthorListFragment;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class SubscribeAuthorListActivity extends CoreOnlineFragmentActivity {
    private ImageView mViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_author_list);
    }

    @Override
    public void initFindViews() {
        mViewBack = (ImageView) findViewById(R.id.iv_back);

        // The preference defaults to "0", so the layout's own back drawable stays unless dark mode
        // has been stored as "1".
        if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference(
                "isDark", "0"), "1"))
            mViewBack.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back_white));

        SubscribeAuthorListFragment fragment = new SubscribeAuthorListFragment();
        fragment.setFromAuthorListActivity(true);
        fragment.setAlfType(2);
        fragment.setShowBottomLayer(false);
        getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container, fragment).commit();
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(mContext, true);
    }

    @Override
    public void onUIRefresh(String key, int type, Object data) {

    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void initBase() {

    }

    @Override
    public void initViewsEvent() {
        // mViewBack is assigned in initFindViews, which must run before this for the listener to
        // attach.
        mViewBack.setOnClickListener(view -> finish());
    }

    @Override
    public void runAction(String key, int type, Object data) {

    }
}
