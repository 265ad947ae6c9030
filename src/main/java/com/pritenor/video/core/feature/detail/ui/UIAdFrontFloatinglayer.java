/*
 * Plays an ad as a frame animation: statAn finds an already downloaded and unpacked asset folder
 * and sorts its image file names, then a main-thread Runnable decodes and shows one file every
 * WAITINGTIME milliseconds. The AdFrontFloatinglayer callback hears of a missing or unfinished
 * asset through playError, of a successful start through playSucsse and of the last frame through
 * playEnd. stopAn only raises a flag that the Runnable checks on its next tick, and alphaGone then
 * fades the view out.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.videoplayer.ads.AdFrontFloatinglayerDownload;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UIAdFrontFloatinglayer extends ImageView {
    public static final String TAG = "middle_play";

    /**
     * Delay between frames in milliseconds; 50 gives about 20 frames per second.
     */
    private final static long WAITINGTIME = 50;


    private String imgurl;


    private AdFrontFloatinglayer adFrontFloatinglayer;

    private String url;

    private boolean isStop;

    /**
     * Bound to the main looper so frames are decoded and set on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private String[] name;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (name==null){
                return;
            }

            if (isStop) {
                alphaGone();
                return;
            }

            // Each tick shows the next file in sorted order; with 3 files it shows name[0],
            // name[1] and name[2] on three ticks, then on the fourth fades out and calls playEnd.
            if (index < name.length) {
                setImageBitmap(BitmapFactory.decodeFile(imgurl + File.separator + name[index++]));
                handler.postDelayed(this, WAITINGTIME);
            } else {
                alphaGone();
                if (adFrontFloatinglayer != null) {
                    adFrontFloatinglayer.playEnd();
                }
            }


        }
    };

    private int index = 0;

    public UIAdFrontFloatinglayer(Context context) {
        super(context);
    }

    public UIAdFrontFloatinglayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIAdFrontFloatinglayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void alphaGone() {
        // Fades to alpha 0 over 300 ms, then sets GONE; init restores alpha 1 for the next run.
        animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                UIAdFrontFloatinglayer.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }


    public void statAn(String localUrl, AdFrontFloatinglayer _adFrontFloatinglayer) {

        this.adFrontFloatinglayer = _adFrontFloatinglayer;
        this.url = AdFrontFloatinglayerDownload.getInstance(getContext()).getCachePath(localUrl);
        int status = AdFrontFloatinglayerDownload.getInstance(getContext()).getDownLoadStatus(localUrl);

        // 状态 4：素材已下载并解压完成
        if (status == 4) {
            // Cancels any tick still queued from an earlier call before index and name are reused.
            init();

            File dir = new File(url);
            if (!FileUtils.existsFile(dir) || dir.list() == null || dir.list().length == 0) {
                LogUtils.d(TAG,"ad files not exists 222");

                setVisibility(GONE);
                if (adFrontFloatinglayer != null) {
                    adFrontFloatinglayer.playError();
                }
                return;
            }

            // The first entry of the cache folder is taken as the folder that holds the frames.
            imgurl = dir.getPath() + File.separator + dir.list()[0];
            dir = new File(imgurl);

            if (!FileUtils.existsFile(dir) || dir.list() == null) {
                LogUtils.d(TAG,"ad files not exists 111");
                setVisibility(GONE);
                if (adFrontFloatinglayer != null) {
                    adFrontFloatinglayer.playError();
                }
                return;
            }

            LogUtils.d(TAG,"files exists: "+dir.getPath());
            name = dir.list();

            List<String> list=Arrays.asList(name);
            // Arrays.asList is backed by the name array, so this sorts name itself in plain string
            // order.
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });

            // If the frame folder is empty, the first tick finds index equal to length and ends at
            // once with playEnd.
            handler.postDelayed(runnable, WAITINGTIME);

            setVisibility(VISIBLE);
            if (adFrontFloatinglayer != null) {
                // playSucsse fires here, before the first frame is drawn, once both folder checks
                // have passed.
                adFrontFloatinglayer.playSucsse();
            }
        } else {
            LogUtils.d(TAG,"ad files not zip finished");
            setVisibility(GONE);
            if (adFrontFloatinglayer != null) {
                adFrontFloatinglayer.playError();
            }
        }

    }


    private void init() {
        handler.removeCallbacks(runnable);
        isStop = false;
        index=0;
        setImageBitmap(null);
        setAlpha(1);
    }


    public void stopAn() {
        isStop = true;
    }

    public interface AdFrontFloatinglayer {
        void playError();

        void playSucsse();

        void playEnd();
    }

}
