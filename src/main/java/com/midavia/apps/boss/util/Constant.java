package com.midavia.apps.boss.util;

/**
 * 常量
 *
 */

public class Constant {

    // 未知错误
    public static final int SERVER_ERROR_UNKNOWN = 9999;
    //非法令牌
    public static final int SERVER_ERROR_INVALID_TOKEN = 1002;
    // HTTP请求失败
    public static final int SERVER_ERROR_HTTP_FAILED = 9001;
    // HTTP返回失败
    public static final int SERVER_ERROR_HTTP_NO_BODY = 9002;
    // 服务器未返回对象
    public static final int SERVER_ERROR_HTTP_NO_OBJECT = 9003;
    // 用户不存在
    public static final int SERVER_ERROR_NO_USER = 9004;

}
