package fr.branetro.launcher.utils;

public class Constants {

    // Application constants
    public static final String APP_NAME = "branetro";

    // The file server's base address; -Dbranetro.files=http://127.0.0.1:8080 points the launcher elsewhere
    private static final String FILES_URL = System.getProperty("branetro.files", "https://files.example");

    // Download URLs
    public static final String UPDATE_URL = FILES_URL + "/Branetro/launcher/instance.json";
    public static final String MUSIC_URL = FILES_URL + "/Branetro/music/music.mp3";
    /**
     * Both music URLs share one remote folder, so moving it means editing both.
     */
    public static final String VOLUME_MUSIC_URL = FILES_URL + "/Branetro/music/volume.txt";
}
