/*
 * Startup task that runs the application's jfbInit, logs any exception instead of throwing it, and
 * logs its thread name when done; it reports true for both needWait and runOnMainThread.
 */
package com.utils.task;

import com.utils.DLApplication;
import com.utils.PLog;
import com.utils.launchstarter.task.Task;

public class TaskOne extends Task {
    protected static String TAG = "CatDogTaskOne";

    public TaskOne() {}

    @Override
    public void run() {
        try {
            DLApplication.getInstance().jfbInit();
        } catch (Exception e){
            PLog.e(TAG, "--TaskOne--> " + Thread.currentThread().getName());
            PLog.e(TAG, e.toString());
        }

        PLog.i(TAG, "--TaskOne--> " + Thread.currentThread().getName());
    }

    @Override
    public boolean needWait() {
        return true;
    }

    @Override
    public boolean runOnMainThread() {
        return true;
    }
}
