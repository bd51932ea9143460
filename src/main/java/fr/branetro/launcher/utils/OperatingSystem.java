package fr.branetro.launcher.utils;

public enum OperatingSystem {
    WINDOWS,
    MACOS,
    LINUX,
    UNKNOWN;

    /**
     * Read from the os.name property, e.g. "Windows 10", "Mac OS X" or "Linux".
     */
    public static OperatingSystem getCurrentPlatform() {
        String name = System.getProperty("os.name").toLowerCase();
        if (name.contains("win")) return WINDOWS;
        if (name.contains("mac")) return MACOS;
        if (name.contains("linux") || name.contains("unix")) return LINUX;
        return UNKNOWN;
    }
}
