/*
 * Detects foci in a single-channel image stack for tracking. run opens a user-chosen image and
 * reads the detection settings from Tracking_Configuration. It then blurs the image, optionally
 * enhances or convolves it, thresholds it and converts it to a mask. ParticleAnalyzer puts each
 * particle of every plane into a fresh RoiManager, and an average projection of the mask is saved
 * as HeatMap.tif. The original file is reopened and every ROI is re-measured on it to fill the
 * static arrays returned inside a data object; null is returned if a dialog is cancelled or the
 * image shape is refused.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Roi;
import ij.gui.WaitForUserDialog;
import ij.io.OpenDialog;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;
import ij.text.TextWindow;

import java.util.Calendar;

@SuppressWarnings("unused") @Deprecated
	
public class focidetection0517 {
	static ImagePlus imp;
	static ResultsTable rt= ResultsTable.getResultsTable();
	static RoiManager roiMan=RoiManager.getInstance();
	public static int nz,nt,TrL,TrR,GR;
	public int Sizeinframes,B;
  	public static int objs,Mobjs,numobj;
  	public static double MinC;
	public static double[] AreaArray,XMArray,YMArray,SlideArray;
	public static Roi[] RoiArray;
	
	public static data run() {
	  
		IJ.run("Close All", "");
		
		//Open image
        final OpenDialog od=new OpenDialog("Open Image","");
  	    final Calendar cur= Calendar.getInstance();
  	    IJ.log("Started at "+cur.getTime());
  	    final String directory=od.getDirectory();
        final String name=od.getFileName();
        final String path=directory+name;
        if(name==null) return null; // the user cancelled the dialog
        imp = IJ.openImage(path);
        imp.show();
        imp = WindowManager.getCurrentImage();
        imp.hide();
        
        //Checks if the image is 2D
        final int nDeep=imp.getNSlices();
        final int nTimes = imp.getNFrames();
        // Accepts one channel with either slices or frames as the stack axis; a 1-channel stack of
        // 5 slices and 20 frames is rejected.
        if(imp.getNChannels()>1 || (nDeep>1 && nTimes>1))	{
        	IJ.log("This tracking plugin was developped for 2-dimensional, 1-channel images.\nPlugin is stopping");
        	return null;
        }
	
	  	nz=1;objs=10;TrL=10;TrR=10;TrR=10;GR=1;MinC=0.5;
	  	         	
	  	// reads the settings for the foci detection algorithm from the tracking configuration
		final Tracking_Configuration TR=new Tracking_Configuration();
		// Entries 0 to 5 are the background, threshold method, track colour, signal-to-noise
		// level, ROI saving and watershed choices; entries 6 to 10 are minimum size, maximum size,
		// track range, gap range and minimum circularity, and a non-numeric entry makes the parse
		// calls throw.
		final String[] Config=TR.GetConfiguration("TrackingConfiguration");
		if(Config==null) return null; // the settings dialog was cancelled
		final String bckSet=Config[0];
		final String ThresholdSet=Config[1];
		final String ColorSet=Config[2];
		final String coSet=Config[3];
		final String saSet=Config[4];
		final String muSet=Config[5];
		objs =Integer.parseInt(Config[6]);
		Mobjs =Integer.parseInt(Config[7]);
		TrR =Integer.parseInt(Config[8]);
		GR =Integer.parseInt(Config[9]);
		MinC =Double.parseDouble(Config[10]);
		

    	IJ.run(imp,"8-bit", "");
    	// Area, centre of mass and stack position must be measured so that the Area, XM, YM and
    	// Slice columns read in the loop below exist.
    	IJ.run(imp, "Set Measurements...", "area center stack redirect=None decimal=5");
    		
    	// Low signal-to-noise images get a contrast stretch with 0.35% saturated pixels, written
    	// into the pixel values by Apply LUT before blurring.
    	if(coSet.equals("Low")) {
    		IJ.run(imp,"Enhance Contrast", "saturated=0.35 stack");
    		IJ.run(imp,"Apply LUT", "stack");		
    	}
    		
    	// Five passes of sigma 1 add their variances, giving roughly one blur of sigma sqrt(5),
    	// about 2.24 pixels.
    	for(int B=0;B<5;B++)  IJ.run(imp,"Gaussian Blur...", "sigma=1 stack");
    		
    	if(coSet.equals("High")) {	
    		IJ.run(imp, "Convolve...", "text1=[0 0 -1 -1 -1 0 0\n0 -1 -1 -1 -1 -1 0\n-1 -1 3 3 3 -1 -1\n-1 -1 3 4 3 -1 -1\n-1 -1 3 3 3 -1 -1\n0 -1 -1 -1 -1 -1 0\n0 0 -1 -1 -1 0 0\n] normalize stack");			

    		// Manual thresholding needs the image shown so the Threshold dialog acts on it, and
    		// the wait dialog blocks until the user confirms; otherwise the method and background
    		// are joined, as in "Default dark".
    		if(ThresholdSet.equals("Manual")) {
    			imp.show();
    			IJ.run("Threshold...");				
    			new WaitForUserDialog("Please press ok after adjusting threshold.").show();
    		}
    		else IJ.setAutoThreshold(imp, ThresholdSet+" "+bckSet);
    	}

    	if(coSet.equals("Low")) {
    		if(ThresholdSet.equals("Manual")) {
    			imp.show();
    			IJ.run("Threshold...");
    			new WaitForUserDialog("Please press ok after adjusting threshold.").show();
    		}else IJ.setAutoThreshold(imp, ThresholdSet+" "+bckSet);
    	}				

    	IJ.run(imp, "Options...", "iterations=1 count=1 black edm=Overwrite do=Nothing");
            	
    	IJ.run(imp, "Convert to Mask", "method=Default background=Dark black");
    	if(muSet.equals("Yes")) {
    		IJ.run(imp, "Watershed", "stack");
    	} 

    	//Start of detection algorithm
		final ImageProcessor ip=imp.getProcessor();      			
		if(roiMan==null) roiMan=new RoiManager();
		else {
			roiMan.close();
			roiMan=new RoiManager();
		}

		rt=ResultsTable.getResultsTable();
		rt.reset();
		// Keeps particles from objs to Mobjs in size and from MinC to 1.0 in circularity, adding
		// each one to the ROI manager.
		final ParticleAnalyzer PA= new ParticleAnalyzer(ParticleAnalyzer.ADD_TO_MANAGER+ParticleAnalyzer.SHOW_RESULTS, Measurements.AREA+Measurements.CENTER_OF_MASS+Measurements.SHAPE_DESCRIPTORS+Measurements.STACK_POSITION, rt, objs, Mobjs, MinC, 1.0);			
		ParticleAnalyzer.setRoiManager(roiMan);
		// Stack positions are 1-based, hence ss+1; the count is the larger of slices and frames
		// because at most one of them exceeds 1.
		for (int ss=0;ss<Math.max(nDeep, nTimes);ss++) {
			imp.setSlice(ss+1);
			PA.analyze(imp,ip);
		}
			
		final TextWindow tw=ResultsTable.getResultsWindow();
		if(tw!=null) tw.setVisible(false);
		
		// getDimensions holds slices at index 3 and frames at index 4. Averaging a 0/255 mask over
		// all planes gives each pixel 255 times the fraction of planes in which it was foreground,
		// for example 76.5 for 3 of 10 planes.
		int[] dim = imp.getDimensions();
		int max = Math.max(dim[3], dim[4]);
		IJ.run(imp, "Z Project...", "start=1 stop="+max+" projection=[Average Intensity]");
		ImagePlus Heat=IJ.getImage();
		Heat.hide();
		IJ.run(Heat, "Fire", "");
		IJ.run(Heat, "Enhance Contrast", "saturated=0.00");
		Heat.setTitle("Heat map cells");
		IJ.saveAs(Heat, "Tiff", directory+"HeatMap.tif");
		
		//Reopens the original image and stores the measurements of the detected objects
		imp=IJ.openImage(path);
		imp.show();
		imp.getWindow().setVisible(false);
		
		final Roi[] rois=roiMan.getRoisAsArray();
		numobj=rois.length;
		AreaArray=new double[numobj];
		XMArray=new double[numobj];
		YMArray=new double[numobj];
		SlideArray=new double[numobj];
		RoiArray=new Roi[numobj];
		// Sort reorders the manager, so index B follows the sorted list; rois serves only for the
		// count.
		roiMan.runCommand("Sort");
		// The mask rows are cleared, so row B holds the measurement of ROI B on the original image.
		rt.reset();
		for(int B=0;B<numobj;B++) {
			roiMan.select(imp,B);
			roiMan.runCommand("Measure");
			AreaArray[B]=rt.getValue("Area", B);
			XMArray[B]=rt.getValue("XM", B);
			YMArray[B]=rt.getValue("YM", B);
			// The selected ROI is stored alongside its measurements so that the data object keeps
			// the outline of each object.
			RoiArray[B]=roiMan.getSelectedRoisAsArray()[0];
			if(nDeep>nTimes) SlideArray[B]=rt.getValue("Slice", B);
			else  SlideArray[B]=rt.getValue("Slice", B);
		}
				
		if(saSet.equals("Yes")) roiMan.runCommand("Save",directory+"RoiSet.zip");
		roiMan.runCommand("Deselect");
		roiMan.runCommand("Delete");
		roiMan.close();
		
		IJ.log("Detection done!");
  		final data Data=new data (AreaArray,XMArray,YMArray,SlideArray,ColorSet,imp,directory,TrR,GR, RoiArray);
  		
  	return Data;
	}

}
