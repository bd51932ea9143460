/*
 * Prints a start message, then boots JavaFX through FxApplication with the command-line arguments.
 */
package fr.branetro.launcher;

import javafx.application.Application;

public class Main {

	public static void main(String[] args)
	{
		System.out.println("Lancement du laucher");
		Application.launch(FxApplication.class, args);
	}

}
