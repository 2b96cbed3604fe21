/*
 * Runs a list of start-up tasks on two kinds of thread. start() first counts the tasks to wait for
 * into a fresh latch. It then queues the pool tasks on a shared fixed pool and runs the
 * main-thread tasks in list order on the calling thread. runTask times each task, logs and
 * swallows any failure, and counts the latch down in finally, so await() returns even when a
 * waited-for task throws. init must run before createInstance, and the context and pool are static
 * and shared by every dispatcher.
 */
package com.utils.launchstarter;

import android.content.Context;

import com.utils.PLog;
import com.utils.launchstarter.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the start-up tasks: main-thread tasks on the thread that calls start(), the others on a
 * pool. await() blocks until every task whose needWait() is true has finished.
 */
public class TaskDispatcher {
    private static final String TAG = "CatDogTaskDispatcher";
    private static Context sContext;
    private static ExecutorService sPool;

    private final List<Task> mTasks = new ArrayList<>();
    /**
     * Starts at a count of zero, so await() before start() returns at once.
     */
    private CountDownLatch mWaitLatch = new CountDownLatch(0);

    public static synchronized void init(Context context) {
        sContext = context;
        if (sPool == null) {
            // The pool size is the processor count minus one, held between 2 and 4. Eight cores
            // give min(7, 4) = 4; two cores give min(1, 4) = 1, raised to 2.
            int threads = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));
            sPool = Executors.newFixedThreadPool(threads);
        }
    }

    public static TaskDispatcher createInstance() {
        if (sContext == null) {
            throw new IllegalStateException("TaskDispatcher.init must run first");
        }
        return new TaskDispatcher();
    }

    public TaskDispatcher addTask(Task task) {
        if (task != null) {
            mTasks.add(task);
        }
        return this;
    }

    public void start() {
        int waitCount = 0;
        for (Task task : mTasks) {
            if (task.needWait()) {
                waitCount++;
            }
        }
        // The latch is built before any task is handed out; otherwise a fast pool task would count
        // down the previous latch.
        mWaitLatch = new CountDownLatch(waitCount);
        // The pool tasks are handed out first, so that they run while the main thread does its own.
        for (Task task : mTasks) {
            if (!task.runOnMainThread()) {
                sPool.execute(() -> runTask(task));
            }
        }
        for (Task task : mTasks) {
            if (task.runOnMainThread()) {
                runTask(task);
            }
        }
    }

    private void runTask(Task task) {
        long start = System.currentTimeMillis();
        try {
            task.run();
        } catch (Throwable e) {
            PLog.e(TAG, task.getClass().getSimpleName() + " failed: " + e);
        } finally {
            if (task.needWait()) {
                mWaitLatch.countDown();
            }
            PLog.i(TAG, task.getClass().getSimpleName() + " took " + (System.currentTimeMillis() - start) + " ms on " + Thread.currentThread().getName());
        }
    }

    public void await() {
        try {
            mWaitLatch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns, possibly before every waited-for task has
            // finished.
            Thread.currentThread().interrupt();
        }
    }
}
