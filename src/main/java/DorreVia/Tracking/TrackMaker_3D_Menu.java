package DorreVia.Tracking;

import ij.plugin.PlugIn;

public class TrackMaker_3D_Menu implements PlugIn { //opens the 3D track maker menu when the plugin is called
	
	/**
	 * Entry point from the ImageJ menu; arg is ignored and the menu is always opened with true.
	 */
	public void run(String arg) {
			TrackMaker_3D.Menu(true); 
	}



}
