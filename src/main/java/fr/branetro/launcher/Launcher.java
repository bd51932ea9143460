/*
 * Drives the launcher: it reads the arguments, restores a Microsoft session or shows the login
 * panel, and runs the game update and launch. update() queues one download job and runs the
 * updater on its own thread. This object is the job's listener: onDownloadJobStarted starts a
 * progress thread, and onDownloadJobFinished stops it and launches the game once nothing is left
 * to download. In this file devMod only gates logging.
 */
package fr.branetro.launcher;

import fr.jalsalor.openauth.microsoft.MicrosoftAuthResult;
import fr.jalsalor.openauth.microsoft.MicrosoftAuthenticationException;
import fr.jalsalor.openauth.microsoft.MicrosoftAuthenticator;
import fr.theshark34.openlauncherlib.minecraft.AuthInfos;
import fr.branetro.launcher.files.FileManager;
import fr.branetro.launcher.run.GameRunner;
import fr.branetro.launcher.ui.PanelManager;
import fr.branetro.launcher.ui.panels.home.PanelHome;
import fr.branetro.launcher.ui.panels.launcher.LauncherPanel;
import fr.branetro.launcher.ui.panels.login.LoginPanel;
import fr.branetro.launcher.updater.DownloadJob;
import fr.branetro.launcher.updater.DownloadListener;
import fr.branetro.launcher.updater.DownloadManager;
import fr.branetro.launcher.updater.Updater;
import fr.branetro.launcher.updater.utils.ProgressBarHelper;
import fr.branetro.launcher.utils.Constants;
import fr.branetro.launcher.utils.Logger;
import fr.branetro.launcher.utils.LoggerColor;
import fr.branetro.launcher.utils.ProcessLogManager;
import fr.branetro.launcher.utils.Util;

import java.util.List;

import javafx.application.Platform;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

public class Launcher implements DownloadListener {

	private final PanelManager panelmanager;
	private final FileManager fileManager;
	private Logger logger;
	private final Updater updater;
	private final GameRunner gameRunner;
	private final LauncherPanel launcherPanel;
	/**
	 * Set by a successful refresh-token login in isUserAlreadyLoggedIn, or by setAuthInfos. It is
	 * null until then.
	 */
	private AuthInfos authInfos;
	private boolean devMod;
	private boolean useJavaCustom;
	private Thread update_ui_thread;
	
	public Launcher()
	{
		panelmanager = new PanelManager(this);
		fileManager = new FileManager(this);
		logger = new Logger("branetro-Launcher");
		updater = new Updater(this);
		gameRunner = new GameRunner(this);
		launcherPanel = new LauncherPanel();
		authInfos = null;
		devMod = false;
		useJavaCustom = false;
	}
	
	public void init(Stage stage, List<String> args)
	{
		// Each argument is echoed to stdout. An argument beginning with '--java' turns on the
		// custom Java flag when the part between its first and any second '=' is exactly 'custom',
		// as in '--java=custom'. An argument beginning with '--dev' enables dev mode.
		for (String arg : args)
		{
			System.out.println(arg);
			if (arg != null) {
				if (arg.startsWith("--java"))
				{
					String[] javaUsed = arg.split("=");
					if (javaUsed.length > 1 && javaUsed[1].equals("custom"))
					{
						useJavaCustom = true;
					}
				}

				if (arg.startsWith("--dev"))
				{
					devMod = true;
					logger.log("Dev mode enable !");
				}
			}
		}

		if (devMod)
		{
			logger.log("Checking OS type and information's: ");
			logger.log("Operating System : " + System.getProperty("os.name") + "(v" + System.getProperty("os.version") + ", " + System.getProperty("os.arch") + ")");
			// Above 4096 the figure is divided by 1024 and labelled Go. Otherwise it is printed as
			// is and labelled Mo.
			if (Util.getMaximumRam() > 4096)
			{
				logger.log("RAM Available : " + (Util.getMaximumRam() / 1024) + "Go");
			} else
			{
				logger.log("RAM Available : " + Util.getMaximumRam() + "Mo");
			}
		}

		// Any failure while restoring the session or building the window, unchecked errors
		// included, is printed and shown in a Swing error dialog rather than propagated.
		try
		{
			this.setup(stage);
		} catch (Throwable t)
		{
			t.printStackTrace();
			JOptionPane.showMessageDialog(null, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void setup(Stage stage)
	{
		// The token refresh is a network round trip, and it runs before the frame is created.
		if (this.isUserAlreadyLoggedIn())
		{
			this.getPanelManager().createFrame(stage);
			logger.log("Hello " + authInfos.getUsername());
			this.getPanelManager().showPanel(panelmanager.getLayout(), new PanelHome());
		}
		else
		{
			this.getPanelManager().createFrame(stage);
			this.getPanelManager().showPanel(panelmanager.getLayout(), new LoginPanel());
		}
	}
	
	public void update()
	{
		if (devMod)
		{
			this.getLogger().log("Updating game...");
		}

		updater.setFileDeleter(false);
		DownloadJob job = new DownloadJob("Launcher", this, this);
		job.setExecutorService(10);
		updater.addJobToDownload(new DownloadManager(Constants.UPDATE_URL, job, fileManager.getGameDir()));
		if (devMod)
		{
			this.getLogger().log("Adding job " + job.getName() + " to download !", LoggerColor.PURPLE);
		}
		// The updater runs on its own named thread, so update() returns at once. Progress is then
		// reported through the listener callbacks below.
		Thread updaterThread = new Thread(updater::start);
		updaterThread.setName("Updater Thread");
		updaterThread.start();
		if (devMod)
		{
			this.getLogger().log("Starting updater in " + updaterThread.getName(), LoggerColor.PURPLE);
		}
	}
	
	public void exitLauncher()
	{
		if (devMod)
		{
			this.getLogger().log("Exit the launcher safety, good bye =)");
		}
		System.exit(0);
	}
	
	/**
	 * Blocks the calling thread until the game process ends, while its output stream is handed to
	 * ProcessLogManager. The JVM then exits with status 0. Failures are only printed, and the
	 * launcher stays open.
	 */
	private void launch()
	{
		try 
		{
			 Process p = gameRunner.launch();
			 ProcessLogManager pm = new ProcessLogManager(p.getInputStream());
			 pm.start();
			 p.waitFor();
			 exitLauncher();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDownloadJobFinished(DownloadJob job) 
	{
		if (update_ui_thread != null)
		{
			update_ui_thread.interrupt();
		}
		
		// The game starts only when the updater reports nothing left to download.
		if (updater.getNeedToDownload().isEmpty())
			launch();
	}
	
	@Override
	public void onDownloadJobStarted(DownloadJob job) 
	{
		 // Polls the shared byte counter. While the counter is zero, the loop repeats without
		 // sleeping. Once it is non-zero, each pass takes the bytes added since the previous pass,
		 // sleeps 500 ms and posts a UI update.
		 update_ui_thread = new Thread()
		 {
		 	private long lastDownloaded = 0;
		 	@Override
		 	public void run() 
		 	{
		 		while(!this.isInterrupted())
		 		{
		 			if (ProgressBarHelper.getDownloadedBytes() != 0)
		 			{
		 				long downloaded = ProgressBarHelper.getDownloadedBytes();
		 				// Passes are about 500 ms apart, so the delta is doubled to get a
		 				// per-second rate. For example, reading 3,000,000 and then 4,000,000 bytes
		 				// gives 1,000,000, shown as 2,000,000 per second. The first pass counts
		 				// everything downloaded so far.
		 				long inSecond = downloaded - lastDownloaded;
		 				lastDownloaded = downloaded;
		 				
		 				try 
		 				{
							sleep(500);
						} 
						catch (InterruptedException e) 
						{
							// keep the interrupt so the loop stops
							interrupt();
						}
		 				
		 				// Controls are only touched on the JavaFX thread. Sizes use integer
		 				// division by 1,000,000, so 4,500,000 bytes shows as 4 MB.
		 				Platform.runLater(() ->
						{
							getLauncherPanel().getProgressBar().setVisible(true);
							getLauncherPanel().getProgressLabel().setText("Téléchargement " + (downloaded/1000000) + " / " + (ProgressBarHelper.getTotalBytesNeedToDownload()/1000000) + " MB @ " + Util.convertBytesCount(inSecond*2) +"/s");
							// Gives the completed fraction: 250 of 1000 bytes yields 0.25.
							getLauncherPanel().getProgressBar().setProgress(crossMult(downloaded, ProgressBarHelper.getTotalBytesNeedToDownload(), 1));
						});
		 			}
		 		}
		 	}
		 };
		 update_ui_thread.start();
	}
	
	@Override
	public void onDownloadJobProgressChanged(DownloadJob job) 
	{
	}

	/**
	 * Tries a refresh only when both stored tokens exist. On success it saves the new token pair
	 * and fills authInfos. On an authentication failure it deletes both tokens and saves, so the
	 * next start goes straight to login. Unchecked exceptions reach the caller.
	 */
	public boolean isUserAlreadyLoggedIn()
	{
		if (fileManager.getLauncherConfiguration().get("msAccessToken") != null && fileManager.getLauncherConfiguration().get("msRefreshToken") != null)
		{
			try
			{
				MicrosoftAuthenticator authenticator = new MicrosoftAuthenticator();
				MicrosoftAuthResult response = authenticator.loginWithRefreshToken(fileManager.getLauncherConfiguration().get("msRefreshToken"));
				fileManager.getLauncherConfiguration().set("msAccessToken", response.getAccessToken());
				fileManager.getLauncherConfiguration().set("msRefreshToken", response.getRefreshToken());
				fileManager.getLauncherConfiguration().save();
				setAuthInfos(new AuthInfos(response.getProfile().getName(), response.getAccessToken(), response.getProfile().getId(), response.getXuid(), response.getClientId()));
				return true;
			} catch (MicrosoftAuthenticationException e)
			{
				fileManager.getLauncherConfiguration().remove("msAccessToken");
				fileManager.getLauncherConfiguration().remove("msRefreshToken");
				fileManager.getLauncherConfiguration().save();
				return false;
			}
		} else return false;
	}
	
	/**
	 * A zero maximum yields NaN for a zero value and an infinity otherwise.
	 */
	public double crossMult(long value, long maximum, int coefficient)
	{
		return ((double) value / maximum) * coefficient;
	}
	
	public FileManager getFileManager() {
		return fileManager;
	}
	
	public PanelManager getPanelManager() {
		return panelmanager;
	}
	
	public LauncherPanel getLauncherPanel() {
		return launcherPanel;
	}
	
	public Logger getLogger() {
		return logger;
	}
	
	public boolean isDevMod() {
		return devMod;
	}

	public boolean isUseJavaCustom()
	{
		return useJavaCustom;
	}

	public AuthInfos getAuthInfos()
	{
		return authInfos;
	}

	public void setAuthInfos(AuthInfos authInfos)
	{
		this.authInfos = authInfos;
	}
}
