package fr.branetro.launcher.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class for logging messages with color and timestamp formatting.
 */
public class Logger {

    private final String name;

    /**
     * Creates a new logger with the given name.
     * @param name The name shown in each log line
     */
    public Logger(String name) {
        this.name = name;
    }

    /**
     * Logs a message with the specified color.
     * @param string The message to log
     * @param color The color to apply to the message
     */
    public void log(String string, LoggerColor color) {
        // Pattern "kk" counts hours 1 to 24, so five past midnight prints as [24.05.09]. A new
        // formatter per call avoids sharing one across threads.
        String date = String.format("[%s]", new SimpleDateFormat("kk.mm.ss").format(new Date()));
        // A null color prints with no leading color code, but RESET is still appended so no color
        // carries into later console output.
        System.out.println(color == null ? date + String.format(" [%s] ", this.name) + string + LoggerColor.RESET.getColor() : color.getColor() + date + String.format(" [%s] ", this.name) + string + LoggerColor.RESET.getColor());
    }

    /**
     * Logs a message in green color (normal info).
     * @param string The message to log
     */
    public void log(String string) {
        log(string, LoggerColor.GREEN);
    }

    /**
     * Logs a warning message in yellow color.
     * @param string The message to log
     */
    public void warn(String string) {
        log(string, LoggerColor.YELLOW);
    }

    /**
     * Logs an error message in red color.
     * @param string The message to log
     */
    public void error(String string) {
        log(string, LoggerColor.RED);
    }
}
