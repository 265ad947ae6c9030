/*
 * Groups the request header strings, response codes, error messages and server result codes used
 * by the network layer.
 */
package com.pritenor.video.common.net;

public class Constant {

    public abstract static class Header {

        static final String INNER_KEY_IGNORE_COMMON_PARAM = "Ignore-Common-Param";
        static final String DIVIDER = ":";
        public static final String INNER_IGNORE_COMMON_PARAM = INNER_KEY_IGNORE_COMMON_PARAM + DIVIDER + "true";
        static final String KEY_ACCEPT_RANGES = "Accept-Ranges";
        static final String VALUE_BYTES = "bytes";
        static final String VALUE_NONE = "none";
        static final String KEY_RANGES = "Range";
        static final String KEY_CONTENT_LENGTH = "Content-Length";
    }

    public static abstract class ResponseCode {
        static final int HTTP_CODE_UNLOGIN_REQUEST = 1000;
    }

    public static abstract class ResponseMsg {
        public static final String MSG_NETWORK_ERROR = "";
        public static final String MSG_CLIENT_ERROR = "";
        public static final String MSG_SERVER_ERROR = "";
        public static final String MSG_NETWORK_TIMEOUT = "";
        public static final String MSG_UNKOWN_ERROR = "";
    }


    public static abstract class ResponseResult {
        /**
         * HttpCallback treats any result other than 1 as a business error; 1001, 1002 and 1003
         * also mark the session expired and may trigger one retry.
         */
        public static final int HTTP_RESULT_SUCCESS = 1;
        // session过期
        public static final int HTTP_RESULT_SESSION_EXPIRE = 1001;
        // session匿名用户
        public static final int HTTP_RESULT_SESSION_ANONYMOUS = 1002;
        // session无效
        public static final int HTTP_RESULT_SESSTION_INVALID = 1003;
    }
}
