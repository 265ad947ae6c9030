/*
 * Shows a captured screenshot above a paged grid of share targets and sends the image to the
 * target the user picks. setData hands in the target intent, image path, MediaStore title, theme
 * and an optional decoded bitmap, and keeps them as arguments until the fragment is attached.
 * onCreateView reads those arguments, or the saved state, and decodes the bitmap from the path if
 * needed. It then connects a ResolverAdapter to a ViewPager, with a PagerPoint dot row that tracks
 * the current page. A selection goes to QQ, Qzone, WeChat or Moments through their SDK helpers;
 * any other target is launched for result with the image as an EXTRA_STREAM URI, and that result
 * closes the host activity.
 */
package com.pritenor.video.screenshot;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritenor.video.corevideo.R;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.ImageUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.shareutils.qq.QQUtils;
import com.pritenor.video.shareutils.wxapi.WxUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Implements the page listener only so that a page change can move the active dot.
 */
public class ShareFragment extends Fragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = "ShareFragment";
    /**
     * 主题，决定未选中分页点的样式
     */
    public static final int THEME_LIGHT = 0;
    /**
     * Default theme when neither the setData arguments nor the saved state supply one; only
     * THEME_LIGHT switches the unselected dot to its light drawable.
     */
    public static final int THEME_DARK = 1;
    /**
     * Request code for every intent-based share launch; onActivityResult closes the host activity
     * whenever this code comes back, whatever the result code.
     */
    private static final int REQUEST_CODE_SHARE = 0x01;
    /**
     * Bundle keys shared by the setData arguments, onSaveInstanceState and both restore paths, so
     * a value is read back under the same key after recreation.
     */
    private static final String KEY_THEME = "key_theme";
    private static final String KEY_TARGET_INTENT = "key_target_intent";
    private static final String KEY_SHOTTED_BITMAP = "key_shotted_bitmap";
    private static final String KEY_LOCAL_URL = "key_local_url";
    private static final String KEY_LOCAL_FILE_NAME = "key_local_file_name";

    /**
     * Share to Facebook
     */
    public static final String INTENT_PACKAGENAME_SHARE_FACEBOOK = "com.facebook.katana";
    public static final String INTENT_CLASSNAME_SHARE_FACEBOOK = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
    /**
     * Share to Twitter
     */
    public static final String INTENT_PACKAGENAME_SHARE_TWITTER = "com.twitter.android";
    public static final String INTENT_CLASSNAME_SHARE_TWITTER = "com.twitter.android.composer.ComposerActivity";

    /**
     * The QQ and Qzone class names send a pick to the QQ SDK helper instead of an intent launch;
     * the package constants are not read in this class.
     */
    public static final String INTENT_PACKAGENAME_SHARE_QQ = "com.tencent.mobileqq";
    public static final String INTENT_CLASSNAME_SHARE_QQ = "com.tencent.mobileqq.activity.JumpActivity";

    public static final String INTENT_PACKAGENAME_SHARE_QZONE = "com.qzone";
    public static final String INTENT_CLASSNAME_SHARE_QZONE = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";

    /**
     * Of the names below, the selection listener compares only the Miliao, Baidu disk, Baidu P2P,
     * Mi feedback, WeChat and Moments entries; the rest are not referenced in this class.
     */
    public static final String INTENT_CLASSNAME_SHARE_FLIPBOARD = "flipboard.activities.ShareActivityAlias";
    public static final String INTENT_CLASSNAME_SHARE_WEIBO = "com.sina.weibo.composerinde.ComposerDispatchActivity";
    public static final String INTENT_CLASSNAME_SHARE_MILIAO = "com.xiaomi.channel.share.MLShareActivity";
    public static final String INTENT_CLASSNAME_SHARE_MILIAO_GUANGBO = "com.xiaomi.channel.share.MLShareToFeedsActivity";
    public static final String INTENT_CLASSNAME_SHARE_BAIDU_DISK = "com.baidu.netdisk.ui.ReceiveShareFileActivity";
    public static final String INTENT_CLASSNAME_SHARE_BAIDU_P2P = "com.baidu.netdisk.p2pshare.ui.ReceiverP2PShareFileActivity";
    public static final String INTENT_CLASSNAME_SHARE_GMAIL = "com.google.android.gm.ComposeActivityGmail";
    public static final String INTENT_CLASSNAME_SHARE_LINKEDIN = "com.linkedin.android.l2m.deeplink.DeepLinkHelperActivity";
    public static final String INTENT_CLASSNAME_SHARE_MMS = "com.android.mms.ui.ComposeMessageRouterActivity";
    public static final String INTENT_CLASSNAME_SHARE_WHATAPP = "com.whatsapp.ContactPicker";
    public static final String INTENT_CLASSNAME_SHARE_GTALK = "com.google.android.apps.hangouts.phone.ShareIntentActivity";
    public static final String INTENT_CLASSNAME_SHARE_MI_FEEDBACK = "com.miui.bugreport.ui.FeedbackActivity";
    public static final String INTENT_CLASSNAME_SHARE_MIDRIVE = "com.android.midrive.activity.MiDriveActivity";
    public static final String INTENT_CLASSNAME_SHARE_WECHAT = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String INTENT_CLASSNAME_SHARE_WECHAT_MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String INTENT_CLASSNAME_SHARE_SCANNER = "com.xiaomi.scanner.app.ScanActivity";
    public static final String INTENT_CLASSNAME_SHARE_QLINK = "cooperation.qlink.QlinkShareJumpActivity";
    public static final String INTENT_CLASSNAME_SHARE_MIDROP = "com.xiaomi.midrop.sender.ui.TransmissionActivity";

    public static final String INTENT_PACKAGENAME_SHARE_GOOGLE = "com.google.android";

    private boolean mIsConfigurationChanged = false;

    /**
     * MediaStore title used to look up an existing image row for the share URI.
     */
    private String mLocalFileName = "";
    private ViewPager mViewPager;
    private ResolverAdapter mAdapter;
    private PagerPoint mPoint;

    /**
     * Preview bitmap owned by this fragment. It is recycled in onDestroy, including one passed in
     * through setData, so callers must not draw it afterwards.
     */
    private Bitmap mBitmap;
    private String mLocalUrl;
    private ImageView mShareImage;
    private ImageView mCloseShare;
    private Intent mSharePendingIntent;
    private String mShareClassName;

    private boolean mIsLiveVideo = false;
    /**
     * Base intent given to ResolverAdapter to build the target list; it is restored from the
     * arguments or from saved state.
     */
    private Intent mTarIntent = null;

    private int mTheme = THEME_DARK;

    /**
     * Can run before or after the view exists. With a view, the preview is swapped at once, and a
     * null bmp with a non-empty url is decoded at screen height by width. The intent and theme go
     * only into the arguments bundle, not into fields, so they take effect only at the next
     * onCreateView and only if the fragment is not yet added.
     */
    public void setData(Intent intent, int theme, String url, String name, Bitmap bmp,
            boolean isLiveVideo) {
        if (mShareImage != null) {
            if (bmp == null && !TextUtils.isEmpty(url)) {
                bmp = ImageUtils.getBitmap(url,
                        DeviceUtils.getInstance().getScreenHeightPixels(),
                        DeviceUtils.getInstance().getScreenWidthPixels());
            }
            // The identity check skips re-setting the image when the caller passes the bitmap that
            // is already shown.
            if (null != bmp && mBitmap != bmp) {
                mShareImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mShareImage.setImageBitmap(bmp);
            }
        }
        mLocalUrl = url;
        mLocalFileName = name;
        mBitmap = bmp;
        mIsLiveVideo = isLiveVideo;
        // Arguments are rewritten only while the fragment is not added; any exception while
        // building or setting them is swallowed, which leaves the earlier arguments in place.
        if (!isAdded()) {
            try {
                Bundle bundle = new Bundle();
                bundle.putParcelable(KEY_TARGET_INTENT, intent);
                bundle.putString(KEY_LOCAL_URL, url);
                bundle.putString(KEY_LOCAL_FILE_NAME, name);
                bundle.putInt(KEY_THEME, theme);
                setArguments(bundle);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreacomteView");
        super.onCreateView(inflater, container, savedInstanceState);
        DeviceUtils.adjustNotchNotch(getActivity().getWindow());
        mIsConfigurationChanged = false;

        // A fresh creation has no saved state, so the setData arguments become the source; after
        // recreation the bundle written by onSaveInstanceState is used. Both carry the same four
        // keys.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
            Log.w(TAG, "bundle == null || target intent  be null");
        }

        if (savedInstanceState != null) {
            mTheme = savedInstanceState.getInt(KEY_THEME, THEME_DARK);
            mLocalUrl = savedInstanceState.getString(KEY_LOCAL_URL);
            mLocalFileName = savedInstanceState.getString(KEY_LOCAL_FILE_NAME);
            mTarIntent = savedInstanceState.getParcelable(KEY_TARGET_INTENT);
        }

        View rootView = inflater.inflate(R.layout.share_layout1, container, false);

        //初始化view
        mViewPager = (ViewPager) rootView.findViewById(R.id.chooser_pager);
        mShareImage = (ImageView) rootView.findViewById(R.id.share_image);

        // The bitmap is not saved in state, so after recreation it is decoded again from the
        // stored path.
        if (mBitmap == null && !TextUtils.isEmpty(mLocalUrl)) {
            mBitmap = ImageUtils.getBitmap(mLocalUrl,
                    DeviceUtils.getInstance().getScreenHeightPixels(),
                    DeviceUtils.getInstance().getScreenWidthPixels());
        }
        if (null != mBitmap) {
            mShareImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mShareImage.setImageBitmap(mBitmap);
        } else {
            // Without an image there is nothing to share, so the user is told and the host
            // activity closes. This early return leaves the close button, adapter and dot row
            // unset, so requery must not be called afterwards.
            ToastUtils.getInstance().showToast(R.string.screen_shot_failure);
            getActivity().finish();
            return rootView;
        }

        mCloseShare = (ImageView) rootView.findViewById(R.id.closeButton);
        mCloseShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });

        //设置adapter
        Drawable unselect = getResources().getDrawable(
                mTheme == THEME_LIGHT ? R.drawable.unselected_point_light :
                        R.drawable.unselected_point_dark);
        Drawable select = getResources().getDrawable(R.drawable.selected_point);
        // The theme picks only the unselected dot drawable. The row starts with one dot per
        // adapter page, with page 0 active.
        mPoint = new PagerPoint((LinearLayout) rootView.findViewById(R.id.pager_point_layout),
                unselect, select);
        mAdapter = new ResolverAdapter(getActivity(), mTarIntent, mTheme, true);
        mPoint.notifyPointCountChanged(mAdapter.getCount(), 0);
        // Registering this fragment lets onPageSelected keep the active dot in step with the
        // pager.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
        // All share handling starts from this listener's callback.
        mAdapter.setOnIntentSelectedListener(mOnIntentSelectedListener);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsConfigurationChanged = true;
        Log.d(TAG, "onConfigurationChanged");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        mIsConfigurationChanged = true;
        // Only the path, title, target intent and theme are saved; onCreateView decodes the bitmap
        // again from the path.
        outState.putParcelable(KEY_TARGET_INTENT, mTarIntent);
        outState.putString(KEY_LOCAL_URL, mLocalUrl);
        outState.putString(KEY_LOCAL_FILE_NAME, mLocalFileName);
        outState.putInt(KEY_THEME, mTheme);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.d(TAG, "onViewStateRestored");
        // Runs after onCreateView and reloads the same four keys from the saved bundle, so it
        // leaves alone the values onCreateView already took from it; with no saved state nothing
        // changes.
        if (null != savedInstanceState) {
            mTheme = savedInstanceState.getInt(KEY_THEME, THEME_DARK);
            mLocalUrl = savedInstanceState.getString(KEY_LOCAL_URL);
            mLocalFileName = savedInstanceState.getString(KEY_LOCAL_FILE_NAME);
            mTarIntent = savedInstanceState.getParcelable(KEY_TARGET_INTENT);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including a cancelled share, closes the host activity.
        if (REQUEST_CODE_SHARE == requestCode) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // mAdapter is still null when onCreateView returned early because the bitmap was missing.
        if (mAdapter != null) {
            mAdapter.release();
        }
        // Frees the pixel memory now; the isRecycled check avoids recycling the same object twice.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page indices match dot indices one to one, because notifyPointCountChanged creates one
        // dot per adapter page.
        mPoint.notifyActivePointChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 刷新列表
     */
    public void requery(Intent intent) {
        // Needs an onCreateView that finished with a bitmap, because only that path sets mAdapter
        // and mPoint. When the adapter reports a change, the pager returns to page 0 and the dot
        // row is rebuilt for the new page count.
        if (mAdapter.requery(intent)) {
            mViewPager.setCurrentItem(0);
            mPoint.notifyPointCountChanged(mAdapter.getCount(), mViewPager.getCurrentItem());
        }
    }

    /**
     * Finds images whose MediaStore title equals title and returns a content URI string for the
     * last matching row; for example, rows with ids 12 and 40 give the URI ending in /40. It
     * returns an empty string when nothing matches, the cursor is null, or any error is thrown,
     * and the listener then falls back to FileProvider.
     */
    private String getImageFromSystem(Context context, String title) {
        Log.i(TAG, "getImageFromSystem : get image from  media store for " + title);
        Cursor cursor = null;
        String url = "";
        try {
            cursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Images.Media.TITLE + "=?",
                            new String[] {title}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    if (id != -1) {
                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        url = uri.toString();
                    }
                    Log.i(TAG, "getImageFromSystem id " + id);
                } while (cursor.moveToNext());
            }
            Log.i(TAG, "url = " + url);
        } catch (Throwable e) {
        } finally {
            // The cursor is closed on every path, including after a swallowed error.
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

    /**
     * Adds the file at pth to MediaStore under title, with the description "sharepic". insertImage
     * returns the new row's content URI as a string, and parseId reads the trailing row id from
     * it. Failures are only logged, and nothing is returned to the caller.
     */
    private void insertImageToSystem(Context context, String pth, String title) {
        Log.i(TAG, "insertImageToSystem : insert the bitmap into media store for " + mLocalFileName);
        try {
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    pth,
                    title,
                    "sharepic");
            Uri uri = Uri.parse(url);
            long id = ContentUris.parseId(uri);
            if (id < 0) {
                Log.w(TAG,
                        "insertImageToSystem :insert the bitmap into media store failed");
            }
            Log.w(TAG,
                    "insertImageToSystem :insert the bitmap into media store successful " + id);
        } catch (FileNotFoundException e) {
            Log.w(TAG,
                    "insertImageToSystem : insert the bitmap into media store failed", e);
        } catch (Exception e) {
            Log.w(TAG,
                    "insertImageToSystem : insert the bitmap into media store failed", e);
        }
    }

    /**
     * Row of dot indicators under the pager, one ImageView per page, with the current page's dot
     * drawn using the active drawable.
     */
    private static class PagerPoint {

        private int mPointMargin;
        private LinearLayout mPointLayout;
        private Drawable mNormalDrawable;
        private Drawable mActiveDrawable;
        /**
         * Index of the dot currently drawn as active, so that the next change can reset it.
         */
        private int mActivePoint = 0;

        PagerPoint(LinearLayout pointLayout, Drawable unselect, Drawable select) {
            mPointLayout = pointLayout;
            mPointMargin = pointLayout.getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.pager_point_margin);
            mNormalDrawable = unselect;
            mActiveDrawable = select;
        }

        /**
         * Rebuilds the row from scratch: totalCount 3 with cur 0 gives active, normal, normal.
         * With totalCount 0 the row is empty, and a cur outside the range marks no dot but is
         * still stored as active.
         */
        public void notifyPointCountChanged(int totalCount, int cur) {
            mPointLayout.removeAllViews();
            for (int i = 0; i < totalCount; i++) {
                ImageView point = generatorPoint();
                setImageDrawable(point, cur == i ? mActiveDrawable : mNormalDrawable);
                mPointLayout.addView(point, i);
            }
            mActivePoint = cur;
        }

        public void notifyActivePointChanged(int cur) {
            int childCount = mPointLayout.getChildCount();
            // Out-of-range pages are ignored. The old index may have no child, for example after a
            // rebuild with cur past the end; getChildAt then returns null and setImageDrawable
            // skips it.
            if (cur > -1 && cur < childCount) {
                ImageView point = (ImageView) mPointLayout.getChildAt(mActivePoint);
                setImageDrawable(point, mNormalDrawable);
                point = (ImageView) mPointLayout.getChildAt(cur);
                setImageDrawable(point, mActiveDrawable);
                mActivePoint = cur;
            }
        }

        private void setImageDrawable(ImageView imageview, Drawable drawable) {
            if(imageview != null) {
                imageview.setImageDrawable(drawable);
            }
        }

        /**
         * Each dot wraps its drawable with equal left and right margins from pager_point_margin,
         * so neighbouring dots are twice that margin apart.
         */
        private ImageView generatorPoint() {
            ImageView point = new ImageView(mPointLayout.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = mPointMargin;
            point.setLayoutParams(params);
            return point;
        }
    }

    /**
     * Set on ResolverAdapter in onCreateView; receives the intent of the chosen target.
     */
    public interface OnIntentSelectedListener {

        void onIntentSelected(Intent intent);
    }

    /**
     * 注册intent点击事件
     */
    OnIntentSelectedListener mOnIntentSelectedListener = new OnIntentSelectedListener() {
        @Override
        public void onIntentSelected(Intent intent) {
            // Nothing can be shared without an image path.
            if (intent == null || TextUtils.isEmpty(mLocalUrl)) {
                return;
            }


            // This field is set below, past the SDK shares, and cleared only after
            // startActivityForResult returns, so a second pick is dropped while one launch is in
            // progress.
            if (mSharePendingIntent != null) {
                Log.w(TAG, "already preparing for a pending intent, skip this");
                return;
            }


            // The picked intent must carry a component, because its class name decides the route
            // below.
            mShareClassName = intent.getComponent().getClassName();

            //仅这几个目标在N以下用file://读取，其它走媒体库或FileProvider
            Uri intentUri = null;
            if (TextUtils.equals(mShareClassName, INTENT_CLASSNAME_SHARE_MILIAO) ||
                    TextUtils.equals(mShareClassName, INTENT_CLASSNAME_SHARE_BAIDU_DISK) ||
                    TextUtils.equals(mShareClassName, INTENT_CLASSNAME_SHARE_BAIDU_P2P) ||
                    TextUtils.equals(mShareClassName, INTENT_CLASSNAME_SHARE_MI_FEEDBACK)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intentUri = Uri.parse("file://" + mLocalUrl);
                }
            }
            // Used only by the QQ and Qzone shares: a completed share closes the host activity,
            // while an error or cancel only logs and leaves this screen open for another pick.
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    getActivity().finish();
                    Log.d(TAG, "uiListener : onComplete");
                }

                @Override
                public void onError(UiError uiError) {
                    Log.d(TAG, "uiListener : onError");
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "uiListener : onCancel");
                }
            };
            // QQ, Qzone, WeChat and Moments get the raw path through their SDK helpers and return
            // before mSharePendingIntent is set, so the pending guard above never blocks them.
            if (TextUtils.equals(mShareClassName, INTENT_CLASSNAME_SHARE_QQ)) {
                QQUtils.getInstance().shareImageToQQ(getActivity(), QQUtils.getInstance().getTencent(getActivity()),mLocalUrl, listener);
                return;
            }
            if (TextUtils.equals(mShareClassName, INTENT_CLASSNAME_SHARE_QZONE)) {
                QQUtils.getInstance().shareImageToQzone(getActivity(), QQUtils.getInstance().getTencent(getActivity()), mLocalUrl, listener);
                return;
            }
            if (TextUtils.equals(mShareClassName, INTENT_CLASSNAME_SHARE_WECHAT)) {
                WxUtils.getInstance().shareImageToWxSession(getActivity(), mLocalUrl);
                return;
            }

            if (TextUtils.equals(mShareClassName, INTENT_CLASSNAME_SHARE_WECHAT_MOMENTS)) {
                WxUtils.getInstance().shareImageToWxTimeLine(getActivity(), mLocalUrl);
                return;
            }

            mSharePendingIntent = intent;
            // A MediaStore row with the same title is preferred; only an empty lookup leads to a
            // FileProvider URI built from the path under the app's authority.
            if (intentUri == null) {
                File file = new File(mLocalUrl);
                String db = getImageFromSystem(getActivity(), mLocalFileName);
                Log.i(TAG,
                        "mOnIntentSelectedListener share url " + db);
                if (TextUtils.isEmpty(db)) {
                    intentUri = FileProvider.getUriForFile(getActivity(),
                            AppUtils.FILE_PROVIDER_AUTHORITIES, file);
                } else {
                    intentUri = Uri.parse(db);
                }
            }
            // The intent from the adapter is modified in place. The read grant lets the receiving
            // app open a content URI, which it could not otherwise read.
            mSharePendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mSharePendingIntent.putExtra(Intent.EXTRA_STREAM, intentUri);
            mSharePendingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // REQUEST_CODE_SHARE ties this launch to onActivityResult, which closes the host
            // activity.
            startActivityForResult(mSharePendingIntent, REQUEST_CODE_SHARE);
            mSharePendingIntent = null;
        }
    };
}
