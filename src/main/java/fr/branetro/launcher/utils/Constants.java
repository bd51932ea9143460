package fr.branetro.launcher.utils;

public class Constants {

    // Application constants
    public static final String APP_NAME = "branetro";

    // Download URLs
    public static final String UPDATE_URL = "https://files.example/Branetro/launcher/instance.json";
    public static final String MUSIC_URL = "https://files.example/Branetro/music/music.mp3";
    /**
     * Both music URLs share one remote folder, so moving it means editing both.
     */
    public static final String VOLUME_MUSIC_URL = "https://files.example/Branetro/music/volume.txt";
}
