/*
 * Detects foci in an image stack and returns their measurements for tracking. run opens a
 * user-chosen image and asks for every detection setting in a GenericDialog built from the static
 * choice arrays. It then blurs the image, optionally enhances or convolves it, thresholds it and
 * converts it to a mask, before ParticleAnalyzer adds each particle of every plane to a fresh
 * RoiManager. The original file is then reopened and each ROI is re-measured on it to fill the
 * static arrays that are packed into a data object; the ROI manager and the results window stay
 * open afterwards.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.Roi;
import ij.gui.WaitForUserDialog;
import ij.io.OpenDialog;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;
import ij.text.TextWindow;

@SuppressWarnings("unused") @Deprecated 
public class focidetectionJoost {
	
	static ImagePlus imp;
	static ResultsTable rt= ResultsTable.getResultsTable();
	static RoiManager roiMan=RoiManager.getInstance();
	public static int nz,nt,TrL,TrR,GR;
	public int Sizeinframes,B;
  	public static int objs,numobj;
  	/**
  	 * The chosen strings are compared literally below, so renaming an entry changes which branch
  	 * runs.
  	 */
  	static String[] coChoice={"High","Low"};
  	/**
  	 * The chosen word is appended to the method name for automatic thresholding, as in "Default
  	 * dark".
  	 */
  	static String[] bckChoice={"dark","light"};
  	/**
  	 * Manual opens the interactive Threshold dialog; any other entry is passed to
  	 * IJ.setAutoThreshold as a method name.
  	 */
  	static String[] bckOption = {"Manual","Default", "Huang", "Intermodes", "IsoData", "Li", "MaxEntropy", "Mean", "MinError", "Minimum",
				"Moments", "Otsu", "Percentile", "RenyiEntropy", "Shanbag", "Triangle", "Yen"};
  	static String[] ColorOption={"Object","timed","black","cyan","blue","green","yellow","orange","red","magenta","white","none"};
  	static String[] saChoice={"Yes","No"};
  	static String[] muChoice={"Yes","No"};
	public static double[] AreaArray,XMArray,YMArray,SlideArray;
	public static double MinC;
	
	public static data run() {
	
		IJ.run("Close All", "");
		
		//Open image
        final OpenDialog od=new OpenDialog("Open Image","");
  	    final String directory=od.getDirectory();
        final String name=od.getFileName();
        final String path=directory+name;
        if(name==null) return null; // the user cancelled the dialog
        imp = IJ.openImage(path);
        imp.show();
        imp = WindowManager.getCurrentImage();
        imp.hide();
        final int nDeep=imp.getNSlices();
        final int nTimes = imp.getNFrames();
	
	  	// These defaults are shown in the dialog; objs, TrR, GR and MinC are then replaced by the
	  	// user's entries.
	  	nz=1;objs=10;TrL=10;TrR=10;TrR=10;GR=1;MinC=0.5;
	  	         	
	  	// opens a second gui to get the settings from the user for the foci detection algorithm
		/**
		 * @param bckChoice determines if the image is light on dark background or dark on light background for thesholding in the foci detection
		 * @param coChoice tests if you have high or low signal to noise, which is based on the amount of  "sure" objects
		 * @param bckOption determined which thresholding algorithm to use 
		 */
	  	
    	final GenericDialog gd = new GenericDialog("Settings");

		gd.addChoice("Light or dark background", bckChoice, bckChoice[0]);
		gd.addChoice("Which thresholding method do you want to use", bckOption, bckOption[1]);
		gd.addChoice("Select the color of your tracks", ColorOption, ColorOption[0]);
		gd.addChoice("High or low signal to noise; cutoff=3", coChoice, coChoice[0]);
		gd.addChoice("Do you want the detected foci saved as ROI file?", saChoice, saChoice[0]);
		gd.addChoice("Do you want watershedding?", muChoice, muChoice[1]);
		gd.addNumericField("Expected minimum object size:", objs, 0);
		gd.addNumericField("Set track range:", TrR, 0);
		gd.addNumericField("Set gap range:", GR, 0);
		gd.addNumericField("Set minimum circulartity:", MinC, 2);
		gd.showDialog();
		
		// Values must be read in the order in which the fields were added: six choices first, then
		// four numbers.
		final String bckSet=gd.getNextChoice();
		final String ThresholdSet=gd.getNextChoice();
		final String ColorSet=gd.getNextChoice();
		final String coSet=gd.getNextChoice();
		final String saSet=gd.getNextChoice();
		final String muSet=gd.getNextChoice();
		// The casts truncate, so an entry of 7.9 becomes 7.
		objs=(int)gd.getNextNumber();
		TrR=(int)gd.getNextNumber();
		GR=(int)gd.getNextNumber();
		MinC=gd.getNextNumber();


    	IJ.run(imp,"8-bit", "");
    	IJ.run(imp, "Set Measurements...", "area center stack redirect=None decimal=5");
    		
    	// Low signal-to-noise images get a contrast stretch with 0.35% saturated pixels, written
    	// into the pixel values by Apply LUT before blurring.
    	if("Low".equals(coSet)) {
    		IJ.run(imp,"Enhance Contrast", "saturated=0.35 stack");
    		IJ.run(imp,"Apply LUT", "stack");		
    	}
    		
    	// Five passes of sigma 1 add their variances, giving roughly one blur of sigma sqrt(5),
    	// about 2.24 pixels.
    	for(int B=0;B<5;B++)  IJ.run(imp,"Gaussian Blur...", "sigma=1 stack");
    		
    	if("High".equals(coSet)) {	
    		IJ.run(imp, "Convolve...", "text1=[0 0 -1 -1 -1 0 0\n0 -1 -1 -1 -1 -1 0\n-1 -1 3 3 3 -1 -1\n-1 -1 3 4 3 -1 -1\n-1 -1 3 3 3 -1 -1\n0 -1 -1 -1 -1 -1 0\n0 0 -1 -1 -1 0 0\n] normalize stack");			

    		// Manual thresholding needs the image shown so the Threshold dialog acts on it, and
    		// the wait dialog blocks until the user confirms; otherwise the method and background
    		// are joined, as in "Default dark".
    		if("Manual".equals(ThresholdSet)) {
    			imp.show();
    			IJ.run("Threshold...");				
    			new WaitForUserDialog("Please press ok after adjusting threshold.").show();
    		}else IJ.setAutoThreshold(imp, ThresholdSet+" "+bckSet);				
    	}

    	if("Low".equals(coSet)) {
    		if("Manual".equals(ThresholdSet)) {
    			imp.show();
    			IJ.run("Threshold...");
    			new WaitForUserDialog("Please press ok after adjusting threshold.").show();
    		}else IJ.setAutoThreshold(imp, ThresholdSet+" "+bckSet);
    	}				

    	IJ.run(imp, "Options...", "iterations=1 count=1 black edm=Overwrite do=Nothing");
            	
    	IJ.run(imp, "Convert to Mask", "method=Default background=Dark black");
    	if("Yes".equals(muSet)) {
    			IJ.run(imp, "Watershed", "stack");
    	} 


    	//Start of detection algorithm
		final ImageProcessor ip=imp.getProcessor();      			
		// A new manager starts empty, so the ROI indices used below count only this run's
		// particles.
		if(roiMan==null) roiMan=new RoiManager();
		else {
			roiMan.close();
			roiMan=new RoiManager();
		}

		rt=ResultsTable.getResultsTable();
		rt.reset();
		// Keeps particles from objs to a fixed 500 in size and from MinC to 1.0 in circularity.
		final ParticleAnalyzer PA= new ParticleAnalyzer(ParticleAnalyzer.ADD_TO_MANAGER+ParticleAnalyzer.SHOW_RESULTS, Measurements.AREA+Measurements.CENTER_OF_MASS+Measurements.SHAPE_DESCRIPTORS+Measurements.STACK_POSITION, rt, objs, 500, MinC, 1.0);			
		ParticleAnalyzer.setRoiManager(roiMan);
		// Runs one pass per slice or per frame, whichever count is larger; stack positions are
		// 1-based, hence ss+1.
		for (int ss=0;ss<Math.max(nDeep, nTimes);ss++) {
			imp.setSlice(ss+1);
			PA.analyze(imp,ip);
		}
			
		final TextWindow tw=ResultsTable.getResultsWindow();
		if(tw!=null) tw.setVisible(false);
		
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
			if(nDeep>nTimes) SlideArray[B]=rt.getValue("Slice", B);
			else  SlideArray[B]=rt.getValue("Slice", B);
		}
				
		// The ROIs stay in the manager after saving, as does the results window made visible
		// below.
		if("Yes".equals(saSet)) roiMan.runCommand("Save",directory+"RoiSet.zip");
		IJ.log("Detection done!");
  		final data Data=new data (AreaArray,XMArray,YMArray,SlideArray,ColorSet,imp,directory,TrR,GR);
  		ResultsTable.getResultsWindow().setVisible(true);
  		
  	return Data;
	}

}
