package DorreVia.Tracking;

/**
 * One track: the object centres x, y, z at the time points t, in order.
 */
public class Track3D {
	double[] x;
	double[] y;
	double[] z;
	int[] t;

	public Track3D(double[] x, double[] y, double[] z, int[] t) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.t = t;
	}
}
