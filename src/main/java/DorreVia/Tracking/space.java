/*
 * Buckets FociObject instances into a sizex by sizey grid of lists, keyed by integer x and then y;
 * the constructor creates every cell empty, and add, get and remove each address one cell.
 */
package DorreVia.Tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class space {
	Map<Integer, Map<Integer, ArrayList<FociObject>>> spacemap = new HashMap<Integer, Map<Integer, ArrayList<FociObject>>>();
	
	public space(int sizex, int sizey) { 		
		Map<Integer, ArrayList<FociObject>> internalmap;
		ArrayList<FociObject> FArray;
		for (int i=0;i<sizex;i++) {
			internalmap = new HashMap<Integer, ArrayList<FociObject>>();
			for (int j = 0; j < sizey; j++) {
				FArray = new ArrayList<FociObject>();	
				internalmap.put(j, FArray);
			}
			spacemap.put(i, internalmap);
		}
	}
	
	public void addtospace(int ii, int jj, FociObject F) {
		Map<Integer, ArrayList<FociObject>> internalmap = spacemap.get(ii);
		ArrayList<FociObject> FArray = internalmap.get(jj);
		FArray.add(F);
		internalmap.put(jj, FArray);
		spacemap.put(ii, internalmap);
	}
	
	public ArrayList<FociObject> get(int ii, int jj){
		// Indices outside the constructed grid, or any lookup after empty, throw
		// NullPointerException because the map lookup returns null.
		return spacemap.get(ii).get(jj);
	}
	
	public void remove(int ii, int jj, FociObject F) {
		Map<Integer, ArrayList<FociObject>> internalmap = spacemap.get(ii);
		ArrayList<FociObject> FArray = internalmap.get(jj);
		// Removes only the first element equal to F.
		FArray.remove(F);
	}
	
	public int size() {
		int sizing = 0;
		// Relies on keys running from 0 without gaps, as the constructor creates them.
		for (int i = 0; i < spacemap.size();i++) {
			Map<Integer, ArrayList<FociObject>> internalmap = spacemap.get(i);
			for (int j = 0; j < internalmap.size();j++) {
				ArrayList<FociObject> FArray = this.get(i, j);
				sizing += FArray.size();
			}
		}
		return sizing;
	}
	
	public void empty() {
		spacemap.clear();
	}

}
