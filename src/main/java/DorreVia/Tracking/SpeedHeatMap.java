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
		ImagePlus imp2 = IJ.createImage("summed", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
		ImagePlus imp3 = IJ.createImage("Track Heat Map", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
		ImagePlus imp5 = IJ.createImage("Red Direction", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
		ImagePlus imp6 = IJ.createImage("Green Direction", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
		ImagePlus imp7 = IJ.createImage("Blue Direction", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
		imp2.setCalibration(cal);
		imp3.setCalibration(cal);
		imp5.setCalibration(cal);
		ImageProcessor ip2 = imp2.getProcessor();
		ImageProcessor ip3 = imp3.getProcessor();
		ImageProcessor ip5 = imp5.getProcessor();
		ImageProcessor ip6 = imp6.getProcessor();
		ImageProcessor ip7 = imp7.getProcessor();
		Roi cRoi;
		int dis, Radd, Gadd, Badd;
		RoiManager rm2 = new RoiManager(true);
		rm2.setVisible(true);
		// j runs backwards so that removing index j or j+1 from XMT/YMT never shifts entries still
		// to be visited.
		for (int i = XM.length - 1; i >= 0; i--)
		{
			float XMT[] = XM[i];
			float YMT[] = YM[i];
			for (int j = XM[i].length - 2; j >= 0; j--)
			{
				// A point counts as absent only when both X and Y are 0.
				if ((XM[i][j] != 0 || YM[i][j] != 0) && (XM[i][j + 1] != 0 || YM[i][j + 1] != 0))
				{
					// Step length, truncated to int; it is summed into the speed image.
					dis = (int) Math.sqrt((XM[i][j] - XM[i][j + 1]) * (XM[i][j] - XM[i][j + 1]) + (YM[i][j] - YM[i][j + 1]) * (YM[i][j] - YM[i][j + 1]));
					if (dis > 100)
					{
						IJ.log("Check here");
					}
					Line S1 = new Line(XM[i][j] / cal.pixelWidth, YM[i][j] / cal.pixelHeight, XM[i][j + 1] / cal.pixelWidth, YM[i][j + 1] / cal.pixelHeight);
					// The angle is in degrees, -180..180. Red peaks at 0, green at 120 and blue at
					// -120. Each channel runs 0..240 and falls to 0 at 120 degrees away. Example:
					// 60 gives R=120, G=120, B=0.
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
					imp2.setRoi(S1);
					Rectangle R1 = S1.getBounds();
					// The bounding box is widened so the scan covers the whole band around the
					// segment.
					for (int k = R1.x - 10; k < R1.x + R1.width + rad; k++)
					{
						for (int l = R1.y - 10; l < R1.y + R1.height + rad; l++)
						{
							if (S1.contains(k, l) && k >= 0 && l >= 0 && k < ip2.getWidth() && l < ip2.getHeight())
							{
								ip2.set(k, l, dis + ip2.get(k, l));
								ip3.set(k, l, 1 + ip3.get(k, l));
								ip5.set(k, l, Radd + ip5.get(k, l));
								ip6.set(k, l, Gadd + ip6.get(k, l));
								ip7.set(k, l, Badd + ip7.get(k, l));
							}
						}
					}
				} 
				else if (XM[i][j] == 0 && YM[i][j] == 0)
				{
					// ArrayUtils.remove returns a new array, so XM/YM keep their values; only the
					// polyline copy loses the gap point.
					XMT = ArrayUtils.remove(XMT, j);
					YMT = ArrayUtils.remove(YMT, j);
				} 
				else if (j + 1 == XM[i].length - 1)
				{ // an absent point before the last one was removed when j reached it
					XMT = ArrayUtils.remove(XMT, j + 1);
					YMT = ArrayUtils.remove(YMT, j + 1);
				}
			}
			cRoi = new PolygonRoi(XMT, YMT, XMT.length, Roi.POLYLINE);
			cRoi.setName(i + "");
			rm2.addRoi(cRoi);
		}
		rm2.runCommand("Save", dir + "TrackSet.zip"); 
		IJ.run(imp2, "Enhance Contrast", "saturated=0.0");
		IJ.run(imp3, "Enhance Contrast", "saturated=0.0");
		ImagePlus imp8 = new ImagePlus();
		IJ.run(imp2, "Fire", "");
		IJ.run(imp3, "Fire", "");
		ImageCalculator ic = new ImageCalculator();
		// Dividing the sums by the per-pixel track count turns each map into a mean per pixel. The
		// direction maps are then back in 0..240, matching the display range set below.
		ImagePlus imp4 = ic.run("Divide create 32-bit", imp2, imp3);
		imp5 = ic.run("Divide create 32-bit", imp5, imp3); 
		imp6 = ic.run("Divide create 32-bit", imp6, imp3);
		imp7 = ic.run("Divide create 32-bit", imp7, imp3);
		IJ.setMinAndMax(imp5, 0, 240); 
		IJ.setMinAndMax(imp6, 0, 240); 
		IJ.setMinAndMax(imp7, 0, 240); 
		// Merge Channels picks its inputs by these exact titles.
		imp5.setTitle("Red Direction");
		imp6.setTitle("Green Direction");
		imp7.setTitle("Blue Direction");
		InputStream is = this.getClass().getResourceAsStream("/wheel.tif");
		Opener opener = new Opener();
		ImagePlus imp10 = opener.openTiff(is, "wheel");
        // Shown so that Add Image can pick it by title.
        imp10.show(); 
		imp5.show();
		imp6.show();
		imp7.show();
		IJ.run(imp8, "Merge Channels...", "c1=[Red Direction] c2=[Green Direction] c3=[Blue Direction] create");
		// The merged result is now the active image, so it replaces the empty placeholder.
		imp8 = IJ.getImage();
		IJ.run(imp8, "Stack to RGB", "");
		ImagePlus imp9 = IJ.getImage();
        IJ.run(imp9, "Add Image...", "image="+imp10.getTitle()+" x=0 y=0 opacity=100");
		imp8.hide();
		imp8.close();
		IJ.saveAs(imp3, "Tiff", dir+"TrackHeatMap.tif");
		IJ.run(imp4, "Enhance Contrast", "saturated=0.0");
		IJ.run(imp4, "Fire", "");
		imp4.setTitle("Speed Map");
		imp9.setTitle("Direction Map");
		IJ.saveAs(imp4, "Tiff", dir+"SpeedMap.tif");
		IJ.saveAs(imp9, "Tiff", dir+"DirectionMap.tif");
		imp9.hide();
		rm2.close();
		imp10.close();
		imp4.close();
		imp3.close();
		imp5.close();
		imp6.close();
		imp7.close();
		imp8.close();
		imp9.close();
	}
	
}
