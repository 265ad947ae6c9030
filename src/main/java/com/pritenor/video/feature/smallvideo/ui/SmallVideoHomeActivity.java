/*
 * Hosts SmallVideoHomeFragment in the activity's content view and offers the back key to it first.
 * The fragment is looked up by tag before a new one is added. This way a fragment that the
 * FragmentManager restored after recreation is reused instead of a second one being stacked on it.
 * Private helpers read the launch extras for list position, video id and referrer.
 */
package com.pritenor.video.feature.smallvideo.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;

public class SmallVideoHomeActivity extends CoreOnlineFragmentActivity {
    private static final String TAG = "SmallVideoHomeActivity";
    private SmallVideoHomeFragment mFragment;

    @Override
    public String getPageName() {
        return "小视频首页";
    }

    @Override
    protected void initBase() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the earlier fragment under TAG; adding
        // another one here would place two copies in the content view.
        mFragment = (SmallVideoHomeFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (mFragment == null) {
            mFragment = new SmallVideoHomeFragment();
            addFragment(android.R.id.content, mFragment, TAG);
        }
    }

    private void addFragment(@IdRes int containerViewId,
                             @NonNull Fragment fragment,
                             @NonNull String fragmentTag) {
        // disallowAddToBackStack makes any addToBackStack call on this transaction throw, so the
        // fragment never becomes a back-stack entry.
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerViewId, fragment, fragmentTag)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the fragment reports that it handled back, the key is consumed here; otherwise the
        // activity's default key handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            boolean onBack = dispatchOnBackEvent();
            if (onBack) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将返回键事件交给Fragment处理。
     */
    private boolean dispatchOnBackEvent() {
        // With no fragment, this returns false and back falls through to the default handling.
        if (mFragment != null) {
            return mFragment.onBackPressed();
        }
        return false;
    }

    private int getPosition() {
        // Defaults to 0 when the intent has no "small_video_position" extra.
        return getIntent().getIntExtra("small_video_position", 0);
    }

    private boolean isFromHome() {
        // The referrer comes from the "small_video_ref" extra. TextUtils.equals treats a missing
        // extra as a non-match instead of throwing.
        return TextUtils.equals(getRef(), "small_video_ref_home");
    }

    private boolean isFromAuthorPage() {
        // "small_video_ref_author" is the value the author page puts in its play parameters when a
        // video is opened from it.
        return TextUtils.equals(getRef(), "small_video_ref_author");
    }

    private boolean isFromPush(){
        // Unlike the other referrer checks, this one ignores case; calling it on the literal means
        // a null referrer returns false.
        return "Push".equalsIgnoreCase(getRef());
    }

    private String getVid() {
        return getIntent().getStringExtra("video_id");
    }

    private String getRef() {
        return getIntent().getStringExtra("small_video_ref");
    }

    @Override
    public void initFindViews() {
    }

    @Override
    public void initViewsValue() {
    }

    @Override
    public void initViewsEvent() {
    }

    @Override
    public void onUIRefresh(String action, int code, Object data) {
    }

    @Override
    public void runAction(String action, int code, Object data) {
    }
}
