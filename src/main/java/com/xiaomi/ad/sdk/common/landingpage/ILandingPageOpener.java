package com.xiaomi.ad.sdk.common.landingpage;

import android.content.Context;
import android.content.Intent;

/**
 * 落地页打开器接口
 *
 */
public interface ILandingPageOpener {
    /**
     * 通过url打开指定页面
     *
     * @param context
     * @param url
     * @return true - 打开成功，false - 失败
     */
    public boolean open(Context context, String url);

    /**
     * 通过给定的包名启动指定页面
     *
     * @param context
     * @param url
     * @param packageName
     * @return true - 打开成功，false - 失败
     */
    public boolean open(Context context, String url, String packageName);

    /**
     * 通过给定的{@link Intent}进行打开
     *
     * @param context
     * @param intent
     * @return true - 打开成功，false - 失败
     */
    public boolean open(Context context, Intent intent);

    /**
     * 检查所给的url和package能否启动
     *
     * @param context
     * @param url
     * @param packageName
     * @return true - 可以启动，false - 不能启动
     */
    public boolean checkOpenAvailable(Context context, String url, String packageName);
}
