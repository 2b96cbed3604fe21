/*
 * Startup task that waits one second and then runs, in order, AppsFlyer setup, DialogX setup with
 * debug mode off, web view setup and an info print on the application. Any exception, including an
 * interrupted sleep, skips the remaining steps and is logged, and the final log line runs either
 * way.
 */
package com.utils.task;

import com.kongzue.dialogx.DialogX;
import com.utils.DLApplication;
import com.utils.PLog;
import com.utils.X5Web;
import com.utils.launchstarter.task.Task;

public class TaskFour extends Task {
    protected static String TAG = "CatDogTaskFour";

    public TaskFour() {}

    @Override
    public void run() {
        try {
            Thread.sleep(1000);

            DLApplication.getInstance().AppsFlyerInit();

            // app dialog
            DialogX.init(DLApplication.getInstance());
            // Set after DialogX.init, so it applies to dialogs shown afterward.
            DialogX.DEBUGMODE = false;

            new X5Web().init(DLApplication.getInstance().getApplicationContext());

            DLApplication.getInstance().printInfo();
        } catch (Exception e){
            PLog.e(TAG, "--TaskFour--> " + Thread.currentThread().getName());
            PLog.e(TAG, e.toString());
        }

        PLog.i(TAG, "--TaskFour--> " + Thread.currentThread().getName());
    }
}
