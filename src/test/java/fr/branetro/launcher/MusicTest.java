/*
 * Starting the application must give a looping player for the music URL at the volume set by the
 * served volume.txt, here 0.5. When that file no longer reads as a number, the volume falls back
 * to 0.25. start launches the application as JavaFX would and catches the player it creates by
 * watching JavaFX's own list of players.
 */
package fr.branetro.launcher;

import static fr.branetro.launcher.TestSupport.onFx;
import static fr.branetro.launcher.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.javafx.application.ParametersImpl;

import fr.branetro.launcher.utils.Constants;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.media.MediaPlayer;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MusicTest {

    @Test
    void musicPlaysLoopedAtTheServedVolumeOrAQuarterWhenItDoesNotParse() throws Exception {
        TestSupport.startFx();
        TestSupport.newHome();
        Path volume = TestSupport.fileServer().resolve("Branetro/music/volume.txt");

        MediaPlayer music = start();
        assertEquals(Constants.MUSIC_URL, music.getMedia().getSource());
        assertEquals(MediaPlayer.INDEFINITE, music.getCycleCount());
        assertEquals(0.5, music.getVolume());
        waitUntil("the music plays", () -> music.getStatus() == MediaPlayer.Status.PLAYING);
        music.dispose();

        String served = Files.readString(volume);
        // The served value is replaced with text that doesn't parse; the finally block puts the
        // original back so later tests see the same server.
        Files.writeString(volume, "volume=fort\n");
        try {
            MediaPlayer fallback = start();
            assertEquals(0.25, fallback.getVolume());
            fallback.dispose();
        } finally {
            Files.writeString(volume, served);
        }
    }

    /**
     * Starts the application as JavaFX's launcher does; gives the media player it made, taken from
     * JavaFX's weak list of players as soon as it is there, since the application keeps it private.
     */
    private static MediaPlayer start() throws Exception {
        Field players = Class.forName("javafx.scene.media.MediaPlayerShutdownHook").getDeclaredField("playerRefs");
        players.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<WeakReference<MediaPlayer>> made = (List<WeakReference<MediaPlayer>>) players.get(null);
        List<MediaPlayer> known;
        // Snapshot of the players that exist already, taken under the list's lock because JavaFX
        // changes the list from other threads; only a player missing from it counts as new.
        synchronized (made) {
            known = made.stream().map(WeakReference::get).collect(Collectors.toList());
        }
        CompletableFuture<MediaPlayer> player = new CompletableFuture<>();
        // Polls in a loop until a player absent from the snapshot appears, then completes the
        // future with it; as a daemon it never keeps the JVM alive.
        Thread watcher = new Thread(() -> {
            while (!player.isDone()) {
                synchronized (made) {
                    made.stream().map(WeakReference::get).filter(newest -> newest != null && !known.contains(newest)).findFirst().ifPresent(player::complete);
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        FxApplication application = new FxApplication();
        // Registers empty command-line parameters, as Application.launch would, so the
        // application's getParameters finds them.
        ParametersImpl.registerParameters(application, new ParametersImpl(new String[0]));
        Stage stage = onFx(() -> {
            Stage window = new Stage();
            application.start(window);
            return window;
        });
        TestSupport.hide(stage);
        // Fails on a timeout if no new player shows up within 30 seconds.
        return player.get(30, TimeUnit.SECONDS);
    }
}
