/*
 * Resolves the per-OS game directory and the fixed paths inside it, and owns the launcher
 * configuration stored there. The paths are computed once, at construction. Each folder getter
 * re-checks its folder on every call and logs a failed check only in dev mode. The path is
 * returned either way.
 */
package fr.branetro.launcher.files;

import fr.branetro.launcher.Launcher;
import fr.branetro.launcher.utils.Constants;
import fr.branetro.launcher.utils.OperatingSystem;
import fr.branetro.launcher.utils.Util;

import java.io.File;

public class FileManager {

	private final Launcher launcher;
	private LauncherConfiguration launcherConfiguration;
	private File assetsDir;
	private File nativesDir;
	private File libsDir;
	private File forgeLibsDir;
	private File minecraft;

	public FileManager(Launcher launcher)
	{
		this.launcher = launcher;
		this.setupFiles();
	}
	
	private void setupFiles()
	{
		// getGameDir builds a new File on each call. All these paths sit under the directory
		// resolved at construction time.
		this.launcherConfiguration = new LauncherConfiguration(getGameDir());
		this.assetsDir = new File(getGameDir(), "assets");
		this.nativesDir = new File(getGameDir(), "natives");
		this.libsDir = new File(getGameDir(), "libs");
		this.minecraft = new File(getGameDir(), "minecraft.jar");
		this.forgeLibsDir = new File(getGameDir(), "lib");
	}
	
	/**
	 * Builds a new File on every call and does not create the directory, e.g. "<home>/.branetro" on
	 * Linux.
	 */
	public File getGameDir()
	{
		switch (OperatingSystem.getCurrentPlatform())
		{
			case WINDOWS:
				// Windows builds the path with backslashes under the roaming profile. Any platform
				// other than Windows or macOS gets the hidden folder in the home directory.
				return new File(System.getProperty("user.home") + "\\AppData\\Roaming\\." + Constants.APP_NAME);
			case MACOS:
				return new File(System.getProperty("user.home") + "/Library/Application Support/" + Constants.APP_NAME);
			default:
				return new File(System.getProperty("user.home") + "/." + Constants.APP_NAME);
		}
	}

	public LauncherConfiguration getLauncherConfiguration()
	{
		return launcherConfiguration;
	}

	public File getAssetsDir()
	{
		if (!Util.checkFolder(assetsDir) && launcher.isDevMod())
			launcher.getLogger().error("Impossible de créer " + assetsDir.getName());
		return assetsDir;
	}

	public File getNativesDir()
	{
		if (!Util.checkFolder(nativesDir) && launcher.isDevMod())
			launcher.getLogger().error("Impossible de créer " + nativesDir.getName());
		return nativesDir;
	}

	public File getLibsDir()
	{
		if (!Util.checkFolder(libsDir) && launcher.isDevMod())
			launcher.getLogger().error("Impossible de créer " + libsDir.getName());
		return libsDir;
	}

	public File getForgeLibsDir()
	{
		if (!Util.checkFolder(forgeLibsDir) && launcher.isDevMod())
			launcher.getLogger().error("Impossible de créer " + forgeLibsDir.getName());
		return forgeLibsDir;
	}

	/**
	 * Unlike the folder getters, this runs no check on the jar.
	 */
	public File getMinecraft()
	{
		return minecraft;
	}
}
