/*
 * Tests the Play button end to end, then the updater on its own. The first test clicks "Jouer" on
 * the home panel with an account set. It checks that the game jar is downloaded and that the game
 * starts with that account, a 3072 MiB heap, the jar as class path and the natives folder, and it
 * catches the launcher's exit. The other tests build one job through update and check the order of
 * the listener's events.
 */
package fr.branetro.launcher;

import static fr.branetro.launcher.TestSupport.click;
import static fr.branetro.launcher.TestSupport.find;
import static fr.branetro.launcher.TestSupport.onFx;
import static fr.branetro.launcher.TestSupport.runFx;
import static fr.branetro.launcher.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fr.branetro.launcher.ui.panels.home.PanelHome;
import fr.branetro.launcher.updater.DownloadJob;
import fr.branetro.launcher.updater.DownloadListener;
import fr.branetro.launcher.updater.DownloadManager;
import fr.branetro.launcher.updater.Updater;
import fr.branetro.launcher.updater.utils.ProgressBarHelper;
import fr.branetro.launcher.utils.Constants;
import fr.theshark34.openlauncherlib.minecraft.AuthInfos;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Play as a player runs it, then the updater's rules taken on their own.
 */
class PlayTest {

    /**
     * Readies the JavaFX toolkit and the file server once for the whole class; fileServer's result
     * isn't needed here.
     */
    @BeforeAll
    static void fx() throws Exception {
        TestSupport.startFx();
        TestSupport.fileServer();
    }

    @Test
    @SuppressWarnings("removal")
    void playUpdatesThenStartsTheGameForTheAccountAndTheLauncherEnds() throws Exception {
        Path game = TestSupport.newHome().resolve(".branetro");
        Stage stage = onFx(Stage::new);
        Launcher launcher = onFx(() -> {
            Launcher signedIn = new Launcher();
            signedIn.init(stage, List.of());
            // The account is set directly, so sign-in is skipped; its name and id are what the
            // game's console lines must report.
            signedIn.setAuthInfos(new AuthInfos("Alexis", "access", "alexis-id", "xuid", "client"));
            signedIn.getPanelManager().showPanel(signedIn.getPanelManager().getLayout(), new PanelHome());
            return signedIn;
        });
        // The launcher ends the JVM once the game has ended: that exit is recorded and refused here.
        CompletableFuture<Integer> exit = new CompletableFuture<>();
        // checkPermission is left empty, so installing this manager blocks nothing else; only
        // checkExit acts.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit.complete(status);
                throw new SecurityException("the test keeps the JVM");
            }
        });
        String console;
        try {
            console = TestSupport.console(() -> {
                runFx(() -> click(find(stage.getScene().getRoot(), "Jouer")));
                // The click itself switches to the launcher panel, so this holds before the update
                // or the game has finished.
                assertTrue(launcher.getPanelManager().isCurrentPanel(launcher.getLauncherPanel()));
                // Waits up to 60 seconds for the exit status, that is, until the game has ended
                // and the launcher tries to leave.
                return exit.get(60, TimeUnit.SECONDS);
            });
        } finally {
            System.setSecurityManager(null);
        }

        assertArrayEquals(Files.readAllBytes(TestSupport.fileServer().resolve("Branetro/launcher/minecraft.jar")), Files.readAllBytes(game.resolve("minecraft.jar")));
        assertTrue(console.contains("Game stand-in started for Alexis (uuid alexis-id)"), console);
        assertTrue(console.contains("Max heap: 3072 MiB"), console);
        assertTrue(console.contains("Class path: " + game.resolve("minecraft.jar")), console);
        assertTrue(console.contains("Library path: " + game.resolve("natives")), console);
        waitUntil("the launcher window hides", () -> !onFx(stage::isShowing));
    }

    @Test
    void anIntactFileIsKeptAChangedOneFetchedAgainAndTheSettingsFileStays() throws Exception {
        Path game = TestSupport.newHome().resolve(".branetro");
        Launcher launcher = onFx(Launcher::new);
        // The first run finds the jar missing, so it fetches once. The second finds the jar intact
        // by size and SHA-1 and fetches nothing. Both runs report 0 left because Updater.start
        // removes a successful job before the finished event.
        assertEquals(List.of("started", "progress", "finished, 0 left"), update(launcher, Constants.UPDATE_URL).seen);
        assertEquals(List.of("started", "finished, 0 left"), update(launcher, Constants.UPDATE_URL).seen);
        // Zero because reset got the size sum of an empty map.
        assertEquals(0, ProgressBarHelper.getTotalBytesNeedToDownload());

        byte[] served = Files.readAllBytes(game.resolve("minecraft.jar"));
        byte[] changed = served.clone();
        // Flips the low bit of the middle byte, so the size stays the same and only the SHA-1
        // check catches the change.
        changed[changed.length / 2] ^= 1;
        Files.write(game.resolve("minecraft.jar"), changed);
        // Writes a file the manifest doesn't list; with fileDeleter off it must survive the
        // update, as the last assertion checks.
        launcher.getFileManager().getLauncherConfiguration().set("ram", "2048");
        launcher.getFileManager().getLauncherConfiguration().save();
        assertEquals(List.of("started", "progress", "finished, 0 left"), update(launcher, Constants.UPDATE_URL).seen);
        assertArrayEquals(served, Files.readAllBytes(game.resolve("minecraft.jar")));
        // Only the changed jar was fetched, so the count since reset equals its size.
        assertEquals(served.length, ProgressBarHelper.getDownloadedBytes());
        assertTrue(Files.exists(game.resolve("launcher.properties")));
    }

    @Test
    void whatCannotBeFetchedWholeIsLoggedAndItsJobStaysToDo() throws Exception {
        TestSupport.newHome();
        Launcher launcher = onFx(Launcher::new);
        // Listens on a free loopback port. It answers the manifest with one entry of size 3 and
        // every other path with two bytes, so DownloadJob's size check fails.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean manifest = exchange.getRequestURI().getPath().endsWith("instance.json");
            byte[] body = (manifest ? "[{\"path\": \"cut.jar\", \"size\": 3, \"sha1\": \"00\"}]" : "ab").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/Branetro/launcher/";

        List<Events> jobs = new ArrayList<>();
        // The short file is logged as 2 bytes of 3 and download returns false, so the job stays
        // pending and the finished event reports 1 left.
        String console = TestSupport.console(() -> jobs.add(update(launcher, base + "instance.json")));
        assertTrue(console.contains("Impossible de télécharger " + base + "cut.jar : java.io.IOException: 2 octets reçus sur 3"), console);
        // With the server stopped, reading the manifest throws. Updater logs the failure and sends
        // only the finished event, since the job never started.
        server.stop(0);
        console = TestSupport.console(() -> jobs.add(update(launcher, base + "instance.json")));
        assertTrue(console.contains("Échec de la mise à jour Launcher"), console);
        assertEquals(List.of("started", "finished, 1 left"), jobs.get(0).seen);
        assertEquals(List.of("finished, 1 left"), jobs.get(1).seen);
    }

    /** Records what the job tells, and how many jobs are left to do when it finishes. */
    private static final class Events implements DownloadListener {
        /**
         * Synchronized because the progress event comes from DownloadJob's pool threads while the
         * other events come from the test thread.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        Updater updater;

        @Override
        public void onDownloadJobStarted(DownloadJob job) {
            seen.add("started");
        }

        @Override
        public void onDownloadJobProgressChanged(DownloadJob job) {
            seen.add("progress");
        }

        @Override
        public void onDownloadJobFinished(DownloadJob job) {
            // Reads the pending list at finish time, after Updater.start has removed a job that
            // succeeded.
            seen.add("finished, " + updater.getNeedToDownload().size() + " left");
        }
    }

    /** What Launcher.update sets up, run on this thread. */
    private static Events update(Launcher launcher, String manifest) {
        Events events = new Events();
        events.updater = new Updater(launcher);
        events.updater.setFileDeleter(false);
        DownloadJob job = new DownloadJob("Launcher", events, launcher);
        job.setExecutorService(10);
        events.updater.addJobToDownload(new DownloadManager(manifest, job, launcher.getFileManager().getGameDir()));
        events.updater.start();
        return events;
    }
}
