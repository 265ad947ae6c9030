package com.pritenor.videoplayer.ui.controller;

/**
 * 由具体的页面实现，在必要的地方判断是否需要显示退出按钮.
 */

public interface IShowBackBtnPage {


}
