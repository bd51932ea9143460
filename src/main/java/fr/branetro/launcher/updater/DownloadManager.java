package fr.branetro.launcher.updater;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Keeps a folder in line with a manifest (instance.json) on the file server: a JSON array of
 * {"path", "size", "sha1"}, each file lying beside instance.json at its path.
 */
public class DownloadManager {

    private final String manifestUrl;
    private final DownloadJob job;
    private final File folder;

    public DownloadManager(String manifestUrl, DownloadJob job, File folder) {
        this.manifestUrl = manifestUrl;
        this.job = job;
        this.folder = folder;
    }

    DownloadJob getJob() {
        return job;
    }

    /**
     * Downloads every listed file that is missing or differs in size or SHA-1; true once all are
     * there. With fileDeleter, the folder's files that the manifest doesn't list are deleted.
     */
    boolean update(boolean fileDeleter) throws Exception {
        JSONArray manifest;
        try (InputStream in = new URL(manifestUrl).openStream()) {
            manifest = new JSONArray(new JSONTokener(in));
        }
        Map<String, Long> toDownload = new LinkedHashMap<>();
        Set<Path> listed = new HashSet<>();
        for (int i = 0; i < manifest.length(); i++) {
            JSONObject entry = manifest.getJSONObject(i);
            File file = new File(folder, entry.getString("path"));
            listed.add(file.toPath());
            if (!file.isFile() || file.length() != entry.getLong("size") || !sha1(file).equalsIgnoreCase(entry.getString("sha1")))
                toDownload.put(entry.getString("path"), entry.getLong("size"));
        }
        if (fileDeleter && folder.isDirectory()) {
            try (Stream<Path> files = Files.walk(folder.toPath())) {
                List<Path> unlisted = files.filter(Files::isRegularFile).filter(path -> !listed.contains(path)).collect(Collectors.toList());
                for (Path path : unlisted) Files.delete(path);
            }
        }
        return job.download(manifestUrl.substring(0, manifestUrl.lastIndexOf('/') + 1), folder, toDownload);
    }

    private static String sha1(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) digest.update(buffer, 0, read);
        }
        return HexFormat.of().formatHex(digest.digest());
    }
}
