package fr.branetro.launcher.updater.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Byte counts of the download job under way, read by the launcher's progress label and bar.
 */
public class ProgressBarHelper {

    private static final AtomicLong totalBytes = new AtomicLong();
    private static final AtomicLong downloadedBytes = new AtomicLong();

    /**
     * Starts the count of a job that has the given number of bytes to fetch.
     */
    public static void reset(long total) {
        totalBytes.set(total);
        downloadedBytes.set(0);
    }

    public static void addDownloadedBytes(long count) {
        downloadedBytes.addAndGet(count);
    }

    public static long getTotalBytesNeedToDownload() {
        return totalBytes.get();
    }

    public static long getDownloadedBytes() {
        return downloadedBytes.get();
    }
}
