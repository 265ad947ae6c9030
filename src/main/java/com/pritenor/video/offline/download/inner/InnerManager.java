/*
 * Reads and writes inner-vendor download tasks through OfflineDBManager, converting between stored
 * OfflineEntity rows and the DownloadInfo objects the downloader works with. The queries return
 * DownloadInfo lists, or null when the database yields no rows. addDownloadTask converts the other
 * way and stamps the vendor name "inner", the same name getInnerTaskByDownloadId looks up by. For
 * the two segmented cps the stored URL, and the local path until the task finishes, are JSON maps
 * that the reader decodes. One shared instance is kept, holding the context passed when it was
 * first created.
 */
package com.pritenor.video.offline.download.inner;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class InnerManager {
    private static volatile InnerManager mInstance;
    private Context mContext;

    public InnerManager(Context ctx) {
        mContext = ctx;
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; later calls ignore
     * their context argument.
     */
    public static InnerManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (InnerManager.class) {
                if (mInstance == null) {
                    mInstance = new InnerManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 查询所有任务
     */
    public ArrayList<DownloadInfo> getAllInnerTasks() {
        // Returns null, not an empty list, when there are no rows.
        ArrayList<OfflineEntity> beans = OfflineDBManager.getInstance(mContext).getAllInnerTasks();
        ArrayList<DownloadInfo> infos = null;
        if (beans != null && beans.size() > 0) {
            infos = new ArrayList<>();
            for (OfflineEntity bean : beans) {
                DownloadInfo info = convertOfflineDBBean2DownloadInfo(bean);
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /**
     * 根据第三方ID查询任务
     */
    public DownloadInfo getInnerTaskByDownloadId(String downloadId) {
        OfflineEntity beans = OfflineDBManager.getInstance(mContext).getTaskByVenderDownloadId("inner", downloadId);
        DownloadInfo info = null;
        if (beans != null) {
            info = convertOfflineDBBean2DownloadInfo(beans);
        }
        return info;
    }

    /**
     * 查询所有未下载完成的任务
     */
    public ArrayList<DownloadInfo> getAllUnCompletedInnerTasks() {
        // Rows with STATUS_SUCCESS are skipped here too, so a finished task is left out even if
        // the query returns it.
        ArrayList<OfflineEntity> beans = OfflineDBManager.getInstance(mContext).getAllUncompletedInnerTasks();
        ArrayList<DownloadInfo> infos = null;
        if (beans != null && beans.size() > 0) {
            infos = new ArrayList<>();
            for (OfflineEntity bean : beans) {
                if(bean.getDownloadStatus() != OfflineConstants.STATUS_SUCCESS) {
                    DownloadInfo info = convertOfflineDBBean2DownloadInfo(bean);
                    if (info != null) {
                        infos.add(info);
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Only these two cps, compared case-insensitively, use the segmented layout with JSON-encoded
     * URL and path lists.
     */
    private boolean isSegmentCp(String cp) {
        return "pptv".equalsIgnoreCase(cp) || "iqiyi"
                .equalsIgnoreCase(cp);
    }

    private DownloadInfo convertOfflineDBBean2DownloadInfo(OfflineEntity bean) {
        DownloadInfo info = null;
        if (bean != null) {
            info = new DownloadInfo();
            // A plain cp keeps the URL string as it is. A segmented cp stores a JSON object whose
            // keys are URLs; the first key becomes the main URI and the whole map the URI list. A
            // segmented row whose URL is not wrapped in braces gets no URI.
            if (!isSegmentCp(bean.getCp())) {
                info.setUri(bean.getDownloadUrl(), 9);
            } else if (!TxtUtils.isEmpty(bean.getDownloadUrl()) && bean.getDownloadUrl()
                    .startsWith("{") && bean.getDownloadUrl().endsWith("}")) {
                LinkedHashMap maps = new Gson().fromJson(bean.getDownloadUrl(), LinkedHashMap.class);
                info.setUri((String) maps.keySet().toArray()[0], 9);
                info.setUriList(maps);
            }
            if(isSegmentCp(bean.getCp()) && bean.getDownloadStatus() != OfflineConstants.STATUS_SUCCESS) {
                // An unfinished segmented task's local path is read as a JSON map unless it is
                // null or an absolute path starting with "/"; a finished task always keeps the
                // plain path.
                if (bean.getLocalPath() != null && !bean.getLocalPath().startsWith("/")) {
                    info.setLocalPathList(new Gson().fromJson(bean.getLocalPath(), LinkedHashMap.class));
                } else {
                    info.mLocalPath = bean.getLocalPath();
                }
            } else {
                info.mLocalPath = bean.getLocalPath();
            }
            info.setIndex(bean.getIndex());
            info.setSegmentCount(bean.getSegmentCount());
            info.mDownloadId = bean.getVendorDownloadId();
            info.mLocalDir = bean.getLocalDir();
            info.mTitle = bean.getSubTitle();
            info.mResId = bean.getVid();
            info.setCp(bean.getCp());
            if (!TextUtils.isEmpty(bean.getFailedCps())) {
                info.mFailCps = bean.getFailedCps();
            }
            info.mQuality = bean.getQuality();
            info.mTotalBytes = bean.getTotalBytes();
            info.mCurBytes = bean.getCurrentBytes();
            info.mVideoType = bean.getVideoType();
            // createTime must hold a decimal number; otherwise Long.parseLong throws
            // NumberFormatException and the whole conversion fails.
            info.mCurTime = Long.parseLong(bean.getCreateTime());
            info.mStatus = bean.getDownloadStatus();
            if (!TextUtils.isEmpty(bean.getHeaders())) {
                info.addHeadersFromJson(bean.getHeaders());
            }
        }
        return info;
    }

    /**
     * 添加任务
     */
    public int addDownloadTask(DownloadInfo info) {
        // Stays -1 when info is null; otherwise the database result is returned.
        int status = -1;
        OfflineEntity bean = convertDownloadInfo2OfflineDBBean(info);
        if (bean != null) {
            status = OfflineDBManager.getInstance(mContext).addDownloadTask(bean);
        }
        return status;
    }

    /**
     * Writes only the fields listed below; index, segment count and the URI and path lists that
     * the reader sets are not copied into the row.
     */
    private OfflineEntity convertDownloadInfo2OfflineDBBean(DownloadInfo info) {
        OfflineEntity bean = null;
        if (info != null) {
            bean = new OfflineEntity();
            bean.setDownloadUrl(info.getUri());
            bean.setVendorDownloadId(info.mDownloadId);
            bean.setLocalDir(info.mLocalDir);
            bean.setLocalPath(info.mLocalPath);
            bean.setSubTitle(info.mTitle);
            bean.setVid(info.mResId);
            bean.setCp(info.getCp());
            bean.setFailedCps(info.mFailCps);
            bean.setQuality(info.mQuality);
            bean.setTotalBytes(info.mTotalBytes);
            bean.setCurrentBytes(info.mCurBytes);
            bean.setVideoType(info.mVideoType);
            bean.setDateInt(info.mCurTime);
            bean.setDownloadStatus(info.mStatus);
            bean.setHeaders(info.getHeadersJson());
            bean.setVendorName("inner");
        }
        return bean;
    }

}
