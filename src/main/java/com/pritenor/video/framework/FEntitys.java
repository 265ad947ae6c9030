/*
 * Stores small settings values under string keys, keeping each in the DataUtils in-memory store
 * and mirroring it to a file under the "data" app directory. Reads go through getObject, which
 * checks memory first and, only on a miss, asks DataUtils to load the key's file before checking
 * again. Writes go through setObject, and every public setter here uses its refresh mode: drop the
 * old memory and file copies, add the new value, then save. The typed getters cast the stored
 * Object back and turn a missing value into false, 0 or null.
 */
package com.pritenor.video.framework;

import com.pritenor.video.framework.entity.EngineImeiEntity;
import com.pritenor.video.framework.entity.NetEntity;
import com.pritenor.video.framework.utils.CacheUtils;
import com.pritenor.video.framework.utils.DataUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 实体类操作
 */
public class FEntitys {

	/**
	 * 数据目录
	 */
	private static final String DIR_DATA = "data";

	/**
	 * 数据文件后缀名
	 */
	protected static final String EXT_DATA = ".dat";

	/**
	 * 获取内存中的对象，内存不存在从本地获取，本地找不到返回为空
	 * 
	 * @param keyValue
	 * @return
	 */
	protected static Object getObject(String keyValue) {
		Object obj = DataUtils.getInstance().getData(keyValue);
		if (obj == null) {
			// On a memory miss the key's file path is handed to loadData; for a null or blank key
			// getLocalFile passes null here.
			DataUtils.getInstance().loadData(keyValue,
					getLocalFile(DIR_DATA, keyValue));
			obj = DataUtils.getInstance().getData(keyValue);
		}

		return obj;
	}

	/**
	 * 设置对象到内存中和本地文件中
	 * 
	 * @param keyValue
	 * @param obj
	 */
	protected static void setObject(String keyValue, Object obj,
			boolean isRefresh) {
		try {
			// Refresh mode replaces the value even when obj is null: the old entry and file are
			// deleted first so no stale copy remains, then obj is added and written out.
			if (isRefresh) { // 刷新
				DataUtils.getInstance().deleteData(keyValue,
						getLocalFile(DIR_DATA, keyValue));
				DataUtils.getInstance().addData(keyValue, obj);
				DataUtils.getInstance().saveData(keyValue,
						getLocalFile(DIR_DATA, keyValue));

			} else {
				// Without refresh, an existing value is kept and obj is ignored; this getObject
				// call may itself load the value from disk. The save below runs in either case.
				if (getObject(keyValue) == null) {
					if (obj != null) {
						DataUtils.getInstance().addData(keyValue, obj);
					}
				}
				DataUtils.getInstance().saveData(keyValue,
						getLocalFile(DIR_DATA, keyValue));
			}
		} catch (Exception e) {
			// Any failure in the store or file steps is printed and swallowed, so callers get no
			// signal that the write failed.
			e.printStackTrace();
		}
	}

	/**
	 * 获取内存中的对象，内存不存在返回为空
	 * 
	 * @param keyValue
	 * @return
	 */
	protected static Object getObjectInMemory(String keyValue) {
		return DataUtils.getInstance().getData(keyValue);
	}

	/**
	 * 设置对象到内存中，是否成功返回
	 * 
	 * @param keyValue
	 * @param obj
	 * @return
	 */
	protected static boolean setObjectInMemory(String keyValue, Object obj) {
		// A null obj is rejected and reported as false, leaving any current memory value in place;
		// nothing is written to disk either way.
		if (obj != null) {
			DataUtils.getInstance().addData(keyValue, obj);
			return true;
		}
		return false;
	}

	/**
	 * 根据目录和key获取本地文件路径
	 * 
	 * @param dirName
	 * @param keyValue
	 * @return
	 */
	private static String getLocalFile(String dirName, String keyValue) {
		String localFile = null;
		// A blank key such as "  " gives a null path. Otherwise the file is named by the key's
		// hashCode: key "abc" (hashCode 96354) maps to the path CacheUtils.getAppPath gives for
		// "data", then 96354.dat.
		if (keyValue != null && keyValue.trim().length() != 0) {
			localFile = CacheUtils.getAppPath(dirName)
					+ File.separator + keyValue.hashCode() + EXT_DATA;
		}
		return localFile;
	}

	/**
	 * 设置工厂模式imei生成list
	 *
	 * @param entitys
	 */
	public static void setManufactureImeiList(List<EngineImeiEntity> entitys) {
		setObject("KEY_MANUFACTURE_MODE_IMEI_LIST", entitys, true);
	}

	/**
	 * 获取工厂模式imei生成list
	 * @return
	 */
	public static List<EngineImeiEntity> getManufactureImeiList() {
		// Unchecked cast: the element type is not verified, and null is returned when nothing is
		// stored in memory or on disk.
		return (List<EngineImeiEntity>) getObject("KEY_MANUFACTURE_MODE_IMEI_LIST");
	}

	public static void setNetFilter(List<NetEntity> ips) {
		setObject("KEY_NET_VERIFY_IPS", ips, true);
	}

	public static void setLocalFilter(List<NetEntity> ips) {
		setObject("KEY_LOCAL_VERIFY_IPS", ips, true);
	}


	public static List<NetEntity> getNetFilter() {
		// Returns null when nothing is stored; the empty list comes back only when getObject or
		// the cast throws, for example if a non-List value sits under this key.
		try {
			return (List<NetEntity>) getObject("KEY_NET_VERIFY_IPS");
		} catch (Exception e) {
			e.printStackTrace();
			return Collections.emptyList();
		}

	}

	public static List<NetEntity> getLocalFilter() {
		try {
			return (List<NetEntity>) getObject("KEY_LOCAL_VERIFY_IPS");
		} catch (Exception e) {
			e.printStackTrace();
			return Collections.emptyList();
		}

	}

	/**
	 * 获取工厂模式 imei used
	 * @return
	 */
	public static EngineImeiEntity getManufactureImeiUsed() {
		return (EngineImeiEntity) getObject("KEY_MANUFACTURE_IMEI_USED");
	}

	/**
	 * 设置工厂模式imei used
	 * @param entity
	 */
	public static void setManufactureImeiUsed(EngineImeiEntity entity) {
		setObject("KEY_MANUFACTURE_IMEI_USED", entity, true);
	}


	public static void setManufactureOpen(int isOpen) {
		// Only 1 counts as open, stored as a Boolean, so setManufactureOpen(2) stores false.
		setObject("KEY_MANUFACTURE_IMEI_OPEN", isOpen == 1, true);
	}

	/**
	 * 获取工厂模式是否开启，如果为空，表示未开启
	 * @return
	 */
	public static boolean getManufactureOpen() {
		Object result = getObject("KEY_MANUFACTURE_IMEI_OPEN");
		if (result == null) {
			return false;
		}
		// Unboxes the Boolean written by setManufactureOpen; a value of another type under this
		// key throws ClassCastException here.
		return (boolean) result;
	}

	/**
	 * 获取对应imei可生成的最大数量
	 * @return
	 */
	public static int getImeiGenerateCount() {
		Object object = getObject("KEY_MANUFACTURE_GENERATE_COUNT");
		if (object == null) {
			return 0;
		}
		// An unset count reads as 0; the cast unboxes the Integer stored by setImeiGenerateCount.
		return (int) object;
	}

	/**
	 * 设置可生成的最大数量
	 * @param count
	 */
	public static void setImeiGenerateCount(int count) {
		setObject("KEY_MANUFACTURE_GENERATE_COUNT", count, true);
	}

	/**
	 * 设置获取boss请求失败后重试的间隔时间
	 * @param interval
	 */
	public static void setBossRequestInterval(int interval) {
		setObject("KEY_BOSS_REQUEST_RETRY_INTERVAL", interval, true);
	}

	/**
	 * 获取获取Boss请求失败后的重试间隔时间
	 * @return
	 */
	public static int getBossRequestInterval() {
		Object interval = getObject("KEY_BOSS_REQUEST_RETRY_INTERVAL");
		if (interval == null) {
			return 0;
		}
		return (int) interval;
	}

	/**
	 * 设置Boss请求失败后的最大重试次数
	 * @param count
	 */
	public static void setBossRequestMaxRetryCount(int count) {
		setObject("KEY_BOSS_REQUEST_RETRY_MAX_COUNT", count, true);
	}

	/**
	 * 获取Boss请求失败后的最大重试次数
	 * @return
	 */
	public static int getBossRequestMaxRetryCount() {
		Object object = getObject("KEY_BOSS_REQUEST_RETRY_MAX_COUNT");
		if (object == null) {
			return 0;
		}
		return (int) object;
	}
}
