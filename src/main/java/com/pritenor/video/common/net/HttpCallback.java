/*
 * Retrofit callback base that sorts outcomes into the subclass's onSuccess and onFail. For
 * successful HTTP responses, handleBizException requires the body to extend ResponseEntity and
 * turns any non-success result into an HttpException. For the three session codes it also marks
 * the session expired, and when retry is on the same callback is re-enqueued once on a cloned
 * call. HTTP 4xx, 5xx and other non-2xx codes, plus transport failures, become typed
 * HttpExceptions passed to onFail through handleFailure. Once the weakly held context is gone,
 * every outcome is dropped without notifying the subclass.
 */
package com.pritenor.video.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpCallback<T> implements Callback<T> {

    private static final String TAG = "HttpCallback";

    /**
     * Shared by the original call and its clone because the same callback is re-enqueued, which
     * caps session retries at one per callback instance.
     */
    private int retryTimes = 0;

    private boolean retry = true;

    /**
     * Held weakly so a pending request does not keep an Activity alive; once it is cleared, both
     * callbacks return without notifying the subclass.
     */
    protected WeakReference<Context> mContext;

    public HttpCallback(Context context) {
        mContext = new WeakReference<>(context);
    }

    public HttpCallback() {
        this(FrameworkConfig.getInstance().getAppContext());
    }

    /**
     * @param retry 失败后是否重试
     */
    public HttpCallback(boolean retry) {
        this();
        this.retry = retry;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        if (response.isSuccessful()) {
            try {
                // 处理业务异常
                handleBizException(response, context, call);
                // 处理成功响应
                onSuccess(call, response);
            } catch (HttpException e) {
                // Example: the first reply has result 1001, so retryTimes goes from 0 to 1 and a
                // clone is enqueued, since a Retrofit call can run only once. If the clone again
                // returns 1001, the count is already 1 and onFail receives ERROR_SESSION_EXPIRE.
                if (retry && retryTimes < 1
                        && (e.getErrorType() == HttpException.ERROR_SESSION_EXPIRE
                        || e.getErrorType() == HttpException.ERROR_SESSION_ANONYMOUS
                        || e.getErrorType() == HttpException.ERROR_SEESION_INVALID)) {
                    retryTimes++;
                    call.clone().enqueue(this);
                } else {
                    // An HttpException thrown from onSuccess also lands here.
                    onFail(call, e);
                }
            }
        }
        else if (response.code() < 500 && response.code() >= 400) {
            handleFailure(call, new HttpException(HttpException.ERROR_CLIENT, Constant.ResponseMsg.MSG_CLIENT_ERROR), context);
        } else if (response.code() >= 500) {
            handleFailure(call, new HttpException(HttpException.ERROR_SERVER, Constant.ResponseMsg.MSG_SERVER_ERROR), context);
        } else {
            handleFailure(call, new HttpException(HttpException.ERROR_UNKNOWN, Constant.ResponseMsg.MSG_UNKOWN_ERROR), context);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        if (t instanceof HttpException) {
            HttpException e = (HttpException) t;
            // Cancellation is checked first, so a canceled call reports ERROR_REQUEST_CANCEL even
            // if the cause was a timeout.
            if (call.isCanceled()) {
                e.setErrorType(HttpException.ERROR_REQUEST_CANCEL);
            } else if (e.getThrowable() instanceof SocketTimeoutException) {
                e.setErrorType(HttpException.ERROR_TIMEOUT);
                e.setErrorMsg(Constant.ResponseMsg.MSG_NETWORK_TIMEOUT);
            } else {
                e.setErrorType(HttpException.ERROR_NETWORK);
                e.setErrorMsg(Constant.ResponseMsg.MSG_NETWORK_ERROR);
            }
            handleFailure(call, e, context);
        } else if (call.isCanceled()) {
            handleFailure(call, new HttpException(HttpException.ERROR_REQUEST_CANCEL,
                    Constant.ResponseMsg.MSG_NETWORK_ERROR), context);
        } else if (t instanceof SocketTimeoutException) {
            handleFailure(call, new HttpException(HttpException.ERROR_TIMEOUT,
                    Constant.ResponseMsg.MSG_NETWORK_TIMEOUT), context);
        } else {
            handleFailure(call, new HttpException(HttpException.ERROR_NETWORK,
                    Constant.ResponseMsg.MSG_NETWORK_ERROR), context);
        }
        // Printed after onFail, for every failure that reached the subclass.
        t.printStackTrace();
    }

    private void handleFailure(Call<T> call, HttpException e, Context context) {
        // 打印服务器返回的错误
        if (!TxtUtils.isEmpty(e.getErrorMsg())) {
            LogUtils.d(TAG, "handleFailure: " + e.getErrorMsg());
        }

        onFail(call, e);
    }

    /**
     * 处理网络请求成功后，返回的业务异常
     */
    protected void handleBizException(Response<T> response, Context context, Call<T> call) throws HttpException {
        // A null body, as with Call<Void>, also fails this check and becomes ERROR_INNER;
        // subclasses can override this method.
        T entity = response.body();
        if (!(entity instanceof ResponseEntity)) {
            throw new HttpException(HttpException.ERROR_INNER, "类定义错误, 是否继承了ResponseEntity ?");
        }

        ResponseEntity responseEntity = (ResponseEntity) entity;
        if (responseEntity.getResult() != Constant.ResponseResult.HTTP_RESULT_SUCCESS) {
            // 打印服务器返回的业务错误
            if (!TxtUtils.isEmpty(responseEntity.getMsg())) {
                LogUtils.d(TAG, "handleBizException: " + responseEntity.getMsg());
            }

            // 已登录，但session过期
            if (responseEntity.getResult() == Constant.ResponseResult.HTTP_RESULT_SESSION_EXPIRE) {
                // The session is marked expired before the exception is thrown, tagged with the
                // request URL minus its query.
                UserManager.getInstance().markSessionExpired("session expire "
                        + getUrlWithoutQueryParam(call));
                throw new HttpException(HttpException.ERROR_SESSION_EXPIRE,
                        TextUtils.isEmpty(responseEntity.getErrMsg()) ? responseEntity.getMsg() : responseEntity.getErrMsg());
            }

            // 匿名用户
            if (responseEntity.getResult() == Constant.ResponseResult.HTTP_RESULT_SESSION_ANONYMOUS) {
                UserManager.getInstance().markSessionExpired("session anonymous "
                        + getUrlWithoutQueryParam(call));
                throw new HttpException(HttpException.ERROR_SESSION_ANONYMOUS,
                        TextUtils.isEmpty(responseEntity.getErrMsg()) ? responseEntity.getMsg() : responseEntity.getErrMsg());
            }

            if (responseEntity.getResult() == Constant.ResponseResult.HTTP_RESULT_SESSTION_INVALID) {

                UserManager.getInstance().markSessionExpired("session invalid "
                        + getUrlWithoutQueryParam(call));
                throw new HttpException(HttpException.ERROR_SEESION_INVALID,
                        TextUtils.isEmpty(responseEntity.getErrMsg()) ? responseEntity.getMsg() : responseEntity.getErrMsg());
            }

            // Any other failing result becomes the error type itself, so result 2005 yields an
            // HttpException of type 2005. The message prefers errMsg and falls back to msg.
            throw new HttpException(responseEntity.getResult(), TextUtils.isEmpty(responseEntity.getErrMsg()) ? responseEntity.getMsg() : responseEntity.getErrMsg());
        }
    }

    // 去掉调用接口的参数.
    private String getUrlWithoutQueryParam(Call call) {
        try {
            // Keeps everything before the first '?', so login?uid=7 becomes login; any failure
            // yields an empty string.
            return call.request().url().toString().split("\\?")[0];
        } catch (Throwable throwable) {
            return "";
        }
    }

    protected abstract void onFail(Call<T> call, HttpException exception);

    /**
     * Called only after handleBizException has accepted the body.
     */
    protected abstract void onSuccess(Call<T> call, Response<T> response);

}
