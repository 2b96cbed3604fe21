/*
 * Downloads the file at the URL set by setDownloadUrl into the app's internal files directory,
 * asynchronously through an OkHttp enqueue. Results go to the listener callbacks onProgress,
 * onFinished and onFailed, which run on OkHttp's worker thread and not the caller's.
 * setDownloadUrl must come before startDownload.
 */
package com.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public  abstract  class X5MyDownloader implements X5DownloaderListener {

    private Context _context;
    public  X5MyDownloader(Context context) {
        this._context=context;
    }

    private String  DownloadUrl;

    public  void  setDownloadUrl(String downloadUrl) {
        this.DownloadUrl=downloadUrl;
    }
    public  int x5VersionNumber;
    public  void setX5VersionNumber(int number) {
        this.x5VersionNumber=number;
    }

    // 请求url，返回文件大小
    private long getContentLength(String downloadUrl) {
        Log.i("X5DOWNLOAD","getContentLength="+downloadUrl);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        Log.i("X5DOWNLOAD","request=");
        try {
            Call call=client.newCall(request);
            Log.i("X5DOWNLOAD","call=");
            Response response = call.execute();
            Log.i("X5DOWNLOAD","response=");
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.body().close();
                return contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("X5DOWNLOAD==error",e.toString());
        }
        return 0;
    }

    /**
     * Returns at once. The local file name is fixed before the request is sent, and everything
     * after that happens in the callback.
     */
    public void startDownload() {
        if (DownloadUrl == null) {
            throw new IllegalStateException("no DownloadUrl set");
        }
        final long startTime=System.currentTimeMillis();

        Log.i("X5DOWNLOAD","startTime="+startTime+"=="+DownloadUrl);
        // The file is named after the text following the last slash, so a URL ending in /core.apk
        // is saved as core.apk in getFilesDir.
        String fileName =DownloadUrl.substring(DownloadUrl.lastIndexOf("/") + 1);
        String storePath=_context.getFilesDir().getAbsolutePath();
        final File file = new File(storePath, fileName);
        // A new OkHttpClient is built for every download.
        new OkHttpClient().newCall(new Request.Builder().url(DownloadUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onFailed(e.getMessage());

                Log.i("DOWNLOAD","download failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    Log.i("X5DOWNLOAD","total===="+total);

                    // An error status, an unknown length (-1) or zero length is reported as failure
                    // before any file is created.
                    if (response.isSuccessful() && total > 0) {
                        // The file is created, or truncated if it already exists, only once the
                        // status and length checks pass.
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        int oldProgress=0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Progress is an integer percentage of total. With total 10000 and
                            // 2048 bytes read, 2048 * 1.0f / 10000 * 100 = 20.48, which truncates
                            // to 20.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // A percentage is reported only when it rises above the last one, so
                            // each value is sent at most once, 0 is never sent, and values can be
                            // skipped when one chunk covers several percent.
                            if (progress > oldProgress) {
                                oldProgress=progress;
                                onProgress(progress);
                            }
                        }
                        fos.flush();
                        // 下载完成
                        onFinished(file.getAbsolutePath());
                        Log.i("X5DOWNLOAD","download success");
                        long totalTime=System.currentTimeMillis()-startTime;
                        Log.i("X5DOWNLOAD","totalTime="+totalTime);
                    } else {
                        onFailed("Download file fail");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    onFailed(e.getMessage());
                    Log.i("X5DOWNLOAD","download failed");
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }
        });

    }

}
