/*
 * Starts the application by building, initialising and showing the main window.
 */
package cda;

import fi.sylevik.clime.Gui;

public class Main
{
	public static void main(String [] args)
	{
		Gui gui = new Gui(Main.class);
		
		gui.init();
		
		gui.setVisible(true);
		
		gui.showStatus("CLIME DSS");
	}
}
