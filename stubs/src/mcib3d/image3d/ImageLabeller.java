// Stand-in for the 3D ImageJ Suite class mcib3d.image3d.ImageLabeller (the suite is not served by
// any registry here; in Fiji the real suite takes its place). Only the members the plugins call.
package mcib3d.image3d;

import ij.ImageStack;

public class ImageLabeller {

	/**
	 * Labels the 26-connected groups of non-zero voxels 1..n, in the order a scan over z, y and x
	 * first meets them.
	 */
	public ImageInt getLabels(ImageInt image) {
		int w = image.sizeX(), h = image.sizeY(), d = image.sizeZ();
		int[] parent = new int[w * h * d];
		for (int z = 0; z < d; z++)
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					int i = (z * h + y) * w + x;
					if (image.getPixelInt(x, y, z) == 0) {
						parent[i] = -1;
						continue;
					}
					parent[i] = i;
					// join with the neighbours already visited
					for (int dz = -1; dz <= 0; dz++)
						for (int dy = -1; dy <= 1; dy++)
							for (int dx = -1; dx <= 1; dx++) {
								int n = (dz * h + dy) * w + dx;
								if (n >= 0) continue;
								int nx = x + dx, ny = y + dy, nz = z + dz;
								if (nx < 0 || ny < 0 || nz < 0 || nx >= w || ny >= h) continue;
								int j = (nz * h + ny) * w + nx;
								if (parent[j] >= 0) union(parent, i, j);
							}
				}
		ImageStack labels = ImageStack.create(w, h, d, 32);
		int[] label = new int[parent.length];
		int count = 0;
		for (int i = 0; i < parent.length; i++) {
			if (parent[i] < 0) continue;
			int root = find(parent, i);
			if (label[root] == 0) label[root] = ++count;
			labels.setVoxel(i % w, (i / w) % h, i / (w * h), label[root]);
		}
		return new ImageInt(labels);
	}

	private static int find(int[] parent, int i) {
		while (parent[i] != i) {
			parent[i] = parent[parent[i]];
			i = parent[i];
		}
		return i;
	}

	// the smaller root wins, so every root is the first voxel of its group in scan order
	private static void union(int[] parent, int a, int b) {
		int ra = find(parent, a), rb = find(parent, b);
		if (ra < rb) parent[rb] = ra;
		else parent[ra] = rb;
	}
}
