/*
 * One growable row of FociObject entries, read and written by position.
 */
package DorreVia.Tracking;

@Deprecated
public class OAcolumns {

	FociObject[] col;
	
	OAcolumns(){
		this.col = new FociObject[1];
	}
	
	public FociObject get(int index){
		return this.col[index];
	}

	public void addFoci(int i,FociObject F){
		if(i < this.col.length){
			this.col[i] = F;
		}
		else{
			// Writing past the end grows the row to i+1: with length 2 and i=4, slots 2 and 3 get
			// empty FociObjects and F goes last.
			this.col = resize(i,F);
		}
	}
	
	public int size(){
		return this.col.length;
	}
	
	public FociObject[] resize(int inew, FociObject F){
		int L = this.col.length;
		FociObject[] colnew = new FociObject[inew+1];
		for(int i=0; i<inew; i++){	
			if(i<L){
				colnew[i] = this.col[i];
			}
			else{
				colnew[i] = new FociObject();
			}
		}
		colnew[inew] = F;
		return colnew;
	}
}
