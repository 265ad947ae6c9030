/*
 * Integer task state codes: progress states use values from zero to five, while failure and error
 * codes start at ten.
 */
package com.pritenor.video.framework.impl;

public interface IState {
	int UNKNOWN = 0;
	int FINISHED = 1;
	int READY = 2;
	int DOING = 3;
	int RETRY = 4;
	int CANCELLED = 5;
	int FAILED = 10;
	int ERROR = 11;
	int ERROR_NETWORK_UNKNOWN = 12;
	int ERROR_URL_UNKNOWN = 13;
	int ERROR_SERVER_UNKNOWN = 14;
	int ERROR_SERVER_TIMEOUT = 15;
	int ERROR_MAX_PROTOCOL = 16;
}
