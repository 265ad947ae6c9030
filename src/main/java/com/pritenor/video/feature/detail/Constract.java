/*
 * Groups the detail screen's view and presenter contracts, which extend the core contracts; the
 * presenter adds a short-video detail request.
 */
package com.pritenor.video.feature.detail;

import com.pritenor.video.core.feature.detail.CoreConstract;

public class Constract {
    public interface View extends CoreConstract.View {
    }

    interface Presenter extends CoreConstract.Presenter {

        void getShortVideoDetail(String id,boolean refresh);

    }

    /**
     * 选集栏的状态变化时，通知更新
     */
    public interface OnEpisodeStatusUpdated {
        void onEpisodeStatusUpdated();
    }
}
