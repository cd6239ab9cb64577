// Stand-in for the 3D ImageJ Suite class mcib3d.geom.ObjectCreator3D (the suite is not served by
// any registry here; in Fiji the real suite takes its place). Only the members the plugins call.
package mcib3d.geom;

import ij.ImageStack;

public class ObjectCreator3D {
	final ImageStack stack;

	public ObjectCreator3D(ImageStack stack) {
		this.stack = stack;
	}

	/** Sets every voxel within distance r of the segment to val; z is the 0-based slice index. */
	public void createLine(int x0, int y0, int z0, int x1, int y1, int z1, int val, int r) {
		double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
		double len2 = dx * dx + dy * dy + dz * dz;
		for (int z = Math.max(0, Math.min(z0, z1) - r); z <= Math.min(stack.getSize() - 1, Math.max(z0, z1) + r); z++)
			for (int y = Math.max(0, Math.min(y0, y1) - r); y <= Math.min(stack.getHeight() - 1, Math.max(y0, y1) + r); y++)
				for (int x = Math.max(0, Math.min(x0, x1) - r); x <= Math.min(stack.getWidth() - 1, Math.max(x0, x1) + r); x++) {
					// the nearest point of the segment lies at fraction t from (x0, y0, z0)
					double t = len2 == 0 ? 0 : ((x - x0) * dx + (y - y0) * dy + (z - z0) * dz) / len2;
					t = Math.max(0, Math.min(1, t));
					double ex = x0 + t * dx - x, ey = y0 + t * dy - y, ez = z0 + t * dz - z;
					if (ex * ex + ey * ey + ez * ez <= (double) r * r) stack.setVoxel(x, y, z, val);
				}
	}
}
