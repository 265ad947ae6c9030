package com.pritenor.videoplayer.ui.controller.loading;

public interface ILoadingView {
    /**
     * 显示刷新面板
     */
    void show();

    /**
     * 设置提示文字
     *
     * @param text TIPS内容
     */
    void setText(String text);

    /**
     * 开始播放动画
     */
    void startAnim();

    /**
     * 停止动画
     */
    void stopAnim();

    /**
     * 隐藏
     */
    void hide();

    /**
     * 显示提示文字
     *
     * @param show 是否显示
     */
    void showText(boolean show);

    /**
     * 是否显示中
     *
     * @return 显示中返回true
     */
    boolean isVisible();

    /**
     * Takes an image address for the loading view. DefaultLoadingView ignores it.
     */
    void setImageUrl(String imageUrl);
}
