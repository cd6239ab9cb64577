/*
 * Draws a straight line of a given value and radius into the image's stack in place, scaling the
 * pixel endpoints by the image calibration before passing them to ObjectCreator3D, and returns the
 * same ImagePlus.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.measure.Calibration;

import mcib3d.geom.ObjectCreator3D;

public class Adapted_Line3D_  {

	public ImagePlus makeLine(ImagePlus imp, int x0, int y0, int z0, int x1, int y1, int z1, int val, int r){

		ImageStack stack = imp.getStack() ;
		Calibration cal = imp.getCalibration() ;

		double resXY = 1.0 ;
		double resZ = 1.0 ;
		if (cal != null && cal.scaled()) {
			resXY = cal.getX(1) ;
			resZ = cal.getZ(1) ;
		}
		if (stack == null)
			IJ.log("No Stack !") ;
		else {
			ObjectCreator3D obj = new ObjectCreator3D(stack);
			// Example: with an X pixel width of 0.5, x0=10 becomes (int)(10*0.5)=5; an unscaled
			// image keeps factors of 1.
			obj.createLine((int)(x0*resXY), (int)(y0*resXY), (int)(z0*resZ),(int)(x1*resXY), (int)(y1*resXY), (int)(z1*resZ), val, r);
		}//end of else
		return imp ;
	}//end of makeLine


}//end of class
