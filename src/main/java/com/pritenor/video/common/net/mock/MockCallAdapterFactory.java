/*
 * A Retrofit CallAdapter.Factory that wraps the call of each Call-returning method in a MockCall,
 * then hands it to the next adapter in the chain. The MockCall first asks the getter for a body.
 * If it gets one, the method's converter parses it and it is returned as a success response; if
 * not, the real call runs. Because it delegates through nextCallAdapter, this factory has to be
 * registered ahead of the adapters it should wrap.
 */
package com.pritenor.video.common.net.mock;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets an IMockResponseGetter answer calls: a request it has a body for gets that body, parsed by
 * the method's own converter; any other request goes to the server as usual.
 */
public class MockCallAdapterFactory extends CallAdapter.Factory {
    private final IMockResponseGetter mGetter;

    private MockCallAdapterFactory(IMockResponseGetter getter) {
        mGetter = getter;
    }

    public static MockCallAdapterFactory create(IMockResponseGetter getter) {
        return new MockCallAdapterFactory(getter);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Only methods returning Call are wrapped; returning null lets Retrofit try its other
        // factories for any other return type.
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        // nextCallAdapter skips this factory, so the delegate is the adapter Retrofit would have
        // chosen without mocking.
        final CallAdapter<Object, Object> delegate =
                (CallAdapter<Object, Object>) retrofit.nextCallAdapter(this, returnType, annotations);
        // The converter is looked up once per method, from the delegate's response type and the
        // same annotations, so a mock body is parsed exactly like a server body.
        final Converter<ResponseBody, Object> converter =
                retrofit.responseBodyConverter(delegate.responseType(), annotations);
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                // The delegate adapts the wrapper instead of the raw call, so the caller still
                // gets the usual return type.
                return delegate.adapt(new MockCall(call, converter));
            }
        };
    }

    private class MockCall implements Call<Object> {
        private final Call<Object> mCall;
        private final Converter<ResponseBody, Object> mConverter;

        MockCall(Call<Object> call, Converter<ResponseBody, Object> converter) {
            mCall = call;
            mConverter = converter;
        }

        /**
         * The mock answer, or null when the getter has none.
         */
        private Response<Object> mockResponse() throws IOException {
            ResponseBody body = mGetter.getMockResponseBody(mCall.request());
            // Response.success builds a 200 response around the converted object, with no network
            // response behind it; a conversion error propagates as thrown.
            return body == null ? null : Response.success(mConverter.convert(body));
        }

        @Override
        public Response<Object> execute() throws IOException {
            Response<Object> response = mockResponse();
            // The getter is asked first on every execute; the real call runs only when it returns
            // null.
            return response != null ? response : mCall.execute();
        }

        @Override
        public void enqueue(Callback<Object> callback) {
            Response<Object> response;
            try {
                response = mockResponse();
            } catch (IOException e) {
                // A getter or converter IOException is reported through onFailure, as a network
                // failure would be.
                callback.onFailure(this, e);
                return;
            }
            if (response != null) {
                callback.onResponse(this, response);
            } else {
                // With no mock body, the original call makes the request and answers the same
                // callback.
                mCall.enqueue(callback);
            }
        }

        @Override
        public boolean isExecuted() {
            return mCall.isExecuted();
        }

        @Override
        public void cancel() {
            mCall.cancel();
        }

        @Override
        public boolean isCanceled() {
            return mCall.isCanceled();
        }

        @Override
        public Call<Object> clone() {
            // The clone wraps a clone of the real call with the same converter, so a retried call
            // is still offered to the getter first.
            return new MockCall(mCall.clone(), mConverter);
        }

        @Override
        public Request request() {
            return mCall.request();
        }
    }
}
