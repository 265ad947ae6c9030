// Stand-in for the Xiaomi ad feedback (dislike) service. No such service is present: the dislike
// window cannot be shown, so the listener is told -1 (nothing chosen) at once.
package com.xiaomi.ad.feedback;

import android.content.Context;
import android.os.RemoteException;

public class DislikeManagerV2 {
    private static DislikeManagerV2 sInstance;

    private DislikeManagerV2() {
    }

    public static synchronized DislikeManagerV2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DislikeManagerV2();
        }
        return sInstance;
    }

    public void showDislikeWindow(IAdFeedbackListener listener, String packageName, String configKey, String adId) {
        try {
            listener.onFinished(-1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
