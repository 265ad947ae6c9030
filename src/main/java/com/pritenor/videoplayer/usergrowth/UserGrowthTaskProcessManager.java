/*
 * Keeps one process-wide record of the task in progress and decides whether its progress view
 * shows on the video detail page and in the player. updateCommonInfo sets the show switch and SVG
 * data, and setTaskList picks the current task out of a task list and tells registered listeners.
 * A close call hides the view in that one place until clear() resets all fields and drops the
 * listeners. Only getInstance synchronizes; the other fields are read and written without locks.
 */
package com.pritenor.videoplayer.usergrowth;

import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

public class UserGrowthTaskProcessManager {
	private static UserGrowthTaskProcessManager mInstance;

	private boolean isShowProcess = false; // 是否显示正在进行任务
	private boolean isCloseInDetailVideo = false; // 是否已在详情页关闭
	private boolean isCloseInPlayer = false; // 是否已在播放器中关闭

	private UserGrowthTaskEntity mCurrentTaskEntity; // 正在进行的任务
	private String mCurrentTaskId; // 正在进行的任务的Id

	private String mCurrentSubTaskId; // 正在进行的子任务Id

	private List<GrowthTaskProcessChangeListener> mListenerList;

	private ProcessSvgEntity mProcessSvgEntity;

	private static final String TASKTYPE_GET_PROCESS = "get_process";

	private UserGrowthTaskProcessManager() {
	}

	/**
	 * Lazily creates the single instance; the second null check inside the lock keeps two threads
	 * that both passed the first check from each creating one.
	 */
	public static UserGrowthTaskProcessManager getInstance() {
		if (mInstance == null) {
			synchronized (UserGrowthTaskProcessManager.class) {
				if (mInstance == null) {
					mInstance = new UserGrowthTaskProcessManager();
				}
			}
		}
		return mInstance;
	}

	public void updateCommonInfo(boolean isShowProcess, ProcessSvgEntity processSvgEntity) {
		this.isShowProcess = isShowProcess;
		mProcessSvgEntity = processSvgEntity;
	}

	public ProcessSvgEntity getProcessSvgEntity() {
		return mProcessSvgEntity;
	}

	// 是否在视频详情页显示正在进行的任务
	public boolean isShowProcessInDetailVideo() {
		// 已完成不展示
		if (mCurrentTaskEntity != null && mCurrentTaskEntity.getStatus() == UserGrowthTaskEntity.STATUS_COMPLETE) {
			return false;
		}
		// Needs the show switch on, no earlier close on the detail page and a current task; any of
		// the three missing hides it.
		return isShowProcess && !isCloseInDetailVideo && mCurrentTaskEntity != null;
	}

	// 是否在播放器页面显示正在进行的任务
	public boolean isShowProcessInPlayer() {
		// 已完成不展示
		if (mCurrentTaskEntity != null && mCurrentTaskEntity.getStatus() == UserGrowthTaskEntity.STATUS_COMPLETE) {
			return false;
		}
		// Same rule as the detail page, but checked against the player close flag.
		return isShowProcess && !isCloseInPlayer && mCurrentTaskEntity != null;
	}

	// 记录已在详情页关闭, 之后详情页不再显示
	public void closeProcessInDetail() {
		isCloseInDetailVideo = true;
	}

	// 记录已在播放器中关闭, 之后播放器中不再显示
	public void closeProcessInPlayer() {
		isCloseInPlayer = true;
	}

	public boolean isRemindGrowthTaskProcess() {
		// The remind flag lives in FrameworkPreference rather than in a field here, so clear()
		// does not reset it.
		return FrameworkPreference.getInstance().isRemindGrowthTaskProcess();
	}

	public void setIsRemindGrowthTaskProcess(boolean isRemind) {
		FrameworkPreference.getInstance().setIsRemindGrowthTaskProcess(isRemind);
	}

	public void addListener(GrowthTaskProcessChangeListener listener) {
		if (mListenerList == null) {
			mListenerList = new ArrayList<>();
		}
		// Null and duplicate listeners are ignored, so registering twice still yields one callback
		// per change.
		if (listener != null && !mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	public void removeListener(GrowthTaskProcessChangeListener listener) {
		if (listener != null && mListenerList != null && mListenerList.contains(listener)) {
			mListenerList.remove(listener);
		}
	}

	public void setTaskList(List<UserGrowthTaskEntity> taskList) {
		// An empty list, as judged by EntityUtils.isEmpty, keeps the current task and sends no
		// notice.
		if (EntityUtils.isEmpty(taskList)) {
			return;
		}
		boolean idNeedNotify = false;
		for (UserGrowthTaskEntity taskEntity : taskList) {
			// 更新当前任务的taskId
			if (TASKTYPE_GET_PROCESS.equals(taskEntity.getTaskType())) {
				// A get_process task replaces the remembered id, so it becomes current even if an
				// earlier call chose another task.
				mCurrentTaskId = taskEntity.getTaskId();
			}

			// Stops at the first task whose id matches the remembered one, which may come from an
			// earlier call, e.g. a first list has a get_process task "7", so a later list without
			// that type still selects task "7". With no match, state is left unchanged.
			if (mCurrentTaskId != null && mCurrentTaskId.equals(taskEntity.getTaskId())) { // 任务进度变化
				idNeedNotify = true;
				mCurrentTaskEntity = taskEntity;
				mCurrentSubTaskId = taskEntity.getSubTaskId(); // 同时保存子任务Id
				break;
			}
		}

		// 通知监听者
		if (idNeedNotify) {
			// Listeners are called whenever a matching task was found, even if its data is the
			// same as before.
			notifyProcessChangedToListeners();
		}
	}

	public UserGrowthTaskEntity getCurrentTaskEntity() {
		return mCurrentTaskEntity;
	}

	public String getCurrentTaskId() {
		return mCurrentTaskId;
	}

	public String getCurrentSubTaskId() {
		return mCurrentSubTaskId;
	}

	private void notifyProcessChangedToListeners() {
		if (mListenerList != null && mListenerList.size() >= 1) {
			// 列表副本
			List<GrowthTaskProcessChangeListener> listCopy = new ArrayList<>();
			// Looping over a copy lets a listener add or remove listeners inside its callback
			// without a ConcurrentModificationException on the live list.
			listCopy.addAll(mListenerList);

			for (GrowthTaskProcessChangeListener listener : listCopy) {
				listener.notifyGrowthTaskProcessChanged();
			}
		}
	}

	/**
	 * Puts every field back to its starting value, which also undoes both close calls; the show
	 * switch and SVG data must be set again through updateCommonInfo, and listeners must register
	 * again.
	 */
	public void clear() {
		if(mListenerList != null) {
			mListenerList.clear();
			mListenerList = null;
		}

		mCurrentTaskEntity = null;
		mCurrentTaskId = null;
		mCurrentSubTaskId = null;

		isShowProcess = false;
		isCloseInDetailVideo = false;
		isCloseInPlayer = false;

		mProcessSvgEntity = null;
	}

	public interface GrowthTaskProcessChangeListener {
		void notifyGrowthTaskProcessChanged();
	}
}
