/*
 * Clickable grid pane showing a Material Design icon at the left and a centered white label in the
 * Bahnschrift font. Both are greyed while the pointer is over the button and restored when it
 * leaves.
 */
package fr.branetro.launcher.ui.controls;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

public class MaterialButton extends GridPane {

    private final MaterialDesignIconView icon;
    private final Label label;

    public MaterialButton(MaterialDesignIconView icon, String string) {
        this.icon = icon;
        this.label = new Label(string);
        setHgrow(this, Priority.ALWAYS);
        setVgrow(this, Priority.ALWAYS);
        // Caps the button at 140 by 30 pixels even though the grow priorities let the parent offer
        // more space.
        this.setMaxSize(140, 30);

        this.init();
    }

    private void init() {
        this.setCursor(Cursor.HAND);

        // icon
        GridPane.setHgrow(this.icon, Priority.ALWAYS);
        GridPane.setVgrow(this.icon, Priority.ALWAYS);
        GridPane.setHalignment(this.icon, HPos.LEFT);
        GridPane.setValignment(this.icon, VPos.CENTER);
        this.icon.setSize("32");
        this.icon.setFill(Color.rgb(200, 200, 200));
        // Icon and label get no row or column index, so both sit in cell 0,0 and overlap, kept
        // apart only by their left and center alignment.
        this.getChildren().add(this.icon);

        // label
        GridPane.setHgrow(this.label, Priority.ALWAYS);
        GridPane.setVgrow(this.label, Priority.ALWAYS);
        GridPane.setHalignment(this.label, HPos.CENTER);
        GridPane.setValignment(this.label, VPos.CENTER);
        this.label.setStyle("-fx-text-fill: #FFF; -fx-font-family:  'Bahnschrift'; -fx-font-size: 16px;");
        this.getChildren().add(this.label);

        // hover effect
        this.setOnMouseEntered(e -> {
            this.icon.setFill(Color.web("#9E9E9E"));
            this.label.setStyle("-fx-text-fill: #9E9E9E; -fx-font-family:  'Bahnschrift'; -fx-font-size: 16px;;");
        });
        this.setOnMouseExited(e -> {
            this.icon.setFill(Color.rgb(200, 200, 200));
            this.label.setStyle("-fx-text-fill: #FFF; -fx-font-family:  'Bahnschrift'; -fx-font-size: 16px;");
        });
    }

    public MaterialDesignIconView getIcon() {
        return icon;
    }

    public Label getLabel() {
        return label;
    }
}
