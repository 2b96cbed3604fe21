/*
 * Holds the context given to init and gates the later setup on startX5WebProcessPreinitService.
 * Because that method returns false, init stores the context and returns.
 */
package com.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class X5Web {

    public static final String TAG = "CatDogX5Web";
    private String[] DownloadUrls32;
    private String[] DownloadUrls64;
    private Context _context;
    private int DownloadUrlIdx = 0;
    private int DownloadUrlRetry = 0;


    private void copyAssetFile(Context context, String fileName, String destStr) {

        final File file = new File(destStr);
        try (final InputStream inputStream = context.getAssets().open(fileName);
             final OutputStream fileOutputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];

            int count = 0;
            while ((count = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The context is stored before the check, so it is kept even when init returns early and the
     * start message is never logged.
     */
    public void init(Context context){
        _context=context;
        if(!startX5WebProcessPreinitService()){
            return;
        }
        PLog.i(TAG, "install x5: start");
    }

    // The preinit service is disabled; this always reports it as not started.
    private boolean startX5WebProcessPreinitService() {
        return false;
    }

}
