package fr.branetro.launcher.utils;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Locale;

public class Util {

    /**
     * The installed memory in MiB.
     */
    public static long getMaximumRam() {
        com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        return os.getTotalMemorySize() / (1024 * 1024);
    }

    /**
     * A readable size in decimal units, e.g. 1500000 gives "1.5 MB".
     */
    public static String convertBytesCount(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1000 && unit < units.length - 1) {
            size /= 1000;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.ROOT, "%.1f %s", size, units[unit]);
    }

    /**
     * Creates the folder when it is missing; true when it exists afterwards.
     */
    public static boolean checkFolder(File folder) {
        return folder.isDirectory() || folder.mkdirs();
    }
}
