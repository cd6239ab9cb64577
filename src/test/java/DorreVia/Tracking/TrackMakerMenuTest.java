/*
 * Tests the TrackMaker 3D Menu dialog and the TrackMaker 3D run that uses its stored settings. The
 * menu writes its fields to TrackMakerSettings.csv under the plugins folder; the next time it is
 * shown it reports that it loaded them and fills the dialog from them. TrackMaker 3D reads that
 * file, so the menu must run first. In macro options, _0 names the second field with the same key,
 * and a listed checkbox key turns that box on.
 */
package DorreVia.Tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.measure.ResultsTable;

import java.awt.Component;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrackMakerMenuTest {
	/**
	 * Turns on every measure checkbox and both saves; maximum sets the link distance, here 8, and
	 * minimum keeps tracks of at least 3 frames.
	 */
	static final String EVERY_MEASURE = "maximum=8 maximum_0=3 time=0 line=1 minimum=3 steps total mean mean_0 euclidian tortuosity angles track total_0 local number=3 local_0=3 calculate save save_0";

	@BeforeClass
	public static void start() {
		new ImageJ();
	}

	@Test
	public void settingsAreStoredAndLoadedBack() throws Exception {
		// Each macro key fills one stored column, e.g. maximum → maxD 12.5, maximum_0 →
		// maxTSkipped 4, time → distPenalty 1.5; unlisted checkboxes such as steps are stored as
		// false.
		IJ.run("TrackMaker 3D Menu", "maximum=12.5 maximum_0=4 time=1.5 line=2 minimum=5 mean tortuosity number=6 local_0=6 save_0");
		ResultsTable stored = ResultsTable.open(IJ.getDirectory("plugins") + "Dorrevia/Tracking/TrackMakerSettings.csv");
		assertEquals(12.5, stored.getValue("maxD", 0), 0);
		assertEquals(4, stored.getValue("maxTSkipped", 0), 0);
		assertEquals(1.5, stored.getValue("distPenalty", 0), 0);
		assertEquals(2, stored.getValue("line", 0), 0);
		assertEquals(5, stored.getValue("minLength", 0), 0);
		assertEquals(6, stored.getValue("Local Convex Hull size", 0), 0);
		assertEquals("true", stored.getStringValue("Mean Squared Displacement", 0));
		assertEquals("true", stored.getStringValue("Tortuosity", 0));
		assertEquals("true", stored.getStringValue("Save data", 0));
		assertEquals("false", stored.getStringValue("Step size", 0));

		String[] shown = new String[3];
		// The dialog's first Label is the load notice; the numeric fields show maxD with two
		// decimals (12.50) and the skip count as 4.
		OnScreen.answer("Settings", gd -> {
			for (Component c : gd.getComponents())
				if (c instanceof Label && shown[0] == null) shown[0] = ((Label) c).getText();
			shown[1] = ((TextField) gd.getNumericFields().get(0)).getText();
			shown[2] = ((TextField) gd.getNumericFields().get(1)).getText();
		});
		IJ.run("TrackMaker 3D Menu");
		assertArrayEquals(new String[] { "Previous settings loaded", "12.50", "4" }, shown);
	}

	@Test
	public void tracksAnOpenHyperstackOnStoredSettings() throws Exception {
		IJ.run("TrackMaker 3D Menu", EVERY_MEASURE);
		// 3x3x3 cubes over 8 frames: C moves (3,4), B (0,3), A (2,0) and is missing in frame 3
		ImagePlus spots = IJ.createImage("spots", "8-bit black", 64, 64, 1, 5, 8);
		for (int t = 0; t < 8; t++) {
			int[][] centres = { { 10 + 3 * t, 10 + 4 * t }, { 50, 10 + 3 * t }, { 10 + 2 * t, 50 } };
			for (int s = 0; s < (t == 3 ? 2 : 3); s++)
				for (int d = 0; d < 27; d++)
					spots.getStack().setVoxel(centres[s][0] + d % 3 - 1, centres[s][1] + d / 3 % 3 - 1, spots.getStackIndex(1, 2 + d / 9, t + 1) - 1, 255);
		}
		File dir = new File("trackmaker").getAbsoluteFile();
		dir.mkdirs();
		IJ.saveAsTiff(spots, new File(dir, "spots.tif").getPath());
		// The saved copy is opened and shown, so the outputs go next to its file, named by its
		// title followed by "_".
		IJ.openImage(new File(dir, "spots.tif").getPath()).show();
		IJ.run("TrackMaker 3D");

		assertTrue(IJ.getLog().contains("3 remaining tracks after linking"));
		String out = dir + File.separator + "spots.tif_";
		ResultsTable speed = ResultsTable.open(out + "Speed.csv");
		assertEquals(3, speed.size());
		// C steps √(9+16) = 5 and B 3; A's row has six steps, 4 where it crosses the missing frame
		// 3.
		double[][] steps = { { 5, 5, 5, 5, 5, 5, 5 }, { 3, 3, 3, 3, 3, 3, 3 }, { 2, 2, 4, 2, 2, 2 } };
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < steps[i].length; j++) assertEquals(steps[i][j], speed.getValue("T " + j, i), 1e-9);
		ResultsTable msd = ResultsTable.open(out + "MSD.csv");
		// Row 1 is B, moving 3 px a frame, so lag L gives 9L².
		for (int lag = 1; lag <= 7; lag++) assertEquals(9 * lag * lag, msd.getValue("delta T " + (lag - 1), 1), 1e-9);
		for (String image : new String[] { "trackSpider", "trackSpiderXZ", "trackHeatmap", "angleHeatmap", "3D_tracks" })
			assertTrue(image, new File(out + image + ".tif").isFile());
		try (ZipFile tracks = new ZipFile(out + "Tracks.zip")) {
			// The roi zip holds one entry per track.
			assertEquals(3, tracks.size());
		}
	}
}
