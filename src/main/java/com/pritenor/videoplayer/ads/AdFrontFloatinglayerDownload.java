/*
 * Downloads and unpacks the archive behind a pop-up ad's image URL into a per-URL folder under the
 * app's cache path, and tracks progress in a preference keyed by that URL. DownLoad() reads the
 * saved status and drops back to the initial state when the unpacked folder is gone. Only in that
 * initial state does it start a Glide download. The finished file is unzipped on an IO thread
 * while the status moves from unzipping to unzipped, and the temporary file is then removed; any
 * failure resets the status so a later call retries. Each step is reported to PlayerAdStatistics.
 */
package com.pritenor.videoplayer.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.common.net.NetParaUtils;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.CacheUtils;
import com.pritenor.video.framework.utils.ZipUtils;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;

import java.io.File;

/***
 * 弹屏广告素材下载管理
 */
public class AdFrontFloatinglayerDownload {

    /**
     * Folder name under the cache root that holds every unpacked pop-up ad.
     */
    private static final String fileName="adfront_cache";

    /**
     * Created on the first getInstance() call; later calls reuse it and ignore their context.
     */
    private static AdFrontFloatinglayerDownload instance;
    private Context mContext;

    public static AdFrontFloatinglayerDownload getInstance(Context context){
        if(instance==null){
            instance=new AdFrontFloatinglayerDownload(context);
        }

        return instance;
    }

    private AdFrontFloatinglayerDownload(Context context){
        // Keeps the application context so the singleton does not hold on to an activity.
        this.mContext=context.getApplicationContext();
    }

    /**
     * Status values stored per URL; DownLoad() acts on INITDOWN, ZIPING and ZIPFINISH.
     */
    public final static int FRONTDOWNLOADSTATUS_INITDOWN=0;
    public final static int FRONTDOWNLOADSTATUS_DOWNING=1;
    public final static int FRONTDOWNLOADSTATUS_DOWNFINISH=2;
    public final static int FRONTDOWNLOADSTATUS_ZIPING=3;
    public final static int FRONTDOWNLOADSTATUS_ZIPFINISH=4;


    private final static String TAG = AdCode.AD_POSITION_MIDDLE;

    /**
     * Returns null when the key is empty, no SD card is present, or less than 100 MB (100 * 1024 *
     * 1024 bytes) is free. Otherwise the path ends in the MD5 of the key, so each URL gets its own
     * folder.
     */
    public synchronized String getCachePath(String md5Key){
        if(TextUtils.isEmpty(md5Key))
            return null;
        if (!CacheUtils.isExistsSdcard())
            return null;
        if (CacheUtils.getSDCardAvailableSpace() < 100 * 1024 * 1024)// 100M
            return null;
        String fileFolder=CacheUtils.getCachePathFile()+File.separator+fileName+File.separator;
        String filePath=fileFolder+NetParaUtils.getMD5(md5Key);
        Log.d(TAG, "getCachePath:== "+filePath);
        return filePath;
    }

    public synchronized void DownLoad(final PlayerAdItemEntity entity){
        if(entity==null){
            return;
        }
        PlayerAdStatistics.getInstance(mContext).logPlayerMiddleAdRequest(entity);

        final String Url=entity.getImage_url();
        LogUtils.d(TAG,"ad DownLoad: Url="+Url);
        int downLoadStatus=getDownLoadStatus(Url);
        // getDownLoadStatus() returns -1 for an empty URL.
        if(downLoadStatus==-1){
            //该广告地址在记录中无法识别，则不播出该广告
          PlayerAdStatistics.getInstance(mContext).logPlayerMiddleAdState(entity,downLoadStatus);
            return;
        }

        //是否拿到完成解压状态
        String cachePath=getCachePath(Url);
        if(cachePath==null){
            return;
        }
        File filePathInCache=new File(cachePath);
        // A saved unzipping or unzipped state is treated as stale when its folder is missing or
        // cannot be listed, so the status is reset and the download starts over.
        if((downLoadStatus==FRONTDOWNLOADSTATUS_ZIPFINISH || downLoadStatus==FRONTDOWNLOADSTATUS_ZIPING)
                && (!filePathInCache.exists() || filePathInCache.list()==null)){
            setDownLoadStatus(Url,FRONTDOWNLOADSTATUS_INITDOWN);
            downLoadStatus=FRONTDOWNLOADSTATUS_INITDOWN;
        }
        PlayerAdStatistics.getInstance(mContext).logPlayerMiddleAdState(entity,downLoadStatus);

        // Any other state, such as unzipped with a listable folder, needs no download.
        if(downLoadStatus==FRONTDOWNLOADSTATUS_INITDOWN ){
            if(filePathInCache.exists()) {
                filePathInCache.delete();
            }
            //没有初始状态，此时开始下载
            PlayerAdStatistics.getInstance(mContext).logPlayerMiddleAdDownloadStart(entity);
            Glide.with(mContext).downloadOnly().load(Uri.parse(Url)).into(new CustomTarget<File>() {
                @Override
                public void onResourceReady(@NonNull final File resource, @Nullable Transition<? super File> transition) {
                    PlayerAdStatistics.getInstance(mContext).logPlayerMiddleAdDownloadFinished(entity);
                    if(resource!=null){
                        AsyncTaskUtils.runOnIOThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The status is read again under the class lock because
                                    // another download of the same URL may already have finished
                                    // unpacking; in that case the new file is simply deleted.
                                    synchronized (AdFrontFloatinglayerDownload.class){
                                        int downloadZipStatus=getDownLoadStatus(Url);
                                        if(downloadZipStatus==FRONTDOWNLOADSTATUS_ZIPFINISH){
                                            resource.delete();
                                            return;
                                        }

                                        PlayerAdStatistics.getInstance(mContext).logPlayerMiddleAdZipStart(entity);

                                        // ZIPING is written before unpacking and ZIPFINISH only
                                        // after decompress() returns, so a saved ZIPFINISH means
                                        // the unpack completed.
                                        setDownLoadStatus(Url,FRONTDOWNLOADSTATUS_ZIPING);
                                        ZipUtils.decompress(resource,filePathInCache);
                                        setDownLoadStatus(Url,FRONTDOWNLOADSTATUS_ZIPFINISH);
                                        resource.delete();
                                        PlayerAdStatistics.getInstance(mContext).logPlayerMiddleAdZipFinished(entity);
                                    }
                                } catch (Exception e) {
                                    // On any failure the temporary file is removed and the status
                                    // reset, so the next DownLoad() downloads again.
                                    resource.delete();
                                    setDownLoadStatus(Url,FRONTDOWNLOADSTATUS_INITDOWN);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        setDownLoadStatus(Url,FRONTDOWNLOADSTATUS_INITDOWN);
                    }
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    private synchronized void setDownLoadStatus(String Url, int status){
        if(TextUtils.isEmpty(Url))
            return ;
        FrameworkPreference.getInstance().setValueApply(Url,status);
        LogUtils.d(TAG,"setDownLoadStatus: ==="+status);
    }

    /**
     * Empty URLs map to -1; any other URL returns whatever integer the preference holds for it.
     */
    public synchronized int getDownLoadStatus(String Url){
        if(TextUtils.isEmpty(Url))
            return -1;
        LogUtils.d(TAG,"DownLoadStatus: ==="+FrameworkPreference.getInstance().getIntValue(Url));
        return FrameworkPreference.getInstance().getIntValue(Url);
    }
}
