package com.utils;

/**
 * What X5MyDownloader reports: progress in percent, the saved file's path, or why it failed.
 */
public interface X5DownloaderListener {
    /**
     * Percent done. The outcome comes through onFinished or onFailed instead.
     */
    void onProgress(int progress);

    void onFinished(String path);

    void onFailed(String message);
}
