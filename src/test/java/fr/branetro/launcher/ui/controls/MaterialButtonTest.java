/*
 * Checks that a MaterialButton built from a play icon and a label greys both while the pointer is
 * over it and restores them when it leaves. The enter and exit events are fired through
 * TestSupport on the JavaFX thread, and runFx waits for them to be handled, so the icon fill and
 * the label's inline style read afterwards already show the new state.
 */
package fr.branetro.launcher.ui.controls;

import static fr.branetro.launcher.TestSupport.mouse;
import static fr.branetro.launcher.TestSupport.onFx;
import static fr.branetro.launcher.TestSupport.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import fr.branetro.launcher.TestSupport;

import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

class MaterialButtonTest {

    @Test
    void iconAndLabelGreyWhileThePointerIsOver() throws Exception {
        TestSupport.startFx();
        MaterialButton button = onFx(() -> new MaterialButton(new MaterialDesignIconView(MaterialDesignIcon.PLAY), "Jouer"));

        runFx(() -> mouse(button, MouseEvent.MOUSE_ENTERED));
        assertEquals(Color.web("#9E9E9E"), button.getIcon().getFill());
        assertTrue(button.getLabel().getStyle().contains("-fx-text-fill: #9E9E9E"));

        // The exit is checked after an enter, so this proves the colours are put back: icon fill
        // rgb(200, 200, 200) and white label text.
        runFx(() -> mouse(button, MouseEvent.MOUSE_EXITED));
        assertEquals(Color.rgb(200, 200, 200), button.getIcon().getFill());
        assertTrue(button.getLabel().getStyle().contains("-fx-text-fill: #FFF"));
    }
}
