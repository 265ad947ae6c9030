package com.pritenor.video.common.net;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gives a method annotated with @CustomConverter its parser: className is built with no
 * arguments, or with one new instance of each paramClass, passed as the matching
 * paramClassInterface type. Methods without the annotation are left to the next factory.
 */
public class CustomConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof CustomConverter) {
                return create((CustomConverter) annotation);
            }
        }
        return null;
    }

    private static Converter<ResponseBody, ?> create(CustomConverter customConverter) {
        try {
            Class<?>[] paramClass = customConverter.paramClass();
            Object[] params = new Object[paramClass.length];
            for (int i = 0; i < paramClass.length; i++) {
                params[i] = paramClass[i].newInstance();
            }
            return (Converter<ResponseBody, ?>) customConverter.className()
                    .getConstructor(customConverter.paramClassInterface()).newInstance(params);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + customConverter.className(), e);
        }
    }
}
