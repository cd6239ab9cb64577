/*
 * Draws each tracked object's path as line segments into the active image stack, after converting
 * it to RGB. Consecutive present points of an object are joined, and each segment is drawn on its
 * own slice and on every later slice, so the track builds up over time. ColorSet picks colours by
 * time step ("timed"), by object ("Object") or as one named colour, and "none" draws nothing.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Line;
import ij.measure.Calibration;

/**
 * Plot tracking data
 * 
 * 
 */
@Deprecated
public class PlotDataJoost
{
	
	static String[] LineColor = { "black", "blue", "cyan", "green", "yellow", "orange", "red", "magenta", "white" };
	static double oldy, oldx, x, y;
	static int d, e, c;
	static ImagePlus imp;
	static int counter;
	
	/**
	 * Plot the moving object over time
	 * 
	 * @param OAi
	 * @param OA
	 * @param ColorSet
	 * @param imp
	 */
	public static void plot(OAindices OAi, ObjectArray OA, String ColorSet, ImagePlus imp)
	{
		counter = 0;
		// The image drawn on is whichever one is active in ImageJ, because the imp argument is
		// overwritten here.
		imp = WindowManager.getCurrentImage();
		imp.hide();
		IJ.run(imp, "RGB Color", "");
		IJ.run(imp, "Line Width...", "line=1");
		for (int i = 0; i < OAi.size(0); i++)
		{
			counter++;
			// counter cycles through 1 to 8, so per-object colours skip LineColor[0] (black) and
			// repeat every eight objects.
			if (counter > 8)
			{
				counter = 1;
			}
			oldy = 0;
			oldx = 0;
			d = 0;
			for (int j = 0; j < OAi.sizeofOAindices; j++)
			{// for each particle
				d = j;
				if (OAi.get(j, i))
				{// only if the object exists at this index
					if (ColorSet.equals("timed"))
					{ // timed coloring
						// This reduces j modulo 7, so timed colours cycle through the first seven
						// names. For example, step 9 gives 2, which is cyan.
						while ((d - 7) >= 0)
						{
							d = d - 7;
						}
						c = d;
						IJ.run("Colors...", "foreground=" + LineColor[c] + " background=orange selection=magenta");
					} 
					else if (!ColorSet.equals("Object"))
					{ // Single Color
						for (int q = 0; q < LineColor.length; q++)
						{
							if (LineColor[q].equals(ColorSet))
							{
								IJ.run("Colors...", "foreground=" + LineColor[q] + " background=orange selection=magenta");
							}
						}
					} 
					else
					{ // color per object
						IJ.run("Colors...", "foreground=" + LineColor[counter] + " background=orange selection=magenta");
					}
					// oldy > 0 stands for "a previous point exists", so a previous point with y at
					// or below 0 only starts the line.
					if (oldy > 0)
					{
						imp.setSlice(j + 1);
						Calibration c = imp.getCalibration();
						x = OA.getreal(j, i).x_coord;
						y = OA.getreal(j, i).y_coord;
						// Dividing by the pixel size turns calibrated coordinates into pixel
						// positions.
						imp.setRoi(new Line(oldx / c.pixelWidth, oldy / c.pixelHeight, x / c.pixelWidth, y / c.pixelHeight));
						e = j;
						while (e < OAi.sizeofOAindices)
						{ // draw the line across until the end
							imp.setSlice(e + 1);
							if (!ColorSet.equals("none"))
							{
								IJ.run(imp, "Draw", "slice");
							}
							e++;
						}
						oldx = x;
						oldy = y;
					} 
					else
					{
						oldy = OA.getreal(j, i).y_coord;
						oldx = OA.getreal(j, i).x_coord;
					}
				}
			}
		}
		imp.show();
	}
	
}
