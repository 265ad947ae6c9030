/*
 * Carries one task's inputs, which are fixed at construction, plus the result and state, which
 * DownloadTask and TaskUtils' background runner write on a worker thread and listeners read on the
 * UI thread. Instances come from TaskUtils.getTaskEntity. The combined getAction() + getKeepKey()
 * string is how TaskUtils removes a finished download.
 */
package com.pritenor.video.framework.task;

import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.impl.ITaskToDo;
import com.pritenor.video.framework.net.ConnectEntity;

import java.util.List;

/**
 * One task: its action (with keepKey, it tells tasks apart), what it works on and with, who hears
 * it, its result and its state (STATE_*). type is TYPE_*.
 */
public class TaskEntity {

    /**
     * Among these, only TYPE_DOWNLOAD_FILES changes behaviour: DownloadTask reads the file list
     * instead of the single file.
     */
    public static final int TYPE_BACKGROUND = 1;
    public static final int TYPE_DOWNLOAD = 3;
    public static final int TYPE_DOWNLOAD_FILES = 4;

    /**
     * An int field defaults to 0, so a new entity starts at STATE_WAIT; DownloadTask sets
     * STATE_RUNNING, while the background runner goes straight to FINISHED or ERROR.
     */
    public static final int STATE_WAIT = 0;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_ERROR = 4;

    private final String action;
    private final String keepKey;
    private final int type;
    private final int keepFile;
    private final ConnectEntity connectEntity;
    private final FileEntity fileEntity;
    /**
     * Read only when type is TYPE_DOWNLOAD_FILES; fileEntity is used otherwise.
     */
    private final List<FileEntity> filesEntity;
    private final ITaskListener taskListener;
    private final Object inEntity;
    private final ITaskToDo taskToDo;
    /**
     * The result: an IBackgroundToDo's return value, or a download's last FileEntity or
     * IDownloadToDo result; onTaskFinished receives it.
     */
    private Object outEntity;
    private int group;
    /**
     * onTaskError is handed this value as its error code, which is STATE_ERROR (4) on the error
     * paths shown.
     */
    private int state;

    public TaskEntity(String action, String keepKey, int type, int keepFile, ConnectEntity connectEntity,
                      FileEntity fileEntity, List<FileEntity> filesEntity, ITaskListener taskListener,
                      Object inEntity, ITaskToDo taskToDo) {
        this.action = action;
        this.keepKey = keepKey;
        this.type = type;
        this.keepFile = keepFile;
        this.connectEntity = connectEntity;
        this.fileEntity = fileEntity;
        this.filesEntity = filesEntity;
        this.taskListener = taskListener;
        this.inEntity = inEntity;
        this.taskToDo = taskToDo;
    }

    public String getAction() {
        return action;
    }

    /** "" when none was given. */
    public String getKeepKey() {
        // Example: action "a" with keep key null combines to "a", not "anull".
        return keepKey == null ? "" : keepKey;
    }

    public int getType() {
        return type;
    }

    /** 1: a file already on disk is kept, not downloaded again. */
    public int getKeepFile() {
        return keepFile;
    }

    public ConnectEntity getConnectEntity() {
        return connectEntity;
    }

    public FileEntity getFileEntity() {
        return fileEntity;
    }

    public List<FileEntity> getFilesEntity() {
        return filesEntity;
    }

    public ITaskListener getTaskListener() {
        return taskListener;
    }

    public Object getInEntity() {
        return inEntity;
    }

    public ITaskToDo getTaskToDo() {
        return taskToDo;
    }

    public Object getOutEntity() {
        return outEntity;
    }

    public void setOutEntity(Object outEntity) {
        this.outEntity = outEntity;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
