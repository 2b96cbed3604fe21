package com.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Start-up timing: each monitor, known by its id, measures the time from its reset to each tag
 * recorded on it, and logs it.
 */
public class TimeMonitorManager {
    private static final String TAG = "CatDogTimeMonitor";
    private static final TimeMonitorManager sInstance = new TimeMonitorManager();

    /**
     * Monitors by id. They are reached only through the synchronized methods below.
     */
    private final Map<Integer, TimeMonitor> mMonitors = new HashMap<>();

    public static TimeMonitorManager getInstance() {
        return sInstance;
    }

    /**
     * Starts monitor id afresh: its clock begins now and its earlier tags are dropped.
     */
    public synchronized void resetTimeMonitor(int id) {
        mMonitors.put(id, new TimeMonitor(id));
    }

    /**
     * A monitor that was never reset is started on first use.
     */
    public synchronized TimeMonitor getTimeMonitor(int id) {
        TimeMonitor monitor = mMonitors.get(id);
        if (monitor == null) {
            // A monitor made here starts its clock at this first use, not at app start.
            monitor = new TimeMonitor(id);
            mMonitors.put(id, monitor);
        }
        return monitor;
    }

    public static class TimeMonitor {
        private final int mId;
        /**
         * The clock starts when the monitor is created. That is why a reset replaces the monitor
         * instead of changing it.
         */
        private final long mStartTime = System.currentTimeMillis();

        TimeMonitor(int id) {
            mId = id;
        }

        /**
         * Logs the tag with the milliseconds since the monitor's reset.
         */
        public void recordingTimeTag(String tag) {
            // Wall-clock milliseconds, so a change of the system clock shifts the logged value.
            long elapsed = System.currentTimeMillis() - mStartTime;
            Log.d(TAG, "monitor " + mId + " " + tag + ": " + elapsed + " ms");
        }
    }
}
