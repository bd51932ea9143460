package fr.branetro.launcher;

import static org.junit.jupiter.api.Assertions.fail;

import fileserver.FileServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

/**
 * Runs the launcher's own code on the JavaFX thread, with a fresh home folder for each test and the
 * file-server stand-in serving target/fileserver.
 */
public class TestSupport {

    private static Path served;

    public static void startFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        }
        Platform.setImplicitExit(false);
    }

    public static <T> T onFx(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void runFx(Runnable task) throws Exception {
        onFx(() -> {
            task.run();
            return null;
        });
    }

    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting until " + what);
            Thread.sleep(100);
        }
    }

    public static void hide(Window window) throws Exception {
        runFx(window::hide);
    }

    /** The first control below root whose text, trimmed, is the given one; null when there is none. */
    public static Labeled find(Parent root, String text) {
        for (Node node : root.getChildrenUnmodifiable()) {
            if (node instanceof Labeled && text.equals(String.valueOf(((Labeled) node).getText()).trim())) return (Labeled) node;
            Labeled found = node instanceof Parent ? find((Parent) node, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    public static void click(Node node) {
        mouse(node, MouseEvent.MOUSE_CLICKED);
    }

    public static void mouse(Node node, EventType<MouseEvent> type) {
        Event.fireEvent(node, new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null));
    }

    /** Points user.home, so the game folder and the sign-in stand-in's tokens, at a new folder. */
    public static Path newHome() throws Exception {
        Path home = Files.createTempDirectory("branetro-home");
        System.setProperty("user.home", home.toString());
        return home;
    }

    /** Starts the file-server stand-in on target/fileserver once, before Constants is read; gives that folder. */
    public static synchronized Path fileServer() throws Exception {
        if (served == null) {
            served = Paths.get("target/fileserver");
            System.setProperty("branetro.files", "http://127.0.0.1:" + FileServer.start(served, 0).getAddress().getPort());
        }
        return served;
    }

    /** What the task printed on the console. */
    public static String console(Callable<?> task) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            task.call();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
