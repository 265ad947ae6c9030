/*
 * Keeps a static, process-wide list of observers. subscribeAuthor and unsubscribeAuthor pass true
 * or false, with the author id, to every registered observer in registration order.
 */
package com.pritenor.video.feature.smallvideo.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注是一个状态数据，一处改变，可能多处改变
 * <p/>
 * 提供一个注册方法，注册后即可收到关注状态变化，
 * 使用者有责任在合适的时机调用反注册，
 * 反注册后，数据就不接收了
 */

public class FollowChangeObserver {
    private static List<SubscribeObserver> mListener = new ArrayList<>();


    public static void unsubscribeAuthor(String authorId) {
        notify(false, authorId);
    }

    public static void subscribeAuthor(String authorId) {
        notify(true, authorId);
    }

    /**
     * Null is ignored, and duplicates are not checked, so an observer registered twice is called
     * twice per change.
     */
    public static void registerObserver(SubscribeObserver observer) {
        if (observer == null) {
            return;
        }
        mListener.add(observer);
    }

    /**
     * Each call removes one occurrence, and that registration gets no further changes.
     */
    public static void unregisterObserver(SubscribeObserver observer) {
        if (observer == null) {
            return;
        }

        mListener.remove(observer);
    }

    private static void notify(boolean subscribe, String authorId) {
        for (SubscribeObserver observer : mListener) {
            observer.subscribe(subscribe, authorId);
        }
    }

    public interface SubscribeObserver {
        void subscribe(boolean subscribe, String authorId);
    }

}
