/*
 * Holds the process-wide framework settings in a lazily created singleton: app context, directory
 * paths, logging, database, network and StrictMode options. Values start at the field defaults and
 * change mainly through the init methods, which clamp or replace out-of-range arguments so each
 * level stays within its named constants; setLog is the only public setter. initBase must come
 * first, since it stores the context that getAppContext hands to the app and computes appPath, on
 * which initLogs bases its log path. initIps seeds the local IP filter kept by FEntitys from the
 * bundled ips.json when none is stored.
 */
package com.pritenor.video.framework;

import android.content.Context;
import android.os.Environment;
import android.os.StrictMode;

import com.google.gson.Gson;
import com.pritenor.video.framework.entity.IpsEntity;
import com.pritenor.video.framework.utils.AssetsUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 框架配置类
 */
@SuppressWarnings("unused")
public class FrameworkConfig {

	/** 应用程序目录，存储在根目录下 */
	public static final int APPDIRLEVEL_SDCARD = 0;
	/** 应用程序目录，存储在sdcard/Android/data|obb|dataobb/目录下 */
	public static final int APPDIRLEVEL_SDCARD_ANDROID = 1;
	/** 应用程序目录，存储在手机内部存储空间下，不占用用户数据大小，手机root后可访问 */
	public static final int APPDIRLEVEL_PHONE_DATA = 2;

	/** 关闭日志 */
	public static final int LOGLEVEL_CLOSE = 0;
	/** 打开所有日志 */
	public static final int LOGLEVEL_OPEN_ALL = 1;
	/** 打开指定日志 */
	public static final int LOGLEVEL_OPEN_LIST = 2;

	/** 日志异常名称 */
	public static final String LOGTAG_CATCH = "catch";
	/** 日志默认名称 */
	public static final String LOGTAG_DEFALUT = "com.pritenor.video.framework";

	/** 数据库日志默认名称 */
	public static final String DATABASE_DEFALUT = "db";

	/** HTTP连接超时默认时间 */
	public static final int CONNECT_TIMEOUT = 20000; // 20s默认
	/** HTTP连接传输流缓存大小默认值 */
	public static final int CONNECT_BUFFER = 4096;
	/** HTTP连接默认重连次数 */
	public static final int CONNECT_RETRYCOUNT = 0;

	/** 任务级别 0 */
	public static final int TASKLEVEL_CORE_CPU = 0;
	/** 任务级别 1 */
	public static final int TASKLEVEL_MAX_CPU = 1;
	/** 任务级别 2 */
	public static final int TASKLEVEL_SERIAL = 2;

	/** app 名称 */
	public static final String APP_NAME = "com.pritenor.video.framework";
	/** app 根目录名称 */
	public static final String PATH_APP = APP_NAME;
	/** log 日志文件目录名称 */
	public static final String PATH_LOGS = "logs";
	/** cache 缓存文件目录名称 */
	public static final String PATH_CACHE = "cache";
	/** cache 缓存图片文件目录名称 */
	public static final String PATH_IMAGES = "images";
	/** cache 缩略图缓存目录 */
	public static final String PATH_THUMBNAIL_IMAGES = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "MIUI/Video/thumb/";
	/**
	 * Like the thumb directory, built from external storage when the class loads, not from
	 * appPath.
	 */
	public static final String PATH_THUMBNAIL_SMALL_IMAGES = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "MIUI/Video/thumbsmall/";
	public static final String PATH_THUMBNAIL_VIDEO_TAG_IMAGES = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "MIUI/Video/thumbvideotag/";
	/** 安装包缓存目录名称 */
	public static final String PATH_APKS = "apks";

	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile FrameworkConfig mInstance = null;

    /**
     * Creates the instance on first call; the second check inside the lock stops two racing
     * threads from each building one.
     */
    public static FrameworkConfig getInstance() {
        if (mInstance == null) {
            synchronized (FrameworkConfig.class) {
                if (mInstance == null) {
                    mInstance = new FrameworkConfig();
                }
            }
        }
        return mInstance;
    }

	/**
	 * 初始化基机本配置信息，必须！
	 * 
	 * @param context
	 *            Context引用
	 * @param appDirLevel
	 *            应用程序目录级别是以默认应用程序存放的目录 0:应用程序目录，存储在根目录下
	 *            1:应用程序目录，存储在sdcard/Android/data|obb|dataobb/目录下 2:
	 *            应用程序目录，存储在手机内部存储空间下，不占用用户数据大小，手机root后可访问
	 * @param appDirName
	 *            应用程序目录名称，如果不传递默认为包名：com.pritenor.video.framework
	 * @param isAssetsData
	 *            是否使用默认Assets目录下数据， 想在APP里打包数据，请使用Assets目录,用来设定APP的默认数据！
	 * @param themeId
	 *            主题ID
	 * @param isStrictMode
	 *            是否开启严厉模式*
	 * @return 如果有错返回为false，否则为true
	 */
	public boolean initBase(Context context, int appDirLevel, String appDirName,
			boolean isAssetsData, String themeId, boolean isStrictMode) {

		// Without a context nothing is set and the call reports failure, so every setting keeps
		// its default.
		if (context == null) {
			return false;
		}

		// 设置系统运行的上下文环境
		setAppContext(context);

		// 1、设置应用程序存储目录
		if (appDirLevel > 1) {
			// Any level above 1 becomes APPDIRLEVEL_PHONE_DATA and any level of 0 or below becomes
			// APPDIRLEVEL_SDCARD, so 5 gives 2 and -3 gives 0.
			setAppDirLevel(APPDIRLEVEL_PHONE_DATA);
		} else if (appDirLevel > 0) {
			setAppDirLevel(APPDIRLEVEL_SDCARD_ANDROID);
		} else {
			setAppDirLevel(APPDIRLEVEL_SDCARD);
		}

		// 3、设置目录名称
		setAppDirName(TxtUtils.isEmpty(appDirName, APP_NAME));

		// 4、设置是否使用默认数据源
		setAssetsData(isAssetsData);

		// 5、设置主题ID
		setThemeId(themeId);

		// 6、设置Strict模式
		setStrictMode(isStrictMode);

		// Every path here uses the internal files dir whatever appDirLevel is, e.g.
		// <filesDir>/com.pritenor.video.framework/logs. These must be set after setAppDirName and
		// before anything reads getAppPath.
		setAppPath(getAppContext().getFilesDir().toString() + File.separator
				+ getAppDirName());
		// initLogs overwrites this value, rebuilding the same path when its logPath is empty and
		// using appPath plus its logPath otherwise.
		setLogPtah(getAppPath() + File.separator + PATH_LOGS);
		setCachePath(getAppPath() + File.separator + PATH_CACHE);
		setImagePath(getAppPath() + File.separator + PATH_IMAGES);
		setApkPath(getAppPath() + File.separator + PATH_APKS);

		// 9、运行StrictMode
		runStrictMode();

		return true;
	}

	/**
	 * 初始化日志信息
	 * 
	 * @param logTag
	 *            日志TAG，可为空
	 * @param logLevel
	 *            日志运行策略 0:关闭日志打印; 1:打开所有日志打印; 2:只打开设定的日志TAG内容打印;默认为0
	 * @param logPath
	 *            日志地址
	 */
	public void initLogs(String logTag, int logLevel, String logPath) {

		// 1、设置日志统一TAG
		setLogTag(TxtUtils.isEmpty(logTag) ? LOGTAG_DEFALUT : logTag);

		// 2、设置是否开启日志
		if (logLevel > 1) {
			// Same three-way clamp as the directory level: above 1 becomes 2, 1 stays 1, and 0 or
			// below becomes 0.
			setLogLevel(LOGLEVEL_OPEN_LIST);
		} else if (logLevel > 0) {
			setLogLevel(LOGLEVEL_OPEN_ALL);
		} else {
			setLogLevel(LOGLEVEL_CLOSE);
		}

		// 3、设置日志地址
		if (TxtUtils.isEmpty(logPath)) {
			// The path is always built from the current appPath, so calling this before initBase
			// uses the default bare "com.pritenor.video.framework" value rather than the files
			// directory.
			setLogPtah(getAppPath() + File.separator + PATH_LOGS);
		} else {
			setLogPtah(getAppPath() + File.separator + logPath);
		}

		// 4、设置是否开启日志
		setLog(getLogLevel() > 0 ? true : false);
		// isLog is on for levels 1 and 2 and isLogAll only for level 1, so level 2 gives isLog
		// true and isLogAll false.
		setLogAll(getLogLevel() == 1 ? true : false);
		mIsDebugContext = false;
	}

	/**
	 * 初始化数据库信息
	 * 
	 * @param databaseName
	 *            数据库名称，可为空
	 * @param databaseVersion
	 *            数据库版本号，大于0
	 */
	public void initDatabsae(String databaseName, int databaseVersion) {
		// 1、设置数据库名称
		setDatabaseName(TxtUtils.isEmpty(databaseName) ? DATABASE_DEFALUT
				: databaseName);
		// 2、设置数据库版本号
		setDatabaseVersion(databaseVersion <= 0 ? this.databaseVersion
				: databaseVersion);
	}

	/**
	 * 初始化网络请求信息
	 * 
	 * @param taskLevel
	 *            任务级别，大于1为2，大于0为1，否则为0
	 * @param connectTimeout
	 *            连接超时时间(毫秒)，不小于默认值:20000毫秒
	 * @param connectBuffer
	 *            下载缓存大小(字节)，默认：4096个字节
	 * @param connectRetryCount
	 *            重连次数，默认：0
	 * @param isConnectUseProxyRetry
	 *            是否开启代理方式连接网络，默认：false
	 */
	public void initNetwork(int taskLevel, int connectTimeout,
			int connectBuffer, int connectRetryCount,
			boolean isConnectUseProxyRetry) {

		// 1、设置任务级别
		if (taskLevel > 1) {
			// Same three-way clamp as the other levels: above 1 is TASKLEVEL_SERIAL, 1 is
			// TASKLEVEL_MAX_CPU, and the rest is TASKLEVEL_CORE_CPU.
			setTaskLevel(TASKLEVEL_SERIAL);
		} else if (taskLevel > 0) {
			setTaskLevel(TASKLEVEL_MAX_CPU);
		} else {
			setTaskLevel(TASKLEVEL_CORE_CPU);
		}
		// 2、设置连接超时时间(毫秒)
		setConnectTimeout(connectTimeout >= this.connectTimeout ? connectTimeout
				: this.connectTimeout);
		// 3、设置下载缓存大小(字节)
		setConnectBuffer(connectBuffer < 1024 ? this.connectBuffer / 4
				: connectBuffer);
		// 4、设置重连次数
		setConnectRetryCount(connectRetryCount >= this.connectRetryCount ? connectRetryCount
				: this.connectRetryCount);
		// 5、设置是否开启代理方式连接网络
		setConnectUseProxyRetry(isConnectUseProxyRetry);
	}

	public void initIps() {
		try {
		    // Seeds only when nothing usable is stored. setLocalFilter writes the list to disk, so
		    // a list stored on an earlier run is kept and the asset is not read again.
		    if (FEntitys.getLocalFilter() == null || FEntitys.getLocalFilter().size() == 0) {
                // Only UnsupportedEncodingException is caught here; any other exception from
                // reading the asset, parsing it or calling getApiIps reaches the caller.
                String file = new String(AssetsUtils.getAssetsBytes("ips.json"), "utf-8");
                Gson gson = new Gson();
                IpsEntity ips = gson.fromJson(file, IpsEntity.class);
                // Written in refresh mode, so the parsed list replaces the memory and file copies
                // together.
                FEntitys.setLocalFilter(ips.getApiIps());
            }
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }

	/**
	 * 执行StrictMode
	 */
	private void runStrictMode() {
		// Runs only when initBase has set isStrictMode and SDKUtils.equalAPI_9_GINGERBREAD()
		// holds. The thread policy adds a screen flash when SDKUtils.equalAPI_11_HONEYCOMB()
		// holds, while the VM policy only logs.
		if (!isStrictMode() || !SDKUtils.equalAPI_9_GINGERBREAD())
			return;
		if (SDKUtils.equalAPI_11_HONEYCOMB()) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyFlashScreen().penaltyLog().build());
		} else {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyLog().build());
		}
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
				.penaltyLog().build());
	}

	/** Context引用 */
	private Context appContext;
	/** 应用程序目录存储级别 */
	private int appDirLevel = APPDIRLEVEL_SDCARD;
	/** 应用程序目录名称 */
	private String appDirName = APP_NAME;
	/** 是否使用JSON文件里的数据 */
	private boolean isAssetsData = false;
	/** 主题ID */
	private String themeId = "";
	/** 是否开启Strict模式 */
	private boolean isStrictMode = false;
	/** 应用程序目录地址 */
	private String appPath = PATH_APP;
	/** 日志目录地址 */
	private String logPtah = PATH_LOGS;
	/** 缓存目录地址 */
	private String cachePath = PATH_CACHE;
	/** 图片缓存目录地址 */
	private String imagePath = PATH_IMAGES;
	/** 安装包缓存目录地址 */
	private String apkPath = PATH_APKS;
	/** 日志输出日志统一TAG */
	private String logTag = LOGTAG_DEFALUT;
	/** 是否开启日志策略 0:关闭日志打印(默认); 1:打开所有日志打印; 2:只打开设定的日志TAG内容打印 */
	private int logLevel = LOGLEVEL_CLOSE;
	/** 输出日志日否开始日志，默认为false */
	private boolean isLog = false;
	/** 是否打开所有日志打印，默认为false */
	private boolean isLogAll = false;
	/** 日志数据库名称 */
	private String databaseName = DATABASE_DEFALUT;
	/** 日志数据库版本号 */
	private int databaseVersion = 1;
	/** 任务级别 */
	private int taskLevel = TASKLEVEL_CORE_CPU;
	/** 连接超时时间(毫秒) */
	private int connectTimeout = CONNECT_TIMEOUT;
	/** 下载缓存大小(字节) */
	private int connectBuffer = CONNECT_BUFFER;
	/** 重连次数 */
	private int connectRetryCount = CONNECT_RETRYCOUNT;
	/** 是否开启代理方式连接网络 */
	private boolean isConnectUseProxyRetry = false;
	//debug 模式下的软件
	private boolean mIsDebugContext = false;

	/** 获取上下文 */
	public Context getAppContext() {
		return appContext;
	}

	/** 设置上下文 */
	private void setAppContext(Context context) {
		this.appContext = context;
	}

	/** 获取应用程序目录存储级别 */
	public int getAppDirLevel() {
		// Recorded by initBase but not used when building appPath or the other paths.
		return appDirLevel;
	}

	/** 设置应用程序目录存储级别 */
	private void setAppDirLevel(int dirLevel) {
		this.appDirLevel = dirLevel;
	}

	/** 获取应用程序目录名称 */
	public String getAppDirName() {
		return appDirName;
	}

	/** 设置应用程序目录名称 */
	private void setAppDirName(String dirName) {
		this.appDirName = dirName;
	}

	/** 是否使用默认数据源 */
	public boolean isAssetsData() {
		return isAssetsData;
	}

	/** 设置是否使用默认数据源 */
	private void setAssetsData(boolean isAssetsData) {
		this.isAssetsData = isAssetsData;
	}

	/** 获取主题ID */
	public String getThemeId() {
		return themeId;
	}

	/** 设置主题ID */
	private void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	/** 是否开启Strict模式 */
	public boolean isStrictMode() {
		return isStrictMode;
	}

	/** 设置是否开启Strict模式 */
	private void setStrictMode(boolean isStrictMode) {
		this.isStrictMode = isStrictMode;
	}

	/** 获取应用程序目录地址 */
	public String getAppPath() {
		// Until initBase runs this is the bare "com.pritenor.video.framework" name; afterwards it
		// is the files-directory path.
		return appPath;
	}

	/** 设置应用程序目录地址 */
	private void setAppPath(String path) {
		this.appPath = path;
	}

	/** 获取日志目录地址 */
	public String getLogPtah() {
		return logPtah;
	}

	/** 设置日志目录地址 */
	private void setLogPtah(String logPtah) {
		this.logPtah = logPtah;
	}

	/** 获取缓存目录地址 */
	public String getCachePath() {
		return cachePath;
	}

	/** 设置缓存目录地址 */
	private void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	/** 获取图片缓存目录地址 */
	public String getImagePath() {
		return imagePath;
	}

	/** 设置图片缓存目录地址 */
	private void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** 获取安装包缓存目录地址 */
	public String getApkPath() {
		return apkPath;
	}

	/** 设置获取安装包缓存目录地址 */
	private void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	/** 获取日志输出统已TAG */
	public String getLogTag() {
		return logTag;
	}

	/** 设置日志输出统已TAG */
	private void setLogTag(String logTag) {
		this.logTag = logTag;
	}

	/** 获取是否开启日志策略 */
	public int getLogLevel() {
		return logLevel;
	}

	/** 设置是否开启日志策略 */
	private void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	/** 获取输出日志日否开始日志，默认为false */
	public boolean isLog() {
		// setLog is public, so callers can turn logging on or off after initLogs without changing
		// logLevel or isLogAll.
		return isLog;
	}

	/** 设置输出日志日否开始日志，默认为false */
	public void setLog(boolean isLog) {
		this.isLog = isLog;
	}

	/** 获取是否打开所有日志打印，默认为false */
	public boolean isLogAll() {
		return isLogAll;
	}

	/** 设置是否打开所有日志打印，默认为false */
	private void setLogAll(boolean isLogAll) {
		this.isLogAll = isLogAll;
	}

	/** 获取日志数据库名称 */
	public String getDatabaseName() {
		return databaseName;
	}

	/** 设置日志数据库名称 */
	private void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	/** 获取日志数据库版本号 */
	public int getDatabaseVersion() {
		// initDatabsae keeps the current version, 1 by default, when given 0 or less. For the name
		// it falls back to "db" when TxtUtils.isEmpty reports the argument empty.
		return databaseVersion;
	}

	/** 设置日志数据库版本号 */
	private void setDatabaseVersion(int databaseVersion) {
		this.databaseVersion = databaseVersion;
	}

	/** 获取任务级别 */
	public int getTaskLevel() {
		return taskLevel;
	}

	/** 设置任务级别 */
	private void setTaskLevel(int taskLevel) {
		this.taskLevel = taskLevel;
	}

	/** 获取连接超时时间(毫秒) */
	public int getConnectTimeout() {
		// Only rises through initNetwork, because an argument below the current value is replaced
		// by it: 15000 keeps 20000, while 30000 sets 30000.
		return connectTimeout;
	}

	/** 设置连接超时时间(毫秒) */
	private void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/** 获取下载缓存大小(字节) */
	public int getConnectBuffer() {
		// initNetwork replaces any argument under 1024 with a quarter of the current value: 512
		// gives 4096 / 4 = 1024 on the first call and 1024 / 4 = 256 on a second such call.
		return connectBuffer;
	}

	/** 设置下载缓存大小(字节) */
	private void setConnectBuffer(int connectBuffer) {
		this.connectBuffer = connectBuffer;
	}

	/** 获取重连次数 */
	public int getConnectRetryCount() {
		// initNetwork never lowers this value: a negative argument keeps the current count, which
		// is 0 by default.
		return connectRetryCount;
	}

	/** 设置重连次数 */
	private void setConnectRetryCount(int connectRetryCount) {
		this.connectRetryCount = connectRetryCount;
	}

	/** 获取是否开启代理方式连接网络 */
	public boolean isConnectUseProxyRetry() {
		return isConnectUseProxyRetry;
	}

	/** 设置是否开启代理方式连接网络 */
	private void setConnectUseProxyRetry(boolean isConnectUseProxyRetry) {
		this.isConnectUseProxyRetry = isConnectUseProxyRetry;
	}

	public boolean isDebugContext() {
		return mIsDebugContext;
	}
}
