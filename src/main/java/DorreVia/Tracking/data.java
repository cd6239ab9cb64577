/*
 * Carries detection results and tracking settings from detection to tracking: arrays of area, x, y
 * and frame, plus the image, output directory, colour choice, watershed choice, optional rois and
 * track and gap ranges.
 */
package DorreVia.Tracking;

import ij.ImagePlus;
import ij.gui.Roi;

public class data{ // Class is designed for internal pipeline between methods within the program
	double[] area;
	double x[];
	double y[];
	double frame[];
	String directory;
	String ColorSet;
	Roi[] rois;
	ImagePlus imp;
	/**
	 * No constructor sets these, so they stay 0.0 until assigned elsewhere.
	 */
	double x_max;
	double y_max;

	String muSet;
	int trackRange;
	int gapRange;
	
	data(double[] area_,double[] x_,double[] y_,double[] frame_,String ColorSet_,ImagePlus imp_,String directory_,String muSet_,int TrR,int GR){
			area=area_;
			x=x_;
			y=y_;
			frame=frame_;
			directory=directory_;
			ColorSet=ColorSet_;
			imp=imp_;
			muSet=muSet_;
			trackRange=TrR;
			gapRange=GR;
	}
	/**
	 * Leaves muSet and rois null, so readers of those fields must handle null.
	 */
	data(double[] area_,double[] x_,double[] y_,double[] frame_,String ColorSet_,ImagePlus imp_,String directory_,int TrR,int GR){
		area=area_;
		x=x_;
		y=y_;
		frame=frame_;
		directory=directory_;
		ColorSet=ColorSet_;
		imp=imp_;
		trackRange=TrR;
		gapRange=GR;
	}
	/**
	 * Keeps the caller's roi array reference itself; muSet stays null.
	 */
	data(double[] area_,double[] x_,double[] y_,double[] frame_,String ColorSet_,ImagePlus imp_,String directory_,int TrR,int GR, Roi[] rois){
		area=area_;
		x=x_;
		y=y_;
		frame=frame_;
		directory=directory_;
		ColorSet=ColorSet_;
		imp=imp_;
		trackRange=TrR;
		gapRange=GR;
		this.rois=rois;
	}
	
	
	
}
