// Stand-in for the 3D ImageJ Suite class mcib3d.geom.Object3D (the suite is not served by any
// registry here; in Fiji the real suite takes its place). Only the members the plugins call.
package mcib3d.geom;

import java.util.LinkedList;

/**
 * A set of voxels; x and y in pixels, z the 0-based slice index.
 */
public abstract class Object3D {
	final LinkedList<Voxel3D> voxels;

	Object3D(LinkedList<Voxel3D> voxels) {
		this.voxels = voxels;
	}

	public double getCenterX() {
		double sum = 0;
		for (Voxel3D v : voxels) sum += v.x;
		return sum / voxels.size();
	}

	public double getCenterY() {
		double sum = 0;
		for (Voxel3D v : voxels) sum += v.y;
		return sum / voxels.size();
	}

	public double getCenterZ() {
		double sum = 0;
		for (Voxel3D v : voxels) sum += v.z;
		return sum / voxels.size();
	}

	/** One line per voxel: x y z value. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Voxel3D v : voxels) sb.append(v.x).append(' ').append(v.y).append(' ').append(v.z).append(' ').append(v.value).append('\n');
		return sb.toString();
	}
}
