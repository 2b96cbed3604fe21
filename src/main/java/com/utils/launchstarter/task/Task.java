package com.utils.launchstarter.task;

/**
 * A start-up task for TaskDispatcher. By default it runs on the dispatcher's pool and nothing
 * waits for it; a task that others wait for overrides needWait, and one that must run on the
 * main thread overrides runOnMainThread.
 */
public abstract class Task implements Runnable {

    /**
     * True when TaskDispatcher.await() must not return before this task has finished.
     */
    public boolean needWait() {
        // Default: await() does not wait for this task.
        return false;
    }

    /**
     * True when the task runs on the thread that calls TaskDispatcher.start(), the main thread.
     */
    public boolean runOnMainThread() {
        // Default: the task runs on the pool, so start() does not block on it.
        return false;
    }
}
