/*
 * Builds the command line for a separate Java process that starts the game through the
 * launchwrapper entry point, starts it, and hides the launcher window. launch() takes the heap
 * size from the launcher configuration, builds a classpath from every file under the two library
 * directories plus the game jar, and passes the account's name, token and id. getJavaDir() picks
 * the executable. All paths come from the launcher's file manager, so those directories should be
 * filled before launch() is called.
 */
package fr.branetro.launcher.run;

import fr.branetro.launcher.Launcher;
import fr.branetro.launcher.utils.LoggerColor;
import fr.branetro.launcher.utils.OperatingSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

public class GameRunner {

    private final Launcher launcher;

    public GameRunner(Launcher launcher) {
        this.launcher = launcher;
    }

    public Process launch() throws Exception {
        List<String> arguments = new ArrayList<>();
        arguments.add(getJavaDir());
        arguments.add("-Xms1024M");
        // The "ram" configuration entry is read as megabytes and falls back to 3072 when it is
        // null, so a value of 4096 gives -Xmx4096M.
        arguments.add("-Xmx" + (launcher.getFileManager().getLauncherConfiguration().get("ram") != null ? launcher.getFileManager().getLauncherConfiguration().get("ram") : "3072") + "M");
        arguments.add("-XX:MetaspaceSize=256M");
        arguments.add("-Dfml.ignorePatchDiscrepancies=true");
        arguments.add("-Dfml.ignoreInvalidMinecraftCertificates=true");
        arguments.add("-Djava.library.path=" + launcher.getFileManager().getNativesDir().getAbsolutePath());
        arguments.add("-cp");
        StringBuilder libs = new StringBuilder();
        // Each library file, found recursively, is followed by the platform path separator, so the
        // game jar appended last needs no trailing separator.
        this.getSubFiles(launcher.getFileManager().getLibsDir()).forEach(file -> {
            libs.append(file.getAbsolutePath());
            libs.append(System.getProperty("path.separator"));
        });
        this.getSubFiles(launcher.getFileManager().getForgeLibsDir()).forEach(file -> {
            libs.append(file.getAbsolutePath());
            libs.append(System.getProperty("path.separator"));
        });
        libs.append(new File(launcher.getFileManager().getGameDir(), "minecraft.jar").getAbsolutePath());
        arguments.add(libs.toString());
        arguments.add("net.minecraft.launchwrapper.Launch");
        arguments.add(launcher.getAuthInfos().getUsername());
        arguments.add(launcher.getAuthInfos().getAccessToken());
        arguments.add(launcher.getAuthInfos().getUuid());
        arguments.add("--version=1.4.7");
        arguments.add("--tweakClass=net.minecraft.launchwrapper.VanillaTweaker");
        arguments.add("--gameDir=" + launcher.getFileManager().getGameDir());
        // Only the directory name is passed, not its absolute path, so it resolves against the
        // working directory set on the builder below.
        arguments.add("--assetsDir=" + launcher.getFileManager().getAssetsDir().getName());

        if (launcher.isDevMod()) {
            // keep the access token out of the log
            String accessToken = launcher.getAuthInfos().getAccessToken();
            String shown = arguments.toString();
            // Masking is skipped for a null or empty token, because replacing an empty string
            // would insert the mask between every character.
            if (accessToken != null && !accessToken.isEmpty()) shown = shown.replace(accessToken, "***");
            launcher.getLogger().log("arguments: " + shown, LoggerColor.CYAN);
        }

        ProcessBuilder builder = new ProcessBuilder(arguments);
        builder.directory(launcher.getFileManager().getGameDir());
        builder.redirectErrorStream(true);
        // Dropping _JAVA_OPTIONS stops user-wide JVM options from being added to the ones set
        // here.
        builder.environment().remove("_JAVA_OPTIONS");
        try {
            Process p = builder.start();
            if (launcher.isDevMod()) launcher.getLogger().log("Lancement du jeu en cours...");
            // Hiding is posted to the JavaFX application thread, because launch() may run on
            // another thread, and it happens only after the process has started.
            Platform.runLater(() -> launcher.getPanelManager().getStage().hide());
            return p;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e.getCause());
        }
    }

    /**
     * Collects every regular file below directory, depth first. A directory that cannot be listed
     * adds nothing instead of throwing.
     */
    private List<File> getSubFiles(File directory) {
        List<File> files = new ArrayList<>();
        File[] fs = directory.listFiles();
        if (fs == null) return files;
        for (File f : fs) {
            if (f.isDirectory()) files.addAll(this.getSubFiles(f));
            else files.add(f);
        }
        return files;
    }

    /**
     * Uses the bundled runtime under launcher/java/bin when custom Java is enabled, otherwise the
     * running JVM's java.home. On Windows it uses javaw, which has no console window.
     */
    public String getJavaDir() {
        File javaFile;
        if (this.launcher.isUseJavaCustom()) {
            if (OperatingSystem.getCurrentPlatform() == OperatingSystem.WINDOWS)
                javaFile = new File(launcher.getFileManager().getGameDir(), "launcher" + File.separator + "java" + File.separator + "bin" + File.separator + "javaw");
            else
                javaFile = new File(launcher.getFileManager().getGameDir(), "launcher" + File.separator + "java" + File.separator + "bin" + File.separator + "java");
        } else {
            if (OperatingSystem.getCurrentPlatform() == OperatingSystem.WINDOWS)
                javaFile = new File(System.getProperty("java.home"), "bin" + File.separator + "javaw");
            else
                javaFile = new File(System.getProperty("java.home"), "bin" + File.separator + "java");
        }
        return javaFile.getAbsolutePath();
    }

}
