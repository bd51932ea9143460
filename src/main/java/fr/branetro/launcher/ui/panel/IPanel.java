/*
 * Contract for a screen that PanelManager places in a grid, initializes and animates on show.
 */
package fr.branetro.launcher.ui.panel;

import fr.branetro.launcher.ui.PanelManager;

import javafx.scene.layout.GridPane;

public interface IPanel {

    void init(PanelManager panelManager);

    void onShow();

    PanelManager getPanelManager();

    GridPane getLayout();

}
