/*
 * Pairs a candidate FociObject with its distance to the focus being tracked and the grid cell
 * where it was found. Ordering uses distance alone, so sorting a list puts the nearest candidate
 * first.
 */
package DorreVia.Tracking;

@Deprecated
public class Neighbour implements Comparable<Neighbour> {
	
	private FociObject F;
	private double distance;
	private int x,y;

	Neighbour(FociObject Foci, double d, int ii, int jj){
	
			F = Foci;
			distance = d;
			x = ii;
			y = jj;
	}
	
	FociObject getF(){
		return F;
	}
	
	int getX(){
		return x;
	}
	
	int getY(){
		return y; 
	}
	
	double getdist(){
		return distance;
	}
	
	@Override
    public int compareTo(Neighbour n) {
        if(distance>n.distance){
            return 1;
        }else if(distance<n.distance){
            return -1;
        }else{
            return 0;
        }
    }
	
	/**
	 * Matches on cell and exact distance only; which focus is held is not compared.
	 */
	public boolean contains(Neighbour n){
		if(x==n.getX() && y==n.getY()&& distance==n.getdist()){
			return true;				
		}
		return false;
	}
}
