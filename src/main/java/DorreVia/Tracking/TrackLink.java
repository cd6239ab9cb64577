package DorreVia.Tracking;

/**
 * Holds one candidate link between two tracks, with their distance and the frame gap deltaT.
 */
class TrackLink {
	//this is an object which is used to put predicted tracks into
	int trackOne;
	int trackTwo;
	int deltaT;
	double Distance;
	boolean before; // previous track is found in previous frame, so temporal fusion event
	boolean follow; // current track is found in the next frame, so temporal fission event

	TrackLink(int trOne, int trTwo, double dist, int time, boolean b, boolean f){
		trackOne = trOne;
		trackTwo = trTwo;
		deltaT = time;
		Distance = dist;
		before=b;
		follow=f;
	}

}
