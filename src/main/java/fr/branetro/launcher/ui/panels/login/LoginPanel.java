/*
 * Shows a login card over an animated background with one button that starts a Microsoft sign-in
 * in a web view. On success, authenticateMS stores the access and refresh tokens in the launcher
 * configuration, saves it, and installs new AuthInfos on the launcher before switching to
 * PanelHome. On failure it logs the error and shows an alert. In both cases the button, which is
 * disabled on click, is enabled again.
 */
package fr.branetro.launcher.ui.panels.login;

import com.jfoenix.controls.JFXButton;

import fr.jalsalor.openauth.microsoft.MicrosoftAuthenticator;
import fr.theshark34.openlauncherlib.minecraft.AuthInfos;
import fr.branetro.launcher.Main;
import fr.branetro.launcher.ui.PanelManager;
import fr.branetro.launcher.ui.panel.Panel;
import fr.branetro.launcher.ui.panels.home.PanelHome;

import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class LoginPanel extends Panel {
    private JFXButton connexionButton;
    protected GridPane bgContent = new GridPane();
    protected Image logo_image = new Image(Main.class.getResource("/images/icon.png").toExternalForm());
    protected ImageView logo_view = new ImageView(logo_image);

    @Override
    public void init(PanelManager panelManager) {
        super.init(panelManager);

        // The resource URL is concatenated straight into the CSS url(...) so the GIF covers the
        // whole panel.
        layout.setStyle("-fx-background-image: url('" + Main.class.getResource("/images/background.gif") + "'); -fx-background-repeat: stretch; -fx-background-position: center center; -fx-background-size: cover;");
        // An empty grid with no index goes to cell 0,0 underneath bgContent; it adds no visible
        // content of its own.
        GridPane background = new GridPane();
        GridPane.setVgrow(background, Priority.ALWAYS);
        GridPane.setHgrow(background, Priority.ALWAYS);
        GridPane.setHalignment(background, HPos.CENTER);
        GridPane.setValignment(background, VPos.CENTER);

        layout.getChildren().add(background);

        layout.add(bgContent, 0, 0);
        GridPane.setHgrow(bgContent, Priority.ALWAYS);
        GridPane.setVgrow(bgContent, Priority.ALWAYS);
        GridPane.setHalignment(bgContent, HPos.CENTER);
        GridPane.setValignment(bgContent, VPos.CENTER);
        bgContent.setStyle("-fx-background-color: rgba(64,64,64,0.5); -fx-background-radius: 20px;");
        // Capped at 800x400 and centred; the logo and button share this card's single cell and are
        // kept apart only by their translations, -50 and +70.
        bgContent.setMaxSize(800, 400);

        GridPane.setHgrow(logo_view, Priority.ALWAYS);
        GridPane.setVgrow(logo_view, Priority.ALWAYS);
        GridPane.setHalignment(logo_view, HPos.CENTER);
        GridPane.setValignment(logo_view, VPos.CENTER);
        logo_view.setTranslateY(-50);
        logo_view.setFitHeight(200);
        logo_view.setFitWidth(200);

        connexionButton = new JFXButton(" Connexion");
        GridPane.setHgrow(connexionButton, Priority.ALWAYS);
        GridPane.setVgrow(connexionButton, Priority.ALWAYS);
        GridPane.setHalignment(connexionButton, HPos.CENTER);
        GridPane.setValignment(connexionButton, VPos.CENTER);
        connexionButton.setTranslateY(70);
        connexionButton.setMaxSize(250, 20);

        connexionButton.setStyle("-fx-background-color: rgba(76,0,126,0.6); -fx-font-family: 'Arial Black'; -fx-text-fill: white; -fx-background-radius: 20px; -fx-font-size: 24px");
        connexionButton.setCursor(Cursor.HAND);

        // Disable the button while the login is in progress
        connexionButton.setOnMouseClicked(event -> {
            // Stops a second click from starting a parallel login; the completion handler enables
            // it again whatever the outcome.
            connexionButton.setDisable(true);
            authenticateMS();
        });

        bgContent.getChildren().addAll(logo_view, connexionButton);
    }

    /**
     * Returns at once; all results are handled in the whenComplete callback.
     */
    public void authenticateMS() {
        var authenticator = new MicrosoftAuthenticator();
        // The callback may run off the JavaFX thread, so the button, the alert and the panel switch
        // are posted with Platform.runLater.
        authenticator.loginWithAsyncWebview().whenComplete((response, error) -> {
            // Posted first so the button comes back on both the success and the error path.
            Platform.runLater(() -> this.connexionButton.setDisable(false));
            if (error != null) {
                panelManager.getLauncher().getLogger().error(error.toString());
                Platform.runLater(() -> {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Erreur");
                    alert.setContentText(error.getMessage());
                    alert.show();
                });
                // Skips the token storage and the panel switch, leaving the user on this panel to
                // retry.
                return;
            }

            panelManager.getLauncher().getFileManager().getLauncherConfiguration().set("msAccessToken", response.getAccessToken());
            panelManager.getLauncher().getFileManager().getLauncherConfiguration().set("msRefreshToken", response.getRefreshToken());
            // Both tokens are set before save, so a single save writes them together.
            panelManager.getLauncher().getFileManager().getLauncherConfiguration().save();

            // The launcher panel later reads the username and UUID from these AuthInfos, so they
            // must be set before the home panel is shown.
            panelManager.getLauncher().setAuthInfos(new AuthInfos(response.getProfile().getName(), response.getAccessToken(), response.getProfile().getId(), response.getXuid(), response.getClientId()));
            panelManager.getLauncher().getLogger().log("Hello " + response.getProfile().getName());
            Platform.runLater(()->{
                panelManager.showPanel(this.layout, new PanelHome());
            });
        });
    }

}
