/*
 * Keeps one shared download scheduler and also hands app installs to the market app. mTaskList
 * holds queued TaskEntity records and mTask holds the DownloadTasks that are running. runTaskAuto
 * starts queued, ungrouped, idle entries until two are running; APK downloads are grouped and
 * bypass that limit. The eventTask listener forwards progress to each task's ITaskListener. When a
 * task finishes or fails, it removes the task and calls runTaskAuto so the queue moves on. Market
 * installs go through a service intent, a bound service or the market SDK, and onReceive turns
 * their result broadcasts into statistics.
 */
package com.pritenor.video.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.pritenor.video.VApplication;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VReceiver;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.entity.AppUpdateEntity;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.impl.IState;
import com.pritenor.video.framework.impl.ITaskToDo;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.net.ConnectEntity;
import com.pritenor.video.framework.net.ConnectUtils;
import com.pritenor.video.framework.task.DownloadTask;
import com.pritenor.video.framework.task.IDownloadTaskListener;
import com.pritenor.video.framework.task.ITaskListener;
import com.pritenor.video.framework.task.TaskEntity;
import com.pritenor.video.framework.task.TaskUtils;
import com.pritenor.video.framework.utils.CipherUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.market.sdk.MarketManager;
import com.xiaomi.market.IAppDownloadManager;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadUtils implements IState, VReceiver.IOnReceiver {
	/**
	 * Caps only ungrouped tasks started through runTaskAuto; runTask with isGroup true ignores it.
	 */
	private static final int LIMIT_TASK_COUNT = 2;
	private final Context mContext = VApplication.getAppContext();
	private static DownloadUtils mInstance = null;

	/**
	 * Running DownloadTasks. Its size is what the limit is checked against, and checkTask matches
	 * its actions for duplicates.
	 */
	private List<DownloadTask> mTask;
	/**
	 * Queue of every requested TaskEntity, started or not. Entries leave it through cancelDownload
	 * or cancelAllTask.
	 */
	private List<TaskEntity> mTaskList;
	/**
	 * A cached pool adds threads as needed, so grouped tasks that skip the limit do not wait for a
	 * free thread.
	 */
	private Executor mExecutor=Executors.newCachedThreadPool();

	public static DownloadUtils getInstance() {

		// The second null check inside the lock stops two threads that both saw null from each
		// creating an instance.
		if (mInstance == null) {
			synchronized (DownloadUtils.class) {
				if(mInstance == null)
					mInstance = new DownloadUtils();
			}
		}

		return mInstance;
	}
	/**
	 * Both lists are still null when this runs, so both are always created here.
	 */
	public DownloadUtils(){
		if (mTask == null)
			mTask = new LinkedList<DownloadTask>();
		if (mTaskList == null)
			mTaskList = new LinkedList<TaskEntity>();
	}
	/**
	 * Returns false without doing anything when MiuiUtils does not report force install as
	 * enabled. Otherwise it returns true once startService returns without throwing, which says
	 * nothing about whether the install succeeds. The "APPUPDATE" extra is what onReceive checks
	 * for in the market's result broadcast.
	 */
	public boolean startDownloadApkMarket(String url,boolean isHide,boolean isInstallNow) {

		if(!MiuiUtils.isForceMMApkInstallEnabled(mContext)){
			return false;
		}

		try {
			LogUtils.d(this, "startDownloadApk", "startService start miMarket");
			Intent mIntent = new Intent("com.xiaomi.market.service.AppDownloadInstallService");
			mIntent.setData(Uri.parse(url));
			mIntent.putExtra("appstoreFeedbackParam_appupdate", "APPUPDATE");
			mIntent.putExtra("marketClientControlParam_hide_download", isHide);
			mIntent.putExtra("marketClientControlParam_force_update", isInstallNow);
			mIntent.putExtra("senderPackageName",mContext.getPackageName());
			mIntent.putExtra("show_cta", true);
			mIntent.setPackage("com.xiaomi.market");
			mContext.startService(mIntent);
			LogUtils.d(this, "startDownloadApk", "startService finished miMarket= " + url);
			return true;
		} catch (Exception e) {
			LogUtils.catchException(this, e);
			return false;
		}

	}
	public boolean startDownloadApk(String url, ITaskListener iTask, Object inEntity,
			ITaskToDo todo){
		if(TxtUtils.isEmpty(url))
			return false;
		// The MD5 of the URL names the file, so the same URL always maps to the same .apk file.
		String fileName = CipherUtils.MD5(url);
		// 为APK准备 FileEntity
		FileEntity fileEntity = new FileEntity(url, FrameworkConfig.getInstance().getApkPath(), fileName, ".apk", 0);
		// The check compares the URL with the actions of running tasks only, so a queued but
		// unstarted entry with that URL is not caught.
		if(checkTask(fileEntity.getUrl()))
			return false;

		ConnectEntity connect = ConnectUtils.createConnectEntity(fileEntity.getUrl(),null, 0, 0);
		TaskEntity task = TaskUtils.getTaskEntity(fileEntity.getUrl(), null, 3, -1,
				connect, fileEntity, null, iTask, inEntity, todo);
		// Marking the task as group 1 keeps runTaskAuto from starting it again. runTask with
		// isGroup true starts it at once, even when two tasks are already running.
		task.setGroup(1);
		mTaskList.add(task);
		return runTask(task, true);
	}
	/**
	 * Returns true once the task is queued, even if the limit leaves it waiting. The action is the
	 * connection URL, while the duplicate check uses fileEntity's URL.
	 */
	public boolean startDownload(String action, FileEntity fileEntity, ITaskListener iTask, Object inEntity, ITaskToDo todo) {

		if (TxtUtils.isEmpty(action) || fileEntity == null ||
				TxtUtils.isEmpty(fileEntity.getUrl()))
			return false;
		if(checkTask(fileEntity.getUrl()))
			return false;

		ConnectEntity connect = ConnectUtils.createConnectEntity(action, null, 0, 0);
		mTaskList.add(TaskUtils.getTaskEntity(action, null, 3, -1,
				connect, fileEntity, null, iTask, inEntity, todo));
		runTaskAuto();
		return true;
	}

	/**
	 * A multi-file download has no single connection, so the entity has no ConnectEntity and
	 * duplicates are checked by action.
	 */
	public boolean startDownload(String action, FileEntity fileEntity, List<FileEntity> filesEntity,
			ITaskListener iTask, Object inEntity, ITaskToDo todo) {

		if (TxtUtils.isEmpty(action) || EntityUtils.isEmpty(filesEntity)
				)
			return false;
		if(checkTask(action))
			return false;

		mTaskList.add(TaskUtils.getTaskEntity(action, null, 4, -1,
				null, fileEntity, filesEntity, iTask, inEntity, todo));
		runTaskAuto();
		return true;
	}

	/**
	 * Returns false only for a missing context or URL; every other path returns true, whatever the
	 * outcome. With the market SDK, only the market_data parameter of the URL is used, and nothing
	 * happens when it is empty. Otherwise the method binds the market download service, and the
	 * connection callback sends the request.
	 */
	public boolean startDownloadWithBindService(final String miMarketBindUrl,final boolean isHide,final boolean isInstallNow){
		LogUtils.d(this, "startDownloadWithBindService", "miMarketBindUrl " + (TxtUtils.isEmpty(miMarketBindUrl) ? "is null": "is not null") );
		if(mContext == null || TxtUtils.isEmpty(miMarketBindUrl))
			return false;

		if (MiuiUtils.isUseMarketSDK(mContext)){
			LinkEntity linkEntity = new LinkEntity(miMarketBindUrl);
			String marketInfo = linkEntity.getParams("market_data");

			if (!TxtUtils.isEmpty(marketInfo)){
				boolean res =MarketManager.getManager().getFloatCardManager().downloadOnly(marketInfo);
				LogUtils.d(this, "SDK startDownloadWithBindService","success = " + res);

			}
		} else{
			Intent intent = new Intent("com.xiaomi.market.service.AppDownloadService");
			intent.setPackage("com.xiaomi.market");

			ServiceConnection mConnection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					LogUtils.d(DownloadUtils.this, "onServiceConnected", "start  ComponentName=" + name);

					IAppDownloadManager mAppDownloadManager = IAppDownloadManager.Stub.asInterface(service);

					LinkEntity linkEntity = new LinkEntity(miMarketBindUrl);

					// Every value comes from a query parameter of miMarketBindUrl, renamed to the
					// keys the market service reads, plus the two control flags.
					Bundle params = new Bundle();
					params.putString("senderPackageName",mContext == null ? "" : mContext.getPackageName());
					params.putBoolean("show_cta", true);
					params.putString("appId", linkEntity.getParams("appId"));
					params.putString("packageName", linkEntity.getParams("package_name"));
					params.putString("ext_mimarket_external_url", linkEntity.getParams("ext_mimarket_external_url"));
					params.putString("ext_marketType", linkEntity.getParams("marketType"));
					params.putString("appClientId", linkEntity.getParams("app_clientid"));
					params.putString("appSignature", linkEntity.getParams("app_signature"));
					params.putString("ref", linkEntity.getParams("app_ref"));
					params.putString("nonce", linkEntity.getParams("nonce"));
					params.putString("extra_query_params", linkEntity.getParams("extra_query_params"));
					params.putString("ext_apkChannel", linkEntity.getParams("ext_apkChannel"));
					params.putBoolean("marketClientControlParam_hide_download", isHide);
					params.putBoolean("marketClientControlParam_force_update", isInstallNow);

					try {
						mAppDownloadManager.download(params);
						LogUtils.d(DownloadUtils.this, "bindService onServiceConnected", "success");
					} catch (RemoteException e) {
						LogUtils.d(DownloadUtils.this, "bindService onServiceConnected", "error");
						e.printStackTrace();
					}
					try {
						// Unbinding after the single download call makes the connection one-shot.
						// The try block keeps an unbind failure from escaping the callback.
						mContext.unbindService(this);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					LogUtils.d(DownloadUtils.this, "bindService onServiceDisconnected", "ComponentName=" + name);
				}
			};
			mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}

		return true;
	}

	/**
	 * Starts each queued entry with group 0 and state 0. The result is that of the last attempt,
	 * not whether any task started. For example, with three idle entries and nothing running, the
	 * first two start and move to state 2, the third hits the limit, and the method returns false.
	 */
	private synchronized boolean runTaskAuto() {

		if (mTaskList == null)
			return false;

		synchronized (mTaskList) {
			int count = mTaskList.size();
			boolean res = false;

			for (int i = 0; i < count; i++) {
				TaskEntity task = mTaskList.get(i);
				if (task.getGroup() == 0
						&& task.getState() == 0)
					res = runTask(task, false);
			}

			return res;
		}
	}

	/**
	 * Returns true without starting anything when a running task's action already equals this
	 * task's action plus keep key. State 2 is set before execution, so runTaskAuto will not pick
	 * the entry again.
	 */
	private synchronized boolean runTask(TaskEntity task, boolean isGroup) {

		if (task == null || TxtUtils.isEmpty(task.getAction()))
			return false;

		if (mTask.size() >= LIMIT_TASK_COUNT
				&& !isGroup)
			return false;

		if(checkTask((task.getAction() + task.getKeepKey())))
			return true;

		if (isGroup)
			task.setGroup(1);
		task.setState(2);

		DownloadTask downloadTask =new DownloadTask(task, eventTask);
		if (SDKUtils.equalAPI_11_HONEYCOMB()){
			//3.0以上使用自定义线程池
			downloadTask.executeOnExecutor(mExecutor);
		}else{
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// The task is added only after it is launched, so the limit counts it from the next call
		// on.
		mTask.add(downloadTask);
		return true;
	}

	/**
	 * Matches the exact string against running tasks only. An empty action never counts as a
	 * duplicate.
	 */
	private synchronized boolean checkTask(String action) {

		if (TxtUtils.isEmpty(action))
			return false;
		int count = mTask.size();
		for (int i = 0; i < count; i++)
			if (action.equals(mTask.get(i).getAction()))
				return true;
		return false;
	}
	/**
	 * Cancels and removes the first running task with this action. The break matters because count
	 * is stale after the removal. It then removes the first queued entry whose action plus keep
	 * key matches, and returns true only for that queue removal.
	 */
	private synchronized boolean cancelDownload(String action) {

		if(TxtUtils.isEmpty(action))
			return false;
		int count = 0;
		count= mTask.size();
		for(int i=0;i < count;i++)
			if(action.equals(mTask.get(i).getAction())) {
				mTask.get(i).cancel(true);
				mTask.remove(i);
				break;
			}
		count = mTaskList.size();
		for(int i=0;i < count;i++)
			if(action.equals(mTaskList.get(i).getAction()+mTaskList.get(i).getKeepKey())) {
				mTaskList.remove(i);
				return true;
			}
		return false;
	}
	/**
	 * Cancels every running task and empties both lists, so queued entries are dropped and never
	 * start.
	 */
	private synchronized void cancelAllTask() {

		int count = mTask.size();
		for(int i=0;i < count;i++)
			mTask.get(i).cancel(true);

		mTask.clear();
		mTaskList.clear();
	}
	/**
	 * Handles only the market's install result broadcast that carries the APPUPDATE marker, and
	 * returns true for it even when no AppUpdateEntity exists. Any other broadcast returns false.
	 */
	@Override
	public boolean onReceive(Context context, Intent intent, String action) {
		if("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT".equals(action)){
			if(EntityUtils.isNotNull(intent) && "APPUPDATE".equals(intent.getStringExtra("appstoreFeedbackParam_appupdate"))){
				String packageName =intent .getStringExtra("packageName");
				int errorCode =intent .getIntExtra("errorCode",0);
				AppUpdateEntity tmp = VEntitys.getAppUpdateEntity();
				LogUtils.d(this, "onReceive", "ACTION_MARKET_INSTALL_RESULT EXTRA_ERROR_CODE=" + errorCode
						+ "  packageName=" + packageName+"  tmp="+tmp);
				if(tmp != null){
					// Codes -6 and -1 keep this status and clear the downloading flag. Codes 1 and
					// 3 set a status but leave the flag as it is, and unlisted codes change
					// neither.
					String status="MARKET_UNKNOW";
					switch (errorCode) {
					case -6:
						tmp.setDownloading(false);
						break;
					case -2:
						status="DOWNLOAD_ERROR";
						tmp.setDownloading(false);
						break;
					case -1:
						tmp.setDownloading(false);
						break;
					case 1:
						status="DOWNLAOD";
						break;
					case 2:
						status="DOWNLOAD_FINISHED";
						tmp.setDownloading(false);
						break;
					case 3:
						status="INSTALL";
						break;
					default:
						break;
					}
					MiDevUtils.addStatistics("v2_user", "appupdate_market", MiDevUtils.getParamsMap(
							MiDevUtils.getParams("market_state", status),
							MiDevUtils.getParams("appupdate_type", tmp.getUpdateType()),
							MiDevUtils.getParams("version_code",tmp.getCurrentVersionName()),
							MiDevUtils.getParams("silence",tmp.isSilentlyInstall())));

				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Relays DownloadTask callbacks to each task's own ITaskListener. The finish and error
	 * callbacks also free the task's slot before notifying the listener.
	 */
	private IDownloadTaskListener eventTask = new IDownloadTaskListener() {

		@Override
		public void onDownloadBegin(TaskEntity taskEntity) {

			if (taskEntity == null || taskEntity.getTaskListener() == null)
				return;
			taskEntity.getTaskListener().onTaskBegin(taskEntity.getAction(), taskEntity.getInEntity());
		}

		@Override
		public void onDownloadProgress(TaskEntity taskEntity, String action, int progress, Object outEntity) {

			if (taskEntity == null || taskEntity.getTaskListener() == null)
				return;
			taskEntity.getTaskListener().onTaskProgress(action, progress, outEntity);
		}

		@Override
		public void onDownloadFinished(TaskEntity taskEntity) {

			if (taskEntity == null || taskEntity.getAction() == null)
				return;
			// Removing the finished task before runTaskAuto lowers the running count, so the next
			// queued entry can start.
			cancelDownload(taskEntity.getAction()+taskEntity.getKeepKey());
			runTaskAuto();
			if (taskEntity.getTaskListener() == null)
				return;
			taskEntity.getTaskListener().onTaskFinished(taskEntity.getAction(), taskEntity.getInEntity(),
					taskEntity.getOutEntity());
		}

		@Override
		public void onDownloadError(TaskEntity taskEntity) {

			if (taskEntity == null)
				return;
			// A task in state 5 stays in both lists, yet runTaskAuto still runs and its listener
			// is still told of the error.
			if(5 != taskEntity.getState())
				cancelDownload(taskEntity.getAction()+taskEntity.getKeepKey());
			runTaskAuto();
			if (taskEntity.getTaskListener() == null)
				return;
			taskEntity.getTaskListener().onTaskError(taskEntity.getAction(), taskEntity.getInEntity(), taskEntity.getState());
		}
	};
}
