/*
 * Converter base that reads the whole response body as text and hands it to the subclass's string
 * convert method.
 */
package com.pritenor.video.common.net;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 基础的Converter类，提供两个方式来处理response，一种是对于输入ResponseBody直接进行操作；
 * 另一种则是处理ResponseBody的字符串类型，继承该类的可以根据自己的需求选择其中的一种处理方式
 */
public abstract class BaseCustomConverter<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() reads the full body into memory and closes it, so the body can be read only
        // once.
        String stringValue = value.string();

        return convert(stringValue);
    }

    public abstract T convert(String stringValue);
}
