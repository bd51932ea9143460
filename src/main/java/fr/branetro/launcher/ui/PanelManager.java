/*
 * Owns the main window and swaps panels into grid layouts. createFrame() must run first: it sizes
 * and shows the stage, loads the font, and creates the root GridPane that getLayout() returns.
 * showPanel() then puts a panel's layout into a given grid and records that panel as current, so
 * isCurrentPanel() can compare panels by identity.
 */
package fr.branetro.launcher.ui;

import fr.branetro.launcher.Launcher;
import fr.branetro.launcher.Main;
import fr.branetro.launcher.ui.panel.IPanel;
import fr.branetro.launcher.ui.panel.Panel;
import fr.branetro.launcher.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class PanelManager {

    private final Launcher launcher;
    private Stage stage;
    private GridPane layout;
    private IPanel currentPanel;

    public PanelManager(Launcher launcher) {
        this.launcher = launcher;
    }

    public void createFrame(Stage stage) {
        this.stage = stage;
        this.stage.setTitle(Constants.APP_NAME);
        this.stage.setMinWidth(1280);
        this.stage.setWidth(1280);
        this.stage.setMinHeight(720);
        this.stage.setHeight(720);
        URL url = Main.class.getResource("/images/icon.png");
        if (url != null) this.stage
                .getIcons().add(new Image(url.toExternalForm()));
        this.stage.centerOnScreen();
        this.loadFont();
        // Closing the window goes through the launcher's exit routine rather than only hiding the
        // stage.
        this.stage.setOnCloseRequest(e -> launcher.exitLauncher());
        this.stage.show();
        this.stage.setScene(new Scene(this.layout = new GridPane()));
    }

    private void loadFont() {
        // Registers the Bahnschrift family that MaterialButton's inline style names; if the
        // resource cannot be read, styles fall back to another font.
        try (InputStream font = Launcher.class.getResourceAsStream("/fonts/bahnschrift.ttf")) {
            Font.loadFont(font, 400d);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With clear set, every child of layout is removed first, so the grid then holds only this
     * panel. For a Panel, onShow() runs before init() when animation is set; any other IPanel is
     * only added and recorded.
     */
    public void showPanel(GridPane layout, IPanel iPanel, boolean clear, boolean animation) {
        if (clear) {
            layout.getChildren().clear();
            layout.getChildren().remove(iPanel.getLayout());
        }
        layout.getChildren().add(iPanel.getLayout());
        this.currentPanel = iPanel;
        if (iPanel instanceof Panel) {
            Panel panel = (Panel) iPanel;
            if (animation) panel.onShow();
            panel.init(this);
        }
    }

    public boolean isCurrentPanel(IPanel iPanel) {
        return currentPanel == iPanel;
    }

    /**
     * Shortcut that clears the layout and plays the show animation.
     */
    public void showPanel(GridPane layout, IPanel panel) {
        this.showPanel(layout, panel, true, true);
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public Stage getStage() {
        return stage;
    }

    public GridPane getLayout() {
        return layout;
    }
}
