/*
 * Turns tracked positions into trajectory measures: rows are objects (OAi.size(0)) and columns run
 * to sizeofOAindices, and coordinates are read from OA wherever OAi holds a nonzero entry. It
 * saves one 1x1 ROI per present point and computes, per object, the mean squared displacement by
 * lag, the running path length and the single step lengths. It plots each object's curves with a
 * red mean line, passes the coordinate matrices to SpeedHeatMap and writes four CSV files into
 * dir. Results sit in static matrices, so each call replaces the previous ones.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Plot;
import ij.gui.Roi;
import ij.plugin.frame.RoiManager;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Plot tracking data
 * 
 * 
 */
@Deprecated
public class PlotData
{
	
	/**
	 * Entries that are never written stay 0.0, or null in RoiMatrix. The last column of the three
	 * double matrices is never filled, and the CSV export depends on that trailing 0.0.
	 */
	static double[][] MSDmatrix, Distmatrix, Movematrix;
	static float[][] XMatrix, YMatrix;
	static Roi[][] RoiMatrix;
	static double[] AvDis, AvMSD;
	
	/**
	 * Plot MSD & Displacement plots
	 * 
	 * @param OAi
	 * @param OA
	 * @param dir
	 * @param imp
	 * @param AvRad 
	 */
	public static void plot(OAindices OAi, ObjectArray OA, String dir, ImagePlus imp, double AvRad)
	{
		// create arrays based on dimensions of OAindices
		MSDmatrix = new double[OAi.size(0)][OAi.sizeofOAindices];
		Distmatrix = new double[OAi.size(0)][OAi.sizeofOAindices];
		Movematrix = new double[OAi.size(0)][OAi.sizeofOAindices];
		XMatrix = new float[OAi.size(0)][OAi.sizeofOAindices];
		YMatrix = new float[OAi.size(0)][OAi.sizeofOAindices];
		RoiMatrix = new Roi[OAi.size(0)][OAi.sizeofOAindices];
		AvDis = new double[OAi.sizeofOAindices];
		AvMSD = new double[OAi.sizeofOAindices];
		
		double maxDist = 0, maxMSD = 0, prevd;
		RoiManager sortRoi = new RoiManager();
		int countRois = 0;
		imp.hide();
		Roi cRoi;
		// for each foci
		for (int ii = 0; ii < OAi.size(0); ii++)
		{
			for (int jj = 0; jj < OAi.sizeofOAindices; jj++)
			{
				// A zero in OAi marks an absent point, so XMatrix and YMatrix keep 0 there, and
				// SpeedHeatMap treats that 0 as absent.
				if (OAi.getreal(jj, ii) != 0)
				{
					XMatrix[ii][jj] = (float) OA.getreal(jj, ii).x_coord;
					YMatrix[ii][jj] = (float) OA.getreal(jj, ii).y_coord;
					cRoi = new Roi(XMatrix[ii][jj], YMatrix[ii][jj], 1, 1);
					RoiMatrix[ii][jj] = cRoi;
					sortRoi.addRoi(cRoi);
					// The ROI just added sits at position countRois, so selecting it makes Rename
					// act on that ROI alone.
					sortRoi.select(countRois);
					sortRoi.runCommand("Rename", "Obj " + ii + ", Part " + jj);
					countRois++;
				}
				
			}
		}
		sortRoi.runCommand("Save", dir + "RoiTracks.zip");
		imp.show();
		for (int i = 0; i < OAi.size(0); i++)
		{// for each foci
			double x_val, y_val, x_val_next, y_val_next;
			double summsd = 0;
			int index = 1, count;
			// Column j holds the MSD for lag j+1. For example, with lag 1 and positions (0,0),
			// (3,4), (3,4), the two pairs give 25 and 0, so the entry is 12.5.
			for (int j = 0; j < OAi.sizeofOAindices - 1; j++)
			{// for each particle, except last one
				summsd = 0;
				count = 0;
				for (int k = 0; k < (OAi.sizeofOAindices - index); k++)
				{// for each particle or until no more particles match up with foci
					if (OAi.getreal(k, i) != 0 && OAi.getreal(k + index, i) != 0)
					{
						count++;
						x_val = OA.getreal(k, i).x_coord;
						y_val = OA.getreal(k, i).y_coord;
						x_val_next = OA.getreal(k + index, i).x_coord;
						y_val_next = OA.getreal(k + index, i).y_coord;
						summsd += (x_val - x_val_next) * (x_val - x_val_next) + (y_val - y_val_next) * (y_val - y_val_next);
					}
				}
				// If no pair is present at this lag, count is 0 and the floating division yields
				// NaN instead of throwing.
				MSDmatrix[i][j] = summsd / count;
				if (MSDmatrix[i][j] > maxMSD)
				{
					maxMSD = MSDmatrix[i][j];
				}
				index++;
				if (j == 0)
				{
					prevd = 0;
				} 
				else
				{
					prevd = Distmatrix[i][j - 1];
				}
				// Distmatrix adds this step to the running path length, while Movematrix holds
				// only this step and stays 0.0 when either end is absent.
				if (OAi.getreal(j, i) != 0 && OAi.getreal(j + 1, i) != 0)
				{
					Distmatrix[i][j] = prevd + Math.sqrt((OA.getreal(j, i).x_coord - OA.getreal(j + 1, i).x_coord)
						* (OA.getreal(j, i).x_coord - OA.getreal(j + 1, i).x_coord) + (OA.getreal(j, i).y_coord - OA.getreal(j + 1, i).y_coord)
						* (OA.getreal(j, i).y_coord - OA.getreal(j + 1, i).y_coord));
					Movematrix[i][j] = Math.sqrt((OA.getreal(j, i).x_coord - OA.getreal(j + 1, i).x_coord) * (OA.getreal(j, i).x_coord - OA.getreal(j + 1, i).x_coord)
						+ (OA.getreal(j, i).y_coord - OA.getreal(j + 1, i).y_coord) * (OA.getreal(j, i).y_coord - OA.getreal(j + 1, i).y_coord));
					if (Distmatrix[i][j] > maxDist)
					{
						maxDist = Distmatrix[i][j];
					}
				} 
				else
				{
					// A gap before any movement keeps the total at 0. A gap after movement stores
					// NaN, and because NaN then becomes prevd, every later entry in the row is NaN
					// too.
					if (prevd == 0)
					{// at the beginning only
						Distmatrix[i][j] = prevd;
					} 
					else
					{
						Distmatrix[i][j] = Double.NaN;
					}
				}
			}
		}
		
		IJ.log("MSDmatrix done!");
		
		double[] xval = new double[OAi.sizeofOAindices];
		for (int m = 0; m < OAi.sizeofOAindices; m++)
		{
			xval[m] = m;
		}
		Plot plot = new Plot("Total Displacement", "dt", "Displacement");
		plot.add("dot", xval, Distmatrix[0]);
		// The x range stops at sizeofOAindices-2 because the last column is never computed.
		plot.setLimits(0, OAi.sizeofOAindices - 2, 0, maxDist);
		int iter = 1;
		for (iter = 1; iter < OAi.size(0); iter++)
		{
			plot.addPoints(xval, Distmatrix[iter], Plot.LINE);
			plot.draw();
		}
		for (int j = 0; j < OAi.sizeofOAindices; j++)
		{ // create the average line
			double sumd = 0;
			int k = 0;
			for (int i = 0; i < OAi.size(0); i++)
			{// each track
				// NaN fails >= 0, so a track broken by a gap drops out of the mean at that column,
				// while zero values still count.
				if (Distmatrix[i][j] >= 0)
				{
					k++;
					sumd += Distmatrix[i][j];
				}
			}
			if (k > 0)
			{
				AvDis[j] = sumd / k; // mean over the tracks that have a value here
			} 
			else
			{
				AvDis[j] = 0;
			}
			sumd = 0;
		}
		plot.setLineWidth(2);
		plot.setColor(Color.red);
		plot.addPoints(xval, AvDis, Plot.LINE);
		plot.setColor(Color.black);
		plot.show();
		
		int iter2 = 1;
		Plot plot2 = new Plot("MSD", "dt", "Displacement");
		plot2.add("dot", xval, MSDmatrix[0]);
		plot2.setLimits(0, OAi.sizeofOAindices - 2, 0, maxMSD);
		for (iter2 = 1; iter2 < OAi.size(0); iter2++)
		{
			plot2.addPoints(xval, MSDmatrix[iter2], Plot.LINE);
			plot2.draw();
		}
		
		double[] AvMSD = new double[OAi.sizeofOAindices];
		double sumd = 0;
		for (int j = 0; j < OAi.sizeofOAindices - 1; j++)
		{ // create the average line
			int k = 0;
			for (int i = 0; i < MSDmatrix.length; i++)
			{// each track
				// Unlike the displacement mean, > 0 drops zero MSD values as well as NaN.
				if (MSDmatrix[i][j] > 0)
				{
					k++;
					sumd += MSDmatrix[i][j];
				}
			}
			if (k > 0)
			{
				AvMSD[j] = sumd / k; // mean over the tracks that have a value here
			} 
			else
			{
				AvMSD[j] = 0;
			}
			sumd = 0;
		}
		plot2.setLineWidth(2);
		plot2.setColor(Color.red);
		plot2.addPoints(xval, AvMSD, Plot.LINE);
		plot2.setColor(Color.black);
		plot2.show();
		
		// Heat track/speed matrix
		SpeedHeatMap SHM = new SpeedHeatMap();
		SHM.run(XMatrix, YMatrix, imp, AvRad, dir);
		
		// output the matrices
		try
		{
			PrintWriter out = new PrintWriter(dir + "Locations.csv");
			out.println("\"sep=,\"");
			// deepToString gives [[a, b], [c, d]]. Removing [, turning ], into a newline and
			// dropping ]] leaves a, b and c, d on separate lines.
			out.println(Arrays.deepToString(XMatrix).replace("[", "").replace("],", "\n").replace("]]", ""));
			out.println("\n\n");
			out.println(Arrays.deepToString(YMatrix).replace("[", "").replace("],", "\n").replace("]]", ""));
			out.close();
			PrintWriter out2 = new PrintWriter(dir + "MSD.csv");
			out2.println("\"sep=,\"");
			// The replaces drop each row's trailing 0.0 and start every row with 0. For example,
			// [[1.0, NaN, 0.0], [2.0, 3.0, 0.0]] becomes 0,1.0, then 0,2.0,3.0 on the next line,
			// once NaN is blanked and spaces are removed.
			String MSDout = ("0," + Arrays.deepToString(MSDmatrix).replace("[[", "").replace("[", "").replace(", 0.0]]", "").replace(", 0.0],", "\n0,")
				.replace("NaN", "").replace(" ", ""));
			out2.println(MSDout);
			out2.close();
			PrintWriter out3 = new PrintWriter(dir + "TD.csv");
			out3.println("\"sep=,\"");
			// This matches the MSD layout, except that NaN is kept and the row break is matched by
			// ", 0.0]", leaving \n0 followed by the comma that separated the rows.
			String DistOut = ("0," + Arrays.deepToString(Distmatrix).replace("[[", "").replace("[", "").replace(", 0.0]]", "").replace(", 0.0]", "\n0")
				.replace(" ", ""));
			out3.println(DistOut);
			out3.close();
			PrintWriter out4 = new PrintWriter(dir + "Steps.csv");
			out4.println("\"sep=,\"");
			String MoveOut = ("0," + Arrays.deepToString(Movematrix).replace("[[", "").replace("[", "").replace(", 0.0]]", "").replace(", 0.0]", "\n0")
				.replace(" ", ""));
			out4.println(MoveOut);
			out4.close();
		} 
		catch (Exception e)
		{
			// A failure is only logged and stops the remaining files, but files closed before it
			// stay written.
			IJ.log(e.toString());
		}
		
	}
	
}
