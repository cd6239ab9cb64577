/*
 * Tests Track Foci from its Open dialog to its CSV tables, and its tracking step
 * FociTrackingNew.trackmyFoci directly with hand-made foci. The class setup writes a fixed
 * Tracking Configuration that the plugin reads; the manual-threshold test changes it and writes it
 * back afterwards. Outputs land in the trackfoci folder that holds the chosen image, and tracking
 * results are read from the static PlotData.XMatrix, indexed [track][frame].
 */
package DorreVia.Tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.WindowManager;
import ij.gui.Line;
import ij.gui.OvalRoi;
import ij.plugin.frame.RoiManager;
import ij.process.ByteProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrackFociTest {
	static File dir = new File("trackfoci").getAbsoluteFile();

	@BeforeClass
	public static void start() {
		new ImageJ();
		dir.mkdirs();
		// JFileChooser must be on for OnScreen to find the Open dialog.
		Prefs.useJFileChooser = true;
		IJ.run("Tracking Configuration", "light=dark which=Default select=Object high=High do=No do_0=No minimum=10 maximum=500 set=10 set_0=1 set_1=0.50");
	}

	/** Saves the stack and picks it in Track Foci's Open dialog, as a user would. */
	static void open(ImagePlus imp) {
		File image = new File(dir, imp.getTitle() + ".tif");
		IJ.saveAsTiff(imp, image.getPath());
		// Armed after saving, the chooser answer waits for the Open dialog that Track_Foci.run
		// then shows.
		OnScreen.chooseFile(image);
	}

	@Test
	public void tracksThreeSpotsAndWritesAlignedTables() throws Exception {
		// three spots moving 3, 2 and 2.83 pixels per slice
		ImageStack stack = new ImageStack(100, 100);
		// Discs move (0,3), (2,0) and (2,2) per slice, which gives steps of 3, 2 and √8 ≈ 2.83.
		for (int k = 0; k < 6; k++) {
			ByteProcessor bp = new ByteProcessor(100, 100);
			bp.setValue(255);
			bp.fill(new OvalRoi(50, 15 + 3 * k, 9, 9));
			bp.fill(new OvalRoi(15 + 2 * k, 20, 9, 9));
			bp.fill(new OvalRoi(20 + 2 * k, 60 + 2 * k, 9, 9));
			stack.addSlice(bp);
		}
		open(new ImagePlus("spots", stack));
		new Track_Foci().run("");

		double[] steps = { 3, 2, Math.sqrt(8) };
		List<String> stepRows = Files.readAllLines(new File(dir, "Steps.csv").toPath());
		List<String> msdRows = Files.readAllLines(new File(dir, "MSD.csv").toPath());
		// the first track is the all-zero phantom; then one row per spot, each 0 and then 5 values
		assertEquals(5, stepRows.size());
		assertEquals("0,0.0,0.0,0.0,0.0,0.0", stepRows.get(1));
		for (int i = 0; i < 3; i++) {
			// Row 0 is a header and rows 2 to 4 are the spots; each row starts with 0 for the
			// first frame.
			String[] step = stepRows.get(i + 2).split(",");
			String[] msd = msdRows.get(i + 2).split(",");
			assertEquals(6, step.length);
			assertEquals(6, msd.length);
			assertEquals("0", step[0]);
			assertEquals("0", msd[0]);
			for (int lag = 1; lag <= 5; lag++) {
				assertEquals(steps[i], Double.parseDouble(step[lag]), 1e-9);
				// Each spot moves straight at constant speed, so lag k has MSD (k·step)², e.g. k =
				// 2 and step 3 give 36.
				assertEquals(Math.pow(lag * steps[i], 2), Double.parseDouble(msd[lag]), 1e-9);
			}
		}
		// TD.csv row 2 is the first spot's running distance: 3 per slice, 15 after five steps.
		assertEquals("0,3.0,6.0,9.0,12.0,15.0", Files.readAllLines(new File(dir, "TD.csv").toPath()).get(2));
	}

	@Test
	public void stopsOnATwoChannelImage() {
		// Two channels, one slice, three frames: Track Foci takes only 1-channel images, so it
		// logs that it stops.
		ImagePlus twoChannels = IJ.createImage("twochannels", "8-bit black", 50, 50, 2, 1, 3);
		open(twoChannels);
		new Track_Foci().run("");
		assertTrue(IJ.getLog().contains("2-dimensional, 1-channel images.\nPlugin is stopping"));
	}

	@Test
	public void cancellingTheOpenDialogStops() {
		// With the chooser cancelled no detection runs, so "Detection done!" must not reach the
		// log.
		OnScreen.chooseFile(null);
		new Track_Foci().run("");
		assertFalse(IJ.getLog().contains("Detection done!"));
	}

	@Test
	public void lowContrastManualThresholdIsSetOnTheShownImage() {
		// Manual with Low makes the plugin wait for the user; the hook is armed before the Open
		// dialog is answered, because run blocks from then on.
		IJ.run("Tracking Configuration", "light=dark which=Manual select=Object high=Low do=No do_0=No minimum=10 maximum=500 set=10 set_0=1 set_1=0.50");
		ImageStack stack = new ImageStack(60, 60);
		for (int k = 0; k < 3; k++) {
			ByteProcessor bp = new ByteProcessor(60, 60);
			bp.setValue(255);
			bp.fill(new OvalRoi(20 + 2 * k, 20, 9, 9));
			stack.addSlice(bp);
		}
		ImagePlus[] seen = new ImagePlus[1];
		OnScreen.whileWaiting(() -> {
			seen[0] = WindowManager.getCurrentImage();
			if (seen[0] != null) IJ.setAutoThreshold(seen[0], "Default dark");
		});
		open(new ImagePlus("manual", stack));
		new Track_Foci().run("");
		// Restores the class default so that later tests see the same configuration.
		IJ.run("Tracking Configuration", "light=dark which=Default select=Object high=High do=No do_0=No minimum=10 maximum=500 set=10 set_0=1 set_1=0.50");
		assertNotNull(seen[0]);
		assertTrue(IJ.getLog().contains("Tracking done!"));
	}

	/** Tracks foci {x, y, frame, area} as Track Foci does after detection; returns the X matrix, [track][frame]. */
	static float[][] track(int gapRange, double[]... foci) {
		// Splits the foci into the column arrays that data takes; the image gets as many slices as
		// the last focus's frame, so the last-listed focus must be in the last frame.
		int n = foci.length;
		double[] x = new double[n], y = new double[n], frame = new double[n], area = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = foci[i][0];
			y[i] = foci[i][1];
			frame[i] = foci[i][2];
			area[i] = foci[i][3];
		}
		ImagePlus imp = IJ.createImage("foci", "8-bit black", 100, 100, (int) frame[n - 1]);
		imp.show();
		FociTrackingNew.trackmyFoci(new data(area, x, y, frame, "Object", imp, dir.getPath() + File.separator, 3, gapRange));
		return PlotData.XMatrix;
	}

	@Test
	public void aGapIsBridgedFromTheFrameWhereTheCandidateWas() {
		// one focus in frames 1 and 3 only: more frames than objects
		float[][] x = track(2, new double[] { 10.5, 10.5, 1, 10 }, new double[] { 11.5, 10.5, 3, 10 });
		// Row 0 is the phantom track, so the focus is row 1; frame 2 has no focus and holds 0.
		assertArrayEquals(new float[] { 10.5f, 0, 11.5f }, x[1], 0);
		RoiManager saved = new RoiManager(true);
		saved.runCommand("Open", new File(dir, "TrackSet.zip").getPath());
		// The roi named "1" in TrackSet.zip holds only the points that exist, so the empty frame
		// adds no vertex.
		assertArrayEquals(new float[] { 10.5f, 11.5f }, saved.getRoi(saved.getIndex("1")).getFloatPolygon().xpoints, 0);
	}

	@Test
	public void aLargeFocusContinuesBothOfTwoCandidates() {
		// Two small foci 2 px apart in frame 1 and a large one (area 100) between them in frame 2;
		// the far pair forms its own track, giving 4 rows with the phantom.
		float[][] x = track(1, new double[] { 10.5, 10.5, 1, 10 }, new double[] { 12.5, 10.5, 1, 10 }, new double[] { 50.5, 50.5, 1, 10 },
				new double[] { 11.5, 10.5, 2, 100 }, new double[] { 51.5, 50.5, 2, 10 });
		assertEquals(4, x.length);
		assertArrayEquals(new float[] { 10.5f, 11.5f }, x[1], 0);
		// Both small foci continue to the same large focus, so rows 1 and 2 each end at 11.5.
		assertArrayEquals(new float[] { 12.5f, 11.5f }, x[2], 0);
	}

	@Test
	public void aCloserNewcomerAfterAGapTakesTheSlotAndTheOccupantGoesOn() {
		// C, D, A form a track; B, in A's frame, is near C two frames back; E follows A
		float[][] x = track(2, new double[] { 10.5, 10.5, 1, 10 }, new double[] { 13.5, 10.5, 2, 10 }, new double[] { 16.5, 10.5, 3, 10 },
				new double[] { 9.5, 10.5, 3, 10 }, new double[] { 17.5, 10.5, 4, 10 });
		// B is 1 px from C, two frames back, while A is 3 px from D. B ends track 1 at frame 3,
		// and A starts track 2 there, which E, 1 px further, continues.
		assertArrayEquals(new float[] { 10.5f, 13.5f, 9.5f, 0 }, x[1], 0);
		assertArrayEquals(new float[] { 0, 0, 16.5f, 17.5f }, x[2], 0);
	}

	@Test
	public void heatMapsKeepSegmentsAtTheBorderInsideTheImage() {
		Line.setWidth(1); // as the track drawing leaves it
		// One track along row 1 near the top edge; the heat map must mark pixel (3,1) on it and
		// leave the far corner (49,48) at 0.
		new SpeedHeatMap().run(new float[][] { { 2, 5 } }, new float[][] { { 1, 1 } }, IJ.createImage("border", "8-bit black", 50, 50, 1), 6, dir.getPath() + File.separator);
		ImagePlus heat = IJ.openImage(new File(dir, "TrackHeatMap.tif").getPath());
		assertEquals(1, heat.getProcessor().get(3, 1));
		assertEquals(0, heat.getProcessor().get(49, 48));
	}

	@Test
	public void aLeftwardStepInSmallUnitsIsColouredGreenAndBlue() {
		ImagePlus imp = IJ.createImage("calibrated", "8-bit black", 100, 100, 1);
		// Track coordinates are in calibrated units, so at 0.1 per pixel the step from 5.4 to 5
		// runs from pixel 54 to 50, and pixel 52 lies on it.
		imp.getCalibration().pixelWidth = imp.getCalibration().pixelHeight = 0.1;
		new SpeedHeatMap().run(new float[][] { { 5.4f, 5 } }, new float[][] { { 5, 5 } }, imp, 3, dir.getPath() + File.separator);
		int[] rgb = IJ.openImage(new File(dir, "DirectionMap.tif").getPath()).getPixel(52, 50);
		assertEquals(0, rgb[0]);
		assertEquals(127.5, rgb[1], 1);
		assertEquals(127.5, rgb[2], 1);
	}
}
