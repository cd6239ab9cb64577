/*
 * Draws polylines through a series of 3D points by calling Adapted_Line3D_.makeLine on each
 * consecutive pair. getLines3D uses one value for every segment, while DistanceLines3D sets each
 * segment's value to its truncated length. run builds a black 8-bit 256-cube image, shows it and
 * draws a five-point path with radius 5.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.plugin.PlugIn;

public class Lines3D implements PlugIn{

	public void run(String arg) {
		ImagePlus imp;

		int size = 256;

		//create image
		imp = IJ.createImage("Untitled", "8-bit black", size, size, size);
		imp.show() ;
		
		IJ.log("Creating lines");
			
		imp.show() ;
		int[] xs = new int[5];
		xs[0] = 0;
		xs[1] = 100;
		xs[2] = 50;
		xs[3] = 200;
		xs[4] = 15;
		int[] ys = new int[5];
		ys[0] = 0;
		ys[1] = 15;
		ys[2] = 200;
		ys[3] = 34;
		ys[4] = 70;
		int[] zs = new int[5];
		zs[0] = 0;
		zs[1] = 50;
		zs[2] = 100;
		zs[3] = 150;
		zs[4] = 200;
		
		Lines3D L3D = new Lines3D();
		imp= L3D.DistanceLines3D( imp, xs, ys, zs, 5);
		
	}//end of run
	
	public ImagePlus getLines3D(ImagePlus imp, int[] xp, int[] yp, int[] zp, int c, int r){
		
		// Starting at 1 pairs each point with the one before it; fewer than two points draw
		// nothing.
		for(int i = 1; i<xp.length; i++){
			Adapted_Line3D_ al3d = new Adapted_Line3D_();
			imp = al3d.makeLine(imp,xp[i-1],yp[i-1],zp[i-1],xp[i],yp[i],zp[i],c,r);
		}
		return imp;
	}
	
	public ImagePlus DistanceLines3D(ImagePlus imp, int[] xp, int[] yp, int[] zp, int r){
		
		for(int i = 1; i<xp.length; i++){
			Adapted_Line3D_ al3d = new Adapted_Line3D_();
			// Example: (0,0,0) to (100,15,50) gives sqrt(10000+225+2500)=sqrt(12725)≈112.8, so the
			// segment is drawn with value 112.
			int c = (int) Math.sqrt(Math.pow(xp[i-1]-xp[i], 2)+Math.pow(yp[i-1]-yp[i],2)+Math.pow(zp[i-1]-zp[i],2));
			imp = al3d.makeLine(imp,xp[i-1],yp[i-1],zp[i-1],xp[i],yp[i],zp[i],c,r);
		}
		return imp;
	}
	
	
}//end of class
