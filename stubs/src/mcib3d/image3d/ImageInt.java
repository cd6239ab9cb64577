// Stand-in for the 3D ImageJ Suite class mcib3d.image3d.ImageInt (the suite is not served by any
// registry here; in Fiji the real suite takes its place). Only the members the plugins call.
package mcib3d.image3d;

import ij.ImagePlus;
import ij.ImageStack;

/**
 * An integer view of an image stack: voxel (x, y, z) with z the 0-based slice index.
 */
public class ImageInt {
	final ImageStack stack;

	ImageInt(ImageStack stack) {
		this.stack = stack;
	}

	public static ImageInt wrap(ImagePlus imp) {
		return new ImageInt(imp.getStack());
	}

	public int sizeX() {
		return stack.getWidth();
	}

	public int sizeY() {
		return stack.getHeight();
	}

	public int sizeZ() {
		return stack.getSize();
	}

	public int getPixelInt(int x, int y, int z) {
		return (int) stack.getVoxel(x, y, z);
	}
}
