/*
 * A named thread that copies the given stream to standard output line by line until the stream
 * ends, then closes it.
 */
package fr.branetro.launcher.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Prints the game's output on the console, line by line as it comes.
 */
public class ProcessLogManager extends Thread {

    private final InputStream input;

    public ProcessLogManager(InputStream input) {
        this.input = input;
        this.setName("Game output");
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            // readLine waits for the next line and returns null once the stream ends, which ends
            // run.
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
