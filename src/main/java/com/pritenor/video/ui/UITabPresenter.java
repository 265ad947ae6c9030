/*
 * Decides which skin a tab shows and gets that skin's files onto disk. The first switchRes builds,
 * from the tab entity and its skin list, a list of files for each id (icon, p icon and an optional
 * animation zip) in the app's "tab" cache folder, queues the missing downloads and reports the
 * selected skin. Later calls only queue the selected id's files and report. Every report goes
 * through notifyDownloadCompleted, which chooses the animated, the static or the hide-animation
 * callback from the files that exist. A finished download whose extension name matches the
 * selected id reports again.
 */
package com.pritenor.video.ui;

import android.text.TextUtils;

import com.pritenor.video.entity.TabEntity;
import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.ITaskListener;
import com.pritenor.video.framework.task.TaskUtils;
import com.pritenor.video.framework.utils.CacheUtils;
import com.pritenor.video.framework.utils.CipherUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.ZipUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UITabPresenter {

    /**
     * Its id is the fallback for ids that have no entry, and the animation variant is used only
     * while it is the selected id.
     */
    private TabEntity mEntity;

    /**
     * Held weakly, so each use goes through getCallback and stops when the callback has been
     * collected.
     */
    private WeakReference<ResourceCallback> mCallback;

    /**
     * 按tab id缓存当前元素和皮肤元素要切换的文件
     */
    private Map<String, List<FileEntity>> mIconFileEntityMap = new HashMap<>();

    /**
     * 按tab id保存对应的tab配置
     */
    private Map<String, TabEntity> mSkinTabEntityMap = new HashMap<>();

    /**
     * 当前选中的元素id
     */
    private String mCurrSelectId;

    public UITabPresenter(TabEntity entity, ResourceCallback callback) {
        this.mEntity = entity;
        this.mCallback = new WeakReference<>(callback);
    }

    /**
     * Skin entries are added before the own entity, which is added only if no skin shares its id.
     * For example, skins a and b with own id a keep skin a's files.
     */
    private void download() {
        if (mEntity == null) {
            return;
        }
        List<TabEntity> tabs = mEntity.getSkin();
        if (EntityUtils.isNotEmpty(tabs)) {
            for (int j = 0, size = tabs.size(); j < size; j++) {
                TabEntity entity = tabs.get(j);
                addData(entity);
            }
        }
        if (!mIconFileEntityMap.containsKey(mEntity.getId())) {
            addData(mEntity);
        }
        exeDownload();
    }

    /**
     * An id already present is skipped, so the first entity added for an id wins. Callers rely on
     * the order: index 0 is the icon, 1 the p icon, and 2 the animation zip when one exists. Each
     * file is named by the MD5 of its URL.
     */
    private void addData(TabEntity entity) {
        if (mIconFileEntityMap.containsKey(entity.getId())) {
            return;
        }
        FileEntity file = new FileEntity(entity.getIcon(), CacheUtils.getAppPath("tab"), CipherUtils.MD5(entity.getIcon()),
                entity.getId(), 0);
        FileEntity fileP = new FileEntity(entity.getIcon_p(), CacheUtils.getAppPath("tab"), CipherUtils.MD5(entity.getIcon_p()),
                entity.getId(), 0);

        List<FileEntity> list = new ArrayList<>();
        list.add(file);
        list.add(fileP);
        if (!TextUtils.isEmpty(entity.getAnimZipUrl())) {
            FileEntity animEntity = new FileEntity(entity.getAnimZipUrl(), CacheUtils.getAppPath("tab"), CipherUtils.MD5(entity.getAnimZipUrl()),
                    entity.getId(), 0);
            list.add(animEntity);
        }
        mIconFileEntityMap.put(entity.getId(), list);
        mSkinTabEntityMap.put(entity.getId(), entity);
    }

    /**
     * Visits every id in HashMap order, which is not fixed. Only the selected id is reported,
     * before its files are queued, and it gets keepFile 1 while all other ids get 0.
     */
    private void exeDownload() {
        String key = getCurrSelectedId();
        for (Map.Entry<String, List<FileEntity>> item : mIconFileEntityMap.entrySet()) {
            String k = item.getKey();
            List<FileEntity> v = item.getValue();
            boolean keepFile = false;
            if (TextUtils.equals(key, k)) {
                keepFile = true;
                TabEntity tabEntity = mSkinTabEntityMap.get(k);
                if (tabEntity != null) {
                    notifyDownloadCompleted(tabEntity.getTitle_color(), tabEntity.getTitle_color_p(), v.get(0), v.get(1), v.size() > 2 ? v.get(2) : null);
                }
            }
            exeDownload(v, keepFile ? 1 : 0);
        }
    }

    private void exeDownload(List<FileEntity> list, int keepFile) {
        for (FileEntity fe : list) {
            exeDownload(fe, keepFile);
        }
    }

    /**
     * Files already at their path are not queued again, so cached files are reused; keepFile goes
     * through unchanged.
     */
    private void exeDownload(FileEntity file, int keepFile) {
        if (file == null) {
            return;
        }
        if (!FileUtils.existsFile(file.getFilePath())) {
            TaskUtils.getInstance().runDownloadFileKeeping(
                    UITab.KEY_DOWNLOAD_ICON,
                    file.getName(),
                    file,
                    mEvent,
                    file,
                    null,
                    keepFile);
        }
    }

    private ITaskListener mEvent = new ITaskListener() {
        @Override
        public void onTaskBegin(String key, Object obj) {

        }

        @Override
        public void onTaskProgress(String key, int total, Object obj) {
        }

        // An unknown selected id falls back to the own entity. For example, with selected id x
        // absent, own id a, and a file whose extension name is a, the colors of a are reported
        // with a's files.
        @Override
        public void onTaskFinished(String key, Object obj, Object obj2) {
            ResourceCallback callback = getCallback();
            if (callback == null) {
                return;
            }
            if (UITab.KEY_DOWNLOAD_ICON.equals(key)) {
                FileEntity file = (FileEntity) obj;
                String fileName = file.getExtName();
                String currSelectedId = getCurrSelectedId();
                TabEntity tabEntity = mSkinTabEntityMap.get(currSelectedId);
                if (tabEntity == null) {
                    currSelectedId = mEntity.getId();
                    tabEntity = mSkinTabEntityMap.get(mEntity.getId());
                }
                if (tabEntity == null) {
                    return;
                }
                if (TextUtils.equals(fileName, currSelectedId)) {
                    List<FileEntity> list = mIconFileEntityMap.get(fileName);
                    if (EntityUtils.isEmpty(list)) {
                        return;
                    }
                    notifyDownloadCompleted(tabEntity.getTitle_color(), tabEntity.getTitle_color_p(), list.get(0), list.get(1), list.size() > 2 ? list.get(2) : null);
                }
            }
        }

        @Override
        public void onTaskError(String key, Object obj, int error) {
        }
    };

    private void setCurrSelectedId(String id) {
        mCurrSelectId = id;
    }

    private String getCurrSelectedId() {
        return mCurrSelectId;
    }

    /**
     * Both icon entries must be present. Unzipping runs on an IO task, so this call does not wait
     * for it, and the animation paths are passed once the zip exists.
     */
    private void notifyDownloadCompleted(String titleColor, String titleColorP, FileEntity icon, FileEntity iconP, FileEntity animFile) {
        ResourceCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        if (icon == null || iconP == null) {
            return;
        }

        checkAndDecompressAnimFile(animFile);
        if (FileUtils.existsFile(icon.getFilePath())
                && FileUtils.existsFile(iconP.getFilePath())) {
            if (animFile != null && FileUtils.existsFile(animFile.getFilePath()) && TextUtils.equals(getCurrSelectedId(), mEntity.getId())) {
                callback.onReady(titleColor, titleColorP, icon.getFilePath(), iconP.getFilePath(), animFile.getJsonFilePath(), animFile.getFilePathSubImgs());
            } else {
                callback.onReady(titleColor, titleColorP, icon.getFilePath(), iconP.getFilePath());
            }
        } else {
            callback.hideAnimationView();
        }
    }

    /**
     * Nothing happens for a null entry, a zip not yet downloaded, or a target that already exists;
     * a failed unzip is only printed.
     */
    private void checkAndDecompressAnimFile(final FileEntity entity) {
        if (entity == null) {
            return;
        }
        if (!FileUtils.existsFile(entity.getFilePath())) {
            return;
        }
        if (FileUtils.existsFile(entity.getAnimFilePath())) {
            return;
        }
        AsyncTaskUtils.exeIOTask(() -> {
            try {
                ZipUtils.decompress(entity.getFilePath(), entity.getAnimFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * A repeated id, or a callback that has been collected, returns before the id is stored. The
     * file map is built on the first call, and an id with no entry falls back to the own tab's
     * files and config.
     */
    public void switchRes(String id) {
        if (TextUtils.equals(mCurrSelectId, id)) {
            return;
        }
        ResourceCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        setCurrSelectedId(id);
        if (EntityUtils.isEmpty(mIconFileEntityMap)) {
            download();
        }
        List<FileEntity> files = getFileEntityList(getCurrSelectedId());
        if (EntityUtils.isEmpty(files)) {
            return;
        }
        exeDownload(files, 1);
        TabEntity tabEntity = getTabEntity(getCurrSelectedId());
        if (tabEntity == null) {
            return;
        }
        notifyDownloadCompleted(tabEntity.getTitle_color(), tabEntity.getTitle_color_p(), files.get(0), files.get(1), files.size() > 2 ? files.get(2) : null);
    }

    /**
     * The lookup falls back to the own entity's id when the id has no entry.
     */
    private List<FileEntity> getFileEntityList(String id) {
        if (mIconFileEntityMap == null) {
            return null;
        }
        List<FileEntity> list = mIconFileEntityMap.get(id);
        if (list == null) {
            list = mIconFileEntityMap.get(getMyselfId());
        }
        return list;
    }

    /**
     * The lookup falls back the same way as getFileEntityList.
     */
    private TabEntity getTabEntity(String id) {
        if (mSkinTabEntityMap == null) {
            return null;
        }
        TabEntity tab = mSkinTabEntityMap.get(id);
        if (tab == null) {
            tab = mSkinTabEntityMap.get(getMyselfId());
        }
        return tab;
    }

    /**
     * Returns an empty string when there is no entity, so the fallback lookups find nothing.
     */
    private String getMyselfId() {
        if (mEntity == null) {
            return "";
        }
        return mEntity.getId();
    }

    private ResourceCallback getCallback() {
        if (mCallback == null) {
            return null;
        }
        return mCallback.get();
    }

    /**
     * Clears only the selection; the maps and queued downloads remain.
     */
    public void release() {
        mCurrSelectId = null;
    }

    /**
     * UITab implements this callback in its mResourceCallback field.
     */
    public interface ResourceCallback {
        /**
         * 返回字体颜色、icon和动画文件路径
         *
         * @param titleColor       字体颜色
         * @param titleColorP      p状态字体颜色
         * @param icon             icon文件路径
         * @param iconP            p状态icon文件路径
         * @param jsonFilePath     json文件路径
         * @param imgsFileDirPath  图片文件夹路径
         */
        void onReady(String titleColor, String titleColorP, String icon, String iconP, String jsonFilePath, String imgsFileDirPath);

        /**
         * 返回字体颜色和icon文件路径
         *
         * @param titleColor  字体颜色
         * @param titleColorP p状态字体颜色
         * @param icon        icon文件路径
         * @param iconP       p状态icon文件路径
         */
        void onReady(String titleColor, String titleColorP, String icon, String iconP);

        /**
         * 没有皮肤资源
         */
        void noResources();
        /**
         * 隐藏动画View,显示静态icon
         */
        void hideAnimationView();
    }
}
