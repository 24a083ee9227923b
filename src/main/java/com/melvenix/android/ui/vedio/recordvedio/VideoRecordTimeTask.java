/*
 * Counts recording time on a background thread in ticks of perCount milliseconds, and posts each
 * callback to the activity's UI thread. start launches a new thread each time and pause only
 * clears the running flag. The generation counter makes any older thread that is still sleeping
 * exit without ticking. progress survives pauses, so the count continues across fragments until
 * restore clears it or the total length is reached.
 */
package com.melvenix.android.ui.vedio.recordvedio;

import android.app.Activity;

/**
 * 录制计时：录制时每 perCount 毫秒走一格进度，每满一秒报一次秒数，录满总时长时结束；
 * 松手暂停录制时计时暂停，再次录制时接着计。回调都在界面线程中执行。
 */
public abstract class VideoRecordTimeTask implements Runnable {

    private final Activity activity;
    private final int totalLength;
    /**
     * Tick length in milliseconds; it is also the sleep time of each loop pass.
     */
    private final int perCount;
    /** 已走的格数 */
    private int progress;
    /**
     * Volatile because it is written from the caller's thread and read by the timer thread.
     */
    private volatile boolean running;
    /** 每次开始计时加一，旧的计时线程看到不一致就退出 */
    private volatile int generation;

    /**
     * @param totalLength 可录制的总时长（毫秒）
     * @param perCount    每格进度的时长（毫秒）
     */
    public VideoRecordTimeTask(Activity activity, int totalLength, int perCount) {
        this.activity = activity;
        this.totalLength = totalLength;
        this.perCount = perCount;
    }

    /**
     * 开始或继续计时
     */
    void start() {
        // Ignored while running or once the budget is used up, so only one timer thread counts at
        // a time.
        if (running || isFinished()) {
            return;
        }
        running = true;
        // Bumping the generation makes a thread left over from an earlier start, still inside its
        // sleep, exit instead of ticking alongside the new one.
        generation++;
        // onRestart fires only when resuming with progress already counted, not on the first
        // start.
        if (progress > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRestart();
                }
            });
        }
        new Thread(this, "VideoRecordTimeTask").start();
    }

    /**
     * 暂停计时
     */
    void pause() {
        if (!running) {
            return;
        }
        // The thread sees the cleared flag after its sleep and exits without ticking, so a partial
        // tick is lost. With perCount 100, a pause 50 ms into a tick counts none of those 50 ms.
        running = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPause();
            }
        });
    }

    /**
     * 清零，重新录制
     */
    void restore() {
        running = false;
        // The generation is bumped as well, so a running thread stops even if start is called
        // again right away.
        generation++;
        progress = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRestore();
            }
        });
    }

    boolean isFinished() {
        // For example, with totalLength 10000 and perCount 100 the task finishes at progress 100.
        return progress * perCount >= totalLength;
    }

    @Override
    public void run() {
        // Captures the generation at thread start, so a later start or restore ends this loop.
        final int myGeneration = generation;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onThreadStart();
            }
        });
        while (running && myGeneration == generation) {
            try {
                Thread.sleep(perCount);
            } catch (InterruptedException e) {
                return;
            }
            // Checked again after the sleep, because pause, start or restore may have happened
            // during it.
            if (!running || myGeneration != generation) {
                return;
            }
            progress++;
            // Copies are captured for the UI-thread runnable, because progress keeps changing on
            // this thread.
            final int current = progress;
            final boolean finished = isFinished();
            if (finished) {
                // Clearing running ends this loop and makes later start calls return early.
                running = false;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProgress(current);
                    // onSecondCount fires when a tick lands on a whole second. With perCount 100
                    // that is every 10th tick, for example tick 30 reports second 3.
                    if (current * perCount % 1000 == 0) {
                        onSecondCount(current * perCount / 1000);
                    }
                    if (finished) {
                        onFinish();
                    }
                }
            });
        }
    }

    /** 录满总时长 */
    abstract void onFinish();

    /** 进度（格数） */
    abstract void onProgress(int progress);

    /** 已录制的秒数 */
    abstract void onSecondCount(int second);

    /** 计时线程开始 */
    abstract void onThreadStart();

    /** 计时暂停 */
    abstract void onPause();

    /** 暂停后继续计时 */
    abstract void onRestart();

    /** 清零 */
    abstract void onRestore();
}
