/*
 * Wraps one guide, either a mask, a bubble or a Lottie animation, as a task that
 * GuideAnimationManager can order and run. Mask and bubble tasks show the Guide and report
 * completion when it is dismissed. Lottie tasks first download and unpack the animation file, then
 * show it and report completion at once. Each show, dismiss and click is reported through CReport.
 * Tasks are built with GuideShowTaskBuilder.
 */
package com.pritenor.video.core.feature.maskview.video;

import android.app.Activity;

import com.pritenor.video.core.CReport;
import com.pritenor.video.core.feature.maskview.base.Guide;
import com.pritenor.video.core.feature.maskview.base.GuideBuilder;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingEntity;
import com.pritenor.video.core.feature.maskview.utils.DownloadFileUtils;
import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.ITaskListener;

import java.lang.ref.WeakReference;

public class GuideShowTask {
    /**
     * Numeric values are compared in the manager's sort, where lower values run earlier, and in
     * executeTask to pick the display path.
     */
    public enum GUIDE_TYPE {
        MASK(1),
        BUBBLE(2),
        LOTTIE(3);
        public int value;

        GUIDE_TYPE(int value) {
            this.value = value;
        }
    }

    public enum CONFIGURE_TYPE {
        MANUAL(1),//手动配置类型
        SERVER(2);//其它类型
        public int value;

        CONFIGURE_TYPE(int value) {
            this.value = value;
        }
    }

    private int mGuideType;

    private int mConfigurationType;

    private Guide mGuide;

    private WeakReference<Activity> mActivity;

    private String mTabId;

    private FileEntity mFileEntity;

    private GuideSettingEntity mGuideSettingEntity;

    private GuideDownloadTask mDownloadTask;

    private IGuideTaskCompleteListener mTaskListener;

    /**
     * Used only by Lottie tasks: a finished download is unpacked, and then the view is shown.
     */
    private ITaskListener mDownloadTaskListener = new ITaskListener() {
        @Override
        public void onTaskBegin(String taskKey, Object param) {

        }

        @Override
        public void onTaskFinished(String taskKey, Object param, Object result) {
            DownloadFileUtils.checkAndDecompressAnimFile(mFileEntity, () -> {
                // The unzip callback can arrive on an I/O thread, so showing the view is posted to
                // the UI handler.
                AsyncTaskUtils.runOnUIHandler(() -> {
                    mGuide.showLottieAnimView(mFileEntity.getJsonFilePath(), mFileEntity.getFilePathSubImgs());
                    // Completion is reported as soon as the animation view is shown, not when it
                    // is dismissed.
                    if (mTaskListener != null) {
                        mTaskListener.onGuideTaskComplete();
                    }
                });
            });
        }

        @Override
        public void onTaskProgress(String taskKey, int progress, Object param) {

        }

        @Override
        public void onTaskError(String taskKey, Object param, int taskError) {
            if (mTaskListener != null) {
                mTaskListener.onGuideTaskComplete();
            }
        }
    };

    /**
     * Calls mGuide.setCallback directly, so create() needs a non-null Guide from setGuide.
     */
    private GuideShowTask(int type, int configuration, Guide guide, Activity activity, FileEntity fileEntity, GuideSettingEntity guideSettingEntity) {
        this.mGuideType = type;
        this.mConfigurationType = configuration;
        this.mGuide = guide;
        this.mActivity = new WeakReference(activity);
        this.mFileEntity = fileEntity;
        this.mGuideSettingEntity = guideSettingEntity;
        mGuide.setCallback(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss(boolean isOutSide) {
                if (mTaskListener != null) {
                    mTaskListener.onGuideTaskComplete();
                }
                LogUtils.d("ZYTEST", "GuideShowTask -> onDismiss()");
                // Both branches report the disappearance; a dismiss that does not come from
                // outside is also reported as a click.
                if (isOutSide) {
                    CReport.reportGuideIntroDisappear(mGuideSettingEntity.getId(), type);
                } else {
                    CReport.reportGuideIntroDisappear(mGuideSettingEntity.getId(), type);
                    CReport.reportGuideIntroClick(mGuideSettingEntity.getId(), type);
                }
            }
        });
        mDownloadTask = new GuideDownloadTask(fileEntity);
    }

    public void finish() {
        // Passes true, so a dismiss forced from code is reported the same way as one from outside.
        mGuide.dismiss(true);
    }

    public void executeTask() {
        // The show is reported for every type before anything is displayed, including Lottie tasks
        // whose download may still fail.
        CReport.reportGuideIntroShow(mGuideSettingEntity.getId(), mGuideType);

        if (mGuideType == GUIDE_TYPE.LOTTIE.value) {
            mDownloadTask.downloadAnimationAsset(mDownloadTaskListener);
        } else if (mGuideType == GUIDE_TYPE.BUBBLE.value) {
            // Bubble and mask guides differ only in the last flag passed to show, true for a
            // bubble; the activity is held weakly, so it may be null here.
            mGuide.show(getActivity(), null, true);
        } else if (mGuideType == GUIDE_TYPE.MASK.value) {
            mGuide.show(getActivity(), null, false);
        }
    }

    public int getConfigurationType() {
        return mConfigurationType;
    }

    public void setTaskListener(IGuideTaskCompleteListener listener) {
        this.mTaskListener = listener;
    }

    public int getGuideType() {
        return mGuideType;
    }

    public GuideSettingEntity getGuideSettingEntity() {
        return mGuideSettingEntity;
    }

    public void setGuideSettingEntity(GuideSettingEntity guideSettingEntity) {
        this.mGuideSettingEntity = guideSettingEntity;
    }

    private Activity getActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    /**
     * Unset int fields stay 0, which matches no GUIDE_TYPE, so executeTask would then show
     * nothing.
     */
    public static class GuideShowTaskBuilder {
        private int guideType;

        private int guideConfiguration;

        private Guide guide;

        private String tabId;

        private FileEntity fileEntity;

        private Activity activity;

        private GuideSettingEntity guideSetting;

        public GuideShowTaskBuilder setGuideSetting(GuideSettingEntity setting) {
            this.guideSetting = setting;
            return this;
        }

        public GuideShowTaskBuilder setTabId(String tabId) {
            this.tabId = tabId;
            return this;
        }

        public GuideShowTaskBuilder setGuideType(int type) {
            this.guideType = type;
            return this;
        }

        public GuideShowTaskBuilder setGuideConfiguration(CONFIGURE_TYPE type) {
            this.guideConfiguration = type.value;
            return this;
        }

        public GuideShowTaskBuilder setGuide(Guide guide) {
            this.guide = guide;
            return this;
        }

        public GuideShowTaskBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public GuideShowTaskBuilder setFileEntity(FileEntity fileEntity) {
            this.fileEntity = fileEntity;
            return this;
        }

        public GuideShowTask create() {
            // The collected tab id is not passed to the task.
            return new GuideShowTask(guideType, guideConfiguration, guide, activity, fileEntity, guideSetting);
        }
    }
}
