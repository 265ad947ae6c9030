/*
 * Fills the bottom button row of an expanded notification RemoteViews from a list of button
 * configs. For each entry it sets the title and a click PendingIntent, and starts an asynchronous
 * icon load. Rows 0 to 2 map to fixed view ids, so later entries get no title or click target,
 * though their icon load still runs. All load callbacks share one counter, decremented under a
 * lock. When the last load ends, whether it succeeded or failed, the caller is told of completion
 * with 0.
 */
package com.pritenor.video.feature.localpush.notification;

import android.content.Context;
import android.support.annotation.IdRes;
import android.widget.RemoteViews;

import com.pritenor.video.R;
import com.pritenor.video.entity.BtnConfigEntity;
import com.pritenor.video.entity.LocalNotificationEntity;
import com.pritenor.video.feature.localpush.notification.data.BtnType;
import com.pritenor.video.feature.localpush.notification.data.CardType;
import com.pritenor.video.feature.localpush.notification.data.LocalNotifiactionTrackFactory;
import com.pritenor.video.feature.localpush.notification.data.LocalNotificationTrackParam;
import com.pritenor.video.feature.localpush.notification.data.PendingIntentBuild;
import com.pritenor.video.feature.localpush.notification.utils.NotificationBitmapUtil;
import com.pritenor.video.framework.log.LogUtils;

import java.util.List;

public class CareLineAdapter {

    private static final String TAG = CareLineAdapter.class.getName();

    List<BtnConfigEntity> listData;
    /**
     * Loads still outstanding for the current loadData call. It is decremented only while holding
     * mLock, so each read and write happens as one step.
     */
    private volatile int requestNum = 0;
    private Object mLock = new Object();
    private final int notificationId;

    CareLineAdapter(List<BtnConfigEntity> listData, int notificationId) {
        this.listData = listData;
        this.notificationId = notificationId;
    }

    public void loadData(LocalNotificationTrackParam param, Context context, final RemoteViews bigLayout, final MulImageLoadBack back) {
        LogUtils.i(TAG, "loadData() called with: context = [" + context + "], bigLayout = [" + bigLayout + "], back = [" + back + "]");
        // Nothing to load, so the caller gets loadFinish(0) at once, on the calling thread.
        if (listData == null || listData.size() == 0) {
            back.loadFinish(0);
        } else {
            final int size = listData.size();
            // The full count is set before the loop, so a load that finishes early, even
            // synchronously, cannot bring the counter to 0 while later items are still unissued.
            requestNum = size;
            for (int i = 0; i < size; i++) {
                loadTitle(bigLayout, i);
                setPendIntent(param, context, bigLayout, i);
                // Each item's callback gets the count left after its own decrement. With three
                // entries the values seen are 2, 1 and 0, and only the callback that sees 0
                // forwards completion.
                loadImage(context, bigLayout, getCardBtnRes(i), listData.get(i), num -> {
                    LogUtils.i(TAG,"loadData() called with: loadImage finished");
                    if (num == 0) {
                        back.loadFinish(0);
                    }
                });
            }
        }
    }


    private void loadImage(Context context, final RemoteViews bigLayout, final CardBtnRes cardBtnRes, BtnConfigEntity btnConfigEntity, final MulImageLoadBack back) {
        LogUtils.i(TAG, "loadImage() called with: context = [" + context + "], bigLayout = [" + bigLayout + "], cardBtnRes = [" + cardBtnRes + "], btnConfigEntity = [" + btnConfigEntity + "], back = [" + back + "]");
        // Success and failure both decrement the shared counter, so a failed icon still counts
        // toward completion.
        NotificationBitmapUtil.prepareImage(context, btnConfigEntity != null ? btnConfigEntity.getIconUrl() : null, bitmap -> {
            // Rows past the third have no view ids, so the bitmap is dropped but the count still
            // falls.
            if (cardBtnRes != null) {
                bigLayout.setImageViewBitmap(cardBtnRes.iVId, bitmap);
            }
            int left;
            synchronized (mLock) {
                left = --requestNum;
            }
            back.loadFinish(left);
        }, throwable -> {
            int left;
            synchronized (mLock) {
                left = --requestNum;
            }
            back.loadFinish(left);
        });
    }

    /**
     * The argument is the number of loads still outstanding, not a position; loadData's caller
     * only ever receives 0.
     */
    public interface MulImageLoadBack {
        void loadFinish(int index);
    }

    private void loadTitle(final RemoteViews bigLayout, int index) {
        BtnConfigEntity btnConfigEntity = listData.get(index);
        CardBtnRes cardBtnRes = getCardBtnRes(index);
        if (cardBtnRes != null) {
            bigLayout.setTextViewText(cardBtnRes.tVId, btnConfigEntity.getTitle());
        }
    }

    /**
     * A tap on the row's root view fires a PendingIntent that carries the fixed action, this
     * adapter's notification id, the entry's target, activity launch enabled and a click-tracking
     * bean tagged with the row's card type.
     */
    private void setPendIntent(LocalNotificationTrackParam param, Context context, final RemoteViews bigLayout, int index) {
        CardBtnRes cardBtnRes = getCardBtnRes(index);
        if (cardBtnRes != null) {
            String addCardType = getAddCardType(param, index);
            PendingIntentBuild build = new PendingIntentBuild().setAction("drawer_button_click")
                    .setNotificationId(notificationId)
                    .setTarget(listData.get(index).getTarget()).setActivity(true)
                    .setLocalNotificationTrackBean(LocalNotifiactionTrackFactory.buildTrackerClick(param, addCardType));
            bigLayout.setOnClickPendingIntent(cardBtnRes.rootId, build.build(context));
        }
    }

    /**
     * Gives the card-type tag for click tracking, and only for big cards. One button gives 1 for
     * row 0 and 3 for rows 1 and 2; two buttons give 2 and 3; three buttons give 4, 5 and 6. A big
     * two-button card at index 1 yields 3, and any other style or index yields null.
     */
    private String getAddCardType(LocalNotificationTrackParam param, int index) {
        LocalNotificationEntity entity = param.entity;
        CardType cardType = CardType.getCardType(entity.getCardStyle()); //小中大卡样式
        BtnType btnType = BtnType.getBtnType(entity.getBtnStyle()); //button 个数样式
        if (cardType == CardType.BIG) {
            if (btnType == BtnType.ONE_BTN) { //一个button的大卡
                if (index == 0) {
                    return "1";
                } else if (index == 1 || index == 2) {
                    return "3";
                }
            } else if (btnType == BtnType.TWO_BTN) { //2个button的大卡
                if (index == 0) {
                    return "2";
                } else if (index == 1) {
                    return "3";
                }
            } else if (btnType == BtnType.THR_BTN) { //3个button的大卡
                if (index == 0) {
                    return "4";
                } else if (index == 1) {
                    return "5";
                } else if (index == 2) {
                    return "6";
                }
            }
        }

        return null;
    }


    /**
     * Builds a new holder of the image, text and root view ids for rows 0 to 2. Any other index
     * gives null, and callers skip that row.
     */
    private CardBtnRes getCardBtnRes(int index) {
        CardBtnRes cardBtnRes;
        if (index == 0) {
            cardBtnRes = new CardBtnRes(R.id.iv_bottom_1, R.id.tv_bottom_1, R.id.rl_bottom_1);
        } else if (index == 1) {
            cardBtnRes = new CardBtnRes(R.id.iv_bottom_2, R.id.tv_bottom_2, R.id.rl_bottom_2);
        } else if (index == 2) {
            cardBtnRes = new CardBtnRes(R.id.iv_bottom_3, R.id.tv_bottom_3, R.id.rl_bottom_3);
        }else {
            cardBtnRes = null;
        }
        return cardBtnRes;
    }

    //按键resId(非用户可见)
    public static class CardBtnRes {
        @IdRes
        public int iVId;
        @IdRes
        public int tVId;
        public int rootId;

        public CardBtnRes(@IdRes int iVId, @IdRes int tVId, @IdRes int rootId) {
            this.iVId = iVId;
            this.tVId = tVId;
            this.rootId = rootId;
        }


    }
}
