package com.pritenor.videoplayer.ads.views;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时计时器
 * <p>
 * 计数到0时调用 {@link #onFinish()} 并停止；取消后可调用 {@link #start()} 以剩余时间继续计数。
 * <p>
 */
public abstract class MiCountDownTimer {
    /**
     * 毫秒为单位进行倒计时
     */
    private long mMillisInFuture;

    /**
     * 间隔时间
     */
    private final long mCountdownInterval;

    /**
     * Absolute deadline on the elapsedRealtime clock, which keeps counting during deep sleep and
     * ignores wall-clock changes.
     */
    private long mStopTimeInFuture;
    private static final int MSG = 1;
    private boolean mCancelled = false;
    /**
     * Once set, cancel() does nothing and isRunning() stays false.
     */
    private boolean isFinish = false;

    /**
     * @param millisInFuture    The number of millis in the future from the call to{@link #start()}
     *                          until the countdown is done and{@link #onFinish()}is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)}callbacks.
     */
    public MiCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * 取消倒计时
     */
    public synchronized final void cancel() {
        if (isFinish) {
            return;
        }
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * 开始倒计时；剩余时间不大于0时直接调用 {@link #onFinish()}
     *
     * @return The MiCountDownTimer instance
     */
    public synchronized final MiCountDownTimer start() {
        mCancelled = false;
        if (mMillisInFuture <= 0) {
            onFinish();
            isFinish = true;
            mHandler.removeMessages(MSG);
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isRunning() {
        return !mCancelled && !isFinish;
    }

    /**
     * 倒计时 (usually displayed in a text field)
     *
     * @param millisUntilFinished 距离完成的毫秒数。
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 倒计时完成
     */
    public abstract void onFinish();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            synchronized (MiCountDownTimer.this) {
                // Drops a message that was already dequeued before cancel() removed the rest.
                if (mCancelled) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                // Storing what is left lets start() after cancel() resume from it instead of the
                // original duration.
                mMillisInFuture = millisLeft;
                if (millisLeft <= 0) {
                    onFinish();
                    isFinish = true;

                    removeMessages(MSG);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // 扣除 onTick() 的耗时，使下一次触发尽量对齐间隔
                    long delay;
                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    if (millisLeft < mCountdownInterval) {
                        // 剩余时间不足一个间隔，直接等到结束
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0) {
                            delay = 0;
                        }
                    } else {
                        // Example: interval 1000 and onTick took 2300, so delay goes -1300, -300,
                        // then 700, landing on the next whole interval.
                        delay = mCountdownInterval - lastTickDuration;
                        // onTick() 耗时超过一个间隔时，跳过错过的滴答
                        while (delay < 0) {
                            delay += mCountdownInterval;
                        }
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
