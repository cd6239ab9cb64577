/*
 * Runs three small menu commands through IJ.run and checks what each leaves behind: the sample
 * time-lapse it opens, voxel values on the 3D lines it draws, and the configuration file written
 * by Tracking Configuration and read back by GetConfiguration. Both configuration tests share the
 * cfg file in ImageJ's plugins folder, so each writes a known state before checking it.
 */
package DorreVia.Tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class SmallPluginsTest {

	@BeforeClass
	public static void start() {
		new ImageJ();
	}

	@Test
	public void loadMicrotubuleEndsOpensTheSampleTimeLapse() {
		// The sample must be an 8-bit time-lapse with bright content, not an empty stack.
		IJ.run("Load Microtubule Ends");
		ImagePlus sample = IJ.getImage();
		assertEquals("Microtubules", sample.getTitle());
		assertEquals(8, sample.getBitDepth());
		assertTrue(sample.getNFrames() > 1);
		assertTrue(sample.getStatistics().max > 100);
	}

	@Test
	public void lines3DDrawsEachSegmentWithItsLength() {
		IJ.run("Lines3D");
		ImageStack stack = IJ.getImage().getStack();
		// the midpoints of the four segments
		assertEquals(112, stack.getVoxel(50, 7, 25), 0);
		assertEquals(198, stack.getVoxel(75, 107, 75), 0);
		assertEquals(229, stack.getVoxel(125, 117, 125), 0);
		assertEquals(194, stack.getVoxel(107, 52, 175), 0);
	}

	@Test
	public void trackingConfigurationIsWrittenAndReadBackInOrder() throws Exception {
		// The macro options fill the eleven dialog fields in order; the file holds one line per
		// field, and GetConfiguration returns them as strings in the same order.
		IJ.run("Tracking Configuration", "light=light which=Otsu select=red high=Low do=No do_0=Yes minimum=12 maximum=400 set=7 set_0=2 set_1=0.6");
		assertEquals(11, Files.readAllLines(new File(IJ.getDirectory("plugins") + "TrackingConfiguration.cfg").toPath()).size());
		assertArrayEquals(new String[] { "light", "Otsu", "red", "Low", "No", "Yes", "12", "400", "7", "2", "0.6" },
				new Tracking_Configuration().GetConfiguration("TrackingConfiguration"));
	}

	@Test
	public void cancelledConfigurationKeepsTheSavedOne() throws Exception {
		IJ.run("Tracking Configuration", "light=light which=Otsu select=red high=Low do=No do_0=Yes minimum=12 maximum=400 set=7 set_0=2 set_1=0.6");
		File saved = new File(IJ.getDirectory("plugins") + "TrackingConfiguration.cfg");
		String before = new String(Files.readAllBytes(saved.toPath()));
		// Cancel is armed before run, which shows the Settings dialog and blocks; after
		// cancelling, the file bytes must match those written just before.
		OnScreen.cancel("Settings");
		new Tracking_Configuration().run("");
		assertEquals(before, new String(Files.readAllBytes(saved.toPath())));
	}
}
