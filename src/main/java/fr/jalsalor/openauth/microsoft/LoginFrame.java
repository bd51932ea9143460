/*
 * Shows a Swing window that embeds a JavaFX web view, loads a login URL and reports through a
 * future the first page address containing 'access_token'. start() creates the future and
 * schedules page loading on the JavaFX thread. The future completes with that address, or with
 * null if the user closes the window first.
 */
package fr.jalsalor.openauth.microsoft;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JFrame;

public class LoginFrame extends JFrame
{
    private CompletableFuture<String> future;
    private boolean completed;

    public LoginFrame()
    {
        this.setTitle("Microsoft Authentication");
        this.setSize(750, 750);
        this.setLocationRelativeTo(null);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Creating a JFXPanel starts the JavaFX runtime, which the Platform.runLater call in
        // start() relies on.
        this.setContentPane(new JFXPanel());
    }

    public CompletableFuture<String> start(String url)
    {
        // Repeat calls return the same future and do not load the page again.
        if (this.future != null)
        {
            return this.future;
        }

        this.future = new CompletableFuture<>();

        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                if (!completed)
                {
                    future.complete(null);
                }
            }
        });

        Platform.runLater(() -> this.init(url));

        return this.future;
    }

    protected void init(String url)
    {
        WebView webView = new WebView();

        JFXPanel panel = (JFXPanel) this.getContentPane();
        panel.setScene(new Scene(webView, this.getWidth(), this.getHeight()));

        webView.getEngine().locationProperty().addListener((observable, oldValue, newValue) ->
        {
            // The whole address, query or fragment included, is delivered for the caller to parse.
            if (newValue.contains("access_token"))
            {
                this.future.complete(newValue);
                this.completed = true;
                this.dispose();
            }
        });

        webView.getEngine().setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");

        webView.getEngine().load(url);

        this.setVisible(true);
    }
}
