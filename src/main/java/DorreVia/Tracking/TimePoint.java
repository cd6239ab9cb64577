package DorreVia.Tracking;

/**
 * TimePoint for analyze particles
 * 
 * 
 * 
 */
@Deprecated
public class TimePoint {
	public int xs;// size of x-plane
    public int ys;// size of y-plane
    /**
     * Indexed [x][y], one slot per pixel; every slot starts as null.
     */
    public FociObject[][] alist; // keeps track of particles in one frame

	public TimePoint(int xsize, int ysize) {// create a list of all particles per timepoint
		xs = xsize;
		ys = ysize;
		alist = new FociObject[xs][ys]; // create 2D representation of 1
		// frame using coordinates each point
		// represents 1 pixel
    }	    
}
