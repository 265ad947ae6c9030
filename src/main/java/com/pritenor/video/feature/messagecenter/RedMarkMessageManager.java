package com.pritenor.video.feature.messagecenter;

import com.pritenor.video.entity.RedMarkMessageEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unread message counts of the message center by type (comment, like, notification). A type whose
 * count grows is marked "clear" so its list reloads once; listeners hear of every change.
 */
public class RedMarkMessageManager {
    private static final RedMarkMessageManager sInstance = new RedMarkMessageManager();
    private final List<RedMarkMessageChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private int mCommentCount;
    private int mPraiseCount;
    private int mNotifyCount;
    private boolean mCommentClear;
    private boolean mPraiseClear;
    private boolean mNotifyClear;

    public interface RedMarkMessageChangeListener {
        void onMessageChanged();
    }

    public static RedMarkMessageManager getInstance() {
        return sInstance;
    }

    public void addListener(RedMarkMessageChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(RedMarkMessageChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Takes the server's counts (message/info); a type missing from the answer keeps its count.
     */
    public void update(RedMarkMessageEntity entity) {
        if (entity == null || entity.getDatas() == null) {
            return;
        }
        for (RedMarkMessageEntity.RedMarkData data : entity.getDatas()) {
            int amount = data.getAmount();
            if ("comment".equals(data.getType())) {
                mCommentClear |= amount > mCommentCount;
                mCommentCount = amount;
            } else if ("like".equals(data.getType())) {
                mPraiseClear |= amount > mPraiseCount;
                mPraiseCount = amount;
            } else if ("notification".equals(data.getType())) {
                mNotifyClear |= amount > mNotifyCount;
                mNotifyCount = amount;
            }
        }
        notifyChanged();
    }

    public int getMessageTotalCount() {
        return mCommentCount + mPraiseCount + mNotifyCount;
    }

    public void clearCommentCount() {
        mCommentCount = 0;
        notifyChanged();
    }

    public void clearPraiseCount() {
        mPraiseCount = 0;
        notifyChanged();
    }

    public void clearNotifyCount() {
        mNotifyCount = 0;
        notifyChanged();
    }

    public boolean isCommentClear() {
        return mCommentClear;
    }

    public void setCommentClear(boolean clear) {
        mCommentClear = clear;
    }

    public boolean isPraiseClear() {
        return mPraiseClear;
    }

    public void setPraiseClear(boolean clear) {
        mPraiseClear = clear;
    }

    public boolean isNotifyClear() {
        return mNotifyClear;
    }

    public void setNotifyClear(boolean clear) {
        mNotifyClear = clear;
    }

    private void notifyChanged() {
        for (RedMarkMessageChangeListener listener : mListeners) {
            listener.onMessageChanged();
        }
    }
}
