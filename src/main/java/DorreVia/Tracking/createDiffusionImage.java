package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.gui.OvalRoi;
import ij.gui.Roi;

public class createDiffusionImage {
	/**
	 * Builds a synthetic 8-bit hyperstack of moving spots for testing; mChoice 0 is Brownian, 1
	 * active, 2 constrained.
	 */
	public static ImagePlus createTestImage() {
		//Create dialog to acquire from the user the parameters for the test image
		GenericDialog createChoice = new GenericDialog("");
		String[] difChoice = { "Brownian", "Active", "Constrained" };
		createChoice.addChoice("Type of movement",difChoice,difChoice[0]);
		createChoice.addNumericField("X-size", 512, 0);
		createChoice.addNumericField("Y-size", 512, 0);
		createChoice.addNumericField("Z-size", 100, 0);
		createChoice.addNumericField("T-size", 100, 0);
		createChoice.addNumericField("Number of spots", 25, 0);
		createChoice.addNumericField("Diffusion speed (in pixels)", 25, 0);
		createChoice.addNumericField("Active speed (in pixels)", 25, 0);
		createChoice.addNumericField("Size of constrained region (xy)", 25, 0);
		createChoice.addNumericField("Size of constrained region (z)", 11, 0);
		createChoice.showDialog();
		
		//Define the variables with the input
		int nX = (int) createChoice.getNextNumber();
		int nY = (int) createChoice.getNextNumber();
		int nZ = (int) createChoice.getNextNumber();
		int nT = (int) createChoice.getNextNumber();
		int nBalls = (int) createChoice.getNextNumber();
		int DifSpeed = (int) createChoice.getNextNumber();
		int actSpeed = (int) createChoice.getNextNumber();
		int ConSizeXY = (int) createChoice.getNextNumber();
		int ConSizeZ = (int) createChoice.getNextNumber();
		// Choice and number reads are separate sequences in GenericDialog, so reading the choice
		// last still gets the first choice.
		int mChoice = createChoice.getNextChoiceIndex();

		//Create the image itself
		ImagePlus image = IJ.createImage("HyperStack", "8-bit grayscale-mode", nX, nY, 1, nZ, nT);
		
		
		//Reiterate the number of spots and fill in the starting positions
		for (int i = 0; i < nBalls; i++) {
			int sx = (int)((Math.random() * nX)-12)+6;
			int sy = (int)((Math.random() * nY)-12)+6;
			int sz = (int)(Math.random() * (nZ-10))+5;
			int bx = sx;
			int by = sy;
			int bz = sz;
			double adx=0;
			double ady=0;
			double adz=0;
			if(mChoice==1){
				//Add a random movement vector if we are moving with the active type
				double theta=(Math.random())*Math.PI*2;
				// A uniform z in [-1, 1] with a uniform angle gives a direction spread evenly over
				// the sphere; z=0.6 leaves 0.8 for the xy part.
				adz=((Math.random()*2)-1);
				adx=((Math.sqrt(1-Math.pow(adz, 2)))*Math.cos(theta));
				ady=((Math.sqrt(1-Math.pow(adz, 2)))*Math.sin(theta));
				// The active drift is fixed per spot and added on every frame.
				adz*=actSpeed;
				adx*=actSpeed;
				ady*=actSpeed;
			}
			//For every spot we go through all the time points
			for (int k = 0; k < nT; k++) {
				//Draw the spot as filled ovals over seven slices, largest in the middle slice
				image.setPositionWithoutUpdate(1, sz-3, k+1);
				Roi r=new OvalRoi(sx,sy,1,1);
				image.setRoi(r);
				IJ.run(image, "Fill", "slice");
				image.setPositionWithoutUpdate(1, sz-2, k+1);
				r=new OvalRoi(sx,sy,2,2);
				image.setRoi(r);
				IJ.run(image, "Fill", "slice");
				image.setPositionWithoutUpdate(1, sz-1, k+1);
				r=new OvalRoi(sx,sy,3,3);
				image.setRoi(r);
				IJ.run(image, "Fill", "slice");
				image.setPositionWithoutUpdate(1, sz, k+1);
				r=new OvalRoi(sx,sy,4,4);
				image.setRoi(r);
				IJ.run(image, "Fill", "slice");
				image.setPositionWithoutUpdate(1, sz+1, k+1);
				r=new OvalRoi(sx,sy,3,3);
				image.setRoi(r);
				IJ.run(image, "Fill", "slice");
				image.setPositionWithoutUpdate(1, sz+2, k+1);
				r=new OvalRoi(sx,sy,2,2);
				image.setRoi(r);
				IJ.run(image, "Fill", "slice");
				image.setPositionWithoutUpdate(1, sz+3, k+1);
				r=new OvalRoi(sx,sy,1,1);
				image.setRoi(r);
				IJ.run(image, "Fill", "slice");
				//Add a random vector and normalize (with modifier DifSpeed)
				double theta=(Math.random())*Math.PI*2;
				double dz=((Math.random()*2)-1);
				double dx=((Math.sqrt(1-Math.pow(dz, 2)))*Math.cos(theta));
				double dy=((Math.sqrt(1-Math.pow(dz, 2)))*Math.sin(theta));
				dx*=DifSpeed;
				dy*=DifSpeed;
				dz*=DifSpeed;
				// Add the active responsive vector
				dx+=adx;
				dy+=ady;
				dz+=adz;
				//Move the spot accordingly and convert to an integer
				sx=(int)(sx+dx);
				sy=(int)(sy+dy);
				sz=(int)(sz+dz);
				//Check if we are in the constrained type and if we exceed, then set equal
				if(mChoice==2){
					if(sx>(bx+ConSizeXY))
						sx=bx+ConSizeXY;
					else if(sx<(bx-ConSizeXY))
						sx=bx-ConSizeXY;
					if(sy>(by+ConSizeXY))
						sy=by+ConSizeXY;
					else if(sy<(by-ConSizeXY))
						sy=by-ConSizeXY;
					if(sz>(bz+ConSizeZ))
						sz=bz+ConSizeZ;
					else if(sz<(bz-ConSizeZ)){
						sz=bz-ConSizeZ;	
					}
				}
				//Now check if the spot is still within bounds, if not force the spot to be in the bounds
				if (sx<0)
					sx=0;
				else if(sx>nX)
					sx=nX;
				if (sy<0)
					sy=0;
				else if(sy>nY)
					sy=nY;
				if (sz<4)
					sz=4;
				else if(sz>(nZ-4))
					sz=nZ-4;
			}
		}
		//Adapt the properties of the image, pixel width and height are 1 (it is in pixels), voxel depth is 5.12
		IJ.run(image, "Properties...",
				"unit=pixel pixel_width=1.0000 pixel_height=1.0000 voxel_depth=5.12");
		//return the new image
		
		return image;

	}

}
