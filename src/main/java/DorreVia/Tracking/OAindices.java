/*
 * Holds one row of focus indices per frame, each an OAicolumns, where a value of 0 marks an empty
 * slot. The tracker appends to, overwrites and searches these rows. resize pads every row with
 * zeros to the length of a chosen row, so that slot positions line up across frames.
 */
package DorreVia.Tracking;

import ij.IJ;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class OAindices {


	OAicolumns[] indices;
	int sizeofOAindices;

	OAindices(int size){
		this.indices = new OAicolumns[size];
		for(int i=0; i<size; i++){
			indices[i] = new OAicolumns();
		}
		this.sizeofOAindices = size;

	}

	/**
	 * Returns false both for a zero slot and for an index outside the row, so callers can probe
	 * slots that do not exist yet.
	 */
	public boolean get(int spaceindex, int index){
		try
		{
			if(this.indices[spaceindex].get(index) == 0){
				return false;
			}
			return true;
		}
		catch (IndexOutOfBoundsException e)
		{
			return false;
		}
	}

	public int getreal(int spaceindex, int index){
		return this.indices[spaceindex].get(index);
	}

	public void add(int spaceindex,int FociIndex){
		// Appending writes at the current length, which grows the row by exactly one.
		this.indices[spaceindex].addFociIndex(this.indices[spaceindex].size(), FociIndex);
	}

	public void set(int spaceindex, int i, int FociIndex){
		this.indices[spaceindex].addFociIndex(i,FociIndex);
	}

	public int size(int index){
		return this.indices[index].size();
	}

	/**
	 * Lists every slot in the row whose value equals FociIndex, in ascending order; an empty array
	 * means no match.
	 */
	public Integer[] find(int index, int FociIndex){

		List<Integer> indexlist = new ArrayList<Integer>(1);
		for(int i=0; i<this.indices[index].size(); i++){
			if(this.indices[index].get(i) == FociIndex){
				indexlist.add(i);
			}
		}

		return indexlist.toArray(new Integer[indexlist.size()]);
	}

	public void print(){
		for(int i=0; i<this.sizeofOAindices; i++){
			for(int j=0; j<this.size(i); j++){
				IJ.log(this.indices[i].get(j)+ "");
			}
		}
	}

	public void resize(int colnum){//resize in respect to a certain column to avoid out of range for a specific column
		int maxsize = this.indices[colnum].size();
		for(int i=0; i<this.sizeofOAindices; i++){
			// Rows already as long as row colnum, or longer, are left unchanged.
			for(int j = this.indices[i].size(); j<maxsize; j++){
				this.indices[i].addFociIndex(j,0);
			}

		}
	}

}
