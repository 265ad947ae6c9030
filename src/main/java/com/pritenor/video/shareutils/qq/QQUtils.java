/*
 * Keeps one lazily created Tencent SDK instance behind a singleton and packs share parameters into
 * a Bundle for the SDK's shareToQQ and shareToQzone calls. A caller first obtains the instance
 * with getTencent, then passes it to a share method with the Activity and IUiListener that receive
 * the SDK's result. The webpage variants set req_type 1 and the image variants 5. Only the webpage
 * variants return early on a null Tencent.
 */
package com.pritenor.video.shareutils.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QQUtils {

    private static QQUtils mInstance;
    private Tencent mTencent;
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    private QQUtils() {

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * test stops two racing threads from each creating one.
     */
    public static QQUtils getInstance() {
        if (mInstance == null) {
            synchronized (QQUtils.class) {
                if (mInstance == null) {
                    mInstance = new QQUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * The first call fixes the instance, and later calls return it and ignore their context.
     * Passing the application context keeps the SDK from holding an Activity.
     */
    public Tencent getTencent(Context context) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
        }
        return mTencent;
    }

    /**
     * 分享网页到QQ好友
     */
    public void shareToQQ(Tencent tencent, Activity activity, IUiListener iUiListener, String targetUrl, String title, String summary, String imageUrl) {
        // A null Tencent ends the call without building the Bundle or notifying the listener.
        if (tencent == null) {
            return;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);// 必填	标题
        params.putString("summary", summary);// 选填 摘要
        params.putString("targetUrl", targetUrl);// 必填 跳转URL
        params.putString("imageUrl", imageUrl);// 选填 封面图
        tencent.shareToQQ(activity, params, iUiListener);
    }

    /**
     * 分享网页到QZone，需要传入ImageUrl数组
     */
    public void shareToQZone(Tencent tencent, Activity activity, IUiListener iUiListener, String targetUrl, String title, String summary, String imageUrl) {
        if (tencent == null) {
            return;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);//分享的标题
        params.putString("summary", summary);//分享的摘要
        params.putString("targetUrl", targetUrl);//分享的链接

        // The QZone key takes a list, so the single URL is wrapped in a one-element list; a null
        // imageUrl becomes a list holding null.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);//分享的图片, 以ArrayList<String>的类型传入
        tencent.shareToQzone(activity, params, iUiListener);
    }

    /**
     * 分享到QQ好友:
     * 不支持多张图片分享
     *
     * @param imageLocalUrl SD卡本地的图片路径
     */
    public void shareImageToQQ(Activity activity, Tencent tencent, String imageLocalUrl, IUiListener mIUiListener) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageLocalUrl);
        tencent.shareToQQ(activity, params, mIUiListener);
    }

    /**
     * 分享图片到QZone
     *
     * @param imageLocalUrl SD本地的图片路径
     */
    public void shareImageToQzone(Activity activity, Tencent tencent, String imageLocalUrl, IUiListener mIUiListener) {
        final Bundle params = new Bundle();
        //分享图片
        params.putString("imageLocalUrl", imageLocalUrl);
        //分享图片
        params.putInt("req_type", 5);
        // Unlike shareImageToQQ, this also puts cflag 1 into the Bundle, and both methods send
        // through tencent.shareToQQ.
        params.putInt("cflag", 1);
        tencent.shareToQQ(activity, params, mIUiListener);
    }

}
