/*
 * Opens the bundled MicroTubuleEnds8bit.tif from the classpath as a TIFF titled Microtubules and
 * shows it; main runs the same steps outside the plugin menu.
 */
package DorreVia.Tracking;

import ij.ImagePlus;
import ij.io.Opener;
import ij.plugin.PlugIn;

import java.io.InputStream;

public class Load_Microtubule_Ends implements PlugIn {


	public void run(String arg) {
		InputStream is = this.getClass().getResourceAsStream( "/MicroTubuleEnds8bit.tif" );
		Opener opener= new Opener();

		ImagePlus test=opener.openTiff( is, "Microtubules" );
		test.show();
	}

	public static void main( String ... strings ){
		new Load_Microtubule_Ends().run( "" );
	}

}
