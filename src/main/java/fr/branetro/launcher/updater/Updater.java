package fr.branetro.launcher.updater;

import fr.branetro.launcher.Launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its download jobs one after the other on the calling thread.
 */
public class Updater {

    private final Launcher launcher;
    private final List<DownloadManager> managers = new ArrayList<>();
    private final List<DownloadJob> needToDownload = new ArrayList<>();
    private boolean fileDeleter;

    public Updater(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * When on, the files of a job's folder that its manifest doesn't list are deleted.
     */
    public void setFileDeleter(boolean fileDeleter) {
        this.fileDeleter = fileDeleter;
    }

    public void addJobToDownload(DownloadManager manager) {
        managers.add(manager);
        needToDownload.add(manager.getJob());
    }

    /**
     * The jobs not done yet; a job whose files could not all be fetched stays here.
     */
    public List<DownloadJob> getNeedToDownload() {
        return needToDownload;
    }

    public void start() {
        for (DownloadManager manager : managers) {
            DownloadJob job = manager.getJob();
            try {
                if (manager.update(fileDeleter)) needToDownload.remove(job);
            } catch (Exception e) {
                launcher.getLogger().error("Échec de la mise à jour " + job.getName() + " : " + e);
            }
            job.listener.onDownloadJobFinished(job);
        }
    }
}
