/*
 * Keeps key/value settings in a Properties map that is loaded once, when the object is built, from
 * launcher.properties in the given folder. get, set and remove change only that map, so changes
 * reach the disk only through save, which rewrites the whole file.
 */
package fr.branetro.launcher.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The launcher's settings (tokens, RAM), kept in launcher.properties inside the game folder.
 */
public class LauncherConfiguration
{
	private final File file;
	private final Properties properties = new Properties();

	public LauncherConfiguration(File gameDir)
	{
		this.file = new File(gameDir, "launcher.properties");
		// A missing file leaves the map empty instead of failing, so a first start reads every key
		// as null.
		if (file.isFile())
		{
			try (InputStream in = Files.newInputStream(file.toPath()))
			{
				properties.load(in);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public String get(String key)
	{
		return properties.getProperty(key);
	}

	public void set(String key, String value)
	{
		properties.setProperty(key, value);
	}

	public void remove(String key)
	{
		properties.remove(key);
	}

	public void save()
	{
		// Creates the folder first, so saving into a game folder that doesn't exist yet still
		// works.
		file.getParentFile().mkdirs();
		try (OutputStream out = Files.newOutputStream(file.toPath()))
		{
			properties.store(out, "branetro launcher");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
