// Stand-in for the 3D ImageJ Suite class mcib3d.geom.Voxel3D (the suite is not served by any
// registry here; in Fiji the real suite takes its place). Only the members the plugins call.
package mcib3d.geom;

public class Voxel3D {
	final double x, y, z, value;

	public Voxel3D(double x, double y, double z, double value) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.value = value;
	}
}
