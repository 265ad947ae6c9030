/*
 * Fallback HTTP exception wrapping an OkHttp Response; construction logs the response, and getCode
 * reports its HTTP status code.
 */
package com.pritenor.video.exception

import logging.util.Logger
import okhttp3.Response

class ExceptionOther (response:Response): HttpException("") {
    private var response: Response?=null
    override fun getCode(): Int {
        return  response?.code()?:-1
    }
    init {
        this.response = response;
        Logger.error("请求网络出现错误:"+response);
    }
}
