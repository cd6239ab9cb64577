package DorreVia.Tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.gui.OvalRoi;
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
		Prefs.useJFileChooser = true;
		IJ.run("Tracking Configuration", "light=dark which=Default select=Object high=High do=No do_0=No minimum=10 maximum=500 set=10 set_0=1 set_1=0.50");
	}

	/** Saves the stack and picks it in Track Foci's Open dialog, as a user would. */
	static void open(ImagePlus imp) {
		File image = new File(dir, imp.getTitle() + ".tif");
		IJ.saveAsTiff(imp, image.getPath());
		OnScreen.chooseFile(image);
	}

	@Test
	public void tracksThreeSpotsAndWritesAlignedTables() throws Exception {
		// three spots moving 3, 2 and 2.83 pixels per slice
		ImageStack stack = new ImageStack(100, 100);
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
			String[] step = stepRows.get(i + 2).split(",");
			String[] msd = msdRows.get(i + 2).split(",");
			assertEquals(6, step.length);
			assertEquals(6, msd.length);
			assertEquals("0", step[0]);
			assertEquals("0", msd[0]);
			for (int lag = 1; lag <= 5; lag++) {
				assertEquals(steps[i], Double.parseDouble(step[lag]), 1e-9);
				assertEquals(Math.pow(lag * steps[i], 2), Double.parseDouble(msd[lag]), 1e-9);
			}
		}
		assertEquals("0,3.0,6.0,9.0,12.0,15.0", Files.readAllLines(new File(dir, "TD.csv").toPath()).get(2));
	}

	@Test
	public void stopsOnATwoChannelImage() {
		ImagePlus twoChannels = IJ.createImage("twochannels", "8-bit black", 50, 50, 2, 1, 3);
		open(twoChannels);
		new Track_Foci().run("");
		assertTrue(IJ.getLog().contains("2-dimensional, 1-channel images.\nPlugin is stopping"));
	}
}
