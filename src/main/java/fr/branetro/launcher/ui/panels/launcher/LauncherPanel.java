/*
 * Builds the launcher screen: a translucent card in the bottom-left corner with the player's skin
 * render and name, a large shadowed logo near the centre, and a hidden orange progress bar under a
 * red status label. Every node is created and attached in init, after super.init, and the bar and
 * label are handed out through getters so other code can drive them. The skin image comes from
 * minotar.net and uses a fixed skin when an offline username is configured, or the UUID from the
 * current AuthInfos otherwise.
 */
package fr.branetro.launcher.ui.panels.launcher;

import fr.branetro.launcher.Main;
import fr.branetro.launcher.ui.PanelManager;
import fr.branetro.launcher.ui.panel.Panel;

import java.util.Objects;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

public class LauncherPanel extends Panel {
    private Label progressLabel;
    private ProgressBar progressBar;

    /**
     * Never written in this class, so it keeps its default and is only read for the branch test
     * and the bar's starting value.
     */
    double progress;
    protected GridPane userPane = new GridPane();
    /**
     * Runs when the panel object is constructed, before init; requireNonNull makes a missing logo
     * resource fail right there with a NullPointerException.
     */
    protected Image logoImg = new Image(Objects.requireNonNull(Main.class.getResource("/images/logo.png")).toExternalForm());
    protected ImageView logoView = new ImageView(logoImg);

    @Override
    public void init(PanelManager panelManager) {
        super.init(panelManager);
        // Column 0, row 0 of the panel's grid, which is also where every node added without an
        // index below ends up.
        layout.add(userPane, 0, 0);
        GridPane.setHgrow(userPane, Priority.ALWAYS);
        GridPane.setVgrow(userPane, Priority.ALWAYS);
        GridPane.setHalignment(userPane, HPos.LEFT);
        GridPane.setValignment(userPane, VPos.BOTTOM);
        // The grow flags let the cell fill the window, but the card is capped at 150x250, and the
        // alignments pin it to the cell's bottom-left corner.
        userPane.setMaxSize(150, 250);
        // Nudges the card 10 px up and 10 px right so it does not touch the window edge.
        userPane.setTranslateY(-10);
        userPane.setTranslateX(10);
        userPane.setStyle("-fx-background-color: rgba(115,115,115,0.39);" +
                "-fx-background-radius: 10px; " +
                "-fx-border-color: white; -fx-border-radius: 20px;");

        // Offline accounts get the default Steve skin
        String accUrl = "https://minotar.net/body/";
        // A non-null offline-username entry selects the fixed skin file; otherwise the URL ends in
        // the UUID from AuthInfos plus ".png".
        String user = panelManager.getLauncher().getFileManager().getLauncherConfiguration().get("offline-username") != null ? "MHF_Steve.png" : panelManager.getLauncher().getAuthInfos().getUuid() + ".png";
        accUrl += user;

        ImageView accView = new ImageView();
        // The URL is built from the fixed host plus the file name chosen above.
        Image acc = new Image(accUrl);

        GridPane.setHgrow(accView, Priority.ALWAYS);
        GridPane.setVgrow(accView, Priority.ALWAYS);
        GridPane.setHalignment(accView, HPos.CENTER);
        GridPane.setValignment(accView, VPos.TOP);

        accView.setImage(acc);

        accView.setPreserveRatio(true);
        // With preserveRatio the image is scaled to fit inside 150x160, keeping its aspect ratio.
        accView.setFitHeight(160);
        accView.setFitWidth(150);
        accView.setTranslateY(10);

        // Read from AuthInfos even in the offline branch, so AuthInfos must already be set before
        // init runs.
        Label username = new Label(panelManager.getLauncher().getAuthInfos().getUsername());
        GridPane.setHgrow(username, Priority.ALWAYS);
        GridPane.setVgrow(username, Priority.ALWAYS);
        GridPane.setHalignment(username, HPos.CENTER);
        GridPane.setValignment(username, VPos.BOTTOM);
        username.setStyle("-fx-text-fill: white;" +
                "-fx-font-size: 20px;" +
                "-fx-font-family: 'Arial Black';");
        username.setTranslateY(-20);

        GridPane.setVgrow(logoView, Priority.ALWAYS);
        GridPane.setHgrow(logoView, Priority.ALWAYS);

        GridPane.setValignment(logoView, VPos.CENTER);
        GridPane.setHalignment(logoView, HPos.CENTER);

        logoView.setPreserveRatio(true);
        logoView.setFitWidth(800);
        logoView.setFitHeight(500);
        logoView.setTranslateY(-110);

        // deriveColor multiplies hue shift, saturation and brightness by the given factors and
        // halves the opacity, giving black at 50% alpha.
        Color color = Color.BLACK.deriveColor(0.0d, 0.0d, 0.0d, 0.5d);
        // A box blur of radius 20 with no spread, offset 10 px right and 10 px down.
        DropShadow dropShadow = new DropShadow(BlurType.THREE_PASS_BOX,
                color, 20d, 0.0d, 10d, 10d);

        logoView.setEffect(dropShadow);

        // progress starts at 0.0, so this branch always runs on the first init. If it were skipped,
        // the getters would return null and the user card would stay empty.
        if (progress < 1) {
            progressBar = new ProgressBar();

            GridPane.setHgrow(progressBar, Priority.ALWAYS);
            GridPane.setVgrow(progressBar, Priority.ALWAYS);
            GridPane.setHalignment(progressBar, HPos.CENTER);
            GridPane.setValignment(progressBar, VPos.TOP);

            progressBar.setStyle("-fx-accent: #ff9b00;");
            progressBar.setProgress(progress);
            progressBar.setMaxSize(400, 5);
            progressBar.setVisible(false);
            // Starts hidden; the large Y translation pushes it down from its top-aligned cell,
            // about 80 px below the label's 570.
            progressBar.setTranslateY(650);

            layout.getChildren().add(progressBar);

            progressLabel = new Label();
            progressLabel.setTextFill(Color.RED);
            progressLabel.setStyle("-fx-font-size: 32px;" +
                    "-fx-font-family: 'DeJaVuSansCondensed-Bold';");

            progressLabel.setVisible(true);
            progressLabel.setTranslateY(570);

            GridPane.setHgrow(progressLabel, Priority.ALWAYS);
            GridPane.setVgrow(progressLabel, Priority.ALWAYS);
            GridPane.setHalignment(progressLabel, HPos.CENTER);
            GridPane.setValignment(progressLabel, VPos.TOP);
            // Both land in cell 0,0 of the card; username is aligned to its bottom and accView to
            // its top, which keeps them from overlapping.
            userPane.getChildren().addAll(username, accView);

            // Added last, so the label and the logo paint above the card and the bar.
            layout.getChildren().addAll(progressLabel, logoView);
        }
    }

    /**
     * Null until init has gone through the branch above.
     */
    public Label getProgressLabel() {
        return progressLabel;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
