/*
 * Sends WeChat requests (login, mini program launch, webpage, text and image shares) through one
 * IWXAPI that createWxApi builds once, and routes login responses back to the listener that asked
 * for them. loginWxApp, toMiTvShopWXMiniProgram and the webpage shares go through sendReq, which
 * checks that WeChat is installed. The text and image shares call mApi.sendReq directly. Webpage
 * shares first load the thumbnail with Glide and send from its callback. Pending login listeners
 * live in mMap, keyed by request state, and onWxResponse removes each one as it delivers.
 */
package com.pritenor.video.shareutils.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.corevideo.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.ImageUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Iterator;

public class WxUtils implements WxConfig, IWxListener {

    private static WxUtils mInstance;
    /**
     * Shared by every send path; stays null until createWxApi or a share method first runs.
     */
    private IWXAPI mApi;

    private static final int THUMB_SIZE = 150;

    // 电视商城小程序原始ID
    private static final String TV_SHOP_WX_MINI_PROGRAM_USER_NAME = "YOUR_MINI_PROGRAM_USER_NAME";

    /**
     * mMap is created only here, so code that uses it relies on the instance coming from
     * getInstance.
     */
    private WxUtils() {
        if (mMap == null) {
            mMap = new HashMap<>();
        }
    }

    public static WxUtils getInstance() {
        if (mInstance == null) {
            synchronized (WxUtils.class) {
                if (mInstance == null) {
                    mInstance = new WxUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Pending login listeners keyed by request state. An entry leaves the map when onWxResponse
     * delivers to it or when removeAllListener runs.
     */
    private HashMap<String, IWxListener> mMap;

    /**
     * 移除所有listener
     */
    public void removeAllListener() {
        mMap.clear();
    }

    /**
     * Returns the cached API if there is one. Otherwise it creates the API with the application
     * context, registers APP_ID and logs the install state and supported API level. Later calls
     * ignore their context.
     */
    public IWXAPI createWxApi(Context context) {
        // 防止重新创建实例
        if (mApi != null) {
            return mApi;
        }
        mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, false);
        mApi.registerApp(APP_ID);
        LogUtils.d(TAG_WX_LOGIN, "checkWxInstalled", "isWXAppInstalled= " + mApi.isWXAppInstalled());
        LogUtils.d(TAG_WX_LOGIN, "checkWxInstalled", "getWXAppSupportAPI= " + mApi.getWXAppSupportAPI());
        return mApi;
    }

    /**
     * 拉起第三方微信登录
     */
    public boolean loginWxApp(Context context, IWxListener listener) {

        LogUtils.d(TAG_WX_LOGIN, "loginWxApp", "");

        // 微信授权请求
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE_USERINFO;
        // 用listener的hashCode区分回调的listener
        if (listener != null) {
            // Example: a listener whose hashCode is 12345 gets state midavia12345, and registering
            // it again overwrites that entry. The entry is added before sending, so it stays even
            // if sendReq returns false. A null listener gets the bare prefix, which has no map
            // entry, so no listener is matched to its response.
            req.state = STATE_MIDAVIA + listener.hashCode();
            mMap.put(req.state, listener);
        } else {
            req.state = STATE_MIDAVIA;
        }
        // 发送授权请求
        return sendReq(context, req);
    }

    /**
     * 跳转到微信小程序，调起小程序
     *
     * @param context 上下文
     * @param path    小程序的路径，可传null
     */
    public boolean toMiTvShopWXMiniProgram(Context context, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = TV_SHOP_WX_MINI_PROGRAM_USER_NAME;
        // A null or empty path leaves req.path unset.
        if (!TextUtils.isEmpty(path)) {
            req.path = path;
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        return sendReq(context, req);
    }

    public void shareWebPageToWXSceneSession(Context context, String webPageUrl, String title, String description, String imageUrl) {
        shareWebPage(context, webPageUrl, SendMessageToWX.Req.WXSceneSession, title, description, imageUrl);
    }

    public void shareWebPageToWXSceneTimeline(Context context, final String webPageUrl, String title, String description, String imageUrl) {
        shareWebPage(context, webPageUrl, SendMessageToWX.Req.WXSceneTimeline, title, description, imageUrl);
    }

    /**
     * @param context  上下文
     * @param shareUrl 分享跳转链接
     * @param scene    分享到会话列表还是朋友圈 {@link SendMessageToWX.Req#WXSceneSession} {@link SendMessageToWX.Req#WXSceneTimeline}
     * @param title    分享卡片的标题
     * @param desc     分享卡片的描述
     * @param imageUrl 分享图片的url，可能要做缩放和压缩
     */
    private void shareWebPage(final Context context, final String shareUrl, final int scene, final String title, final String desc, String imageUrl) {
        // The request is sent once the image loads, or without a thumbnail if loading fails.
        Glide.with(context)
                .as(Bitmap.class)
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Glide calls this asynchronously, after shareWebPage has returned.
                        // ImageUtils compresses the bitmap into the thumbnail bytes.
                        sendWebPage(context, shareUrl, scene, title, desc, ImageUtils.compressBitmapToByteArray(resource, 30));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load still shares the page, only without a thumbnail.
                        sendWebPage(context, shareUrl, scene, title, desc, null);
                    }

                    // Left empty because the class keeps no reference to the bitmap.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Builds the webpage message for the given scene. The boolean from sendReq is dropped, so the
     * Glide callback learns nothing of failure.
     */
    private void sendWebPage(Context context, String shareUrl, int scene, String title, String desc, byte[] thumbData) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareUrl;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        sendReq(context, req);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so type img at 1234 ms gives
        // img1234. A null type gives the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private boolean sendReq(Context context, BaseReq req) {
        // A null context or request returns false without touching the API.
        if (context == null || req == null) {
            return false;
        }

        IWXAPI api = createWxApi(context);
        // Once WeChat is installed, the request is sent whatever getWXAppSupportAPI reports,
        // because the else branch sends too. Only a missing WeChat shows the toast and returns
        // false.
        if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= WX_SUPPORT_API_FRIENDS) {
            api.sendReq(req);
        } else {
            if (!api.isWXAppInstalled()) {
                ToastUtils.getInstance().showToast(R.string.t_wx_uninstalled);
                return false;
            } else {
                api.sendReq(req);
            }
        }
        // True means the request was handed to the API; the boolean from api.sendReq is not
        // checked.
        return true;
    }

    @Override
    public void onWxResponse(WxEntity entity) {
        // A response without state cannot be matched to a request, so every pending listener gets
        // it and the map is emptied. With a state, only the listener stored under that key is
        // removed and called, and an unknown state calls nothing.
        if (entity == null) {
            return;
        }

        // 未带state时无法区分请求listener，回调所有listener
        if (entity.getState() == null) {
            if (mMap != null && !mMap.isEmpty()) {
                Iterator<String> iterator = mMap.keySet().iterator();
                while (iterator.hasNext()) {
                    IWxListener listener = mMap.get(iterator.next());
                    // Removing through the iterator lets the map shrink during the loop, and each
                    // entry is called at most once.
                    iterator.remove();
                    if (listener != null) {
                        listener.onWxResponse(entity);
                    }
                }
            }
        } else {
            IWxListener listener = mMap.remove(entity.getState());
            if (listener != null) {
                listener.onWxResponse(entity);
            }
        }

    }

    private static final String TAG = "WxUtils";

    public void shareTextToWxSession(Context context, String text) {
        // createWxApi already returns the cached API, so this check only skips the call.
        if (mApi == null) {
            mApi = createWxApi(context);
        }

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Text shares bypass sendReq, so there is no install check or toast, and the result is
        // discarded.
        mApi.sendReq(req);
    }

    public void shareTextToWxTimeLine(Context context, String text) {
        if (mApi == null) {
            mApi = createWxApi(context);
        }

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mApi.sendReq(req);
    }

    public void shareImageToWxSession(Context context, String filePath) {
        if (mApi == null) {
            mApi = createWxApi(context);
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(filePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The path must name a decodable image, because decodeFile returns null otherwise and
        // createScaledBitmap then throws. The thumbnail is forced to 150x150, so a 300x200 picture
        // is squashed rather than cropped.
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        // createScaledBitmap can return the same object when no scaling is needed, and recycling
        // it then would destroy the thumbnail.
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        // Util.bmpToByteArray recycles the thumbnail after encoding it, so neither bitmap is
        // usable afterwards.
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        boolean b = mApi.sendReq(req);
        Log.d(TAG, "shareImageToWxSession " + b);
    }

    public void shareImageToWxTimeLine(Context context, String filePath) {
        if (mApi == null) {
            mApi = createWxApi(context);
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(filePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        // Same thumbnail steps as shareImageToWxSession; only the scene differs.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        boolean b = mApi.sendReq(req);
        Log.d(TAG, "shareImageToWxTimeLine " + b);
    }

}
