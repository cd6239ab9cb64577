// Stand-in for the 3D ImageJ Suite class mcib3d.geom.Objects3DPopulation (the suite is not served
// by any registry here; in Fiji the real suite takes its place). Only the members the plugins call.
package mcib3d.geom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import mcib3d.image3d.ImageInt;

public class Objects3DPopulation {
	final List<Object3D> objects = new ArrayList<Object3D>();

	/** One object per label 1..n of a label image, in label order. */
	public Objects3DPopulation(ImageInt labels) {
		List<LinkedList<Voxel3D>> groups = new ArrayList<LinkedList<Voxel3D>>();
		for (int z = 0; z < labels.sizeZ(); z++)
			for (int y = 0; y < labels.sizeY(); y++)
				for (int x = 0; x < labels.sizeX(); x++) {
					int label = labels.getPixelInt(x, y, z);
					if (label <= 0) continue;
					while (groups.size() < label) groups.add(new LinkedList<Voxel3D>());
					groups.get(label - 1).add(new Voxel3D(x, y, z, label));
				}
		for (LinkedList<Voxel3D> g : groups)
			if (!g.isEmpty()) objects.add(new Object3DVoxels(g));
	}

	public int getNbObjects() {
		return objects.size();
	}

	public Object3D getObject(int i) {
		return objects.get(i);
	}

	public int getIndexOf(Object3D object) {
		return objects.indexOf(object);
	}

	/** The object of this population whose centre is nearest to the given object's centre. */
	public Object3D closestCenter(Object3D object, boolean excludeTouching) {
		return kClosestCenter(object, 0, excludeTouching);
	}

	/** The k-th nearest object by centre distance, k counted from 0. */
	public Object3D kClosestCenter(final Object3D object, int k, boolean excludeTouching) {
		List<Object3D> sorted = new ArrayList<Object3D>(objects);
		Collections.sort(sorted, new Comparator<Object3D>() {
			public int compare(Object3D a, Object3D b) {
				return Double.compare(distance(object, a), distance(object, b));
			}
		});
		return sorted.get(k);
	}

	static double distance(Object3D a, Object3D b) {
		return Math.sqrt(Math.pow(a.getCenterX() - b.getCenterX(), 2) + Math.pow(a.getCenterY() - b.getCenterY(), 2)
				+ Math.pow(a.getCenterZ() - b.getCenterZ(), 2));
	}
}
