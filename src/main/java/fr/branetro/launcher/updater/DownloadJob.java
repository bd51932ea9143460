package fr.branetro.launcher.updater;

import fr.branetro.launcher.Launcher;
import fr.branetro.launcher.updater.utils.ProgressBarHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A named set of downloads; its listener hears when it starts, as each file completes and when it
 * ends.
 */
public class DownloadJob {

    private final String name;
    final DownloadListener listener;
    private final Launcher launcher;
    private int threads = 1;

    public DownloadJob(String name, DownloadListener listener, Launcher launcher) {
        this.name = name;
        this.listener = listener;
        this.launcher = launcher;
    }

    public String getName() {
        return name;
    }

    /**
     * The number of files fetched at the same time.
     */
    public void setExecutorService(int threads) {
        this.threads = threads;
    }

    /**
     * Fetches each file (its path below baseUrl, with its size) into the folder. False when one of
     * them could not be fetched; each failure is logged.
     */
    boolean download(String baseUrl, File folder, Map<String, Long> files) throws Exception {
        ProgressBarHelper.reset(files.values().stream().mapToLong(Long::longValue).sum());
        listener.onDownloadJobStarted(this);
        List<Callable<Boolean>> tasks = new ArrayList<>();
        files.forEach((path, size) -> tasks.add(() -> fetch(baseUrl + path, new File(folder, path), size)));
        ExecutorService executor = Executors.newFixedThreadPool(threads);
        boolean done = true;
        try {
            for (Future<Boolean> result : executor.invokeAll(tasks)) done &= result.get();
        } finally {
            executor.shutdown();
        }
        return done;
    }

    private boolean fetch(String url, File target, long size) {
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = Files.newOutputStream(target.toPath())) {
            byte[] buffer = new byte[8192];
            long written = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                ProgressBarHelper.addDownloadedBytes(read);
            }
            if (written != size) throw new IOException(written + " octets reçus sur " + size);
        } catch (IOException e) {
            launcher.getLogger().error("Impossible de télécharger " + url + " : " + e);
            return false;
        }
        listener.onDownloadJobProgressChanged(this);
        return true;
    }
}
