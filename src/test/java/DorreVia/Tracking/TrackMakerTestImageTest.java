/*
 * With no image open, TrackMaker 3D first asks for a test image to make. The test answers that
 * untitled dialog and then Settings through OnScreen, both armed before the blocking run. Deleting
 * the stored settings first makes the run show Settings with its defaults, and deleting old
 * outputs in the temp folder makes the file checks at the end count only files from this run.
 */
package DorreVia.Tracking;

import static DorreVia.Tracking.OnScreen.check;
import static DorreVia.Tracking.OnScreen.choice;
import static DorreVia.Tracking.OnScreen.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.measure.ResultsTable;

import java.io.File;
import java.util.ArrayList;

import mcib3d.geom.Objects3DPopulation;

import org.junit.Test;

public class TrackMakerTestImageTest {

	@Test
	public void withNoImageOpenTheTestImageIsMadeAndTracked() throws Exception {
		new ImageJ();
		new File(IJ.getDirectory("plugins") + "Dorrevia/Tracking/TrackMakerSettings.csv").delete();
		String temp = IJ.getDirectory("temp");
		String[] images = { "HyperStack_trackSpider.tif", "HyperStack_trackSpiderXZ.tif", "HyperStack_trackHeatmap.tif", "HyperStack_angleHeatmap.tif" };
		for (String f : images) new File(temp + f).delete();
		for (String table : new String[] { "Speed", "MSD" }) new File(temp + "HyperStack_" + table + ".csv").delete();
		// stationary spots: every frame must show the same spots
		OnScreen.answer("", gd -> {
			choice(gd, 0, "Brownian");
			number(gd, 0, 256);
			number(gd, 1, 256);
			number(gd, 2, 12);
			number(gd, 3, 6);
			number(gd, 4, 3);
			number(gd, 5, 0);
			number(gd, 6, 0);
		});
		OnScreen.answer("Settings", gd -> {
			check(gd, 0); // Steps
			check(gd, 2); // Mean Squared Displacement
			check(gd, 12); // Save Data
		});
		IJ.run("TrackMaker 3D");

		ImagePlus image = WindowManager.getImage("HyperStack");
		// The made image, titled HyperStack, is split into objects again with getDots, and every
		// frame must hold as many as the first.
		ArrayList<Objects3DPopulation> frames = new TrackMaker_3D().getDots(image);
		int spots = frames.get(0).getNbObjects();
		assertTrue(spots >= 1 && spots <= 3);
		for (int t = 1; t <= 6; t++) {
			assertEquals(frames.get(0).getNbObjects(), frames.get(t - 1).getNbObjects());
		}
		assertTrue(IJ.getLog().contains("Tracking finished"));
		for (String table : new String[] { "Speed", "MSD" })
			assertEquals(spots, ResultsTable.open(temp + "HyperStack_" + table + ".csv").size());
		for (String f : images) assertTrue(f, new File(temp + f).isFile());
	}
}
