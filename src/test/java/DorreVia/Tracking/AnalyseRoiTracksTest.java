/*
 * Drives the "Analyse roi tracks" command end to end. Multi-point rois in the shared RoiManager
 * are its input, and its CSV tables and images in ImageJ's temp folder are read back as results.
 * The class setup starts ImageJ and deletes earlier outputs, so the file checks at the end only
 * pass on files written by this run.
 */
package DorreVia.Tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.gui.PointRoi;
import ij.measure.ResultsTable;
import ij.plugin.frame.RoiManager;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnalyseRoiTracksTest {
	static String temp = IJ.getDirectory("temp");
	static String[] outputs = { "image_Speed.csv", "image_MSD.csv", "trackSpider.tif", "trackHeatmap.tif", "angleHeatmap.tif" };

	@BeforeClass
	public static void start() {
		new ImageJ();
		for (String f : outputs) new File(temp + f).delete();
	}

	@Test
	public void eachMultiPointRoiIsMeasuredAsATrack() {
		RoiManager rm = RoiManager.getRoiManager();
		rm.reset();
		// Two tracks: the first steps (3,4) per point, 5 long; the second steps (0,3), 3 long,
		// over three steps.
		rm.addRoi(new PointRoi(new float[] { 10, 13, 16 }, new float[] { 10, 14, 18 }));
		rm.addRoi(new PointRoi(new float[] { 40, 40, 40, 40 }, new float[] { 40, 43, 46, 49 }));
		IJ.run("Analyse roi tracks");

		ResultsTable speed = ResultsTable.open2(temp + "image_Speed.csv");
		assertEquals(2, speed.size());
		// Speed column "T k" holds step k of each row's track, so both tracks show their constant
		// step length.
		assertEquals(5, speed.getValue("T 1", 0), 1e-9);
		assertEquals(3, speed.getValue("T 2", 1), 1e-9);
		ResultsTable msd = ResultsTable.open2(temp + "image_MSD.csv");
		// MSD column "delta T k" holds lag k+1: 25 = 5², 100 = (2·5)², and for the second track
		// lag 3 gives (3·3)² = 81.
		assertEquals(25, msd.getValue("delta T 0", 0), 1e-9);
		assertEquals(100, msd.getValue("delta T 1", 0), 1e-9);
		assertEquals(81, msd.getValue("delta T 2", 1), 1e-9);
		for (String f : outputs) assertTrue(f, new File(temp + f).isFile());
	}

	@Test
	public void anEmptyRoiManagerOnlyLogs() {
		// With no rois the command only writes a log line, which must be the last line of the log.
		RoiManager.getRoiManager().reset();
		IJ.run("Analyse roi tracks");
		assertTrue(IJ.getLog().endsWith("Roi manager needs to be loaded and contain rois\n"));
	}
}
