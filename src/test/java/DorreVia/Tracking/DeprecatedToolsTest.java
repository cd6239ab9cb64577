/*
 * Exercises the older 2D tools one by one: spot detection through its own file and settings
 * dialogs, the XML export of a track matrix, the per-cell store of foci, the random direction
 * split and the small Swing window. Dialogs that the detection opens are answered from a
 * background thread by OnScreen. That thread must be armed before the call that opens them,
 * because the call blocks until the dialog closes.
 */
package DorreVia.Tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.WindowManager;
import ij.gui.OvalRoi;
import ij.process.ByteProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The older 2D tools: detection with its own dialog, the XML writer, the cell map, the GUI. */
public class DeprecatedToolsTest {

	@Test
	public void detectionReturnsEachSpotOfEachSlice() {
		new ImageJ();
		// Four 80x80 slices, each with three dim discs 25 px apart and a smaller bright disc
		// inside each one; the group moves 4 px down per slice.
		ImageStack stack = new ImageStack(80, 80);
		for (int k = 0; k < 4; k++) {
			ByteProcessor bp = new ByteProcessor(80, 80);
			bp.setValue(120);
			for (int s = 0; s < 3; s++) bp.fill(new OvalRoi(10 + 25 * s, 10 + 4 * k, 9, 9));
			bp.setValue(255);
			for (int s = 0; s < 3; s++) bp.fill(new OvalRoi(15 + 25 * s, 12 + 4 * k, 4, 5));
			stack.addSlice(bp);
		}
		File image = spots(stack);
		OnScreen.chooseFile(image);
		OnScreen.answer("Settings", gd -> {});
		// Detection reports spots slice by slice, so the frames come as 1,1,1,2,2,2 and so on.
		data found = focidetectionJoost.run();
		assertArrayEquals(new double[] { 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4 }, found.frame, 0);
		for (int i = 0; i < 12; i++) {
			// Both discs share the centre row 14.5 + 4k with k = i/3, so weighting by intensity
			// leaves y there.
			assertEquals(14.5 + 4 * (i / 3), found.y[i], 1e-9);
			// measured on the image: the bright right part pulls the centre right of the mask's, 15
			assertTrue(found.x[i] - 25 * (i % 3) > 15.1);
		}
	}

	/**
	 * Saves the stack in a working folder and turns on JFileChooser, which OnScreen.chooseFile
	 * needs in order to find and answer ImageJ's Open dialog.
	 */
	static File spots(ImageStack stack) {
		File image = new File("detection/spots.tif").getAbsoluteFile();
		image.getParentFile().mkdirs();
		IJ.saveAsTiff(new ImagePlus("spots", stack), image.getPath());
		Prefs.useJFileChooser = true;
		return image;
	}

	@Test
	public void detectionStopsWhenTheOpenDialogIsCancelled() {
		new ImageJ();
		Prefs.useJFileChooser = true;
		// A null file makes OnScreen cancel the chooser, and the detection then returns null
		// instead of data.
		OnScreen.chooseFile(null);
		assertNull(focidetectionJoost.run());
	}

	@Test
	public void lowContrastManualThresholdIsSetOnTheShownImage() {
		new ImageJ();
		ImageStack stack = new ImageStack(60, 60);
		// The same one-disc slice twice gives exactly one spot per frame.
		ByteProcessor bp = new ByteProcessor(60, 60);
		bp.setValue(255);
		bp.fill(new OvalRoi(20, 20, 9, 9));
		stack.addSlice(bp);
		stack.addSlice(bp.duplicate());
		OnScreen.chooseFile(spots(stack));
		OnScreen.answer("Settings", gd -> {
			OnScreen.choice(gd, 1, "Manual");
			OnScreen.choice(gd, 3, "Low");
		});
		ImagePlus[] seen = new ImagePlus[1];
		OnScreen.whileWaiting(() -> {
			seen[0] = WindowManager.getCurrentImage();
			if (seen[0] != null) IJ.setAutoThreshold(seen[0], "Default dark");
		});
		data found = focidetectionJoost.run();
		assertNotNull(seen[0]);
		assertArrayEquals(new double[] { 1, 2 }, found.frame, 0);
	}

	@Test
	public void aTrackIndexSetPastTheRowEndLandsAtItsPosition() {
		OAindices oai = new OAindices(1);
		// Setting column 3 of an empty row grows it to 4 entries, and the skipped entries read 0.
		oai.set(0, 3, 7);
		assertEquals(4, oai.size(0));
		assertEquals(7, oai.getreal(0, 3));
		assertEquals(0, oai.getreal(0, 2));
	}

	@Test
	public void xmlHasAParticlePerTrackAndADetectionPerPresentPoint() throws Exception {
		// frames are rows, tracks columns, as FociTrackingNew fills them; track 2 misses frame 1
		ObjectArray oa = new ObjectArray(3);
		OAindices oai = new OAindices(3);
		// Each row is {frame row, track column, x, y}; the expected t attributes below are the
		// frame rows 0, 1, 2, not the FociObject frame, which is row + 1.
		double[][] points = { { 0, 0, 10, 20 }, { 0, 1, 30, 40 }, { 1, 0, 12, 21 }, { 2, 0, 14, 22 }, { 2, 1, 33, 44 } };
		for (int n = 0; n < points.length; n++) {
			oa.set((int) points[n][0], (int) points[n][1], new FociObject(n + 1, points[n][2], points[n][3], points[n][0] + 1));
			oai.set((int) points[n][0], (int) points[n][1], n + 1);
		}
		oa.resize(0);
		oai.resize(0);
		Writetoxml.writetoxml(oai, oa);
		// The writer takes no output path, so the test reads the file back from the fixed location
		// it writes to.
		NodeList particles = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("C:\\Users\\user1\\workspace\\Focitracking\\Fusionsnew.xml")).getElementsByTagName("particle");
		assertEquals(2, particles.getLength());
		String[] expected = { "10.0 20.0 0|12.0 21.0 1|14.0 22.0 2|", "30.0 40.0 0|33.0 44.0 2|" };
		for (int i = 0; i < 2; i++) {
			NodeList detections = ((Element) particles.item(i)).getElementsByTagName("detection");
			String got = "";
			for (int j = 0; j < detections.getLength(); j++) {
				Element d = (Element) detections.item(j);
				got += d.getAttribute("x") + " " + d.getAttribute("y") + " " + d.getAttribute("t") + "|";
			}
			assertEquals(expected[i], got);
		}
	}

	@Test
	public void spaceKeepsFociPerCell() {
		// A 3x3 grid of cells, each keeping its foci in insertion order; size counts foci over all
		// cells, so remove and empty both lower it.
		space cells = new space(3, 3);
		FociObject a = new FociObject(1, 1.5, 2.5, 1), b = new FociObject(2, 1.2, 2.7, 1), c = new FociObject(3, 0, 0, 1);
		cells.addtospace(1, 2, a);
		cells.addtospace(1, 2, b);
		cells.addtospace(0, 0, c);
		assertEquals(Arrays.asList(a, b), cells.get(1, 2));
		assertEquals(3, cells.size());
		cells.remove(1, 2, a);
		assertEquals(Arrays.asList(b), cells.get(1, 2));
		assertEquals(2, cells.size());
		cells.empty();
		assertEquals(0, cells.size());
	}

	@Test
	public void randomDirectionsFillTwoHundredBinsPerAxis() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// main prints to System.out, so the output is captured and the console restored before
		// parsing.
		System.setOut(new PrintStream(out));
		RandomNWaySplit.main();
		System.setOut(console);
		String[] rows = out.toString().trim().split("\n");
		assertEquals(200, rows.length);
		int[] sums = new int[3];
		for (String row : rows)
			for (int axis = 0; axis < 3; axis++) sums[axis] += Integer.parseInt(row.split(",")[axis + 1].trim());
		assertArrayEquals(new int[] { 10000, 10000, 10000 }, sums);
	}

	@Test
	public void guiShowsLabelFieldAndRunButton() {
		// The window is kept in the static GUI.j; its components are checked by index, button
		// first, then label, then text field, and it is disposed so no frame is left for later
		// tests.
		new GUI();
		assertEquals("Focitracking", GUI.j.getTitle());
		assertTrue(GUI.j.isVisible());
		java.awt.Component[] parts = GUI.j.getContentPane().getComponents();
		assertEquals("Enter file name and location:", ((JLabel) parts[1]).getText());
		assertTrue(parts[2] instanceof JTextField);
		assertEquals("Run", ((JButton) parts[0]).getText());
		GUI.j.dispose();
	}
}
