/*
 * Turns screen-casting status events into UI changes on a vertical portrait controller. Each event
 * code shows or hides an overlay view and calls the matching controller method. The controller is
 * held weakly, so events arriving after it is collected are ignored. The overlay is inflated
 * lazily into the anchor on first use and reused afterwards.
 */
package com.pritenor.videoplayer.recyclervideo;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.framework.airkan.AirkanManager;
import com.pritenor.videoplayer.ui.widget.MilinkView;
import com.pritenor.videoplayer.ui.widget.VerticalVideoPortraitController;

import java.lang.ref.WeakReference;

public class VerticalAirkanController implements AirkanManager.OnStatusChangedListener {
    private static final String TAG = "AirkanListener";

    private WeakReference<VerticalVideoPortraitController> mPortraitControllerRef;
    private FrameLayout mAnchor;
    private MilinkView mMilinkView;

    public VerticalAirkanController(VerticalVideoPortraitController controller, FrameLayout anchor) {
        mPortraitControllerRef = new WeakReference<>(controller);
        mAnchor = anchor;
    }

    @Override
    public void onStatusChanged(AirkanManager.AirkanChangedEvent event) {
        Log.d(TAG, "onStatusChanged , event " + event.getCode());
        VerticalVideoPortraitController controller = getController();
        if (null == controller) {
            return;
        }
        // Codes 1 and 2 hide the overlay; codes 0, 3 and 4 show it. Any other code changes
        // nothing.
        if (event.getCode() == 1 || event.getCode() == 2) {
            getMilinkView().setVisibility(View.GONE);
            controller.exitAirkanMode();
        } else if (event.getCode() == 0) {
            getMilinkView().setVisibility(View.VISIBLE);
            controller.enterAirkanMode();
        } else if (event.getCode() == 4) {
            getMilinkView().setVisibility(View.VISIBLE);
            controller.updateAirkanPlayStatus(true);
        } else if (event.getCode() == 3) {
            getMilinkView().setVisibility(View.VISIBLE);
            controller.updateAirkanPlayStatus(false);
        }
    }

    private VerticalVideoPortraitController getController() {
        // Returns null once the controller has been garbage collected.
        if (null != mPortraitControllerRef) {
            return mPortraitControllerRef.get();
        }
        return null;
    }

    private MilinkView getMilinkView() {
        if (null == mMilinkView) {
            // Inflated without attaching, then added once below; the null check keeps it from
            // being added to the anchor twice.
            mMilinkView = (MilinkView) LayoutInflater.from(mAnchor.getContext()).inflate(R.layout.vp_airkan_playing, mAnchor, false);
            mAnchor.addView(mMilinkView);
        }
        return mMilinkView;
    }
}
