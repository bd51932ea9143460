/*
 * Starts background music, then hands the JavaFX stage and the raw launch arguments to a new
 * Launcher. The volume comes from a remote text file that is read before playback starts.
 */
package fr.branetro.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import fr.branetro.launcher.utils.Constants;

import javafx.application.Application;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.stage.Stage;

public class FxApplication extends Application
{
	// Held here so that the player is not collected while the music plays.
	private MediaPlayer mediaPlayer;

	@Override
	public void start(Stage stage) throws Exception
	{
		double volume = 0.25d;

		try(BufferedReader br = new BufferedReader(new InputStreamReader(new URL(Constants.VOLUME_MUSIC_URL).openStream())))
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				// The first matching line wins: 'volume=0.4' gives 0.4. A read or parse failure
				// keeps the 0.25 default.
				if (line.startsWith("volume="))
				{
					String volumeStr = line.substring("volume=".length());
					volume = Double.parseDouble(volumeStr);
					break;
				}
			}
		} catch (IOException | NumberFormatException e)
		{
			e.printStackTrace();
		}

		Media media = new Media(Constants.MUSIC_URL);
		mediaPlayer = new MediaPlayer(media);
		// Plays in a loop until the player is stopped.
		mediaPlayer.setCycleCount(MediaPlayer.INDEFINITE);
		mediaPlayer.setVolume(volume);
		mediaPlayer.play();

		new Launcher().init(stage, getParameters().getRaw());
	}
}
