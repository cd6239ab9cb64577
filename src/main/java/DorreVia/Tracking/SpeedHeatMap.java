/*
 * Renders tracks as pixel maps. Each step between two present points in a row of XM and YM is
 * drawn as a band rad wide, and every pixel inside it adds the truncated step length, a count of 1
 * and three direction weights to five 16-bit images. Dividing the sums by the count gives the mean
 * speed and mean direction colour per pixel, and the colours are merged into an RGB direction map
 * with a wheel overlaid. The heat, speed and direction maps, plus one polyline ROI per track, are
 * saved into dir.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Line;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.io.Opener;
import ij.measure.Calibration;
import ij.plugin.ImageCalculator;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.io.InputStream;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Generate the heat tracks and direction/speed map using the arrays from PlotData
 * 
 * 
 */
@Deprecated
public class SpeedHeatMap
{
	
	public void run(float[][] XM, float[][] YM, ImagePlus imp, double rad, String dir)
	{
		Calibration cal = imp.getCalibration();
		// create images for the summed speed, track heat and the red/green/blue direction maps
		ImagePlus summedImp = IJ.createImage("summed", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
		ImagePlus heatImp = IJ.createImage("Track Heat Map", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
		ImagePlus redImp = IJ.createImage("Red Direction", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
		ImagePlus greenImp = IJ.createImage("Green Direction", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
		ImagePlus blueImp = IJ.createImage("Blue Direction", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
		summedImp.setCalibration(cal);
		heatImp.setCalibration(cal);
		redImp.setCalibration(cal);
		ImageProcessor summedIp = summedImp.getProcessor();
		ImageProcessor heatIp = heatImp.getProcessor();
		ImageProcessor redIp = redImp.getProcessor();
		ImageProcessor greenIp = greenImp.getProcessor();
		ImageProcessor blueIp = blueImp.getProcessor();
		Roi cRoi;
		int dis, Radd, Gadd, Badd;
		RoiManager rm2 = new RoiManager(true);
		rm2.setVisible(true);
		for (int i = XM.length - 1; i >= 0; i--)
		{
			float XMT[] = XM[i];
			float YMT[] = YM[i];
			for (int j = XM[i].length - 2; j >= 0; j--)
			{
				// A point counts as absent only when both coordinates are 0, which matches the
				// zeros PlotData leaves for missing points.
				if ((XM[i][j] != 0 || YM[i][j] != 0) && (XM[i][j + 1] != 0 || YM[i][j + 1] != 0))
				{
					dis = (int) Math.sqrt((XM[i][j] - XM[i][j + 1]) * (XM[i][j] - XM[i][j + 1]) + (YM[i][j] - YM[i][j + 1]) * (YM[i][j] - YM[i][j + 1]));
					if (dis > 100)
					{
						IJ.log("Check here");
					}
					Line S1 = new Line(XM[i][j] / cal.pixelWidth, YM[i][j] / cal.pixelHeight, XM[i][j + 1] / cal.pixelWidth, YM[i][j + 1] / cal.pixelHeight);
					// Angles run from -180 to 180. Red peaks at 240 at 0 and falls to 0 at ±120,
					// green rises to 240 at 120, and blue rises to 240 at -120. Beyond ±120, green
					// and blue share the range and each reaches 120 at ±180. For example, 60 gives
					// R 120, G 120, B 0.
					double angle = S1.getFloatAngle(XM[i][j], YM[i][j], XM[i][j + 1], YM[i][j + 1]);
					Radd = 0;
					Gadd = 0;
					Badd = 0;
					if (angle > -120 && angle < 120)
					{
						Radd = (int) (240 - Math.abs(angle * 2));
					}
					if (angle < 0 || angle > 120)
					{
						if (angle > 120)
						{
							Badd = (int) (2 * (angle - 120));
						} 
						else if (angle < -120)
						{
							Badd = (int) (240 + 2 * (120 + angle));
						} 
						else
						{
							Badd = (int) (Math.abs(2 * angle));
						}
					}
					if (angle > 0 || angle < -120)
					{
						if (angle < 120 && angle > 0)
						{
							Gadd = (int) (2 * angle);
						} 
						else if (angle > 0 && angle <= 180)
						{
							Gadd = (int) (240 - 2 * (angle - 120));
						} 
						else if (angle < -120)
						{
							Gadd = (int) (Math.abs(2 * (angle + 120)));
						}
					}
					// Sets the global line width, and this segment's, so that contains() covers a
					// band rad wide around the segment.
					Line.setWidth((int) rad);
					S1.setStrokeWidth((int) rad);
					summedImp.setRoi(S1);
					Rectangle R1 = S1.getBounds();
					// Scans the bounding box, widened by 10 pixels up and left and by rad down and
					// right, and keeps only pixels that lie inside both the wide line and the
					// image.
					for (int k = R1.x - 10; k < R1.x + R1.width + rad; k++)
					{
						for (int l = R1.y - 10; l < R1.y + R1.height + rad; l++)
						{
							if (S1.contains(k, l) && k >= 0 && l >= 0 && k < summedIp.getWidth() && l < summedIp.getHeight())
							{
								// Values add up per pixel, so a pixel crossed by several segments
								// collects all of them.
								summedIp.set(k, l, dis + summedIp.get(k, l));
								heatIp.set(k, l, 1 + heatIp.get(k, l));
								redIp.set(k, l, Radd + redIp.get(k, l));
								greenIp.set(k, l, Gadd + greenIp.get(k, l));
								blueIp.set(k, l, Badd + blueIp.get(k, l));
							}
						}
					}
				} 
				else if (XM[i][j] == 0 && YM[i][j] == 0)
				{
					// j runs downward, so removing index j shifts only entries already visited,
					// and the positions still to come stay aligned with XM.
					XMT = ArrayUtils.remove(XMT, j);
					YMT = ArrayUtils.remove(YMT, j);
				} 
				else if (j + 1 == XM[i].length - 1)
				{ // an absent point before the last one was removed when j reached it
					XMT = ArrayUtils.remove(XMT, j + 1);
					YMT = ArrayUtils.remove(YMT, j + 1);
				}
			}
			// XMT and YMT hold only the kept points, and their coordinates are used as given, not
			// divided by the pixel size.
			cRoi = new PolygonRoi(XMT, YMT, XMT.length, Roi.POLYLINE);
			cRoi.setName(i + "");
			rm2.addRoi(cRoi);
		}
		rm2.runCommand("Save", dir + "TrackSet.zip"); 
		IJ.run(summedImp, "Enhance Contrast", "saturated=0.0");
		IJ.run(heatImp, "Enhance Contrast", "saturated=0.0");
		ImagePlus mergedImp = new ImagePlus();
		IJ.run(summedImp, "Fire", "");
		IJ.run(heatImp, "Fire", "");
		ImageCalculator ic = new ImageCalculator();
		// summed / heat is the mean step length per pixel. For example, steps of 3 and 5 crossing
		// a pixel give 8 / 2 = 4.
		ImagePlus speedImp = ic.run("Divide create 32-bit", summedImp, heatImp);
		redImp = ic.run("Divide create 32-bit", redImp, heatImp); 
		greenImp = ic.run("Divide create 32-bit", greenImp, heatImp);
		blueImp = ic.run("Divide create 32-bit", blueImp, heatImp);
		IJ.setMinAndMax(redImp, 0, 240); 
		IJ.setMinAndMax(greenImp, 0, 240); 
		IJ.setMinAndMax(blueImp, 0, 240); 
		// Divide creates new images with their own titles, so the titles that Merge Channels looks
		// up by name are restored here.
		redImp.setTitle("Red Direction");
		greenImp.setTitle("Green Direction");
		blueImp.setTitle("Blue Direction");
		InputStream is = this.getClass().getResourceAsStream("/wheel.tif");
		Opener opener = new Opener();
		ImagePlus wheelImp = opener.openTiff(is, "wheel");
        wheelImp.show(); 
		redImp.show();
		greenImp.show();
		blueImp.show();
		IJ.run(mergedImp, "Merge Channels...", "c1=[Red Direction] c2=[Green Direction] c3=[Blue Direction] create");
		// Merge Channels and then Stack to RGB each leave a new active image, which IJ.getImage
		// picks up.
		mergedImp = IJ.getImage();
		IJ.run(mergedImp, "Stack to RGB", "");
		ImagePlus directionImp = IJ.getImage();
        // The wheel is found by its title, so it must still be open, and it is placed at the
        // top-left corner.
        IJ.run(directionImp, "Add Image...", "image="+wheelImp.getTitle()+" x=0 y=0 opacity=100");
		mergedImp.hide();
		mergedImp.close();
		IJ.saveAs(heatImp, "Tiff", dir+"TrackHeatMap.tif");
		IJ.run(speedImp, "Enhance Contrast", "saturated=0.0");
		IJ.run(speedImp, "Fire", "");
		speedImp.setTitle("Speed Map");
		directionImp.setTitle("Direction Map");
		IJ.saveAs(speedImp, "Tiff", dir+"SpeedMap.tif");
		IJ.saveAs(directionImp, "Tiff", dir+"DirectionMap.tif");
		directionImp.hide();
		rm2.close();
		wheelImp.close();
		speedImp.close();
		heatImp.close();
		redImp.close();
		greenImp.close();
		blueImp.close();
		mergedImp.close();
		directionImp.close();
	}
	
}
