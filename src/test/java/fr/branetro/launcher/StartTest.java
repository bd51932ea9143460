/*
 * A first start with no saved account and the --dev and --java=custom flags. init must show a 1280
 * by 720 "branetro" window with the login panel and print the operating system and RAM lines.
 * GameRunner must then point at the Java runtime under the game folder.
 */
package fr.branetro.launcher;

import static fr.branetro.launcher.TestSupport.find;
import static fr.branetro.launcher.TestSupport.onFx;
import static fr.branetro.launcher.TestSupport.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.branetro.launcher.run.GameRunner;

import java.nio.file.Path;
import java.util.List;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {

    @BeforeAll
    static void fx() {
        TestSupport.startFx();
    }

    @Test
    void startWithNoAccountOpensTheLoginWindowAndReadsTheFlags() throws Exception {
        Path home = TestSupport.newHome();
        Stage stage = onFx(Stage::new);
        Launcher launcher = onFx(Launcher::new);
        // Captures the console during init, which is where the system lines are printed.
        String console = TestSupport.console(() -> {
            runFx(() -> launcher.init(stage, List.of("--dev", "--java=custom")));
            return null;
        });

        assertEquals("branetro", stage.getTitle());
        assertTrue(stage.isShowing());
        assertEquals(1280, stage.getWidth());
        assertEquals(720, stage.getHeight());
        assertNotNull(onFx(() -> find(stage.getScene().getRoot(), "Connexion")));
        assertTrue(console.contains("Operating System : ") && console.contains("RAM Available : "), console);
        // The expected path is built from the test's home, so it shows the runtime is looked up
        // inside the game folder.
        assertEquals(home.resolve(".branetro/launcher/java/bin/java").toString(), new GameRunner(launcher).getJavaDir());
        TestSupport.hide(stage);
    }
}
