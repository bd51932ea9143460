/*
 * Pairs each console colour with its ANSI escape sequence; RESET returns the terminal to its
 * default, so text after a coloured part prints plain.
 */
package fr.branetro.launcher.utils;

/**
 * ANSI colors of the console log.
 */
public enum LoggerColor {
    RESET("\u001B[0m"),
    GREEN("\u001B[32m"),
    YELLOW("\u001B[33m"),
    RED("\u001B[31m"),
    PURPLE("\u001B[35m"),
    CYAN("\u001B[36m");

    private final String color;

    LoggerColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
