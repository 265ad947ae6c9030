/*
 * Static logging helper that prints to Android Log and also keeps an in-memory buffer of formatted
 * lines. Printing goes through runShowLog, which drops event kinds switched off in
 * FrameworkPreference. It then prints only when FrameworkConfig enables logging and either logs
 * everything or the tag was registered with addLogTag. runAddLog maintains the shared mLogList
 * buffer and flushes it in batches; runOutputAllLog and the three-argument catchException feed
 * that buffer. Both static collections are created lazily on first use.
 */
package com.pritenor.video.framework.log;

import android.util.Log;

import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 日志输出
 *
 */
public final class LogUtils {
	/**
	 * Level codes chosen by the public methods; runShowLog and runAddLog both treat any unknown
	 * value as verbose.
	 */
	private final static int LOG_V = 1;
	private final static int LOG_D = 2;
	private final static int LOG_I = 3;
	private final static int LOG_W = 4;
	private final static int LOG_E = 5;

	private final static String THROWABLE_IS_NULL = "Throwable is null";
	/**
	 * Buffered log lines, created lazily in runAddLog and shared by runAddLog and runOutputAllLog
	 * under the list's own lock.
	 */
	private static List<String> mLogList;
	/**
	 * Registered tags; only the keys are consulted, and addLogTag always stores true as the value.
	 */
	private static Map<String, Boolean> mTagMap;

	/**
	 * Default Android tag, read once from FrameworkConfig when the class loads.
	 */
	public final static String TAG = FrameworkConfig.getInstance().getLogTag();

	private final static String NETWORK_EVENT = "network_event";
	private final static String TRACKER_EVENT = "tracker_event";
	private final static String CLOSED_FUNCTION_EVENT = "closed_function_event";

	/**
	 * Returns true only when the tag was not yet registered; a duplicate leaves the map unchanged
	 * and returns false.
	 */
	public static synchronized boolean addLogTag(String tag) {
		boolean bool = false;
		if (!checkLogTag(tag)) {
			mTagMap.put(tag, true);
			bool = true;
		}
		return bool;
	}

	public static synchronized void clearLogTag() {
		if (mTagMap != null) {
			mTagMap.clear();
		}
	}

	/**
	 * Creates the map on first use, so addLogTag and runShowLog can call this before any tag is
	 * registered.
	 */
	private static synchronized boolean checkLogTag(String tag) {
		if (mTagMap == null) {
			mTagMap = new HashMap<String, Boolean>();
		}
		return mTagMap.containsKey(tag);
	}

	/**
	 * A String is used as the tag itself, and any other object gives its class's simple name; null
	 * yields null.
	 */
	private static String getLogTag(Object data) {
		String tag = null;
		if (data == null) {
		} else if (data instanceof String) {
			tag = (String) data;
		} else {
			tag = data.getClass().getSimpleName();
		}
		return tag;
	}

	private static void runShowLog(int level, Object tag, String event, Object obj) {
		if (!validEvent(event)) {
			return;
		}

		tag = TxtUtils.isEmpty(getLogTag(tag), TAG);

		// Message format is "[ event ] obj", so the no-event helpers produce "[  ] text", with two
		// spaces inside the brackets.
		StringBuffer buffer = new StringBuffer();
		buffer.append("[ ").append(event).append(" ] ").append(obj);

		if (FrameworkConfig.getInstance().isLog()) {
			// When isLogAll is off, only tags registered through addLogTag are printed.
			if (FrameworkConfig.getInstance().isLogAll()
					|| checkLogTag((String) tag)) {
				switch (level) {
				case LOG_D:
					Log.d((String) tag, buffer.toString());
					break;
				case LOG_I:
					Log.i((String) tag, buffer.toString());
					break;
				case LOG_W:
					Log.w((String) tag, buffer.toString());
					break;
				case LOG_E:
					Log.e((String) tag, buffer.toString());
					break;
				case LOG_V:
				default:
					Log.v((String) tag, buffer.toString());
					break;
				}
			}
		}
	}

	private static void runAddLog(String tag, int level, String obj) {
		// Lazy creation is locked on the class so that two threads cannot create separate lists;
		// later access locks the list itself.
		synchronized (LogUtils.class) {
			if (mLogList == null) {
				mLogList = new LinkedList<String>();
			}
		}

		StringBuffer buffer = new StringBuffer();
		// Line layout: date, level name, tag and message separated by tabs, ending with CRLF.
		buffer.append(FormatUtils.formatDate(FormatUtils.DATE_10));
		buffer.append("\t");

		switch (level) {
		case LOG_V:
			buffer.append("VERBOSE");
			break;
		case LOG_D:
			buffer.append("DEBUG");
			break;
		case LOG_I:
			buffer.append("INFO");
			break;
		case LOG_W:
			buffer.append("WARN");
			break;
		case LOG_E:
			buffer.append("ERROR");
			break;
		default:
			buffer.append("VERBOSE");
			break;
		}

		buffer.append("\t");
		buffer.append(tag);
		buffer.append("\t");
		buffer.append(obj);
		buffer.append("\r\n");

		synchronized (mLogList) {
			if (FrameworkConfig.getInstance().isLog()) {
				// With full logging, lines accumulate until a warning or error arrives or the list
				// passes 100 entries. For example, the 101st info line triggers a flush: all
				// buffered text is joined, the list is cleared, and the text goes to runOutputLog.
				if (FrameworkConfig.getInstance().isLogAll()) {
					mLogList.add(buffer.toString());
					if (LOG_W == level || LOG_E == level || mLogList.size() > 100) {
						StringBuffer sb = new StringBuffer();
						for (int i = 0, count = mLogList.size(); i < count; i++) {
							sb.append(mLogList.get(i));
						}
						mLogList.clear();

						runOutputLog(sb.toString());
					}
				}
			} else {
				// With logging off, a rolling history is kept for runOutputAllLog. Removing the
				// oldest line before adding caps the list at 201 entries.
				if (mLogList.size() > 200) {
					mLogList.remove(0);
				}
				mLogList.add(buffer.toString());
			}
		}
	}

	/**
	 * 如果有必须要输出的（严重错误）
	 */
	public static void runOutputAllLog(Throwable obj) {
		// With logging on, the stack trace is printed and is buffered only under isLogAll.
		// Otherwise the held history plus the throwable's toString is sent out as one block.
		if (FrameworkConfig.getInstance().isLog()) {
			obj.printStackTrace();

			if (FrameworkConfig.getInstance().isLogAll()) {
				runAddLog(FrameworkConfig.getInstance().getLogTag(),
						LOG_E, getErrorInfo(obj));
			}
		} else {
			StringBuffer sb = new StringBuffer();
			// mLogList stays null until runAddLog first runs, so the history step is skipped in
			// that case.
			if (mLogList != null) {
				synchronized (mLogList) {
					for (int i = 0, count = mLogList.size(); i < count; i++) {
						sb.append(mLogList.get(i));
					}
					mLogList.clear();
				}
			}
			sb.append(obj);
			runOutputLog(sb.toString());
		}
	}

	/**
	 * output log
	 */
	@Deprecated
	private static void runOutputLog(String info) {
	}

	/**
	 * get error info
	 */
	public static String getErrorInfo(Throwable obj) {
		// A null throwable yields the fixed THROWABLE_IS_NULL text instead of a trace.
		if (obj == null) {
			return THROWABLE_IS_NULL;
		} else {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			obj.printStackTrace(printWriter);
			printWriter.close();
			return writer.toString();
		}
	}

	public static void catchException(Object tag, Throwable obj) {
		// Prints the full trace as a warning under event "catch"; nothing is buffered.
		runShowLog(LOG_W, tag, "catch", getErrorInfo(obj));
	}

	public static synchronized void catchException(Object tag, String event,
			Throwable obj) {
		// Null throwables are ignored. Otherwise the trace is buffered as a warning, only when
		// both isLog and isLogAll are on, and nothing is printed.
		if (obj == null) {
			return;
		}

		if (FrameworkConfig.getInstance().isLog()) {
			if (FrameworkConfig.getInstance().isLogAll()) {
				runAddLog(getLogTag(tag), LOG_W, getErrorInfo(obj));
			}
		}
	}

	/**
	 * Single-argument helpers print under TAG with an empty event, which validEvent always lets
	 * through.
	 */
	public static void v(String obj) {
		runShowLog(LOG_V, TAG, "", obj);
	}

	public static void d(String obj) {
		runShowLog(LOG_D, TAG, "", obj);
	}

	public static void i(String obj) {
		runShowLog(LOG_I, TAG, "", obj);
	}

	public static void w(String obj) {
		runShowLog(LOG_W, TAG, "", obj);
	}

	public static void e(String obj) {
		runShowLog(LOG_E, TAG, "", obj);
	}

	/**
	 * In these overloads the first argument becomes the bracketed event label, while the Android
	 * tag is always TAG.
	 */
	public static void v(String tag, Object obj) {
		runShowLog(LOG_V, TAG, tag, obj);
	}

	public static void d(String tag, Object obj) {
		runShowLog(LOG_D, TAG, tag, obj);
	}

	public static void i(String tag, Object obj) {
		runShowLog(LOG_I, TAG, tag, obj);
	}

	public static void w(String tag, Object obj) {
		runShowLog(LOG_W, TAG, tag, obj);
	}

	public static void e(String tag, Object obj) {
		runShowLog(LOG_E, TAG, tag, obj);
	}

	/**
	 * Full form: tag may be a String or any object, in which case its class's simple name is used.
	 */
	public static void v(Object tag, String event, Object obj) {
		runShowLog(LOG_V, tag, event, obj);
	}

	public static void d(Object tag, String event, Object obj) {
		runShowLog(LOG_D, tag, event, obj);
	}

	public static void i(Object tag, String event, Object obj) {
		runShowLog(LOG_I, tag, event, obj);
	}

	public static void w(Object tag, String event, Object obj) {
		runShowLog(LOG_W, tag, event, obj);
	}

	public static void e(Object tag, String event, Object obj) {
		runShowLog(LOG_E, tag, event, obj);
	}

	/**
	 * tracker 相关日志
	 */
	public static void trackerLog(Object tag, String obj) {
		runShowLog(LOG_D, tag, TRACKER_EVENT, obj);
	}

	/**
	 * 网络传输相关日志
	 */
	public static void networkLog(Object tag, String obj) {
		runShowLog(LOG_D, tag, NETWORK_EVENT, obj);
	}

	/**
	 * 功能关闭相关日志
	 */
	public static void closedFunctionLog(Object tag, String obj) {
		runShowLog(LOG_D, tag, CLOSED_FUNCTION_EVENT, obj);
	}

	/**
	 * 是否显示指定的 log
	 *
	 */
	private static boolean validEvent(String event) {
		// Only the three named event kinds are gated by FrameworkPreference switches; any other
		// event, including an empty one, passes.
		boolean isValid = true;
		if (NETWORK_EVENT.equals(event)) {
			// 对于网络相关信息
			isValid = FrameworkPreference.getInstance().isOpenNetworkLog();
		} else if (TRACKER_EVENT.equals(event)) {
			// tracker 相关
			isValid = FrameworkPreference.getInstance().isOpenTrackerLog();
		} else if (CLOSED_FUNCTION_EVENT.equals(event)) {
			isValid = FrameworkPreference.getInstance().isOpenClosedFunctionLog();
		}
		return isValid;
	}

}
