/*
 * Startup task that runs the application's initConfig, logs any exception instead of throwing it,
 * logs its thread name when done, and reports true for needWait.
 */
package com.utils.task;

import com.utils.DLApplication;
import com.utils.PLog;
import com.utils.launchstarter.task.Task;

public class TaskTwo extends Task {
    protected static String TAG = "CatDogTaskTwo";

    public TaskTwo() {}

    @Override
    public void run() {
        try {
            DLApplication.getInstance().initConfig();
        } catch (Exception e){
            PLog.e(TAG, "--TaskTwo--> " + Thread.currentThread().getName());
            PLog.e(TAG, e.toString());
        }

        PLog.i(TAG, "--TaskTwo--> " + Thread.currentThread().getName());
    }

    @Override
    public boolean needWait() {
        return true;
    }
}
