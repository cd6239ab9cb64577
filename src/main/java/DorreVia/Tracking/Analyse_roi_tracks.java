/*
 * Turns every ROI in the ROI Manager into a Track3D and runs TrackMaker_3D's step, MSD and
 * heat-map analyses on them, saving three images as TIFFs in the temp directory. Each point of a
 * ROI becomes one time step: all points share the ROI's Z position and take consecutive frames
 * from its T position. The largest X or Y coordinate seen sets both the maximum distance and the
 * size of a blank square 8-bit canvas. The calls run in the order getSteps, then getData on each
 * per-track field, then the MSDs and the images.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Roi;
import ij.plugin.PlugIn;
import ij.plugin.frame.RoiManager;

import java.awt.Point;

public class Analyse_roi_tracks implements PlugIn {


	public void run(String arg) {
		RoiManager rm = RoiManager.getInstance2();
		double maxC=0;
		if (rm!=null && rm.getCount() >=1){
			Track3D[] t3ds =new Track3D[rm.getCount()];
			for (int i=0; i<rm.getCount(); i++){
				IJ.showProgress(.1);
				IJ.showProgress((double)i/rm.getCount());
				Roi cRoi=rm.getRoi(i);
				Point[] ps=cRoi.getContainedPoints();
				double[] xs = new double[ps.length];
				double[] ys = new double[ps.length];
				double[] zs = new double[ps.length];
				int[] ts = new int[ps.length];
				int startT=cRoi.getTPosition();
				int startZ=cRoi.getZPosition();
				for (int j=0; j<ps.length; j++){
					xs[j]=ps[j].getX();
					ys[j]=ps[j].getY();
					// maxC keeps the largest X or Y over all ROIs, e.g. points (30,12) and (5,40)
					// give 40.
					maxC=Math.max( maxC, ( ps[j].getX()>ps[j].getY() ? ps[j].getX() : ps[j].getY() ));
					zs[j]=startZ;
					// Point j is placed at frame startT+j, so a five-point ROI at T=3 spans frames
					// 3 to 7.
					ts[j]=startT+j;
				}
				t3ds[i]=new Track3D( xs, ys, zs, ts );
			}
			TrackMaker_3D t3d= new TrackMaker_3D();
			t3d.ImageDir=IJ.getDirectory("temp");
			IJ.log("No image open, data simulted, results saved in:"); IJ.log(t3d.ImageDir);
			t3d.maxDistance=maxC;
			// The cast truncates maxC, so a maximum of 40.7 gives a 40x40 image with one slice.
			t3d.imp= new ImagePlus("image", ImageStack.create((int)maxC,(int)maxC,1,8));
			t3d.lineThickness=2;

			t3d.getSteps(t3ds);
			t3d.getData(t3d.Speeds, false, true, true, "Speed");
			t3d.getData(t3d.Euclidians, false, true, true, "Euclidian");
			t3d.getData(t3d.Tortuosities, false, true, true, "Tortuosity");
			t3d.getData(t3d.Totals, false, true, true, "Totals");
			t3d.getData(t3d.MEs, false, true, true, "Maximal_Excursion");
			t3d.getData(t3d.XYAngles, false, true, true, "XY_Angles");
			double[][] data=t3d.getMSDs(t3ds);
			t3d.getMSDdata(data,  false,  true,  true);
			ImagePlus angleHeatMap=t3d.createAngleHeatMap( t3ds );
			ImagePlus trackHeatMap=t3d.createTrackHeatMap( t3ds );
			ImagePlus trackSpider=t3d.createTrackSpider( t3ds );
			String ts1=t3d.ImageDir+"trackSpider.tif";
			String ts2=t3d.ImageDir+"trackHeatmap.tif";
			String ts3=t3d.ImageDir+"angleHeatmap.tif";
			IJ.saveAs(trackSpider, "Tiff", ts1);
			IJ.saveAs(trackHeatMap, "Tiff", ts2);
			IJ.saveAs(angleHeatMap, "Tiff", ts3);


			IJ.showProgress(1);
		}else{
			IJ.log("Roi manager needs to be loaded and contain rois");
		}
	}

	public static void main(String[] args){

		//start ImageJ in test mode -- to see the window
		new ImageJ();
		// A RoiManager is created if none exists so run has one to read; a new one holds no ROIs,
		// so run only logs its message.
		RoiManager rm = RoiManager.getInstance2();
		if (rm==null) rm= new RoiManager();

		Analyse_roi_tracks art = new Analyse_roi_tracks();
		art.run(null);
	}

}
