/*
 * Builds the launcher's home screen: a full-window background with the logo, a bottom navigation
 * bar with logout, play and settings buttons, a user card with avatar and name, and a hidden RAM
 * settings card. init stacks these in overlapping panes and then wires click handlers that share
 * the button fields and the launcher configuration. Settings opens the RAM card, filling the
 * static combo box from total installed memory and the stored "ram" value. Save writes the chosen
 * size back in megabytes, and save or cancel closes the card. Logout clears the stored tokens and
 * returns to the login panel, while play hands over to the launcher panel and starts the update.
 */
package fr.branetro.launcher.ui.panels.home;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import fr.branetro.launcher.Main;
import fr.branetro.launcher.ui.PanelManager;
import fr.branetro.launcher.ui.panel.Panel;
import fr.branetro.launcher.ui.panels.login.LoginPanel;

import java.util.Objects;

import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

import oshi.SystemInfo;
import oshi.hardware.GlobalMemory;

/**
 * All nodes are arranged and wired in init, so the button fields stay null until init has run.
 */
public class PanelHome extends Panel {
    /**
     * Each of these three panes is placed in cell (0,0) of layout and positioned by alignment plus
     * translation rather than by separate grid cells.
     */
    protected GridPane navContent = new GridPane();
    protected GridPane userPane = new GridPane();
    protected GridPane ramContent = new GridPane();

    protected JFXButton logoutButton, playButton, settingsButton, saveButton, cancelButton;

    protected FontAwesomeIconView logoutIcon = new FontAwesomeIconView(FontAwesomeIcon.SIGN_OUT);
    protected FontAwesomeIconView playIcon = new FontAwesomeIconView(FontAwesomeIcon.PLAY);
    protected FontAwesomeIconView settingsIcon = new FontAwesomeIconView(FontAwesomeIcon.GEARS);
    protected FontAwesomeIconView saveIcon = new FontAwesomeIconView(FontAwesomeIcon.SAVE);
    protected FontAwesomeIconView cancelIcon = new FontAwesomeIconView(FontAwesomeIcon.ARROW_CIRCLE_ALT_LEFT);
    /**
     * requireNonNull makes instance creation fail with a NullPointerException when the logo
     * resource is not on the classpath.
     */
    protected Image logoImg = new Image( Objects.requireNonNull(Main.class.getResource("/images/logo.png")).toExternalForm());

    protected ImageView logoView = new ImageView(logoImg);
    protected Label ramActuel = new Label();
    protected Label ramLabel = new Label();
    /**
     * Static, so one combo box is shared by every PanelHome instance, and a JavaFX node has only
     * one parent, so it belongs to the ramContent of whichever instance added it last.
     */
    protected static ComboBox<String> comboBox = new ComboBox<String>();

    /**
     * Created once at class load; getTotal() on the memory object reports installed physical
     * memory in bytes and is read again each time the settings card opens.
     */
    protected static SystemInfo systemInfo = new SystemInfo();
    protected static GlobalMemory memory = systemInfo.getHardware().getMemory();
    @Override
    public void init(PanelManager panelManager) {
        super.init(panelManager);

        /* style */
        layout.setStyle("-fx-background-image: url('" + Main.class.getResource("/images/background.gif") + "'); " +
                "-fx-background-repeat: stretch; " +
                "-fx-background-position: center center; "+
                "-fx-background-size: cover;");
        // background holds only the logo; added through getChildren it keeps default constraints,
        // i.e. cell (0,0), and being added first it is drawn beneath the later panes.
        GridPane background = new GridPane();
        GridPane.setVgrow(background, Priority.ALWAYS);
        GridPane.setHgrow(background, Priority.ALWAYS);
        GridPane.setHalignment(background,  HPos.CENTER);
        GridPane.setValignment(background,  VPos.CENTER);
        layout.getChildren().add(background);

        // navContent, ramContent and userPane all share cell (0,0): max sizes cap them to card
        // size, bottom alignment pins them to the lower edge, translation shifts them, and
        // later-added panes draw on top.
        layout.add(navContent, 0, 0);
        GridPane.setHgrow(navContent, Priority.ALWAYS);
        GridPane.setVgrow(navContent, Priority.ALWAYS);
        GridPane.setHalignment(navContent, HPos.CENTER);
        GridPane.setValignment(navContent, VPos.BOTTOM);
        navContent.setMaxSize(650,50);
        navContent.setTranslateY(-10);
        navContent.setStyle( "-fx-background-color: rgba(115,115,115,0.39);" +
                "-fx-background-radius: 20px; " +
                "-fx-border-color: white; " +
                "-fx-border-radius: 20px;");


        layout.add(ramContent, 0, 0);
        GridPane.setHgrow(ramContent, Priority.ALWAYS);
        GridPane.setVgrow(ramContent, Priority.ALWAYS);
        GridPane.setHalignment(ramContent, HPos.CENTER);
        GridPane.setValignment(ramContent, VPos.BOTTOM);
        ramContent.setMaxSize(290,100);
        // Raised 60px and shifted 215px right of center, so the card sits above the right part of
        // the 650px nav bar, where the settings button is.
        ramContent.setTranslateY(-60);
        ramContent.setTranslateX(215);
        // Hidden until the settings handler shows it; the save and cancel handlers hide it again.
        ramContent.setVisible(false);
        ramContent.setStyle( "-fx-background-color: rgba(115,115,115,0.39);" +
                "-fx-background-radius: 20px; " +
                "-fx-border-color: white; " +
                "-fx-border-radius: 20px;");


        layout.add(userPane, 0, 0);
        GridPane.setHgrow(userPane, Priority.ALWAYS);
        GridPane.setVgrow(userPane, Priority.ALWAYS);
        GridPane.setHalignment(userPane, HPos.LEFT);
        GridPane.setValignment(userPane, VPos.BOTTOM);
        userPane.setMaxSize(150,250);
        userPane.setTranslateY(-10);
        userPane.setTranslateX(10);
        userPane.setStyle( "-fx-background-color: rgba(115,115,115,0.39);" +
                "-fx-background-radius: 10px; " +
                "-fx-border-color: white; " +
                "-fx-border-radius: 20px;");

        /* Avatar */
        String avatarUrl = "https://minotar.net/body/" + ((panelManager.getLauncher().getFileManager().getLauncherConfiguration().get("offline-username") != null) ? "MHF_Steve.png" : panelManager.getLauncher().getAuthInfos().getUuid() + ".png");
        ImageView avatarView = new ImageView();
        // The image is requested from that URL over the network when this panel is built.
        Image avatarImg = new Image(avatarUrl);
        GridPane.setHgrow(avatarView, Priority.ALWAYS);
        GridPane.setVgrow(avatarView, Priority.ALWAYS);
        GridPane.setHalignment(avatarView, HPos.CENTER);
        GridPane.setValignment(avatarView, VPos.TOP);
        avatarView.setImage(avatarImg);
        avatarView.setPreserveRatio(true);
        avatarView.setFitHeight(160);
        avatarView.setFitWidth(150);
        avatarView.setTranslateY(10);

        /* Nom d'utilisateur */
        Label username = new Label(panelManager.getLauncher().getAuthInfos().getUsername());
        GridPane.setHgrow(username, Priority.ALWAYS);
        GridPane.setVgrow(username, Priority.ALWAYS);
        GridPane.setHalignment(username, HPos.CENTER);
        GridPane.setValignment(username, VPos.BOTTOM);
        username.setStyle("-fx-text-fill: white;" +
                "-fx-font-size: 20px;" +
                "-fx-font-family: 'Arial Black';");
        username.setTranslateY(-20);

        /* Bouton déconnexion */
        logoutButton = new JFXButton("Déconnexion");
        GridPane.setHgrow(logoutButton, Priority.ALWAYS);
        GridPane.setVgrow(logoutButton, Priority.ALWAYS);
        GridPane.setHalignment(logoutButton, HPos.LEFT);
        logoutButton.setGraphic(logoutIcon);
        logoutButton.setTranslateX(15);
        logoutButton.setStyle("-fx-text-fill: white;" +
                "-fx-font-size: 20px;" +
                "-fx-font-family: 'Arial black';");
        logoutIcon.setSize("30");
        logoutIcon.setFill(Color.WHITE);
        logoutButton.setCursor(Cursor.HAND);
        logoutButton.setOnMouseClicked((event) -> {
            // Both stored tokens are removed and the file saved before the in-memory auth infos
            // are cleared, so the persisted configuration no longer holds them.
            panelManager.getLauncher().getFileManager().getLauncherConfiguration().remove("msAccessToken");
            panelManager.getLauncher().getFileManager().getLauncherConfiguration().remove("msRefreshToken");
            panelManager.getLauncher().getFileManager().getLauncherConfiguration().save();
            panelManager.getLauncher().setAuthInfos(null);
            // Platform.runLater queues the panel swap on the FX thread, so it happens after this
            // click handler has returned.
            Platform.runLater( () -> panelManager.showPanel(layout, new LoginPanel()));
        });

        /* Bouton jouer */
        playButton = new JFXButton("Jouer");
        GridPane.setHgrow(playButton, Priority.ALWAYS);
        GridPane.setVgrow(playButton, Priority.ALWAYS);
        GridPane.setHalignment(playButton, HPos.CENTER);
        GridPane.setValignment(playButton, VPos.CENTER);
        playButton.setGraphic(playIcon);
        playButton.setStyle("-fx-text-fill: white;" +
                "-fx-font-size: 20px;" +
                "-fx-font-family: 'Arial black';");
        playIcon.setSize("30");
        playIcon.setFill(Color.WHITE);
        playButton.setCursor(Cursor.HAND);
        playButton.setOnMouseClicked((event) -> {
            // All three nav buttons are disabled so no second launch, logout or settings click can
            // start; nothing in this class enables them again after play.
            settingsButton.setDisable(true);
            logoutButton.setDisable(true);
            playButton.setDisable(true);
            // The launcher panel is shown before update() runs, so it is on screen while the
            // update proceeds.
            panelManager.showPanel(layout, panelManager.getLauncher().getLauncherPanel());
            panelManager.getLauncher().update();
        });

        GridPane.setHgrow(comboBox, Priority.ALWAYS);
        GridPane.setVgrow(comboBox, Priority.ALWAYS);
        GridPane.setHalignment(comboBox, HPos.CENTER);
        GridPane.setValignment(comboBox, VPos.CENTER);
        // The combo box sits centered in ramContent and is nudged 65px right and 10px up, clear of
        // the two labels at the top left.
        comboBox.setTranslateY(-10);
        comboBox.setTranslateX(65);

        /* Bouton paramètres */
        settingsButton = new JFXButton("Paramètres");
        GridPane.setHgrow(settingsButton, Priority.ALWAYS);
        GridPane.setVgrow(settingsButton, Priority.ALWAYS);
        GridPane.setHalignment(settingsButton, HPos.RIGHT);
        settingsButton.setGraphic(settingsIcon);
        settingsButton.setStyle("-fx-text-fill: white;" +
                "-fx-font-size: 20px;" +
                "-fx-font-family: 'Arial black';");
        settingsIcon.setFill(Color.WHITE);
        settingsIcon.setSize("30");
        settingsButton.setCursor(Cursor.HAND);
        settingsButton.setOnMouseClicked((event) -> {
            // Disabling the nav buttons while the card is open keeps play, logout and a second
            // settings click out until save or cancel.
            settingsButton.setDisable(true);
            playButton.setDisable(true);
            logoutButton.setDisable(true);
            ramContent.setVisible(true);
            // Cleared first because the static combo box keeps its items between openings; without
            // this each click would append the list again.
            comboBox.getItems().clear();
            // One entry per whole gigabyte of installed memory
            for(int i = 1024; i <= Math.ceil((memory.getTotal() / Math.pow(1024,2))); i += 1024){
                comboBox.getItems().add((i/1024) + " Go");
            }
            // Falls back to 1024 MB when "ram" is missing (thrown as NumberFormatException to
            // share the handler) or not an integer, and saves that fallback, so after this block
            // the configuration holds a parsable value.
            int ramMb = 1024;
            try{
                if (panelManager.getLauncher().getFileManager().getLauncherConfiguration().get("ram") == null) {
                    throw new NumberFormatException();
                }
                ramMb = Integer.parseInt(panelManager.getLauncher().getFileManager().getLauncherConfiguration().get("ram"));
            }catch (NumberFormatException error){
                panelManager.getLauncher().getFileManager().getLauncherConfiguration().set("ram", String.valueOf(ramMb));
                panelManager.getLauncher().getFileManager().getLauncherConfiguration().save();
            }

           // Integer division maps the stored MB to an entry, e.g. 3000 → "2 Go"; a value with no
           // matching entry, such as 32768 on a 16 GB machine, selects "1 Go" instead.
           if(comboBox.getItems().contains((ramMb / 1024) + " Go"))comboBox.setValue((ramMb / 1024) + " Go");
           else comboBox.setValue("1 Go");

            // Repeats the same read with the same 1024 MB fallback and write-back as the block
            // above.
            int ramMbCheck = 1024;
            try{
                if (panelManager.getLauncher().getFileManager().getLauncherConfiguration().get("ram") == null) {
                    throw new NumberFormatException();
                }
                ramMbCheck = Integer.parseInt(panelManager.getLauncher().getFileManager().getLauncherConfiguration().get("ram"));
            }catch (NumberFormatException error){
                panelManager.getLauncher().getFileManager().getLauncherConfiguration().set("ram", String.valueOf(ramMbCheck));
                panelManager.getLauncher().getFileManager().getLauncherConfiguration().save();
            }
            GridPane.setHgrow(ramActuel, Priority.ALWAYS);
            GridPane.setVgrow(ramActuel, Priority.ALWAYS);
            GridPane.setHalignment(ramActuel, HPos.LEFT);
            GridPane.setValignment(ramActuel, VPos.TOP);
            ramActuel.setVisible(true);
            ramActuel.setTranslateY(10);
            ramActuel.setTranslateX(10);
            // The label reflects the stored value, not the combo selection, e.g. 6144 → "Ram
            // Actuel: 6 Go".
            String ramMoStr = panelManager.getLauncher().getFileManager().getLauncherConfiguration().get("ram");
            int ramMo = Integer.parseInt(ramMoStr);
            int ramGo = ramMo / 1024;
            ramActuel.setText("Ram Actuel: " + ramGo + " Go");
            ramActuel.setStyle("-fx-text-fill: white;"+
                    "-fx-font-family: 'Arial Black';");


            GridPane.setHgrow(ramLabel, Priority.ALWAYS);
            GridPane.setVgrow(ramLabel, Priority.ALWAYS);
            GridPane.setHalignment(ramLabel, HPos.LEFT);
            GridPane.setValignment(ramLabel, VPos.TOP);
            ramLabel.setText("Configuraton de la ram:");
            ramLabel.setStyle("-fx-text-fill: white;"+
                    "-fx-font-family: 'Arial Black';");
            ramLabel.setTranslateY(30);
            ramLabel.setTranslateX(10);
            ramLabel.setVisible(true);
        });

        GridPane.setVgrow(logoView, Priority.ALWAYS);
        GridPane.setHgrow(logoView, Priority.ALWAYS);
        GridPane.setValignment(logoView, VPos.CENTER);
        GridPane.setHalignment(logoView, HPos.CENTER);
        logoView.setPreserveRatio(true);
        logoView.setFitWidth(800d);
        logoView.setFitHeight(500d);
        logoView.setTranslateY(-110);
        // deriveColor keeps black and halves its opacity; the shadow uses a 20px blur radius and
        // is offset 10px right and 10px down.
        Color shadowColor = Color.BLACK.deriveColor(0, 0, 0, 0.5);
        DropShadow dropShadow = new DropShadow(BlurType.THREE_PASS_BOX, shadowColor, 20d, 0, 10, 10);
        logoView.setEffect(dropShadow);

        saveButton = new JFXButton("Sauvegarder");
        GridPane.setHgrow(saveButton, Priority.ALWAYS);
        GridPane.setVgrow(saveButton, Priority.ALWAYS);
        GridPane.setHalignment(saveButton, HPos.CENTER);
        GridPane.setValignment(saveButton, VPos.BOTTOM);
        saveButton.setGraphic(saveIcon);
        saveIcon.setFill(Color.WHITE);
        saveIcon.setSize("20");
        // Save and cancel share the bottom-center spot of ramContent and are pushed 57px left and
        // 60px right so they sit side by side.
        saveButton.setTranslateY(-15);
        saveButton.setTranslateX(-57);
        saveButton.setCursor(Cursor.HAND);
        saveButton.setStyle("-fx-background-color: green; -fx-text-fill: white;" +
                "-fx-font-size: 10px;" +
                "-fx-font-family: 'Arial Black';");

        saveButton.setOnMouseClicked((event) -> {
            // Turns the label back into MB: "4 Go" → 4.0 → 4096, stored as the integer string
            // "4096"; the card closes and the nav buttons come back only after the file is saved.
            double ramMb = Double.parseDouble(comboBox.getValue().replace(" Go", ""));
            ramMb = ramMb * 1024;
            panelManager.getLauncher().getFileManager().getLauncherConfiguration().set("ram", String.valueOf((int) ramMb));
            panelManager.getLauncher().getFileManager().getLauncherConfiguration().save();
            ramContent.setVisible(false);
            settingsButton.setDisable(false);
            playButton.setDisable(false);
            logoutButton.setDisable(false);
        });

        cancelButton = new JFXButton("Retour");
        GridPane.setHgrow(cancelButton, Priority.ALWAYS);
        GridPane.setVgrow(cancelButton, Priority.ALWAYS);
        GridPane.setHalignment(cancelButton, HPos.CENTER);
        GridPane.setValignment(cancelButton, VPos.BOTTOM);
        cancelButton.setGraphic(cancelIcon);
        cancelIcon.setSize("20");
        cancelIcon.setFill(Color.WHITE);
        cancelButton.setTranslateY(-15);
        cancelButton.setTranslateX(60);
        cancelButton.setCursor(Cursor.HAND);
        cancelButton.setStyle("-fx-background-color: red;" +
                "-fx-text-fill: white;"+
                "-fx-font-family: 'Arial Black';" +
                "-fx-font-size: 10px;");
        // Closes the card without touching the configuration; the selection is rebuilt from the
        // stored value on the next settings click.
        cancelButton.setOnMouseClicked((event) -> {
            playButton.setDisable(false);
            logoutButton.setDisable(false);
            settingsButton.setDisable(false);
            ramContent.setVisible(false);
        });

        // All five children share ramContent's cell (0,0) and are separated only by alignment and
        // translation.
        ramContent.getChildren().addAll(
                ramActuel,
                ramLabel,
                comboBox,
                saveButton,
                cancelButton
        );
        userPane.getChildren().addAll(avatarView, username);
        // The three buttons share one cell and are spread by LEFT, CENTER and RIGHT alignment
        // across the 650px bar.
        navContent.getChildren().addAll(logoutButton, playButton, settingsButton); 
        background.getChildren().addAll(logoView);

    }
}
