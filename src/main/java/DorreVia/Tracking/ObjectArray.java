/*
 * Holds a fixed number of columns of FociObject entries, addressed by column and then by position
 * within the column. Callers append with add, place an entry with set, test for a non-null entry
 * with get and fetch it with getreal. resize pads the other columns with fresh FociObject entries
 * up to the length of one chosen column, and print writes the coordinates to the ImageJ log.
 */
package DorreVia.Tracking;

import ij.IJ;

import java.util.ArrayList;
import java.util.List;

/**
 * Real array that deals with multiple instances of Frames.
 * 
 * 
 */
@Deprecated
public class ObjectArray
{
	/**
	 * The column count is set once by the constructor, and sizeofOA repeats it for the loops in
	 * print and resize.
	 */
	OAcolumns[] OA;
	int sizeofOA;
	
	ObjectArray(int size)
	{
		OA = new OAcolumns[size];
		for (int i = 0; i < size; i++)
		{
			OA[i] = new OAcolumns();
		}
		sizeofOA = size;
	}
	
	/**
	 * An out-of-range column index also returns false, because ArrayIndexOutOfBoundsException is a
	 * subclass of IndexOutOfBoundsException.
	 */
	public boolean get(int spaceindex, int index)
	{
		try
		{
			if (OA[spaceindex].get(index) == null)
			{
				return false;
			} 
			else
			{
				return true;
			}
		} 
		catch (IndexOutOfBoundsException e)
		{
			return false;
		}
	}
	
	public FociObject getreal(int spaceindex, int index)
	{
		return OA[spaceindex].get(index);
	}
	
	public void add(int spaceindex, FociObject F)
	{
		OA[spaceindex].addFoci(OA[spaceindex].size(), F);
	}
	
	public void set(int spaceindex, int i, FociObject F)
	{
		OA[spaceindex].addFoci(i, F);
	}
	
	public int size(int index)
	{
		return OA[index].size();
	}
	
	/**
	 * Compares by reference (==), not equals, and returns the matching positions in ascending
	 * order, or an empty array if none match.
	 */
	public Integer[] find(int index, FociObject F)
	{
		List<Integer> indices = new ArrayList<Integer>(1);
		for (int i = 0; i < OA[index].size(); i++)
		{
			if (OA[index].get(i) == F)
			{
				indices.add(i);
			}
		}
		return indices.toArray(new Integer[indices.size()]);
	}
	
	public void print()
	{
		for (int i = 0; i < (sizeofOA); i++)
		{
			for (int j = 0; j < size(i); j++)
			{
				// print each frame to log
				if (get(i, j))
				{
					IJ.log(OA[i].get(j).x_coord + " " + OA[i].get(j).y_coord);
				} 
				else
				{
					IJ.log(" blank ");
				}
			}
			IJ.log("\n");
		}
	}
	
	/**
	 * Bring up to maximum indices size of specified column.
	 * 
	 * @param colnum column whose size is used as the target size
	 */
	public void resize(int colnum)
	{
		// Columns already at or beyond maxsize are left as they are, and shorter ones are padded
		// from their own size up to maxsize-1.
		int maxsize = OA[colnum].size();
		for (int i = 0; i < sizeofOA; i++)
		{
			for (int j = OA[i].size(); j < maxsize; j++)
			{
				OA[i].addFoci(j, new FociObject());
			}
		}
	}
}
