/*
 * Deletes old log files on a background task, based on a day count stored in Settings. The
 * background job's cutoff rules are explained on clear below.
 */
package com.pritenor.video.utils;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.impl.IBackgroundToDo;
import com.pritenor.video.framework.impl.ICancelListener;
import com.pritenor.video.framework.impl.IUIListener;
import com.pritenor.video.framework.task.TaskUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.FormatUtils;

import java.io.File;

public class LogClear {

	/**
	 * The cutoff is now minus days × 86,400,000 ms; with 7 days that is 604,800,000 ms back.
	 * Multiplying by 24L keeps the arithmetic in long, since 30 days (2,592,000,000 ms) would
	 * overflow an int. A file whose name is longer than 8 characters is deleted when its first 8
	 * characters, read as a number, are at most the formatted cutoff date. Any name of 8 or fewer
	 * characters is deleted.
	 */
	public static void clear() {
		TaskUtils.getInstance().runDoInBackground("com.pritenor.video.KEY_CLEAR_LOG",null,null, new IBackgroundToDo(){

			@Override
			public Object runBackground(String key, Object inEntity, ICancelListener cancel,
					IUIListener ui) {
				int log = Settings.getClearLogDay(VApplication.getAppContext());
				long timeLogMostTime = System.currentTimeMillis()-log*24L*60*60*1000;
				String mostDate =FormatUtils.formatDate(FormatUtils.DATE_51, timeLogMostTime);
				File fileLog = new File(FrameworkConfig.getInstance().getLogPtah());
				if (FileUtils.existsFile(fileLog)) {
					try {
						File files[] = fileLog.listFiles();
						for(File file : files){
							// Checking cancel before each file lets the job stop between
							// deletions, leaving the remaining files in place.
							if(cancel.isCancel())
								return null;
							if(file.getName().length() > 8){
								long fileDate =FormatUtils.parseLong(file.getName().substring(0, 8), 0);
								if(fileDate <= FormatUtils.parseLong(mostDate, 0))
									FileUtils.deleteFile(file);
							}else
								FileUtils.deleteFile(file);
						}
					}catch(Exception e){

					}
				}
				return null;
			}

		});
	}
}
