/*
 * Deep-copies a list by serializing it to an in-memory byte stream and reading it back, so the
 * copy shares no element objects with the input.
 */
package com.pritenor.video.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * java 工具类
 */
public class JavaUtils {

    /**
     * 深度拷贝
     * 列表内的元素必须都实现了Serializable接口
     */
    public static <T> List<T> deepCopy(List<T> list) throws IOException, ClassNotFoundException {

        // 将对象写到流里
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // Writing throws NotSerializableException if the list or anything reachable from it is not
        // Serializable.
        ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
        objOut.writeObject(list);

        // 从流里读出来
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream objIn = new ObjectInputStream(byteIn);
        // The cast is unchecked; the list read back has the same runtime class as the one written.
        List<T> result = (List<T>) objIn.readObject();
        return result;
    }
}
