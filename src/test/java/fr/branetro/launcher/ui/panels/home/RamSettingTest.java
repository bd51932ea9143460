/*
 * Drives the home panel's RAM settings by clicking its buttons and checks what reaches the
 * launcher configuration on disk. A launcher is signed in with fixed account details and shown in
 * a new window over a fresh home folder, so the stored RAM starts from its default. Save must
 * write the chosen size in megabytes and close the settings, while Return must close them and
 * leave the stored value untouched.
 */
package fr.branetro.launcher.ui.panels.home;

import static fr.branetro.launcher.TestSupport.click;
import static fr.branetro.launcher.TestSupport.find;
import static fr.branetro.launcher.TestSupport.onFx;
import static fr.branetro.launcher.TestSupport.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.branetro.launcher.Launcher;
import fr.branetro.launcher.TestSupport;
import fr.branetro.launcher.files.LauncherConfiguration;
import fr.branetro.launcher.utils.Util;
import fr.theshark34.openlauncherlib.minecraft.AuthInfos;

import java.nio.file.Path;

import javafx.scene.Parent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class RamSettingTest {

    @Test
    void settingsStoreTheChosenRamAndReturnStoresNothing() throws Exception {
        TestSupport.startFx();
        Path home = TestSupport.newHome();
        PanelHome panel = onFx(PanelHome::new);
        Stage stage = onFx(() -> {
            Launcher launcher = new Launcher();
            launcher.setAuthInfos(new AuthInfos("Alexis", "access", "id", "xuid", "client"));
            Stage window = new Stage();
            launcher.getPanelManager().createFrame(window);
            launcher.getPanelManager().showPanel(launcher.getPanelManager().getLayout(), panel);
            return window;
        });
        Parent root = stage.getScene().getRoot();

        runFx(() -> click(find(root, "Paramètres")));
        assertTrue(panel.ramContent.isVisible());
        // There is one choice per whole gigabyte of Util's maximum, truncated by the integer cast:
        // a maximum of 8192 gives 8 items.
        assertEquals((int) (Util.getMaximumRam() / 1024), PanelHome.comboBox.getItems().size());
        assertEquals("1 Go", PanelHome.comboBox.getValue());
        // Opening the settings alone has already stored 1024, the megabytes for the default of 1
        // Go.
        assertEquals("1024", stored(home));

        runFx(() -> {
            PanelHome.comboBox.setValue("4 Go");
            click(find(root, "Sauvegarder"));
        });
        // 4 Go is stored as 4 × 1024 = 4096.
        assertEquals("4096", stored(home));
        assertFalse(panel.ramContent.isVisible());

        runFx(() -> click(find(root, "Paramètres")));
        assertEquals("4 Go", PanelHome.comboBox.getValue());
        runFx(() -> {
            PanelHome.comboBox.setValue("2 Go");
            click(find(root, "Retour"));
        });
        // 2 Go was picked before Return, so an unchanged 4096 shows that Return wrote nothing.
        assertEquals("4096", stored(home));
        assertFalse(panel.ramContent.isVisible());
        TestSupport.hide(stage);
    }

    /**
     * A new LauncherConfiguration over the .branetro folder of the test home is built on each
     * call, so each check sees what was last written there rather than an earlier read.
     */
    private static String stored(Path home) {
        return new LauncherConfiguration(home.resolve(".branetro").toFile()).get("ram");
    }
}
