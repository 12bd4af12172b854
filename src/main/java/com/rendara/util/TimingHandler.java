/*
 * Runs a callback once after a delay on a java.util.Timer thread. schedule replaces any earlier
 * pending run, and cancel stops a pending run and releases the timer.
 */
package com.rendara.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>定时操作工具类</p>
 *
 */
public class TimingHandler {

    private Timer timer;
    private long tickCount = 0;

    private TimerCallback callback;
    private TimerTask task;

    private void setupTimer() {
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                // With schedule resetting tickCount to 0 and the task running only once, the count
                // passed to the callback is 1.
                tickCount++;
                // One-shot: the timer's thread ends once this run is over.
                TimingHandler.this.cancel();
                // The callback runs after cancel on the timer's own thread. It may call schedule
                // again to arm a new run.
                callback.onTick(TimingHandler.this, tickCount);
            }

        };
    }

    public interface TimerCallback {
        /**
         * 定时执行操作
         * @param timer 当前定时器
         * @param count  定时器执行总次数
         */
        void onTick(TimingHandler timer, long count);
    }

    /**
     * 取消定时器
     */
    public void cancel() {
        if (timer != null) {
            task.cancel();
            timer.cancel();
            task = null;
            timer = null;
        }

    }

    /**
     * 启动定时器
     * @param time 延迟执行时长
     */
    public TimingHandler schedule(long time, TimerCallback callback) {
        this.callback = callback;
        tickCount = 0;
        // Cancelling first drops any pending run, so only the newest callback fires.
        cancel();
        setupTimer();
        // A negative time makes Timer.schedule throw IllegalArgumentException.
        timer.schedule(task, time);
        return this;
    }


}
