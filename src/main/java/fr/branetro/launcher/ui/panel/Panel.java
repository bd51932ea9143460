/*
 * Base for panels. init stores the PanelManager and lets the GridPane layout grow in both
 * directions, and onShow fades that layout in over 500 ms. Subclasses put their content into
 * layout, which getLayout hands to the manager for placing.
 */
package fr.branetro.launcher.ui.panel;

import fr.branetro.launcher.ui.PanelManager;

import javafx.animation.FadeTransition;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.util.Duration;

/**
 * Base of the launcher's panels: each one builds its content in its own layout.
 */
public abstract class Panel implements IPanel {

    protected GridPane layout = new GridPane();
    protected PanelManager panelManager;

    @Override
    public void init(PanelManager panelManager) {
        this.panelManager = panelManager;
        GridPane.setHgrow(layout, Priority.ALWAYS);
        GridPane.setVgrow(layout, Priority.ALWAYS);
    }

    @Override
    public void onShow() {
        FadeTransition transition = new FadeTransition(Duration.millis(500), layout);
        // Starting from fully transparent means the fade plays again from zero each time the panel
        // is shown.
        transition.setFromValue(0);
        transition.setToValue(1);
        transition.play();
    }

    @Override
    public PanelManager getPanelManager() {
        return panelManager;
    }

    @Override
    public GridPane getLayout() {
        return layout;
    }
}
