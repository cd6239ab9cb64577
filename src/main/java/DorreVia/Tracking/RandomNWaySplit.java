/*
 * Samples 10000 random unit directions and prints, for each of 200 bins, how many x, y and z
 * components fell into it, along with three further columns.
 */
package DorreVia.Tracking;

/**
 * Generate a list of random directions using spherical coordinates.
 * 
 * 
 */
@Deprecated
public class RandomNWaySplit {
	public static void main(String... args) {

		int[] xhist = new int[200];
		int[] yhist = new int[200];
		int[] zhist = new int[200];
		int[] xhist2 = new int[200];
		int[] yhist2 = new int[200];
		int[] zhist2 = new int[200];

		for (int i = 0; i < 10000; i++) {
			double theta = Math.random() * Math.PI * 2;
			// Taking z uniform in [-1, 1] with a uniform azimuth theta spreads the directions
			// evenly over the sphere.
			double adz = Math.random() * 2 - 1;
			double adx = Math.sqrt(1 - Math.pow(adz, 2)) * Math.cos(theta);
			double ady = Math.sqrt(1 - Math.pow(adz, 2)) * Math.sin(theta);

			// Truncation maps a component to a bin. For example, -0.456 gives -45, which is bin
			// 55, and every value strictly between -0.01 and 0.01 lands in bin 100.
			xhist[(int) (adx * 100) + 100] = xhist[(int) (adx * 100) + 100] + 1;
			yhist[(int) (ady * 100) + 100] = yhist[(int) (ady * 100) + 100] + 1;
			zhist[(int) (adz * 100) + 100] = zhist[(int) (adz * 100) + 100] + 1;
		}
		for (int i = 0; i < 200; i++) {
			System.out.println(i + "," + xhist[i] + "," + yhist[i] + ","
					+ zhist[i] + "," + xhist2[i] + "," + yhist2[i] + ","
					+ zhist2[i]);
		}

	}
}
