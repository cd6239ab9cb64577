/*
 * Checks TrackMaker_3D's table rules one method at a time on tiny hand-built tracks: MSD, step
 * measures, the length filter and histogram, convex hull rows, and linking of objects in small
 * made-up hyperstacks. Several inputs are static fields of TrackMaker_3D (imp, minLength,
 * maxDistance, maxTSkipped, distPenalty). Each test sets the ones it relies on before calling, and
 * values left by one test stay in place for the next.
 */
package DorreVia.Tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ij.IJ;
import ij.ImagePlus;

import java.util.ArrayList;

import org.junit.Test;

/** The rules that the TrackMaker 3D tables rest on, through TrackMaker_3D's own methods. */
public class TrackMaker3DRulesTest {
	TrackMaker_3D tm = new TrackMaker_3D();

	/**
	 * The time array is left all 0.
	 */
	static Track3D track(double[]... xyz) {
		return new Track3D(xyz[0], xyz[1], xyz[2], new int[xyz[0].length]);
	}

	@Test
	public void msdAveragesEachLagOverItsPairs() {
		double[][] msd = tm.getMSDs(new Track3D[] { track(new double[] { 0, 1, 3 }, new double[3], new double[] { 0, 2, 2 }) });
		// lag 1: (1+4 + 4)/2 pairs; lag 2: (9+4)/1 pair
		assertArrayEquals(new double[] { 4.5, 13 }, msd[0], 1e-12);
	}

	@Test
	public void stepsGiveLengthTotalEuclidianTortuosityAndExcursion() {
		// (0,0,0) -> (3,0,0) -> (3,4,0) -> (0,4,0)
		tm.getSteps(new Track3D[] { track(new double[] { 0, 3, 3, 0 }, new double[] { 0, 0, 4, 4 }, new double[4]) });
		// Speeds are step lengths and Totals their running sums; Euclidians are straight distances
		// from the start, e.g. (0,4,0) is 4 away. Tortuosity is Total over Euclidian, 7/5 = 1.4
		// and 10/4 = 2.5, and ME keeps the largest Euclidian so far, so it stays 5.
		assertArrayEquals(new double[] { 3, 4, 3 }, tm.Speeds[0], 1e-12);
		assertArrayEquals(new double[] { 3, 7, 10 }, tm.Totals[0], 1e-12);
		assertArrayEquals(new double[] { 3, 5, 4 }, tm.Euclidians[0], 1e-12);
		assertArrayEquals(new double[] { 1, 1.4, 2.5 }, tm.Tortuosities[0], 1e-12);
		assertArrayEquals(new double[] { 3, 5, 5 }, tm.MEs[0], 1e-12);
	}

	@Test
	public void shortTracksAreFilteredOutInOrder() {
		Track3D two = track(new double[2], new double[2], new double[2]);
		Track3D three = track(new double[3], new double[3], new double[3]);
		Track3D five = track(new double[5], new double[5], new double[5]);
		// Tracks of at least 3 points are kept in input order, and both two-point tracks are
		// dropped.
		assertArrayEquals(new Track3D[] { three, five }, tm.filterTrackLength(new Track3D[] { two, three, five, two }, 3));
	}

	@Test
	public void lengthHistogramCountsTracksAtLeastThatLong() {
		// getTHist takes the frame count, 5, from the static imp and starts at the static
		// minLength.
		TrackMaker_3D.imp = IJ.createImage("t", "8-bit black", 10, 10, 1, 1, 5);
		TrackMaker_3D.minLength = 3;
		Track3D[] tracks = { track(new double[3], new double[3], new double[3]), track(new double[5], new double[5], new double[5]) };
		double[][] hist = tm.getTHist(tracks);
		// Each row is {length, number of tracks at least that long}: 3 → 2, 4 → 1, 5 → 1; with
		// minLength 6, above the 5 frames, there are no rows and the result is null.
		assertArrayEquals(new double[] { 3, 2 }, hist[0], 0);
		assertArrayEquals(new double[] { 4, 1 }, hist[1], 0);
		assertArrayEquals(new double[] { 5, 1 }, hist[2], 0);
		TrackMaker_3D.minLength = 6;
		assertNull(tm.getTHist(tracks));
	}

	@Test
	public void hullRowsSlideOverLongTracksAndSkipShortOnes() {
		Track3D two = track(new double[] { 0, 2 }, new double[2], new double[2]);
		Track3D four = track(new double[] { 0, 2, 4, 4 }, new double[] { 0, 0, 0, 2 }, new double[4]);
		double[][] local = tm.getCHVs(new Track3D[] { two, four }, 3);
		// A two-point track gets a null row in both hull tables; with a window of 3, four points
		// give 2 local values.
		assertNull(local[0]);
		assertEquals(2, local[1].length);
		double[][] total = tm.getTHVs(new Track3D[] { two, four });
		assertNull(total[0]);
		// entry j: hull of the first j points; entries 0 and 1 stay 0
		assertEquals(4, total[1].length);
		assertEquals(0, total[1][1], 0);
		assertEquals(3, total[1][2], 0);
		assertEquals(5, total[1][3], 0);
		assertEquals(total[1][3], local[1][0], 0);
	}

	/** Frames of 3x3x3 cubes: one spot moving 2 px a frame, a second one that misses frame 2. */
	static ArrayList<ArrayList<int[]>> trackWithAGap(TrackMaker_3D tm) {
		// Five frames of three z slices; a spot at row 5 in every frame and one at row 30 missing
		// in frame index 2, both moving 2 px in x per frame.
		ImagePlus imp = IJ.createImage("gap", "8-bit black", 40, 40, 1, 3, 5);
		for (int t = 0; t < 5; t++)
			for (int y : t == 2 ? new int[] { 5 } : new int[] { 5, 30 })
				for (int dx = -1; dx <= 1; dx++)
					for (int dy = -1; dy <= 1; dy++)
						for (int z = 0; z < 3; z++)
							imp.getStack().setVoxel(5 + 2 * t + dx, y + dy, imp.getStackIndex(1, z + 1, t + 1) - 1, 255);
		// getDots runs twice: once for trackData, which links frame to frame, and again for
		// linkTracks, which joins the pieces across skipped frames.
		return tm.linkTracks(tm.trackData(tm.getDots(imp)), tm.getDots(imp));
	}

	@Test
	public void gapLinkingJoinsTracksWithinDistanceAndSkippedFrames() {
		// Distance 6 covers the 4 px jump over the missing frame, and there is no penalty per
		// skipped frame.
		TrackMaker_3D.maxDistance = 6;
		TrackMaker_3D.maxTSkipped = 3;
		TrackMaker_3D.distPenalty = 0;
		ArrayList<ArrayList<int[]>> tracks = trackWithAGap(tm);
		assertEquals(2, tracks.size());
		assertEquals(5, tracks.get(0).size());
		int[] frames = new int[4];
		for (int i = 0; i < 4; i++) frames[i] = tracks.get(1).get(i)[0];
		// The second track has exactly the four frames in which its spot exists.
		assertArrayEquals(new int[] { 0, 1, 3, 4 }, frames);
		// the penalty for the skipped frame, or too few frames allowed, leaves the gap open
		TrackMaker_3D.distPenalty = 5;
		assertEquals(3, trackWithAGap(tm).size());
		TrackMaker_3D.distPenalty = 0;
		TrackMaker_3D.maxTSkipped = 2;
		assertEquals(3, trackWithAGap(tm).size());
	}

	@Test
	public void anObjectWhoseNearestIsTakenGetsOnlyOneFurtherCandidate() {
		// frame 0: a at 20, b at 40; frame 1: b's at 31, then two whose nearest is a, at 12 and 13 from a
		ImagePlus imp = IJ.createImage("candidates", "8-bit black", 60, 60, 1, 3, 2);
		// Each entry is {x, y, frame}; 3x3 cubes over the three z slices.
		int[][] cubes = { { 20, 20, 1 }, { 40, 20, 1 }, { 31, 20, 2 }, { 8, 20, 2 }, { 20, 33, 2 } };
		for (int[] c : cubes)
			for (int dx = -1; dx <= 1; dx++)
				for (int dy = -1; dy <= 1; dy++)
					for (int z = 0; z < 3; z++)
						imp.getStack().setVoxel(c[0] + dx, c[1] + dy, imp.getStackIndex(1, z + 1, c[2]) - 1, 255);
		// A limit of 20 admits all distances here: 9 and 11 from b and a, and 12 and 13 from a.
		TrackMaker_3D.maxDistance = 20;
		ArrayList<ArrayList<int[]>> tracks = tm.trackData(tm.getDots(imp));
		// Exactly two tracks of two objects each: a takes only one of its two candidates, and the
		// other one starts no track.
		assertEquals(2, tracks.size());
		for (ArrayList<int[]> track : tracks) assertEquals(2, track.size());
	}
}
