/*
 * Stand-in for the game (Minecraft 1.4.7 through launchwrapper), which can't be had here: the build packs
 * it as minecraft.jar in the file-server stand-in's Branetro/launcher/. It prints what it was started with
 * and ends.
 */
package net.minecraft.launchwrapper;

import java.util.Arrays;

public class Launch {

    public static void main(String[] args) {
        System.out.println("Game stand-in started for " + args[0] + " (uuid " + args[2] + ")");
        Arrays.stream(args).filter(arg -> arg.startsWith("--")).forEach(System.out::println);
        System.out.println("Max heap: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MiB");
        System.out.println("Class path: " + System.getProperty("java.class.path"));
        System.out.println("Library path: " + System.getProperty("java.library.path"));
    }
}
