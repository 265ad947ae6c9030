/*
 * Keeps one shared registry of running tasks in two lists, guarded by the instance's monitor.
 * Background work runs as BackgroundTask runnables and downloads run as DownloadTask AsyncTasks,
 * both on ThreadPoolManager's IO pool. Their listeners hear results on the UI thread, through the
 * UI handler or AsyncTask's hooks. A task leaves its list when it ends or is cancelled. Cancelling
 * sets a volatile flag on background work and calls AsyncTask.cancel(true) on downloads; after a
 * cancel the task's listener hears no result.
 */
package com.pritenor.video.framework.task;

import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.impl.IBackgroundToDo;
import com.pritenor.video.framework.impl.ICancelListener;
import com.pritenor.video.framework.impl.ITaskToDo;
import com.pritenor.video.framework.impl.IUIListener;
import com.pritenor.video.framework.net.ConnectEntity;
import com.pritenor.video.framework.net.ConnectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs background work and downloads by action. Work runs on the IO pool; its listener hears the
 * result on the UI thread. A cancelled task's work sees isCancel() and its result is not
 * delivered.
 */
public class TaskUtils {

    /**
     * Created lazily in the synchronized getInstance, so only one instance is made.
     */
    private static TaskUtils sInstance;

    /**
     * Both lists are changed from caller threads, IO pool threads and the UI thread, so every
     * access locks this instance.
     */
    private final List<BackgroundTask> mBackgroundTasks = new ArrayList<>();
    private final List<DownloadTask> mDownloadTasks = new ArrayList<>();

    public static synchronized TaskUtils getInstance() {
        if (sInstance == null) {
            sInstance = new TaskUtils();
        }
        return sInstance;
    }

    public static TaskEntity getTaskEntity(String action, String keepKey, int type, int keepFile,
                                           ConnectEntity connectEntity, FileEntity fileEntity,
                                           List<FileEntity> filesEntity, ITaskListener listener,
                                           Object inEntity, ITaskToDo todo) {
        return new TaskEntity(action, keepKey, type, keepFile, connectEntity, fileEntity, filesEntity,
                listener, inEntity, todo);
    }

    /** Runs todo.runBackground(action, inEntity, ...); its return value is the outEntity. */
    public void runDoInBackground(String action, ITaskListener listener, Object inEntity, IBackgroundToDo todo) {
        // Background tasks get no keep key, keepFile 0 and no connection or file.
        final BackgroundTask task = new BackgroundTask(getTaskEntity(action, null, TaskEntity.TYPE_BACKGROUND,
                0, null, null, null, listener, inEntity, todo));
        // Added before being submitted, so a cancelTask right after this call already finds it.
        synchronized (this) {
            mBackgroundTasks.add(task);
        }
        AsyncTaskUtils.exeIOTask(task);
    }

    public void runDownloadFileKeeping(String action, String keepKey, FileEntity fileEntity, ITaskListener listener,
                                       Object inEntity, ITaskToDo todo) {
        // keepFile 0: the file is downloaded even when it already exists.
        runDownloadFileKeeping(action, keepKey, fileEntity, listener, inEntity, todo, 0);
    }

    /**
     * Downloads the file; tasks of one action are told apart by keepKey. keepFile 1 keeps a file
     * already on disk.
     */
    public void runDownloadFileKeeping(String action, String keepKey, FileEntity fileEntity, final ITaskListener listener,
                                       Object inEntity, ITaskToDo todo, int keepFile) {
        TaskEntity entity = getTaskEntity(action, keepKey, TaskEntity.TYPE_DOWNLOAD, keepFile,
                ConnectUtils.createConnectEntity(fileEntity.getUrl(), null, 0, 0), fileEntity, null,
                listener, inEntity, todo);
        // Adapts DownloadTask's callbacks to the caller's ITaskListener, which may be null.
        final DownloadTask task = new DownloadTask(entity, new IDownloadTaskListener() {
            @Override
            public void onDownloadBegin(TaskEntity taskEntity) {
                if (listener != null) listener.onTaskBegin(taskEntity.getAction(), taskEntity.getInEntity());
            }

            @Override
            public void onDownloadProgress(TaskEntity taskEntity, String action, int progress, Object outEntity) {
                if (listener != null) listener.onTaskProgress(action, progress, outEntity);
            }

            @Override
            public void onDownloadFinished(TaskEntity taskEntity) {
                // Removed before the listener runs, so if the listener starts the same action and
                // key again, this removal does not take the new task.
                remove(taskEntity);
                if (listener != null) {
                    listener.onTaskFinished(taskEntity.getAction(), taskEntity.getInEntity(), taskEntity.getOutEntity());
                }
            }

            @Override
            public void onDownloadError(TaskEntity taskEntity) {
                remove(taskEntity);
                if (listener != null) {
                    listener.onTaskError(taskEntity.getAction(), taskEntity.getInEntity(), taskEntity.getState());
                }
            }
        });
        synchronized (this) {
            mDownloadTasks.add(task);
        }
        // Runs on the shared 4-thread IO pool rather than AsyncTask's default executor, so
        // downloads and background work compete for the same threads, and extra tasks wait in its
        // unbounded queue.
        task.executeOnExecutor(ThreadPoolManager.getIOThreadPoolExecutor());
    }

    /**
     * Matches the combined action and keep key, and removes every entry with that key, duplicates
     * included.
     */
    private synchronized void remove(TaskEntity entity) {
        for (int i = mDownloadTasks.size() - 1; i >= 0; i--) {
            if (mDownloadTasks.get(i).getAction().equals(entity.getAction() + entity.getKeepKey())) {
                mDownloadTasks.remove(i);
            }
        }
    }

    /** Cancels the tasks of this action, whatever their keep key. */
    public synchronized void cancelTask(String action) {
        for (int i = mBackgroundTasks.size() - 1; i >= 0; i--) {
            if (mBackgroundTasks.get(i).mEntity.getAction().equals(action)) {
                mBackgroundTasks.remove(i).mCancelled = true;
            }
        }
        for (int i = mDownloadTasks.size() - 1; i >= 0; i--) {
            if (mDownloadTasks.get(i).mTask.getAction().equals(action)) {
                mDownloadTasks.remove(i).cancel(true);
            }
        }
    }

    /**
     * Each task is flagged or cancelled first, and then both lists are emptied.
     */
    public synchronized void cancelAllTask() {
        for (BackgroundTask task : mBackgroundTasks) {
            task.mCancelled = true;
        }
        for (DownloadTask task : mDownloadTasks) {
            task.cancel(true);
        }
        mBackgroundTasks.clear();
        mDownloadTasks.clear();
    }

    /**
     * An inner class, so it can lock TaskUtils.this and remove itself from mBackgroundTasks.
     */
    private class BackgroundTask implements Runnable, ICancelListener {
        private final TaskEntity mEntity;
        /**
         * Volatile because cancelTask writes it on a caller thread under the lock, while run()
         * reads it on an IO thread without the lock.
         */
        private volatile boolean mCancelled;

        BackgroundTask(TaskEntity entity) {
            mEntity = entity;
        }

        @Override
        public boolean isCancel() {
            return mCancelled;
        }

        @Override
        public void run() {
            // Begin, progress and end are all posts to the same UI handler, so they arrive in that
            // order; begin is posted even if the task was cancelled before it started.
            final ITaskListener listener = mEntity.getTaskListener();
            if (listener != null) {
                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskBegin(mEntity.getAction(), mEntity.getInEntity());
                    }
                });
            }
            try {
                // Any exception from the work is caught below and marks the task STATE_ERROR.
                mEntity.setOutEntity(((IBackgroundToDo) mEntity.getTaskToDo()).runBackground(mEntity.getAction(),
                        mEntity.getInEntity(), this, new IUIListener() {
                            @Override
                            public void onUIRefresh(final String action, final int what, final Object obj) {
                                // Progress is dropped once the task is cancelled, or when it has
                                // no listener.
                                if (listener == null || mCancelled) return;
                                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onTaskProgress(action, what, obj);
                                    }
                                });
                            }
                        }));
                mEntity.setState(TaskEntity.STATE_FINISHED);
            } catch (Exception e) {
                e.printStackTrace();
                mEntity.setState(TaskEntity.STATE_ERROR);
            }
            // Without a listener, or once cancelled, the task removes itself here on the IO thread
            // and posts nothing.
            if (listener == null || mCancelled) {
                synchronized (TaskUtils.this) {
                    mBackgroundTasks.remove(this);
                }
                return;
            }
            AsyncTaskUtils.runOnUIHandler(new Runnable() {
                @Override
                public void run() {
                    // Removed only here, so a cancel until now still finds the task and stops this.
                    synchronized (TaskUtils.this) {
                        mBackgroundTasks.remove(BackgroundTask.this);
                    }
                    // Checked again because a cancel can land between the post and this run.
                    if (mCancelled) return;
                    if (mEntity.getState() == TaskEntity.STATE_FINISHED) {
                        listener.onTaskFinished(mEntity.getAction(), mEntity.getInEntity(), mEntity.getOutEntity());
                    } else {
                        listener.onTaskError(mEntity.getAction(), mEntity.getInEntity(), mEntity.getState());
                    }
                }
            });
        }
    }
}
