/*
 * Takes a single screenshot with the platform screen-capture API and then offers the picture for
 * sharing. On creation or on a new intent it reads the live/online flags from the intent and
 * checks storage write permission. Once the permission is granted it asks the system for media
 * projection consent. It passes the granted result to Shotter, and on completion shows a success
 * toast and a ShareFragment that holds an image send intent. A saved-state flag stops a recreated
 * activity from restarting this flow.
 */
package com.pritenor.video.screenshot;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritenor.video.common.core.CoreOnlineAppCompatActivity;
import com.pritenor.video.common.utils.NavigationUtils;
import com.pritenor.video.corevideo.R;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.PermissionUtils;
import com.pritenor.video.framework.utils.ToastUtils;

/**
 * 屏幕截图的界面
 */
public class ScreenShotActivity extends CoreOnlineAppCompatActivity {
    private static final String TAG = ScreenShotActivity.class.getSimpleName();
    /**
     * onSaveInstanceState writes true under this key, so any recreation from a saved Bundle reads
     * true here.
     */
    private static final String KEY_Configuration = "key_Configuration_Changed";
    public static final String KEY_IS_LIVE_VIDEO = "key_Is_Live_video";
    public static final String KEY_IS_ONLINE_VIDEO = "key_Is_online_video";
    public static final String MIME_TYPE_IMAGE = "image/*";
    /**
     * onActivityResult matches against this code and finishes the activity for any other request
     * code.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 10387;
    
    /**
     * Set to true when the activity is restored from saved state or after onConfigurationChanged;
     * onCreate uses it once and then resets it.
     */
    private boolean mIsConfigurationChanged = false;
    private boolean mIsLiveVideo = false;
    private boolean mIsOnlineVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            this.mIsConfigurationChanged = savedInstanceState.getBoolean(KEY_Configuration);
        } else {
            this.mIsConfigurationChanged = false;
        }
        DeviceUtils.adjustNotchNotch(getWindow());
        handleIntent(getIntent());
        // A recreated activity skips this step, so the permission check and consent prompt do not
        // run a second time.
        if (!this.mIsConfigurationChanged) {
            grantPermissionAndContinue();
        }
        // Reset so that only a later configuration change or restore can set the flag again.
        this.mIsConfigurationChanged = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NavigationUtils.haveNavigation(this)) {
            NavigationUtils.hideNavigationBar(this);
        }
    }

    protected void handleIntent(Intent intent) {
        this.mIsLiveVideo = intent.getBooleanExtra(KEY_IS_LIVE_VIDEO, false);
        this.mIsOnlineVideo = intent.getBooleanExtra(KEY_IS_ONLINE_VIDEO, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Removes the share panel of an earlier shot before the new intent's flags are read and a
        // fresh capture starts.
        closeShareFragment();
        super.onNewIntent(intent);
        handleIntent(intent);
        grantPermissionAndContinue();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mIsConfigurationChanged = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as true whatever the current field holds, so every state save marks the next
        // onCreate as a recreation.
        outState.putBoolean(KEY_Configuration, true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            this.mIsConfigurationChanged = savedInstanceState.getBoolean(KEY_Configuration);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is finished whenever it stops, so it does not stay around after leaving the
        // foreground.
        finish();
    }

    /**
     * 请求屏幕截图权限
     */
    public void requestScreenShot() {
        // MediaProjectionManager exists only from API 21; on older devices only the failure toast
        // is shown and the activity stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager projectionManager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
        } else {
            ToastUtils.getInstance().showToast(R.string.screen_shot_failure_tips);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            finish();
            return;
        }
        // A refused consent or a missing result Intent ends the activity without capturing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            finish();
            return;
        }
        // The same full-screen state goes to both the Shotter constructor and startScreenShot.
        boolean isFullScreen = AppUtils.isFullScreen(this, null);
        final Shotter shotter = new Shotter(getApplicationContext(), data, isFullScreen);
        shotter.startScreenShot(new Shotter.OnShotListener() {
            @Override
            public void onFinish(String imagePath, String imageUri, Bitmap bitmap) {
                // The Shotter is released as soon as the image arrives, before any UI checks, so
                // it is freed even if the activity is already gone.
                shotter.onDestroy();
                if (!isFinishing() && !isDestroy()) {
                    // isDestroyed exists only from API 17, so older versions rely on the
                    // isFinishing/isDestroy checks above.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity)mContext).isDestroyed()) {
                        ToastUtils.getInstance().showToast(R.string.screen_shot_success);
                        setUpShareFragment(1, imagePath, imageUri, bitmap);
                    }
                }
            }
        }, isFullScreen);
    }

    // 关闭之前显示的分享fragment
    protected void closeShareFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ShareFragment");
        // Only a visible fragment is removed; a hidden one stays attached and setUpShareFragment
        // later shows it again.
        if (null != fragment && fragment.isVisible()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    protected void setUpShareFragment(int requestCode, String path, String imageId, Bitmap bitmap) {
        final Fragment shareFragment = getFragmentManager().findFragmentByTag("ShareFragment");
        final FragmentTransaction ft = getFragmentManager().beginTransaction();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE_IMAGE);

        // The fragment is looked up by tag, so only one share panel exists; setData loads the new
        // shot into it whether it is new or reused.
        Fragment frag = (null == shareFragment ? new ShareFragment() : shareFragment);
        ((ShareFragment)frag).setData(intent, requestCode, path, imageId, bitmap, mIsLiveVideo);
        // A detached fragment is added and a hidden one is shown; a visible one only gets new
        // data, and the commit carries no operations.
        if (!frag.isAdded()) {
            ft.add(getFragmentContainerId(), frag, "ShareFragment");
        } else if (frag.isHidden()) {
            ft.show(frag);
        }
        // commitAllowingStateLoss lets the callback commit even if the activity's state was
        // already saved.
        ft.commitAllowingStateLoss();
    }
    
    public void startFragment(Fragment fragment, String tag, boolean isAddBackStack, boolean isFirstAdd) {
        // A non-positive container id throws; the default android.R.id.content passes this check.
        if (getFragmentContainerId() <= 0) {
            throw new IllegalArgumentException("invalidate container id");
        }
        // With a non-empty tag that is already present the call does nothing; an empty or null tag
        // never stops a duplicate.
        if (!TextUtils.isEmpty(tag)) {
            if (null != getFragmentManager().findFragmentByTag(tag)) {
                return;
            }
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (isAddBackStack) {
            ft.addToBackStack(tag);
        }
        // isFirstAdd stacks the fragment on the container, while false replaces whatever the
        // container holds.
        if (isFirstAdd) {
            ft.add(getFragmentContainerId(), fragment, tag);
        } else {
            ft.replace(getFragmentContainerId(), fragment, tag);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void initFindViews() {
        
    }
    
    @Override
    public void initViewsEvent() {
        
    }
    
    @Override
    public void initViewsValue() {
        
    }

    @Override
    public void onUIRefresh(String key, int protocolCmd, Object param) {
        
    }
    
    @Override
    public void runAction(String key, int protocolCmd, Object param) {
        
    }
    
    @Override
    public String getPageName() {
        return TAG;
    }

    // 请求授权完成后回调，权限处理结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant, PermissionUtils runs this Runnable, which continues to the capture consent
        // request.
        PermissionUtils.onRequestPermissionsResult(this, new Runnable() {
            @Override
            public void run() {
                doAfterPermissionGranted();
            }
        }, null, requestCode, permissions, grantResults);
    }

    public void grantPermissionAndContinue() {
        // Storage permission is required before capturing; the request uses code 1 and its result
        // returns through onRequestPermissionsResult.
        if (!PermissionUtils.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionUtils.requestStoragePermissions(this, 1);
        } else {
            doAfterPermissionGranted();
        }
    }

    private void doAfterPermissionGranted() {
        requestScreenShot();
    }
    
    protected int getFragmentContainerId() {
        // The activity's root content view, so fragments are laid over the whole window.
        return android.R.id.content;
    }
}
