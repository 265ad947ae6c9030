package com.pritenor.video.feature.smallvideo.data;

import android.view.View;

import com.pritenor.video.feature.smallvideo.ui.view.SmallVideoShareDialog;
import com.pritenor.videoplayer.media.IMediaPlayer;

/**
 * Holder only, with no members of its own. It groups the presenter, data and view contracts for
 * one small-video item.
 */
public class ISmallVideo {

    public interface IPresenter {

        /**
         * 当前位置是否要检查播放下一个视频
         * @param position 位置
         */
        void checkAndAutoPlayNext(int position);

        /**
         * 点赞
         * @param smallVideoEntity 小视频
         */
        void onLike(SmallVideoEntity smallVideoEntity);

        /**
         * Reverses an earlier onLike for the same entity.
         */
        void onUnlike(SmallVideoEntity smallVideoEntity);

        void onDisLike(SmallVideoEntity smallVideoEntity, boolean disLike);
        /**
         * 无网络
         * @param smallVideoEntity 小视频
         */
        void onNoNetwork(SmallVideoEntity smallVideoEntity);

        /**
         * 点击评论按钮
         */
        void onClickCommentButton();

        /**
         * 后台或挂起
         * @param pause 是否挂起
         */
        void onPauseOrResume(boolean pause);

        /**
         * 分享
         * @param shareInfo 分享内容
         * @param callBack 分享回调
         */
        void onShare(SmallVideoShareDialog.ShareInfo shareInfo, SmallVideoShareDialog.ShareDialogCallBack callBack);

        /**
         * 是否是第二屏
         * @return 是否是第二屏播放
         */
        boolean isFromSecondPage();

        /**
         * 是否是作者页小视频视频
         * @return 是否是作者页小视频视频
         */
        boolean isFromAuthorPage();

        /**
         * 进入作者页
         */
        void onEnterAuthorPage();

        /**
         * tab是否在第二屏是透明的
         * @return true透明，false，不透明
         */
        boolean isTabTransparent();

        /**
         * 关注成功
         */
        void followSuccess();
    }

    /**
     * Each action returns the marker string that the server is to receive for it.
     */
    public interface IData {

        /**
         * 获取播放链接
         * @return 播放链接
         */
        String getPlayUrl();

        /**
         * 执行喜欢
         * @return item喜欢返回给服务端的标示
         */
        String like();

        /**
         * 执行不喜欢
         * @return 不喜欢返回给服务端的标识
         */
        String disLike();

        /**
         * 取消喜欢
         * @return 取消喜欢返回给服务端的标识
         */
        String unLike();

    }

    /**
     * The view for one small video, which controls its own player. asView gives the Android View
     * to place in layouts.
     */
    public interface IView {

        /**
         * 返回实现IView接口的View
         * @return 实现IView接口的View
         */
        View asView();

        /**
         * Connects the view to the IPresenter that receives its user actions, such as likes,
         * shares and comment clicks.
         */
        void setPresenter(IPresenter presenter);

        /*--------播放器操作相关接口------*/

        /**
         * 设置播放准备监听
         * @param listener 播放准备监听
         */
        void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

        /**
         * 设置播放完成监听
         * @param listener 播放完成监听
         */
        void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

        /**
         * 设置播放错误监听
         * @param listener 播放错误监听
         */
        void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

        /**
         * 是否在播放
         * @return 是否在播放
         */
        boolean isPlaying();

        /**
         * 准备播放
         */
        void prepare();

        /**
         * 播放
         */
        void play();

        /**
         * 暂停播放
         * @param ifRelease 是否释放
         */
        void pause(boolean ifRelease);

        /**
         * 恢复播放
         */
        void resume();

        /**
         * 是否显示关注引导
         * @param show 是否显示
         */
        void showFollowGuide(boolean show);
        /**
         * 清除播放标识
         */
        void clearPlayFlag();
        /**
         * 按滑动距离缩放尺寸
         * @param move_dis 滑动距离
         */
        void scrollAnim(float move_dis);

        /**
         * 调整布局尺寸
         */
        void updateLayout();

        /**
         * 视频预览
         * @param feedCardEntity  小视频内容
         */

        void preview(SmallVideoEntity feedCardEntity);
        /**
         * 设置视频视频描述和热评信息
         * @param videoInfo 视频描述和热评信息
         */
        void setVideoInfo(SmallVideoDetailEntity.VideoDescription videoInfo);

        /**
         * 评论弹窗退出
         */
        void onCommentDialogDismiss();
    }
}
