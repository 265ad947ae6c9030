/*
 * Reports an account result by type: success carries a string, failure carries a code and message.
 */
package com.pritenor.video.framework.impl;

public interface IAccountResultCallback {
	void onSuccess(int type,String args);
	void onFailed(int type,int code, String info);
}
