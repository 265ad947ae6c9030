/*
 * Builds an IAccountAction for a given account type, using the supplied Context.
 */
package com.pritenor.video.framework.impl;

import android.content.Context;

import com.pritenor.video.common.account.AccountTypeContans;

public interface IAccountFactory {
	IAccountAction create(Context context, AccountTypeContans.Type type);
}
