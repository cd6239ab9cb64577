/*
 * Holds one detected focus: its object number, X and Y position and frame, plus grid cell indices
 * set by setcoords; the no-argument constructor leaves every field zero.
 */
package DorreVia.Tracking;

@Deprecated
public class FociObject {
	
	int FOindex;
	double x_coord;
	double y_coord;
	public int ii;
	public int jj;
	double frame;
	
	public FociObject(int objnum, double x, double y, double frm){
		FOindex = objnum;
		x_coord = x;
		y_coord = y;
		frame = frm;
	}
	
	public FociObject(){
		
	}
	
	public int getobj(){
		return FOindex;
	}
	public double getx(){
		return x_coord;
	}
	public double gety(){
		return y_coord;
	}
	public double getfr(){
		return frame;
	}
	
	void setcoords(int i, int j){
		ii = i;
		jj = j;
	}
}
