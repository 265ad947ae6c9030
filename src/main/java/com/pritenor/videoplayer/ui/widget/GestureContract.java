/*
 * Pairs a gesture presenter with its overlay views. The presenter receives touch events per screen
 * region and pushes levels into the views, and each view is handed the presenter through
 * attachPresenter.
 */
package com.pritenor.videoplayer.ui.widget;

public class GestureContract {

    public interface IPresenter {

        void release();

        void onTouchMove(int part, float deltaX, float deltaY);

        void onTouchUp(int part);

        void onTap(int part);

        void attachBrightnessView(GestureContract.IView mBrightnessView);

        void attachVolumeView(GestureContract.IView mVolumeView);

        void attachVideoProgress(GestureContract.IView GestureSeek, MediaController controller);


        void adjustVideoPositionEnd();

        void adjustVideoPosition(int percent, long total);
    }

    public interface IView {

        void show();

        void hide();

        /**
         * Takes a level and its maximum, such as a playback position and the duration.
         */
        void setPercent(int percent, int total);

        void attachPresenter(GestureContract.IPresenter presenter);

        void release();

        void adjustEnd();
    }
}
