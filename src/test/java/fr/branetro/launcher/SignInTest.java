/*
 * Drives sign-in through the launcher and checks the tokens in launcher.properties. A sign-in
 * stores both tokens, and the next start replaces the refresh token. Sign-out removes both tokens,
 * and a refused refresh token is dropped. Closing the sign-in window shows an error and leaves the
 * button usable. Helpers start the launcher on a new stage, find the visible Swing LoginFrame,
 * wait for its page to load and look up the alert dialog.
 */
package fr.branetro.launcher;

import static fr.branetro.launcher.TestSupport.click;
import static fr.branetro.launcher.TestSupport.find;
import static fr.branetro.launcher.TestSupport.onFx;
import static fr.branetro.launcher.TestSupport.runFx;
import static fr.branetro.launcher.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.branetro.launcher.files.LauncherConfiguration;
import fr.jalsalor.openauth.microsoft.LoginFrame;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignInTest {

    @BeforeAll
    static void fx() {
        TestSupport.startFx();
    }

    @Test
    void signInStaysSignedInOnTheNextStartThenSignsOut() throws Exception {
        Path home = TestSupport.newHome();
        Stage first = start();
        runFx(() -> click(find(first.getScene().getRoot(), "Connexion")));
        WebView page = loadedPage(signInWindow());
        // Fills the page's name field and submits its form as a player would, which must end on
        // the home panel.
        runFx(() -> page.getEngine().executeScript("document.getElementById('name').value = 'Alexis'; document.forms[0].submit()"));
        waitUntil("the home panel shows the account", () -> onFx(() -> find(first.getScene().getRoot(), "Alexis") != null));
        // Read through a fresh LauncherConfiguration, so this checks what reached the file, not
        // what the launcher holds in memory.
        String refreshToken = settings(home).get("msRefreshToken");
        assertNotNull(refreshToken);
        assertNotNull(settings(home).get("msAccessToken"));
        TestSupport.hide(first);

        Stage next = start();
        assertNotNull(onFx(() -> find(next.getScene().getRoot(), "Alexis")));
        // A different refresh token shows that the start used the saved one and stored the one it
        // got back.
        assertNotEquals(refreshToken, settings(home).get("msRefreshToken"));
        assertNotNull(settings(home).get("msAccessToken"));

        runFx(() -> click(find(next.getScene().getRoot(), "Déconnexion")));
        waitUntil("the login panel shows", () -> onFx(() -> find(next.getScene().getRoot(), "Connexion") != null));
        // Sign-out must clear both tokens from the file, not only change the panel.
        assertNull(settings(home).get("msAccessToken"));
        assertNull(settings(home).get("msRefreshToken"));
        TestSupport.hide(next);
    }

    @Test
    void aRefusedRefreshTokenIsDroppedAndTheLoginPanelShows() throws Exception {
        Path home = TestSupport.newHome();
        LauncherConfiguration settings = settings(home);
        settings.set("msAccessToken", "access");
        // A token the server never issued, so the refresh at start is refused.
        settings.set("msRefreshToken", "never-issued");
        settings.save();

        Stage stage = start();
        assertNotNull(onFx(() -> find(stage.getScene().getRoot(), "Connexion")));
        assertNull(settings(home).get("msAccessToken"));
        assertNull(settings(home).get("msRefreshToken"));
        TestSupport.hide(stage);
    }

    @Test
    void closingTheSignInWindowShowsTheErrorAndConnexionWorksAgain() throws Exception {
        TestSupport.newHome();
        Stage stage = start();
        Labeled connexion = onFx(() -> find(stage.getScene().getRoot(), "Connexion"));
        // Runs twice, to show that a cancelled sign-in leaves the button ready for another
        // attempt.
        for (int attempt = 0; attempt < 2; attempt++) {
            runFx(() -> click(connexion));
            LoginFrame frame = signInWindow();
            loadedPage(frame);
            // Sends the event a close button would, on Swing's thread, so the frame's close
            // listener runs.
            SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            waitUntil("the error alert shows", () -> onFx(() -> alert() != null));
            DialogPane alert = onFx(SignInTest::alert);
            assertEquals("Connexion annulée", alert.getContentText());
            // The alert is closed before the next round, so alert() then finds only the new one.
            TestSupport.hide(alert.getScene().getWindow());
            // The button must be enabled again after the cancel, or the second round couldn't use
            // it.
            assertFalse(onFx(connexion::isDisabled));
        }
        TestSupport.hide(stage);
    }

    private static Stage start() throws Exception {
        return onFx(() -> {
            Stage stage = new Stage();
            new Launcher().init(stage, List.of());
            return stage;
        });
    }

    private static LauncherConfiguration settings(Path home) {
        return new LauncherConfiguration(home.resolve(".branetro").toFile());
    }

    private static LoginFrame signInWindow() throws Exception {
        waitUntil("the sign-in window shows", () -> visibleLoginFrame() != null);
        return visibleLoginFrame();
    }

    /**
     * The window's page once it has loaded, which is after LoginFrame, on the JavaFX thread, has shown
     * the window: a player closes it once the page is there.
     */
    private static WebView loadedPage(LoginFrame frame) throws Exception {
        WebView page = (WebView) ((JFXPanel) frame.getContentPane()).getScene().getRoot();
        waitUntil("the sign-in page loads", () -> onFx(() -> page.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED));
        return page;
    }

    /**
     * Looked up on Swing's thread, where each LoginFrame is built and given its close listener in one
     * step: Frame.getFrames() lists a frame still being built, and it reads as visible.
     */
    private static LoginFrame visibleLoginFrame() throws Exception {
        // A one-element array, because the lambda can't assign a local variable.
        LoginFrame[] showing = new LoginFrame[1];
        SwingUtilities.invokeAndWait(() -> showing[0] = (LoginFrame) Arrays.stream(Frame.getFrames())
                .filter(frame -> frame instanceof LoginFrame && frame.isShowing()).findFirst().orElse(null));
        return showing[0];
    }

    private static DialogPane alert() {
        // Any window whose root is a DialogPane counts as the alert; returns null when none is
        // open.
        return Window.getWindows().stream().filter(window -> window.getScene().getRoot() instanceof DialogPane)
                .map(window -> (DialogPane) window.getScene().getRoot()).findFirst().orElse(null);
    }
}
