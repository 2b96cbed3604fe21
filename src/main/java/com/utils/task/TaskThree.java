/*
 * Startup task that waits three seconds and then asks the application for the GAID, logging any
 * exception and then its thread name; it reports false for runOnMainThread.
 */
package com.utils.task;

import com.utils.DLApplication;
import com.utils.PLog;
import com.utils.launchstarter.task.Task;

public class TaskThree extends Task {
    protected static String TAG = "CatDogTaskThree";

    public TaskThree() {}

    @Override
    public void run() {
        try {
            // An interrupted sleep lands in the catch below and skips the GAID step.
            Thread.sleep(3000);
            // 获取 GAID
            DLApplication.getInstance().getGAID();

        } catch (Exception e){
            PLog.e(TAG, "--TaskThree--> " + Thread.currentThread().getName());
            PLog.e(TAG, e.toString());
        }

        PLog.i(TAG, "--TaskThree--> " + Thread.currentThread().getName());
    }

    @Override
    public boolean runOnMainThread() {
        return false;
    }
}
