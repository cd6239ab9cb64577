package DorreVia.Tracking;

@Deprecated
public class OAicolumns {
	
	int[] col;
	
	OAicolumns(){
		this.col = new int[1];
	}
	
	public int get(int index){
		return this.col[index];
	}

	/**
	 * Writes in place within bounds; otherwise the row grows to i+1, gaps 0 and the value last.
	 */
	public void addFociIndex(int i, int FociIndex){
		if(i < this.col.length){
			this.col[i] = FociIndex;
		}
		else{
			this.col = resize(i,FociIndex);
		}
	}
	
	public int size(){
		return this.col.length;
	}
	
	public int[] resize(int inew, int FociIndex){
		int L = this.col.length;
		int[] colnew = new int[inew+1];
		for(int i=0; i<inew; i++){	
			if(i<L){
				colnew[i] = this.col[i];
			}
			else{
				colnew[i] = 0;
			}
		}
		colnew[inew] = FociIndex;
		return colnew;
	}

}
