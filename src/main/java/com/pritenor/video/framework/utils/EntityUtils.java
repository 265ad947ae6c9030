/*
 * Small static helpers for null and emptiness checks on objects, lists and maps, plus Java object
 * serialization to and from byte arrays. The serialization pair logs failures and returns null
 * rather than throwing.
 */
package com.pritenor.video.framework.utils;

import com.pritenor.video.framework.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

public class EntityUtils {

	public static boolean isNull(Object object) {
		return null == object;
	}
	
	/**
	 * True when the array itself is null or any element is null; an empty argument list returns
	 * false.
	 */
	public static boolean isNullOr(Object ... objects) {
		if (objects == null) return true;
		for (Object object : objects) {
			if (isNull(object)) return true;
		}
		return false;
	}

	public static boolean isNotNull(Object object) {
		return !isNull(object);
	}

	public static boolean isEmpty(List<?> list) {
		return isNull(list) || list.isEmpty();
	}

	public static boolean isNotEmpty(List<?> list) {
		return !isEmpty(list);
	}

	/**
	 * True only when the list has elements and position is a valid index, 0 to size - 1.
	 */
	public static boolean isNotEmpty(List<?> list, int position) {
		return !isEmpty(list) && position >= 0 && position < list.size();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return isNull(map) || map.isEmpty();

	}

	/**
	 * serializable object
	 */
	public static byte[] serializable(Object object) {
		// Null input gives null output, so callers cannot tell a null object from a failed write
		// by the result alone.
		if (object == null) {
			return null;
		}

		byte[] bytes = null;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(object);
			// ObjectOutputStream buffers its block data, so it must be flushed and closed before
			// the bytes are read from the underlying stream.
			oo.flush();
			oo.close();
			bytes = bo.toByteArray();
		} catch (IOException e) {
			// A failure, such as an object that does not implement Serializable, is logged and
			// null is returned.
			LogUtils.catchException(LogUtils.TAG, e);
		}
		return bytes;
	}

	/**
	 * unserializable object
	 */
	public static Object unserializable(byte[] bytes) {
		Object object = null;
		// Empty or null input returns null without opening a stream.
		if (null == bytes || bytes.length == 0) {
			return object;
		}

		ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
		try {
			ObjectInputStream oi = new ObjectInputStream(bi);
			object = oi.readObject();
		} catch (Exception e) {
			LogUtils.catchException(LogUtils.TAG, e);
		}
		return object;
	}




}
