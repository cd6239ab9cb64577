// Stand-in for the 3D ImageJ Suite class mcib3d.geom.Object3DVoxels (the suite is not served by
// any registry here; in Fiji the real suite takes its place). Only the members the plugins call.
package mcib3d.geom;

import java.util.LinkedList;

import com.github.quickhull3d.Point3d;
import com.github.quickhull3d.QuickHull3D;

public class Object3DVoxels extends Object3D {

	public Object3DVoxels(LinkedList<Voxel3D> voxels) {
		super(voxels);
	}

	/**
	 * The integer voxel positions inside the convex hull of this object's voxels, each voxel taken
	 * as a unit cube, so that flat or single-voxel sets still enclose themselves.
	 */
	public Object3DVoxels getConvexObject() {
		double[] corners = new double[voxels.size() * 24];
		int c = 0;
		for (Voxel3D v : voxels)
			for (int k = 0; k < 8; k++) {
				corners[c++] = v.x + ((k & 1) == 0 ? -0.5 : 0.5);
				corners[c++] = v.y + ((k & 2) == 0 ? -0.5 : 0.5);
				corners[c++] = v.z + ((k & 4) == 0 ? -0.5 : 0.5);
			}
		QuickHull3D hull = new QuickHull3D();
		hull.build(corners);
		Point3d[] points = hull.getVertices();
		int[][] faces = hull.getFaces();
		// outward normal and offset of each face (its vertices run counter-clockwise seen from outside)
		double[][] planes = new double[faces.length][4];
		double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (Point3d p : points) {
			double[] xyz = { p.x, p.y, p.z };
			for (int a = 0; a < 3; a++) {
				min[a] = Math.min(min[a], xyz[a]);
				max[a] = Math.max(max[a], xyz[a]);
			}
		}
		for (int f = 0; f < faces.length; f++) {
			Point3d p0 = points[faces[f][0]], p1 = points[faces[f][1]], p2 = points[faces[f][2]];
			double ux = p1.x - p0.x, uy = p1.y - p0.y, uz = p1.z - p0.z;
			double vx = p2.x - p0.x, vy = p2.y - p0.y, vz = p2.z - p0.z;
			double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
			planes[f] = new double[] { nx, ny, nz, nx * p0.x + ny * p0.y + nz * p0.z };
		}
		LinkedList<Voxel3D> inside = new LinkedList<Voxel3D>();
		for (int z = (int) Math.ceil(min[2]); z <= max[2]; z++)
			for (int y = (int) Math.ceil(min[1]); y <= max[1]; y++)
				for (int x = (int) Math.ceil(min[0]); x <= max[0]; x++) {
					boolean in = true;
					for (double[] pl : planes)
						if (pl[0] * x + pl[1] * y + pl[2] * z > pl[3] + 1e-9) {
							in = false;
							break;
						}
					if (in) inside.add(new Voxel3D(x, y, z, 255));
				}
		return new Object3DVoxels(inside);
	}

	/** The number of voxels, in unit calibration. */
	public double getVolumeUnit() {
		return voxels.size();
	}
}
