/*
 * Callbacks that receive a DownloadJob when it starts, changes progress or finishes.
 */
package fr.branetro.launcher.updater;

public interface DownloadListener {
    void onDownloadJobStarted(final DownloadJob job);

    void onDownloadJobProgressChanged(final DownloadJob job);

    void onDownloadJobFinished(final DownloadJob job);
}
