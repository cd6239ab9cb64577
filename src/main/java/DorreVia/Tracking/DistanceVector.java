package DorreVia.Tracking;

/**
 * Holds a frame number, object number and Euclidean distance together.
 */
public class DistanceVector{
	
	int framenum; //tp
	int objectnum; //objectnumber
	double distance; //Euclidian distance
	
	DistanceVector(int fr, int ob, double dist){
		framenum = fr;
		objectnum = ob;
		distance = dist;	
	}

}//end of class
