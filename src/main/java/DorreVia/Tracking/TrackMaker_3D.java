/*
 * Tracks labelled objects through the frames of a 3D time-lapse stack and derives motion measures
 * from the resulting tracks. The constructor drives one fixed pipeline. Menu loads or asks for
 * settings into static fields, and getDots labels each frame into an object population. trackData
 * then links mutual nearest neighbours between consecutive frames, and linkTracks joins tracks
 * across skipped frames. AnalyzeTracks draws the tracks and turns them into Track3D coordinate
 * arrays kept in the static t3ds, which every later measure and summary image reads, so Menu and
 * AnalyzeTracks must run first.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.Line;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.measure.ResultsTable;
import ij.plugin.Duplicator;
import ij.plugin.PlugIn;
import ij.plugin.ZProjector;
import ij.plugin.frame.RoiManager;

import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;

import mcib3d.geom.Object3D;
import mcib3d.geom.Object3DVoxels;
import mcib3d.geom.Objects3DPopulation;
import mcib3d.geom.Voxel3D;
import mcib3d.image3d.ImageInt;
import mcib3d.image3d.ImageLabeller;

import mcib_plugins.tools.RoiManager3D_2;

/**
 * Runs as an ImageJ plugin through run, or directly through the three-argument constructor.
 * Settings live in static fields, so they persist between runs in one session and are shared by
 * all instances.
 */
public class TrackMaker_3D implements PlugIn{
	
	/**
	 * Feature switches filled by Menu, either from the saved settings file or from the dialog; the
	 * constructor reads them to decide which measures are computed, shown and saved.
	 */
	static boolean MSD;
	static boolean speed;
	static boolean plot;
	static boolean saveTracks;
	static boolean showData;
	static boolean saveData;
	static boolean averages;
	static boolean EUD;
	static boolean MME;
	static boolean CHV;
	static boolean Tort;
	static boolean Total;
	static boolean Keep;
	static boolean THV;
	static boolean Angles;
	static boolean trackHist;
	/**
	 * Image being tracked; its title prefixes every saved file name, and its width, height, slice
	 * and frame counts size the output canvases and the length histogram.
	 */
	static ImagePlus imp;
	static int lineThickness;
	/**
	 * Number of consecutive track points in each window passed to getCHVs.
	 */
	static int LCHlen;
	/**
	 * Upper bound of the gap loop in linkTracks, which runs range from 1 to maxTSkipped-1; with
	 * the default of 5, a track end and a track start whose frame indices differ by 1 to 4 can be
	 * joined.
	 */
	static int maxTSkipped;
	/**
	 * Tracks with fewer points than this are dropped by filterTrackLength, and this value is the
	 * first row of the length histogram.
	 */
	static int minLength;
	/**
	 * Distance limit used three ways: for a frame-to-frame match in trackData, for a gap link in
	 * linkTracks, and, truncated to int and doubled, as the side of the angle heat map canvas.
	 */
	static double maxDistance;
	/**
	 * Per-frame penalty in linkTracks: a gap of range frames adds (range*distPenalty)^2 to the
	 * squared distance, so with penalty 2 and a 3-frame gap, two touching ends still cost 6.
	 */
	static double distPenalty;
	/**
	 * Tracks as coordinate arrays; AnalyzeTracks fills it with every linked track, then the
	 * constructor replaces it with the length-filtered array used by every measure and summary
	 * image.
	 */
	static Track3D[] t3ds;
	/**
	 * Output directory; file names are concatenated straight onto it, so it must end with a path
	 * separator.
	 */
	static String ImageDir;
	
	/**
	 * Per-track step measures filled together by getSteps; each row has one entry per step, which
	 * is the point count minus one.
	 */
	double[][] Euclidians;
	double[][] Tortuosities;
	double[][] Speeds;
	double[][] Totals;
	double[][] MEs; 
	double[][] XZAngles;
	double[][] XYAngles;

    @Override
    public void run(String arg) {
    	// The Draw and Clear commands used for the track images take these colours, giving white
    	// tracks on a black background.
    	IJ.setForegroundColor(255, 255, 255);
		IJ.setBackgroundColor(0, 0, 0);
		//Close previous manager
		RoiManager rmt = RoiManager.getInstance();
		if (rmt!=null) rmt.close(); 
		//Close previous windows
		Window[] niw =  WindowManager.getAllNonImageWindows();
		String[] Sta = WindowManager.getNonImageTitles();
		// Titles and windows come as two parallel arrays, so index i names window i. The Log
		// window is kept because all progress messages of the run go there; every other title is
		// logged before its window is removed.
		for (int i = niw.length-1; i >=0 ; i--){
			if (!Sta[i].equals("Log")){
				IJ.log(Sta[i]);
				niw[i].removeNotify();
				WindowManager.removeWindow(niw[i]);
			}
		}
		IJ.log("Closing old result windows");
		// Without an open image, the image returned by createDiffusionImage.createTestImage is
		// tracked and the dialog is always shown. With an image, showMenu is false, so saved
		// settings are used silently unless Menu finds none.
		if (WindowManager.getCurrentImage()==null){
			// Makes ResultsTable saving write .csv files with column headers and row numbers, the
			// format of every table saved below and of the settings file Menu reads back.
			IJ.run("Input/Output...", "jpeg=85 gif=-1 file=.csv use_file save_column save_row");
			ImagePlus image =  createDiffusionImage.createTestImage();
			image.show();
			getImageDir();
			new TrackMaker_3D(image, true, null);
		}
		else{
			getImageDir();
			IJ.run("Input/Output...", "jpeg=85 gif=-1 file=.csv use_file save_column save_row");
			new TrackMaker_3D(IJ.getImage(), false, null);
		}		
    }

	/**
	 * Takes the directory the current image was loaded from. An image without original file info
	 * gives a null pointer, which switches the output to the ImageJ temp directory. The result is
	 * also stored in the static ImageDir.
	 */
	public String getImageDir() {
		try{
			ImageDir = IJ.getImage().getOriginalFileInfo().directory;
		}catch(NullPointerException np){
			ImageDir = IJ.getDirectory("temp");
			IJ.log("No storage directory found, results saved in:");
			IJ.log(ImageDir);
		}
		return ImageDir;
	}
	
    /**
     * Runs the whole analysis inside the constructor. When storelocation is not null it replaces
     * the image's own directory as the output folder. Nothing beyond logging runs if the settings
     * dialog is cancelled.
     */
    public TrackMaker_3D(ImagePlus imp, boolean showMenu, String storelocation) {
		Calendar cal;
		SimpleDateFormat sdf;
		
		//Use user defined directory to store results
		if (storelocation!= null) ImageDir = storelocation;
		else ImageDir = getImageDir();
		
		TrackMaker_3D.imp = imp;
		boolean goOn = Menu(showMenu);
		if (goOn){
			cal = Calendar.getInstance();
			sdf = new SimpleDateFormat("HH:mm:ss");
			IJ.log("Finding objects" + sdf.format(cal.getTime()));
	        //create populations from dots
			ArrayList<Objects3DPopulation> output = getDots(imp);
			
			//link populations into tracks
			cal = Calendar.getInstance();
			IJ.log("Starting tracking" + sdf.format(cal.getTime()));
			// Tracks hold {frame, object index} pairs that index into output, so output must stay
			// unchanged until AnalyzeTracks has read the centres.
			ArrayList<ArrayList<int[]>> Tracks = trackData(output);
			cal = Calendar.getInstance();
			IJ.log("Finished tracking" + sdf.format(cal.getTime()));
			// Copy of frame 1 with all slices of channel 1; AnalyzeTracks clears it and uses it
			// only as a black canvas of the right size for drawing tracks.
			ImagePlus temp =  new Duplicator().run(imp,1,1,1,imp.getNSlices(),1,1);
			
			//link tracks
			ArrayList<ArrayList<int[]>> LinkedTracks = linkTracks(Tracks, output);
			
			// Builds t3ds from the linked tracks as a side effect; nothing below may read t3ds
			// before this call.
			ImagePlus tracksImage = AnalyzeTracks(LinkedTracks, temp, output);
			
			if (showData) tracksImage.show();
			if (saveData) IJ.log("Saving data in " + ImageDir);

			cal = Calendar.getInstance();
			IJ.log("Filtering too short tracks" + sdf.format(cal.getTime()));
			// Filtering happens after drawing, so the 3D track image and the saved 3D track
			// objects still include tracks shorter than minLength, while every table and 2D image
			// below uses only the kept tracks.
			t3ds = filterTrackLength(t3ds,minLength);
			IJ.log(""+t3ds.length);
			// Stops the run when no track is long enough, so no measure or image is built from an
			// empty array.
			if (t3ds.length==0){IJ.log("No tracks left after filtering");return;}
			getTrackData(t3ds ,showData, saveData);
		
			cal = Calendar.getInstance();
			IJ.log("Starting calculations " + sdf.format(cal.getTime()));
			
			//MSD analysis
			if (MSD){
				IJ.log("Calculating MSD");
				double[][] MSDs = getMSDs(t3ds);
				getMSDdata(MSDs, showData, saveData, averages);
			}
			
			//Speed analysis
			if (speed|| EUD|| Tort || Total || MME) {
				// getSteps fills all seven step arrays at once. The angle output is nested in this
				// block, so Angles yields tables only when at least one of the five measures in
				// the condition is also selected.
				getSteps(t3ds);

				if (speed){
					IJ.log("Calculating speed");
					getData(Speeds, showData, saveData, averages, "Speed");
				}
				if (EUD){
					IJ.log("Calculating Euclidian distance");
					getData(Euclidians, showData, saveData, averages, "Euclidian");
				}
				if (Tort){
					IJ.log("Calculating tortuosity");
					getData(Tortuosities, showData, saveData, averages, "Tortuosity");
				}
				if (Total){
					IJ.log("Calculating total distance");
					getData(Totals, showData, saveData, averages, "Totals");
				}
				if (MME){
					IJ.log("Calculating mean maximal excursion");
					getData(MEs, showData, saveData, averages, "Maximal_Excursion");
				}
				if(Angles){
					IJ.log("Calculating angles");
					getData(XZAngles, showData, saveData, averages, "XZ_Angles");
					getData(XYAngles, showData, saveData, averages, "XY_Angles");
				}
			}
			if (CHV){
				cal = Calendar.getInstance();
				IJ.log("Starting Local Convex Hull " + sdf.format(cal.getTime()));
				// Tracks shorter than LCHlen points get a null row, which getData writes as a
				// track number with no values.
				double[][] CHVs = getCHVs(t3ds,LCHlen);
				getData(CHVs, showData, saveData, averages, "Convex_Hull_Volume");
			}
			if (THV){
				cal = Calendar.getInstance();
				IJ.log("Starting Total Convex Hull " + sdf.format(cal.getTime()));
				double[][] THVs = getTHVs(t3ds);
				getData(THVs, showData, saveData, averages, "Total_Hull_Volume");
			}
			if(trackHist){
				cal = Calendar.getInstance();
				IJ.log("Calculating track length histogram" + sdf.format(cal.getTime()));
				// One row per track length, from minLength up to the frame count of the image.
				double[][] trackHistogram = getTHist(t3ds);
				getHistData(trackHistogram, showData, saveData, averages, "Track_Length_Histogram");
			}
			
			cal = Calendar.getInstance();
			// The four summary images are always built from the filtered tracks; only showing and
			// saving them depend on the options.
			ImagePlus trackSpider = createTrackSpider(t3ds);
			ImagePlus trackSpiderZ = createTrackSpiderZ(t3ds);
			ImagePlus trackHeatMap = createTrackHeatMap(t3ds);
			ImagePlus angleHeatMap = createAngleHeatMap(t3ds);
			if (showData) {
				trackSpider.show();
				trackSpiderZ.show();
				trackHeatMap.show();
				angleHeatMap.show();
			}
			if (saveData){
				// Each name is the image title plus a fixed suffix inside ImageDir, so a second
				// run on the same image overwrites these files.
				String ts1 = ImageDir + imp.getTitle() + "_" + "trackSpider.tif";
				String ts4 = ImageDir + imp.getTitle() + "_" + "trackSpiderXZ.tif";
				String ts2 = ImageDir + imp.getTitle() + "_" + "trackHeatmap.tif";
				String ts3 = ImageDir + imp.getTitle() + "_" + "angleHeatmap.tif";
				IJ.saveAs(trackSpider,"Tiff", ts1);
				IJ.saveAs(trackSpiderZ,"Tiff", ts4);
				IJ.saveAs(trackHeatMap,"Tiff", ts2);
				IJ.saveAs(angleHeatMap,"Tiff", ts3);
			}
			IJ.log("Tracking finished " + sdf.format(cal.getTime()));
		}
		else IJ.log("User canceled");
     }
	
	/**
	 * Builds a cumulative length histogram. Row r stands for length minLength+r, and each track of
	 * length L adds one to every row from minLength to L, so a count is the number of tracks at
	 * least that long. With minLength 3, a 5-point track adds one to the rows for 3, 4 and 5.
	 * Expects filtered tracks no longer than the frame count.
	 */
	public double[][] getTHist(Track3D[] t3) {
		// Returns null when there are fewer frames than minLength, as no length row can exist.
		if (imp.getNFrames()-minLength+1>0){
			double[][] TH = new double[imp.getNFrames()-minLength+1][2];
			for (int i = 0; i<TH.length; i++){
				TH[i][0]=minLength+i;
				TH[i][1]=0;
			}
			for (int i =0; i< t3.length; i++){
				for (int j = minLength-1; j< t3[i].x.length; j++){
					TH[j+1-minLength][1]++;
				}
			}
			return TH;
		}
		else return null;
	}

	/**
	 * Keeps tracks with at least minLength points, in their original order; a minLength of 0 or 1
	 * keeps all of them.
	 */
	public Track3D[] filterTrackLength(Track3D[] t3, int minLength) {
		ArrayList<Track3D> at3d = new ArrayList<Track3D>();
		for (int i = 0; i< t3.length; i++){
			if(t3[i].x.length>=minLength) at3d.add(t3[i]);
		}
		
		Track3D[] newt3d = new Track3D[at3d.size()];
		for (int i = 0; i< at3d.size(); i++) newt3d[i]=at3d.get(i);
		return newt3d;
	}

	public TrackMaker_3D() {
		
	}
	
	/**
	 * Draws every XY step of every track as a vector from the canvas centre, so the summed image
	 * shows how often each displacement occurs. The cast applies before the doubling, so
	 * maxDistance 10.7 gives a 20-pixel square whose vectors start at (10.7, 10.7).
	 */
	public ImagePlus createAngleHeatMap(Track3D[] cTracks) {
		ImageStack trSp = new ImageStack((int) maxDistance*2, (int) maxDistance*2);
		for (int i = 0; i<cTracks.length; i++){
			// One 8-bit slice per point of the track; step j is drawn on slice j+1, leaving slice
			// 1 empty.
			ImagePlus trSp2 = IJ.createImage("angles2", (int) maxDistance*2, (int) maxDistance*2, cTracks[i].x.length, 8);
			for (int j = 1; j<cTracks[i].x.length; j++){
				trSp2.setPosition(1, j+1, 1);
				// The vector is the difference between consecutive points moved to the centre: a
				// step from (5,5) to (8,1) with maxDistance 10 becomes a line from (10,10) to
				// (13,6).
				Line cl = new Line(maxDistance, maxDistance, cTracks[i].x[j]-cTracks[i].x[j-1]+maxDistance, cTracks[i].y[j]-cTracks[i].y[j-1]+maxDistance);
				trSp2.setRoi(cl);
				if(trSp.getRoi()!=null) IJ.run(trSp2, "Draw", "slice");
				
			}
			// Each track's slices are summed first, then all tracks are summed, so a pixel's value
			// counts the step lines through it scaled by the drawing value.
			ZProjector zp2 = new ZProjector(trSp2);
			zp2.setMethod(ZProjector.SUM_METHOD);
			zp2.doProjection();
			ImagePlus spider2 = zp2.getProjection();
			trSp.addSlice(spider2.getProcessor());
		}
		ImagePlus tempA = new ImagePlus("angleStack", trSp);
		ZProjector zp = new ZProjector(tempA);
		zp.setMethod(ZProjector.SUM_METHOD);
		zp.doProjection();
		ImagePlus spider = zp.getProjection();
		// Log compresses the range of counts so that sparse and dense pixels both remain visible
		// after the display range is reset.
		IJ.run(spider, "Log", ""); 
		IJ.resetMinAndMax(spider);
		spider.setTitle("Angle_Heatmap(Log)");
		IJ.run(spider, "Fire", "");
		return spider;
	}

	/**
	 * Draws each track's XY path at its real position on its own slice, then sums the slices, so a
	 * pixel's value grows with the number of tracks passing over it. With a white foreground, a
	 * pixel crossed by three tracks sums to 765.
	 */
	public ImagePlus createTrackHeatMap(Track3D[] cTracks) {
		ImagePlus trSp = IJ.createImage("trackSpider", imp.getWidth(), imp.getHeight(), cTracks.length, 8);
		// Hidden ROI Manager that collects each drawn polyline, so the 2D paths can be saved
		// together as one ROI zip.
		RoiManager rm2 = new RoiManager(true);
		for (int i = 0; i<cTracks.length; i++){
			float[] mx = new float[cTracks[i].x.length];
			float[] my = new float[cTracks[i].y.length];
			for (int j = 0; j<cTracks[i].x.length; j++){
				mx[j]=(float)cTracks[i].x[j];
				my[j]=(float)cTracks[i].y[j];
			}
			// A polyline needs at least two points; one-point tracks leave their slice black and
			// add no ROI.
			if (mx.length>1){
				trSp.setPosition(1, i+1, 1);
				PolygonRoi pr = new PolygonRoi(mx, my, mx.length, Roi.POLYLINE);
				trSp.setRoi(pr);
				if(trSp.getRoi()!=null) {
					IJ.run(trSp, "Draw", "slice");
					rm2.addRoi(pr);
				}
			}
		}
		if (saveData && rm2.getCount()>0){
			rm2.runCommand("Save", ImageDir+imp.getTitle()+"_2Dtracks.zip");
		}
		ZProjector zp = new ZProjector(trSp);
		zp.setMethod(ZProjector.SUM_METHOD);
		zp.doProjection();
		ImagePlus spider = zp.getProjection();
		spider.setTitle("Track_Heatmap");
		IJ.run(spider, "Fire", "");
		return spider;
	}

	/**
	 * Spider plot in the XZ plane. The canvas is twice the width by twice the slice count, and
	 * every track is shifted so that it starts at (width, nSlices).
	 */
	public ImagePlus createTrackSpiderZ(Track3D[] cTracks) {
		ImagePlus trSp = IJ.createImage("trackSpider", imp.getWidth()*2, imp.getNSlices()*2, cTracks.length, 8);
		float max = 0;
		for (int i = 0; i<cTracks.length; i++){
			float[] mx = new float[cTracks[i].x.length];
			float[] mz = new float[cTracks[i].z.length];
			for (int j = 0; j<cTracks[i].x.length; j++){
				// With width 100 and 20 slices, a track starting at x 40, z 5 has its point at x
				// 43, z 9 placed at (103, 24). The offsets of 3 and 4 make max at least 4.
				mx[j]=(float)cTracks[i].x[j]-(float)cTracks[i].x[0]+imp.getWidth();
				mz[j]=(float)cTracks[i].z[j]-(float)cTracks[i].z[0]+imp.getNSlices();

				// max is the largest offset of any point from its own start along either axis,
				// over all tracks; it sets the crop size.
				max = Math.max(max, Math.abs(mz[j] -imp.getNSlices()));
				max = Math.max(max, Math.abs(mx[j] -imp.getWidth()));
			}
			if (mx.length>1){
				trSp.setPosition(1, i+1, 1);
				PolygonRoi pr = new PolygonRoi(mx, mz, mx.length, Roi.POLYLINE);
				trSp.setRoi(pr);
				if(trSp.getRoi()!=null) {
					IJ.run(trSp, "Draw", "slice");
				}
			}
		}
		ZProjector zp = new ZProjector(trSp);
		zp.setMethod(ZProjector.SUM_METHOD);
		zp.doProjection();
		ImagePlus spider2 = zp.getProjection();
		
		// Selects a square of side 2*max centred on the common start point, and Duplicator then
		// copies only that selection; with max 4 the result is 8 by 8 pixels around (width,
		// nSlices).
		IJ.run(spider2, "Specify...", "width=" + (max*2) +" height=" + (max*2) + " x=" + imp.getWidth() + " y=" + imp.getNSlices() +" centered" );
		ImagePlus spider = new Duplicator().run(spider2);
		spider.setTitle("Track_Spider_XZ");
		IJ.run(spider, "glasbey", "");
		return spider;
	}

	/**
	 * Overlays all tracks in XY with their starts moved to the centre (width, height) of a
	 * double-size canvas, so directions and reach can be compared. The sum projection is then
	 * cropped to the widest excursion, by the same rule as the XZ spider.
	 */
	public ImagePlus createTrackSpider(Track3D[] cTracks) {
		ImagePlus trSp = IJ.createImage("trackSpider", imp.getWidth()*2, imp.getHeight()*2, cTracks.length, 8);
		float max = 0;
		for (int i = 0; i<cTracks.length; i++){
			
			//shift trajectory so it starts at the centre of the canvas
			float[] mx = new float[cTracks[i].x.length];
			float[] my = new float[cTracks[i].y.length];
			for (int j = 0; j<cTracks[i].x.length; j++){
				mx[j]=(float)cTracks[i].x[j]-(float)cTracks[i].x[0]+imp.getWidth();
				my[j]=(float)cTracks[i].y[j]-(float)cTracks[i].y[0]+imp.getHeight();

				max = Math.max(max, Math.abs(my[j] -imp.getHeight()));
				max = Math.max(max, Math.abs(mx[j] -imp.getWidth()));
			}
			if (mx.length>1){
				trSp.setPosition(1, i+1, 1);
				PolygonRoi pr = new PolygonRoi(mx, my, mx.length, Roi.POLYLINE);
				trSp.setRoi(pr);
				if(trSp.getRoi()!=null) {
					IJ.run(trSp, "Draw", "slice");
				}
			}
		}
		
		ZProjector zp = new ZProjector(trSp);
		zp.setMethod(ZProjector.SUM_METHOD);
		zp.doProjection();
		ImagePlus spider2 = zp.getProjection();
		
		IJ.run(spider2, "Specify...", "width=" + (max*2) +" height=" + (max*2) + " x=" + imp.getWidth() + " y=" + imp.getHeight() +" centered" );
		IJ.log("cropping to " + max + " at " + imp.getWidth());
		ImagePlus spider = new Duplicator().run(spider2);
		spider.setTitle("Track_Spider");
		// A failure to apply the LUT is logged, and the image is still returned without it.
		try {
			IJ.run(spider, "Fire", "");
		} catch  (Exception e){
			IJ.log(e.getLocalizedMessage());
		}
		return spider;
	}

	/**
	 * Joins tracks whose end and start are close in space and a few frames apart. Candidate links
	 * are gathered for each gap size, conflicting links are resolved, and the surviving links are
	 * merged by appending one track's points to another. Absorbed tracks are removed only at the
	 * end, so the indices stored in links keep pointing at the same lists while merging runs.
	 */
	public ArrayList<ArrayList<int[]>> linkTracks(ArrayList<ArrayList<int[]>> tracks, ArrayList<Objects3DPopulation> output) {
		ArrayList<ArrayList<int[]>> removeTracks = new ArrayList<ArrayList<int[]>>();
		ArrayList<TrackLink> links = new ArrayList<TrackLink>();
		IJ.log("Linking tracks");
		// range is the difference in frame index between one track's end and the other's start; 1
		// means consecutive frames.
		for(int range = 1; range<maxTSkipped; range++){
			
			for(int i = 0; i< tracks.size(); i++){ 
				ArrayList<int[]> track1 = tracks.get(i);
				int startI = track1.get(0)[0];
				int endI = track1.get(track1.size()-1)[0];
				for(int j = 0; j< tracks.size(); j++){
					if (i!=j){
						ArrayList<int[]> track2 = tracks.get(j);
						int startJ = track2.get(0)[0];
						int endJ = track2.get(track2.size()-1)[0];
						// Track j starts exactly range frames after track i ends, so the distance
						// runs from i's last object to j's first. Each ordered pair is visited in
						// both orders, so every candidate is recorded twice, once from each side,
						// with differing before flags.
						if (startJ-endI>0 && startJ-endI==range){
							Objects3DPopulation iPop = output.get(track1.get(track1.size()-1)[0]);
							Objects3DPopulation jPop = output.get(track2.get(0)[0]);
		
							Object3D o3i = iPop.getObject(track1.get(track1.size()-1)[1]);
							Object3D o3j = jPop.getObject(track2.get(0)[1]);
							double xi = o3i.getCenterX();
							double yi = o3i.getCenterY();
							double zi = o3i.getCenterZ();
							double xj = o3j.getCenterX();
							double yj = o3j.getCenterY();
							double zj = o3j.getCenterZ();
								
							// The gap penalty acts like a fourth coordinate: spatial distance 3
							// with range 2 and penalty 2 gives sqrt(9+16)=5, which must still be
							// below maxDistance.
							double sqdist = Math.pow(xi-xj,2) + Math.pow(yi-yj,2)+ Math.pow(zi-zj,2) + Math.pow(range*distPenalty, 2);
							double dist = Math.sqrt(sqdist);
							if (dist<maxDistance) links.add(new TrackLink(i,j,dist,(startJ-endI),false,true));
						}
						else if(startI-endJ>0 && startI-endJ==range){
							Objects3DPopulation iPop = output.get(track1.get(0)[0]);
							Objects3DPopulation jPop = output.get(track2.get(track2.size()-1)[0]);
							Object3D o3i = iPop.getObject(track1.get(0)[1]);
							Object3D o3j = jPop.getObject(track2.get(track2.size()-1)[1]);
							double xi = o3i.getCenterX();
							double yi = o3i.getCenterY();
							double zi = o3i.getCenterZ();
							double xj = o3j.getCenterX();
							double yj = o3j.getCenterY();
							double zj = o3j.getCenterZ();
								
							double sqdist = Math.pow(xi-xj,2) + Math.pow(yi-yj,2)+ Math.pow(zi-zj,2) + Math.pow(range*distPenalty, 2);
							double dist = Math.sqrt(sqdist);
							if (dist<maxDistance) links.add(new TrackLink(i,j,dist,(startI-endJ),true,true));
						}
					}
				}
			}
		}
		
		//now recursively check
		IJ.log("recursive checking");
		// Pairwise pass over all links. Two links that attach different tracks to the same end of
		// one track compete, and the longer one loses its follow flag. A link and its mirror, the
		// same pair seen from the other side, keep only the copy whose trackOne is lower, so (2,5)
		// survives over (5,2). Links that already lost follow are still compared.
		for (int i = 0; i<links.size(); i++){
			TrackLink cLink = links.get(i);
			for (int j = 0; j<links.size(); j++){
				if (i!=j){
					TrackLink tLink = links.get(j);
					if (cLink.trackOne==tLink.trackTwo && cLink.trackTwo!=tLink.trackOne && cLink.before!=tLink.before){
						if (cLink.Distance < tLink.Distance){
							tLink.follow=false;
						}
						else cLink.follow = false;
					}
					else if (cLink.trackOne==tLink.trackTwo && cLink.trackTwo==tLink.trackOne){
						if (cLink.trackOne < tLink.trackOne)tLink.follow=false;
						else cLink.follow=false;
						
					}
				}
			}
		}
		// Merges from the last link back. A link with before set appends trackOne's points after
		// trackTwo's; otherwise trackTwo's points go after trackOne's. The absorbed list is
		// scheduled for removal, and earlier active links that named it are redirected to the
		// track now holding its points, so later merges in the same chain go to the combined list.
		for (int i = links.size()-1; i>=0; i--){
			TrackLink cLink = links.get(i);
			if (cLink.follow){
				if (cLink.before){
					ArrayList<int[]> track2 = tracks.get(cLink.trackTwo);
					ArrayList<int[]> track1 = tracks.get(cLink.trackOne);
					track2.addAll(track1);
					removeTracks.add(track1);
					
					for(int j = 0; j< i; j++){
						TrackLink tLink = links.get(j);
						if (tLink.follow){
							if (tLink.trackOne==cLink.trackOne){
								if (tLink.before==false) tLink.trackOne = cLink.trackTwo;
								else IJ.log("linking error");
							}
							else if (tLink.trackTwo==cLink.trackOne){
								if (tLink.before) {
									IJ.log("linking checked " + cLink.trackOne + " " + cLink.trackTwo);
									IJ.log("linking checked " + tLink.trackOne + " " + tLink.trackTwo);
									IJ.log(tLink.trackTwo + " renamed to " + cLink.trackTwo);
									tLink.trackTwo = cLink.trackTwo;
								}
								else IJ.log("linking error");
							}
						}
					}
				}
				else{
					ArrayList<int[]> track1 = tracks.get(cLink.trackOne);
					ArrayList<int[]> track2 = tracks.get(cLink.trackTwo);
					track1.addAll(track2);
					removeTracks.add(track2);
					
					for(int j = 0; j< i; j++){
						TrackLink tLink = links.get(j);
						if (tLink.follow){
							if (tLink.trackOne==cLink.trackTwo){
								if (tLink.before==false) tLink.trackOne = cLink.trackOne;
								else IJ.log("linking error");
							}
							else if (tLink.trackTwo==cLink.trackTwo){
								if (tLink.before) tLink.trackTwo = cLink.trackOne;
								else IJ.log("linking error");
							}
						}
					}
				}
			}
		}
		for (int k =0; k<removeTracks.size(); k++){
			tracks.remove(removeTracks.get(k));
		}
		IJ.log(tracks.size() + " remaining tracks after linking");
		return tracks;
	}
	
	/**
	 * For each track of three or more points, entry j is the convex hull volume of its first j
	 * points, for j from 2 to length-1; entries 0 and 1 stay 0. Every prefix hull is rebuilt from
	 * scratch, so the work grows at least with the square of the track length. Shorter tracks keep
	 * a null row.
	 */
	public double[][] getTHVs(Track3D[] Ta) {
		double[][] THVdata = new double[Ta.length][];
		for (int i = 0; i<Ta.length; i++){
			final Track3D ct3 = Ta[i];
			if (ct3.x.length>2){
				double[] cCHV = new double[ct3.x.length];
				for (int j = 2; j<cCHV.length; j++){
					double[] tx = Arrays.copyOfRange(Ta[i].x, 0, j);
					double[] ty = Arrays.copyOfRange(Ta[i].y, 0, j);
					double[] tz = Arrays.copyOfRange(Ta[i].z, 0, j);
					LinkedList<Voxel3D> co = new LinkedList<Voxel3D>();
					for (int k =0; k<j; k++){
						// Each track point becomes one voxel of value 255 at its centre
						// coordinates, and the hull is built around these voxels.
						co.add(new Voxel3D(tx[k], ty[k], tz[k],255));
					}
						
					Object3DVoxels o3dv = new Object3DVoxels(co);
					try {
						Object3DVoxels o3dvh = o3dv.getConvexObject();
						cCHV[j]=o3dvh.getVolumeUnit();
					} catch (Exception e){
						// Any exception repeats the previous entry, so a row never falls back to 0
						// after a successful hull, and a failure at j=2 keeps 0.
						cCHV[j]=cCHV[j-1];
					}
				}
				THVdata[i]=cCHV;
			}
		}
		return THVdata;
	}
	/**
	 * Local hull volume over a sliding window of l consecutive points. A track of n points gives
	 * n-l+1 windows, window j spanning points j to j+l-1; with n=7 and l=5 there are 3 windows.
	 * Tracks with fewer than l points keep a null row, and a window whose hull throws
	 * IndexOutOfBoundsException records 0.
	 */
	public double[][] getCHVs(Track3D[] Ta, int l){
		double[][] CHVdata = new double[Ta.length][];
		for (int i = 0; i<Ta.length; i++){
			final Track3D ct3 = Ta[i];
			if (ct3.x.length-l+1>0){
				double[] cCHV = new double[ct3.x.length-l+1];
				for (int j = 0; j<cCHV.length; j++){
					double[] tx = Arrays.copyOfRange(Ta[i].x, j, j+l);
					double[] ty = Arrays.copyOfRange(Ta[i].y, j, j+l);
					double[] tz = Arrays.copyOfRange(Ta[i].z, j, j+l);
					LinkedList<Voxel3D> co = new LinkedList<Voxel3D>();
					for (int k =0; k<l; k++){
						co.add(new Voxel3D(tx[k], ty[k], tz[k],255));
					}
					Object3DVoxels o3dv = new Object3DVoxels(co);
					try {
						Object3DVoxels o3dvh = o3dv.getConvexObject();
						cCHV[j]=o3dvh.getVolumeUnit();
					} catch  (IndexOutOfBoundsException e){
						cCHV[j]=0;
					}
				}
				CHVdata[i]=cCHV;
			}
		}
		return CHVdata;
	}
	
	/**
	 * Writes one table row per histogram row with its length and count; a null row still takes a
	 * table row but gets no values.
	 */
	public void getHistData(double[][] Data, boolean showData, boolean saveData, boolean averages, String type) {
		ResultsTable Table = new ResultsTable();
		
		for (int i = 0; i<Data.length; i++){
			Table.incrementCounter();
			if (Data[i]!= null){
			Table.addValue("Track length", Data[i][0]);
			Table.addValue("Count", Data[i][1]);
			}
		}
		if (showData) Table.show(type);
		if (saveData) {
			Table.save(ImageDir+imp.getTitle() + "_" + type +".csv");
		}
	}
	
	/**
	 * Tabulates any per-track array: one row per track, numbered from 1, with columns T 0, T 1 and
	 * so on; shorter rows leave later cells empty. Nothing is written when Data is null.
	 */
	public void getData(double[][] Data, boolean showData, boolean saveData, boolean averages, String type) {
		ResultsTable Table = new ResultsTable();
		int max = 0;
		if (Data!= null){
			for (int i = 0; i<Data.length; i++){
				Table.incrementCounter();
				Table.addValue("Track", i+1);
				if (Data[i]!= null){
					if (Data[i].length>max) max = Data[i].length;
					for (int j = 0; j<Data[i].length; j++){
						Table.addValue("T " + j, Data[i][j]);
					}
				}
			}
			if (showData) Table.show(type);
			if (saveData) {
				Table.save(ImageDir+imp.getTitle() + "_" + type +".csv");
			}
			// Averages each column over the tracks whose value there is non-zero; null or
			// too-short rows are skipped through the caught exceptions. Values 2, 0 and 4 in one
			// column average to 3, and a column of only zeros gives 0/0, which is NaN.
			if (averages){
				ResultsTable average = new ResultsTable();
				average.incrementCounter();
				for (int i = 0; i<max; i++){
					double sum = 0;
					int c = 0;
					for (int j = 0; j<Data.length; j++){
						try {
							if (Data[j][i] !=0){
								sum += Data[j][i];
								c++;
							}
						} catch(ArrayIndexOutOfBoundsException aib){}
						catch(NullPointerException np){}
					}
					average.addValue("t" + i, sum/c);
				}
				if (showData) average.show("Average "+type );
				if (saveData) average.save(ImageDir+imp.getTitle() + "_" + "Average_" + type +".csv");
			}
		}
	}

	/**
	 * Walks each track once and fills, for each step j from point j to j+1, these values: step
	 * length, cumulative path length, straight distance from point 0, path over straight distance,
	 * largest straight distance so far, and two direction angles. For points (0,0,0), (3,4,0),
	 * (3,0,0), steps are 5 and 4, totals 5 and 9, straight distances 5 and 3, tortuosities 1 and
	 * 3, and maximal excursion 5 and 5.
	 */
	public void getSteps(Track3D[] Ta) {
			Speeds = new double[Ta.length][];
			Euclidians = new double[Ta.length][];
			Tortuosities = new double[Ta.length][];
			Totals = new double[Ta.length][];
			MEs = new double[Ta.length][]; 
			XZAngles = new double[Ta.length][];
			XYAngles = new double[Ta.length][];
			MEs = new double[Ta.length][];
		
			for (int i = 0; i<Ta.length; i++){
				final Track3D ct3 = Ta[i];
				// One entry per step, so a one-point track gives empty rows.
				final double[] cSteps = new double[ct3.x.length-1];
				final double[] cTotal = new double[ct3.x.length-1];
				final double[] cTort = new double[ct3.x.length-1];
				final double[] cEUD = new double[ct3.x.length-1];
				final double[] cME = new double[ct3.x.length-1];
				final double[] cXZ = new double[ct3.x.length-1];
				final double[] cXY = new double[ct3.x.length-1];

				double sumdist = 0;
				double maxE = 0;
				for (int j =0; j<ct3.x.length-1; j++){
					double sqdist = 0;
					// Differences are current minus next point, so the atan2 angles describe the
					// backward vector; a step of +3 in x alone gives atan2(0,-3), which is pi.
					double xd = ct3.x[j]-ct3.x[j+1];
					double yd = ct3.y[j]-ct3.y[j+1];
					double zd = ct3.z[j]-ct3.z[j+1];
					double xd0 = ct3.x[0]-ct3.x[j+1];
					double yd0 = ct3.y[0]-ct3.y[j+1];
					double zd0 = ct3.z[0]-ct3.z[j+1];
					sqdist = Math.pow(xd, 2)+Math.pow(yd, 2)+Math.pow(zd, 2);
					double dist = Math.sqrt(sqdist);
					double eud = Math.sqrt(Math.pow(xd0, 2)+Math.pow(yd0, 2)+Math.pow(zd0, 2));
					sumdist+=dist;
					cSteps[j]=dist;
					cTotal[j]=sumdist;
					cEUD[j]=eud;
					// Tortuosity is 0 whenever the track is back at its start or has not moved,
					// which avoids a division by zero.
					if (sumdist!=0 && eud!=0) {
						cTort[j]=sumdist/eud;
					}
					else cTort[j]=0;
					maxE = Math.max(maxE, eud);
					cME[j]=maxE;
					cXZ[j] = Math.atan2(zd, xd);
					cXY[j] = Math.atan2(yd, xd);
				}
				Speeds[i]=cSteps;
				Totals[i]=cTotal;
				Euclidians[i]=cEUD;
				Tortuosities[i]=cTort;
				MEs[i]=cME;
				XZAngles[i] = cXZ;
				XYAngles[i] = cXY;
			}
	}

	/**
	 * Writes three labelled rows per track, with X, then Y, then Z centre coordinates, in columns
	 * t j for point j. Point j is the j-th object of the track, not necessarily frame j, since
	 * tracks start at any frame and linking bridges gaps.
	 */
	public void getTrackData(Track3D[] Ta, boolean showData, boolean saveData) {
		ResultsTable TrackData = new ResultsTable();
		
		for (int i = 0; i<Ta.length; i++){
			Track3D ct3 = Ta[i];
			TrackData.incrementCounter();
			TrackData.addLabel("Track " + (i+1) + " X-positions");
			for (int j = 0; j<ct3.x.length; j++){
				TrackData.addValue("t "+j, ct3.x[j]);
			}
			TrackData.incrementCounter();
			TrackData.addLabel("Track " + (i+1) + " Y-positions");
			for (int j = 0; j<ct3.x.length; j++){
				TrackData.addValue("t "+j, ct3.y[j]);
			}
			TrackData.incrementCounter();
			TrackData.addLabel("Track " + (i+1) + " Z-positions");
			for (int j = 0; j<ct3.x.length; j++){
				TrackData.addValue("t "+j, ct3.z[j]);
			}
		}
		if (showData) TrackData.show("Track locations");
		if (saveData) {
			TrackData.save(ImageDir+imp.getTitle() + "Locations.csv");
		}
	}
	// tabulate MSD data and optionally its averages
	public void getMSDdata(double[][] MSDs, boolean showData, boolean saveData, boolean averages) {
		ResultsTable RTMSD = new ResultsTable();
		int maxMSD = 0;
		for (int i=0; i<MSDs.length; i++){
			RTMSD.incrementCounter();
			RTMSD.addValue("Track", i+1);
			if (MSDs[i]!= null){
				if (MSDs[i].length > maxMSD) maxMSD =MSDs[i].length;
				for (int j = 0; j<MSDs[i].length; j++){
					RTMSD.addValue("delta T " + j, MSDs[i][j]);
				}
			}
		}
		if (showData) RTMSD.show("MSD");
		if (saveData) {
			RTMSD.save(ImageDir + imp.getTitle() + "_MSD.csv");
		}
		// Column averages count only non-zero MSDs, and too-short rows are skipped by the caught
		// index exception; a lag whose values are all 0 averages to NaN.
		if (averages){
			ResultsTable averageMSD = new ResultsTable();
			averageMSD.incrementCounter();
			for (int i = 0; i<maxMSD; i++){
				double sumMSD = 0;
				int c = 0;
				for (int j = 0; j<MSDs.length; j++){
					try{
					if (MSDs[j][i] !=0){
						sumMSD += MSDs[j][i];
						c++;
					}
					} catch(ArrayIndexOutOfBoundsException aib){}
				}
				averageMSD.addValue("delta t" + i, sumMSD/c);
			}
			if (showData) averageMSD.show("Average MSD");
			if (saveData) averageMSD.save(ImageDir + imp.getTitle() + "_"+ "Average_MSD.csv");
		}
	}
	
	/**
	 * Time-averaged mean squared displacement per track: entry k-1 is the mean squared 3D distance
	 * over all pairs of points k positions apart. A 4-point track has 3 pairs at lag 1, 2 at lag 2
	 * and 1 at lag 3. Lags count track points, so a bridged gap counts as one step.
	 */
	public double[][] getMSDs(Track3D[] Ta) {
		double[][] MSDdata = new double[Ta.length][];
		for (int i=0; i<Ta.length ; i++){
			final Track3D ct3 = Ta[i];
			final double[] cMSD = new double[ct3.x.length -1];
			final int counter[] = new int[ct3.x.length-1];
			for (int j = 0; j< ct3.x.length; j++){
				double sqdist = 0;
				// k runs down from the largest lag that still fits after point j, so j+k never
				// passes the last point.
				for(int k = (ct3.x.length-1 -j); k>0; k--){
					double xd = ct3.x[j] - ct3.x[j+k];
					double yd = ct3.y[j] - ct3.y[j+k];
					double zd = ct3.z[j] - ct3.z[j+k];
					sqdist = Math.pow(xd, 2)+Math.pow(yd, 2)+Math.pow(zd, 2);
					cMSD[k-1]+=sqdist;
					counter[k-1]++;
				}
			}
			for (int j = 0; j<cMSD.length; j++){
				cMSD[j]=cMSD[j]/counter[j];
			}
			MSDdata[i]=cMSD;
		}
		return MSDdata;
	}

	/**
	 * Returns false only when the dialog is cancelled. Saved settings come from
	 * TrackMakerSettings.csv in the plugins folder and are applied to the static fields at once,
	 * so with showMenu false they are the values used. A missing file or column falls to the
	 * default dialog and forces it to be shown.
	 */
	public static boolean Menu(boolean showMenu){
		GenericDialog gd = new GenericDialog("Settings");
		// The settings folder is created one level at a time because File.mkdir creates only the
		// last directory of a path.
		File f1 = new File(IJ.getDirectory("plugins")+"Dorrevia");
		if (!f1.exists()){
			f1.mkdir();
		}
		File f= new File(IJ.getDirectory("plugins")+"Dorrevia/Tracking");
		if (!f.exists()){
			f.mkdir();
		}
		try {
			//Load previous options if exist, else create options
			ResultsTable prevChoices = ResultsTable.open(IJ.getDirectory("plugins") + "Dorrevia/Tracking/TrackMakerSettings.csv");
			gd.setFont(new Font("Arial Bold", Font.PLAIN, 12));
			gd.addMessage("Previous settings loaded");
			gd.addMessage("___________________________________");
			gd.addMessage("Tracking settings");
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Maximum track distance", prevChoices.getValue("maxD", 0), 2);
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Maximum number of missing frames", prevChoices.getValue("maxTSkipped", 0), 0);
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Time gap distance penalty", prevChoices.getValue("distPenalty", 0), 2);
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Line thickness", prevChoices.getValue("line", 0), 0);	
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Minimum track length", prevChoices.getValue("minLength", 0), 0);	
			gd.addMessage("___________________________________");
			gd.addMessage("Track calculations");
			// Check boxes are stored as the strings true and false and read back with
			// Boolean.valueOf, so any other text counts as false.
			gd.addCheckbox("Steps", Boolean.valueOf(prevChoices.getStringValue("Step size", 0)));
			gd.addCheckbox("Total Distance",Boolean.valueOf(prevChoices.getStringValue("Total Distance", 0)));
			gd.addCheckbox("Mean Squared Displacement", Boolean.valueOf(prevChoices.getStringValue("Mean Squared Displacement", 0)));
			gd.addCheckbox("Mean Maximal excursion", Boolean.valueOf(prevChoices.getStringValue("Mean Maximal Excursion", 0)));
			gd.addCheckbox("Euclidian distance", Boolean.valueOf(prevChoices.getStringValue("Euclidian distance", 0)));
			gd.addCheckbox("Tortuosity", Boolean.valueOf(prevChoices.getStringValue("Tortuosity", 0)));
			gd.addCheckbox("Angles",Boolean.valueOf(prevChoices.getStringValue("Angles", 0)));
			gd.addCheckbox("Track Length histogram",Boolean.valueOf(prevChoices.getStringValue("trackHist", 0)));
			gd.addCheckbox("Total Convex Hull Volume (Slow)", Boolean.valueOf(prevChoices.getStringValue("Total Convex Hull Volume", 0)));
			gd.addCheckbox("Local Convex Hull Volume", Boolean.valueOf(prevChoices.getStringValue("Local Convex Hull Volume", 0)));
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Local Convex Hull size", prevChoices.getValue("Local Convex Hull size", 0), 0);
			gd.addMessage("___________________________________");
			gd.addMessage("Data options");
			gd.addCheckbox("Calculate averages", Boolean.valueOf(prevChoices.getStringValue("Averages", 0)));
			gd.addCheckbox("Save Tracks", Boolean.valueOf(prevChoices.getStringValue("Tracks", 0)));
			gd.addCheckbox("Save Data", Boolean.valueOf(prevChoices.getStringValue("Save data", 0)));
			gd.addCheckbox("Show Data", Boolean.valueOf(prevChoices.getStringValue("Show data", 0)));
			gd.addCheckbox("Plot results", Boolean.valueOf(prevChoices.getStringValue("Plot data", 0)));
			gd.addCheckbox("Keep 3D Manager open",  Boolean.valueOf(prevChoices.getStringValue("Keep Manager", 0)));
			gd.addHelp("https://wiki.example/tracking/Tracking-wiki");
			prevChoices.show("Previous settings");
	
			MSD = Boolean.valueOf(prevChoices.getStringValue("Mean Squared Displacement", 0));
			speed = Boolean.valueOf(prevChoices.getStringValue("Step size", 0));
			Total = Boolean.valueOf(prevChoices.getStringValue("Total Distance", 0));
			plot = Boolean.valueOf(prevChoices.getStringValue("Plot data", 0));
			saveTracks = Boolean.valueOf(prevChoices.getStringValue("Tracks", 0));
			showData = Boolean.valueOf(prevChoices.getStringValue("Show data", 0));
			saveData = Boolean.valueOf(prevChoices.getStringValue("Save data", 0));
			averages = Boolean.valueOf(prevChoices.getStringValue("Averages", 0));
			EUD = Boolean.valueOf(prevChoices.getStringValue("Euclidian distance", 0));
			MME = Boolean.valueOf(prevChoices.getStringValue("Mean Maximal Excursion", 0));
			trackHist = Boolean.valueOf(prevChoices.getStringValue("trackHist", 0));
			THV = Boolean.valueOf(prevChoices.getStringValue("Total Convex Hull Volume", 0));
			CHV = Boolean.valueOf(prevChoices.getStringValue("Local Convex Hull Volume", 0));
			Tort = Boolean.valueOf(prevChoices.getStringValue("Tortuosity", 0));
			Keep = Boolean.valueOf(prevChoices.getStringValue("Keep Manager", 0));
			Angles = Boolean.valueOf(prevChoices.getStringValue("Angles", 0));
			
			maxDistance = prevChoices.getValue("maxD", 0);
			maxTSkipped = (int) prevChoices.getValue("maxTSkipped", 0);
			distPenalty = prevChoices.getValue("distPenalty", 0);
			lineThickness = (int) prevChoices.getValue("line", 0);
			LCHlen = (int) prevChoices.getValue("Local Convex Hull size", 0);
			minLength = (int) prevChoices.getValue("minLength", 0);
			
			
		} 
		catch (IOException | IllegalArgumentException d) {
			// A fresh dialog replaces the partly built one, so its fields and their order match
			// the reading code below.
			gd = new GenericDialog("Settings");
			gd.addMessage("No (complete) previous settings exist");
			gd.addMessage("___________________________________");
			gd.addMessage("Tracking settings");
			gd.setInsets(0, 20, 0);
			gd.addNumericField("maximum track distance", 10, 2);
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Maximum number of missing frames", 5, 0);
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Time gap distance penalty", 0.00, 2);
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Line thickness", 5, 0);
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Minimum track length", 3, 0);
			gd.addMessage("___________________________________");
			gd.addMessage("Track calculations");
			gd.addCheckbox("Steps", false);
			gd.addCheckbox("Total Distance",false);
			gd.addCheckbox("Mean Squared Displacement", false);
			gd.addCheckbox("Mean Maximal excursion", false);
			gd.addCheckbox("Euclidian distance", false);
			gd.addCheckbox("Tortuosity", false);
			gd.addCheckbox("Angles",false);
			gd.addCheckbox("Track length histogram", false);
			gd.addCheckbox("Total Convex Hull Volume (Slow)",false);
			gd.addCheckbox("Local Convex Hull Volume", false);
			gd.setInsets(0, 20, 0);
			gd.addNumericField("Number of points to take\nin Local Convex Hull ", 5, 0);
			gd.addMessage("___________________________________");
			gd.addMessage("Data options");
			gd.addCheckbox("Calculate averages", false);
			gd.addCheckbox("Save Tracks", false);
			gd.addCheckbox("Save Data", false);
			gd.addCheckbox("Show Data", false);
			gd.addCheckbox("Plot results", false);
			gd.addCheckbox("Keep Manager",  false);
			gd.addHelp("https://wiki.example/tracking/Tracking-wiki");
			// showMenu is forced on, so default values are never used without the dialog being
			// shown.
			showMenu=true;
		}
		
		if (showMenu){
			gd.showDialog();
			if(gd.wasCanceled()) return false;
			// GenericDialog returns numbers and check boxes from separate queues in the order they
			// were added. The five tracking numbers therefore come first, and the Local Convex
			// Hull size, the sixth numeric field, is read last after all booleans; adding or
			// moving a field requires changing this order to match.
			maxDistance = gd.getNextNumber();
			maxTSkipped = (int) gd.getNextNumber();
			distPenalty = gd.getNextNumber();
			lineThickness = (int) gd.getNextNumber();
			minLength = (int) gd.getNextNumber();
			boolean iStep = gd.getNextBoolean();
			boolean iTotal = gd.getNextBoolean();
			boolean iMSD = gd.getNextBoolean();
			boolean iMME = gd.getNextBoolean();
			boolean iED = gd.getNextBoolean();
			boolean iT = gd.getNextBoolean();
			boolean iAngles = gd.getNextBoolean();
			boolean itrackHist = gd.getNextBoolean();
			boolean iTHV = gd.getNextBoolean();
			boolean iCH = gd.getNextBoolean();
			boolean iAverages = gd.getNextBoolean();
			boolean iTracks = gd.getNextBoolean();
			boolean iSave = gd.getNextBoolean();
			boolean iShow = gd.getNextBoolean();
			boolean iPlot = gd.getNextBoolean();
			boolean iKeep = gd.getNextBoolean();
			
			LCHlen = (int) gd.getNextNumber();
			
			// The chosen values are saved as one row for the next run to preload; the column names
			// must match the ones read in the try block above.
			ResultsTable choicetable = new ResultsTable();
			choicetable.incrementCounter();
			choicetable.addValue("maxD", maxDistance);
			choicetable.addValue("maxTSkipped", maxTSkipped);
			choicetable.addValue("distPenalty", distPenalty);
			choicetable.addValue("line", lineThickness);
			choicetable.addValue("minLength", minLength);

			choicetable.addValue("Step size", Boolean.toString(iStep));			
			choicetable.addValue("Mean Squared Displacement", Boolean.toString(iMSD));
			choicetable.addValue("Mean Maximal Excursion", Boolean.toString(iMME));
			choicetable.addValue("Euclidian distance", Boolean.toString(iED));
			choicetable.addValue("trackHist", Boolean.toString(itrackHist));
			choicetable.addValue("Total Convex Hull Volume", Boolean.toString(iTHV));
			choicetable.addValue("Local Convex Hull Volume", Boolean.toString(iCH));

			choicetable.addValue("Local Convex Hull size", LCHlen);
			choicetable.addValue("Tortuosity", Boolean.toString(iT));

			choicetable.addValue("Averages", Boolean.toString(iAverages));
			choicetable.addValue("Total Distance", Boolean.toString(iTotal));
			choicetable.addValue("Angles", Boolean.toString(iAngles));

			choicetable.addValue("Tracks", Boolean.toString(iTracks));
			choicetable.addValue("Save data", Boolean.toString(iSave));
			choicetable.addValue("Show data", Boolean.toString(iShow));
			choicetable.addValue("Plot data", Boolean.toString(iPlot));
			choicetable.addValue("Keep Manager", Boolean.toString(iKeep));

			choicetable.save(IJ.getDirectory("plugins") + "Dorrevia/Tracking/TrackMakerSettings.csv");

			MSD = iMSD;
			speed = iStep;
			plot = iPlot;
			saveTracks = iTracks;
			saveData = iSave;
			showData = iShow;
			averages= iAverages;
			EUD = iED;
			MME = iMME;
			CHV = iCH;
			Tort = iT;
			Total = iTotal;
			Keep = iKeep;
			THV =iTHV;
			Angles=iAngles;
			trackHist = itrackHist;
		}
		return true;
	}
	
	/**
	 * Turns each linked track into a Track3D of centre coordinates and frame indices. It draws
	 * each track's line into a per-track image and a cumulative image, and registers the labelled
	 * per-track line as objects in a 3D ROI manager. Returns the cumulative image; t3ds keeps the
	 * tracks in the order of Tracks.
	 */
	public ImagePlus AnalyzeTracks(ArrayList<ArrayList<int[]>> Tracks, ImagePlus tmp, ArrayList<Objects3DPopulation> output) {
		RoiManager3D_2 r3d = new RoiManager3D_2();
		r3d.create3DManager();
		ImagePlus singleTrack = new Duplicator().run(tmp);
		ImagePlus allTracks = new Duplicator().run(tmp);
		IJ.run(singleTrack,"Select All", "");
		// Clear fills with the background colour, so black is set before both copies are cleared.
		IJ.setBackgroundColor(0,0,0);
		IJ.run(singleTrack, "Clear", "stack");
		IJ.run(allTracks,"Select All", "");
		IJ.setBackgroundColor(0,0,0);
		IJ.run(allTracks, "Clear", "stack");
		
		t3ds = new Track3D[Tracks.size()];
		for (int i = 0; i<Tracks.size(); i++){
			// singleTrack is cleared for every track so that labelling it yields only the current
			// track's line. allTracks keeps all lines and is the image returned.
			IJ.run(singleTrack, "Clear", "stack");
			
			ArrayList<int[]> track1 = Tracks.get(i);
			int[] xsi = new int[track1.size()];
			int[] ysi = new int[track1.size()];
			int[] zsi = new int[track1.size()];
			int[] fsi = new int[track1.size()];
			
			double[] xs = new double[track1.size()];
			double[] ys = new double[track1.size()];
			double[] zs = new double[track1.size()];
			
			for (int y = 0; y<track1.size(); y++){
				int[] cob = track1.get(y);
				Objects3DPopulation co3d = output.get(cob[0]);
				Object3D co3 = co3d.getObject(cob[1]);
				// Integer-truncated centres are used for drawing, while the exact double centres
				// go into Track3D for all measurements.
				xsi[y]=(int)co3.getCenterX();
				ysi[y]=(int)co3.getCenterY();
				zsi[y]=(int)co3.getCenterZ();
				// The frame of each point comes from the first pair element, so time gaps in a
				// linked track stay visible in fsi.
				fsi[y]=cob[0];
				
				xs[y]=co3.getCenterX();
				ys[y]=co3.getCenterY();
				zs[y]=co3.getCenterZ();
			}
			
			t3ds[i] = new Track3D(xs, ys, zs, fsi);
			
			Lines3D l3d = new Lines3D();
			singleTrack = l3d.getLines3D(singleTrack, xsi, ysi, zsi, 255, lineThickness);
			allTracks = l3d.getLines3D(allTracks, xsi, ysi, zsi, 255, lineThickness);
			ImageInt ii = ImageInt.wrap(singleTrack);
			ImageLabeller label = new ImageLabeller();
			
			// Labelling the single-track image turns the drawn line into 3D objects, one per
			// connected piece of the line.
			ImageInt labelled = label.getLabels(ii);
			Objects3DPopulation o3d = new Objects3DPopulation(labelled);
			if (o3d != null && o3d.getNbObjects()>0 && r3d != null) {
				r3d.addObjects3DPopulation(o3d);
			}
		}
		
		try {
			// Selects every object and renames them with the prefix Track; a failure is only
			// logged and the run goes on.
			r3d.handleExtension("Manager3D_SelectAll", null);
			
			Object[] renameArgs = new Object[1];
			renameArgs[0]="Track ";
			r3d.handleExtension("Manager3D_Rename", renameArgs);
		} catch (Exception e) {
			IJ.log("renaming error");
		}
		if (saveTracks){
			Object[] saveArgs = new Object[1];
			saveArgs[0] = ImageDir+ imp.getTitle() + "_Tracks.zip";
			try {
				r3d.handleExtension("Manager3D_Save", saveArgs);
			} catch (Exception e) {
				IJ.log("Error saving tracks");
			}
		}
		
		// Unless Keep is set, the 3D manager is closed, and every remaining window whose title
		// contains RoiManager is taken off the window list.
		if(!Keep) {
			r3d.handleExtension("Manager3D_Close", null);
			Window[] cwin = WindowManager.getAllNonImageWindows();
			String[] ctit = WindowManager.getNonImageTitles();
			for (int i =0; i<cwin.length; i++){
				if (ctit[i].contains("RoiManager")){
					WindowManager.removeWindow(cwin[i]);
				}
			
			}

		}
		allTracks.setTitle("3D_tracks");
		if (saveData){
			String trackImage = ImageDir + imp.getTitle() + "_3D_tracks.tif";
			IJ.saveAs(allTracks, "Tiff", trackImage);
		}
		return allTracks;
	}
	
	/**
	 * 
	 * @param populations populations to track in, one per time frame
	 * @return tracks as lists of {frame, object index} pairs
	 */
	public ArrayList<ArrayList<int[]>> trackData(ArrayList<Objects3DPopulation> populations) {
		// Frame-to-frame linking by mutual nearest centres. mappedobjects holds each object
		// already placed in a track, so an object joins at most one track; a match is accepted
		// only within maxDistance.
		ArrayList<ArrayList<int[]>> TrackedData= new ArrayList<ArrayList<int[]>>();
		ArrayList<Object3D> mappedobjects = new ArrayList<Object3D>();
		Objects3DPopulation firstPop = populations.get(0);
		// Every frame-0 object starts a one-point track {0, index} and counts as mapped, so
		// frame-0 objects can only be extended, never start a second track.
		if (firstPop.getNbObjects() > 0){
			for (int i = 0; i<firstPop.getNbObjects(); i++){
				ArrayList<int[]> temp = new ArrayList<int[]>();
				int[] index= new int[2]; 
				index[1]=	firstPop.getIndexOf(firstPop.getObject(i));
				temp.add(index);
				TrackedData.add(temp);
				
				mappedobjects.add(firstPop.getObject(i));
			}
		}
		for (int i = 0; i<populations.size()-1; i++){
			Objects3DPopulation prevPop = populations.get(i);
			Objects3DPopulation nextPop = populations.get(i+1);
			if (prevPop.getNbObjects() > 0 && nextPop.getNbObjects() > 0){
				// Objects of the earlier frame are handled from the last index down; a matched
				// next-frame object becomes mapped, so an object handled earlier takes a contested
				// partner.
				for (int j = prevPop.getNbObjects()-1; j >= 0; j--){
					Object3D co = prevPop.getObject(j);
					Object3D cco = nextPop.closestCenter(co, false);
					//check for 1-to-1
					if (co == prevPop.closestCenter(cco, false)){
						double dist = Math.sqrt(Math.pow(co.getCenterX()-cco.getCenterX(),2) + Math.pow(co.getCenterY()-cco.getCenterY(),2)+ Math.pow(co.getCenterZ()-cco.getCenterZ(),2));
						if (!mappedobjects.contains(cco)){
							if (mappedobjects.contains(co)){
								//insert into appropriate track
								for (int k = 0; k < TrackedData.size(); k++){
									ArrayList<int[]> tmp = TrackedData.get(k);
									for (int m = 0; m<tmp.size(); m++){
										int[] tm = tmp.get(m);
										int[] t  = {i, j};
										if (Arrays.equals(tm,t)) {
												if (dist < maxDistance){
														int[] t2 = {i+1, nextPop.getIndexOf(cco)};
														tmp.add(t2);
														mappedobjects.add(cco);
														k = TrackedData.size()+1;
														break;
													}
											}
									}
								}
							}
							//start a new track
							else{
								// co is not yet in any track, so a new two-point track starts at
								// frame i.
								if (dist < maxDistance){
									ArrayList<int[]> temp = new ArrayList<int[]>();
									int[] t1 = {i, j};
									int[] t2 = {i+1, nextPop.getIndexOf(cco)};
									temp.add(t1);
									temp.add(t2);
									TrackedData.add(temp);
									mappedobjects.add(prevPop.getObject(j));
									mappedobjects.add(cco);
								}
							}
						}
						else IJ.log("object already mapped");
					}else{
						
						// Fallback over the candidates returned by kClosestCenter for n from 1 to
						// the population size minus one. The first candidate that has co as its
						// own nearest, is still unmapped and lies within maxDistance is used, and
						// the search stops there.
						for (int n = 1; n<nextPop.getNbObjects(); n++){
							Object3D cco2 = nextPop.kClosestCenter(co, n, false);
							double dist = Math.sqrt(Math.pow(co.getCenterX()-cco2.getCenterX(),2) + Math.pow(co.getCenterY()-cco2.getCenterY(),2)+ Math.pow(co.getCenterZ()-cco2.getCenterZ(),2));
							if (co == prevPop.closestCenter(cco2, false)){
								if (!mappedobjects.contains(cco2)){
									if (mappedobjects.contains(co)){
										//insert into appropriate track
										for (int k = 0; k < TrackedData.size(); k++){
											ArrayList<int[]> tmp = TrackedData.get(k);
											for (int m = 0; m<tmp.size(); m++){
												int[] tm = tmp.get(m);
												int[] t  = {i, j};
												if (Arrays.equals(tm,t)) {
														if (dist < maxDistance){
																int[] t2 = {i+1, nextPop.getIndexOf(cco2)};
																tmp.add(t2);
																mappedobjects.add(cco2);
																k = TrackedData.size() +1;
																break;
														}
													}
											}
										}
										// a candidate placed in the track ends the search, as one that starts a track does
										if (mappedobjects.contains(cco2)) break;
									}
									//start new track
									else{
										if (dist < maxDistance){
											ArrayList<int[]> temp = new ArrayList<int[]>();
											int[] t1 = {i, j};
											int[] t2 = {i+1, nextPop.getIndexOf(cco2)};
											temp.add(t1);
											temp.add(t2);
											TrackedData.add(temp);
											mappedobjects.add(prevPop.getObject(j));
											mappedobjects.add(cco2);
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		IJ.log(TrackedData.size() + " tracks found");
		return TrackedData;
	}

	/**
	 * 
	 * @param input imagestack
	 * @return arrayList containing populations for each frame
	 */
	public ArrayList<Objects3DPopulation> getDots(ImagePlus input) {
		ArrayList<Objects3DPopulation> centroids = new ArrayList<Objects3DPopulation>();
		for (int l =0; l< input.getNFrames() ; l++){
			// Any selection is removed because Duplicator would otherwise copy only the selected
			// area.
			input.killRoi();
			// Copies all slices of channel 1 at frame l+1; list position l in the result is frame
			// l, the frame number stored in every track pair.
			ImagePlus temp =  new Duplicator().run(input,1,1,1,input.getNSlices(),l+1,l+1);
			temp.setTitle("Time Frame " + l);
			ImageInt ii = ImageInt.wrap(temp);
			ImageLabeller label = new ImageLabeller();
			
			// Connected objects of the frame are labelled and collected into one population per
			// frame, so the list always has one entry per frame even when a frame has no objects.
			ImageInt labelled = label.getLabels(ii);
			
			Objects3DPopulation o3d = new Objects3DPopulation(labelled);
			centroids.add(o3d);
		}
		return centroids;
	}
}
