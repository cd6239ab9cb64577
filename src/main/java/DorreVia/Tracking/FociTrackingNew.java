package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@Deprecated
public class FociTrackingNew {
	
	/**
	 * Links foci across frames by nearest-neighbour search. Frames must be one-based and sorted
	 * ascending, as objects are consumed in input order per frame.
	 */
	public static void trackmyFoci(data Data){
		double[] area = Data.area;
		double[] x_coord = Data.x;
		double[] y_coord = Data.y;
		double[] frame = Data.frame;
		String ColorSet = Data.ColorSet;
		ImagePlus imp = Data.imp;
		
		double x_coordmax = 0;
		double y_coordmax = 0;
		double areasum = 0;
		
		for(int i=0; i<x_coord.length; i++){ //let's find the maximum coordinates and sum the areas
			if(x_coord[i] > x_coordmax){
				x_coordmax = x_coord[i];
			}
			if(y_coord[i] > y_coordmax){
				y_coordmax = y_coord[i];
			}
			areasum += area[i];
		}
		
		// Mean area sets the merge limits, e.g. mean 10 gives two_foci 15 and three_foci 22.5.
		double AvArea = areasum/area.length;
		double AvRad = Math.sqrt(AvArea/Math.PI);
		double two_foci = 1.5*areasum/area.length;
		double three_foci = 1.5*two_foci;
		
		// One TimePoint per frame, up to the last frame number.
		TimePoint[] t = new TimePoint[(int)frame[frame.length-1]];
		
		for(int i=0;i<frame[frame.length-1];i++){ //frame[frame.length-1] is the number of frames in the video
			t[i] = new TimePoint((int)Math.floor(x_coordmax)+1,(int)Math.floor(y_coordmax)+1);
		}
		for (int i=0; i<frame.length; i++) {
			// Cells are floored coordinates; two objects in one cell of one frame keep only the
			// later one.
			t[(int)frame[i]-1].alist[(int)Math.floor(x_coord[i])][(int)Math.floor(y_coord[i])] = new FociObject(i+1,x_coord[i],y_coord[i],frame[i]);	
		}
			
		int delx =(int) Math.floor(x_coordmax);	
		int dely =(int) Math.floor(y_coordmax);	
		int startiter =(int) frame[0];
		int enditer =(int) frame[frame.length-1];
		
		int rangesize = Data.trackRange;
		int gapRange = Data.gapRange;
		int objnum = 0;
		
		ObjectArray OA = new ObjectArray(enditer);
		OAindices OAi = new OAindices(enditer);
		OA.resize(startiter-1);
		OAi.resize(startiter-1);
		
		for(int iter=startiter; iter<=enditer; iter++){
			// Consumes every object of this frame; objects in frame 0 are skipped untracked.
			while(frame[objnum] == iter){
				if(iter == 0){
					objnum++;
				}
				else{
					FociObject CurrentFoci = new FociObject(objnum+1,x_coord[objnum], y_coord[objnum], frame[objnum]);
					int ii = (int)(Math.floor(x_coord[objnum]));
					int jj = (int)(Math.floor(y_coord[objnum]));
					int neighbour = 0;
					int spaceindex = -1;
					int curSp = 0;
					int range = 1;
					
					DistanceVector[] dist = new DistanceVector[10];
					int distsize = 0;
					ArrayList<Neighbour> distancelist = new ArrayList<Neighbour>();

					// Looks back from the previous frame up to gapRange frames, growing a ring
					// from 1 to trackRange; the first frame with a hit ends the search.
					for(int tt=spaceindex; tt>=-gapRange; tt--){
						while(neighbour==0 && frame[objnum]+tt >= 1){
							for(int aa=ii-range; aa<=ii+range; aa++){
								for(int bb=jj-range; bb<=jj+range; bb++){
									if(aa>=0 && bb>=0 && aa<=delx && bb<=dely){ //Checking validity of index, note that 0 <= aa <= delx!!
										// Only the centre and the ring's border are checked, so
										// each range adds just the cells not seen before.
										if((aa==ii && bb==jj) || (aa==ii-range || aa==ii+range || bb==jj-range || bb==jj+range)){	
											FociObject F = t[(int)(frame[objnum]+tt)-1].alist[aa][bb];
											if(F != null){
												double del_x = x_coord[objnum]-F.x_coord;
												double del_y = y_coord[objnum]-F.y_coord;
												// Distance is multiplied by the frames skipped, e.g.
												// 3 px found two frames back counts as 6.
												double distance =  Math.sqrt((del_x*del_x)+(del_y*del_y))*-tt;	
												Neighbour N = new Neighbour(F, distance, aa, bb);
												distancelist.add(N);
												neighbour = 1;
												curSp = tt;
											}
										}//end of if (aa==ii && bb==jj)
									}//end of if(aa>=0 && bb>=0.. up to bb<=dely
								}//end of for(int bb=jj-range ...
							}//end of for(int aa=ii-range...
							range++;
							if(range > rangesize){
								range= 1;
								break;
							}
						}//end of while(neighbour==0 ...
					}//end of(int tt=spaceindex ...
					if (neighbour==1){
						
						Collections.sort(distancelist);
						distsize = distancelist.size();
						FociObject[] posobj = new FociObject[0];
					
						// Area decides how many nearest candidates this object continues: one
						// below two_foci, two below three_foci or when only two were found, else
						// three.
						if(distsize > 1){
							if(area[objnum] < two_foci){
								posobj = new FociObject[1];
								posobj[0] = distancelist.get(0).getF();
							}
							else if((area[objnum]<three_foci || distsize==2) && dist.length>1){
									posobj = new FociObject[2];
									posobj[0] = distancelist.get(0).getF();
									posobj[1] = distancelist.get(1).getF();
							}
							else{
								if(distsize>2){
									posobj = new FociObject[3];
									posobj[0] = distancelist.get(0).getF();
									posobj[1] = distancelist.get(1).getF();
									posobj[2] = distancelist.get(2).getF();
								}
							}
						}
						else{
							posobj = new FociObject[1];
							posobj[0] = distancelist.get(0).getF();
						}	
						Integer[] indicesOAi = new Integer[0];
						for(int m = 0; m<posobj.length; m++){
							// Track positions that held the candidate in the frame where it was
							// found.
							indicesOAi = OAi.find(iter+curSp-1,posobj[m].FOindex);//subtract 1 from iter because we have to substract 1 from lengt of OAi
							
							if(indicesOAi.length > 0){//see if we can find the potential path
								if(indicesOAi.length == 1){
									// Slot value 0 means the track is still free in this frame.
									if(OAi.get(iter-1, indicesOAi[0]) == false){
										OAi.set(iter-1, indicesOAi[0], CurrentFoci.FOindex);
										OA.set(iter-1, indicesOAi[0], CurrentFoci);
									}
									else{												
										// After a gap, distances decide whether the newcomer takes
										// the slot; otherwise it opens a new position.
										if(curSp <= -1){
											
											double x_cur = OA.getreal(iter-1, indicesOAi[0]).x_coord;
											double y_cur = OA.getreal(iter-1, indicesOAi[0]).y_coord;
											double x_1 = OA.getreal(iter+curSp-1, indicesOAi[0]).x_coord;
											double y_1 = OA.getreal(iter+curSp-1, indicesOAi[0]).y_coord;
	
											double del_xold = (x_cur - x_1)*(x_cur - x_1);
											double del_yold = (y_cur - y_1)*(y_cur - y_1);
											double dist_old = Math.sqrt(del_xold+del_yold);
											if(distancelist.get(m).getdist() < dist_old){
												OA.add(iter-1,OA.getreal(iter-1, indicesOAi[0]));
												OA.set(iter-1, indicesOAi[0], CurrentFoci);
												OAi.add(iter-1, OAi.getreal(iter-1, indicesOAi[0]));
												OAi.set(iter-1, indicesOAi[0], CurrentFoci.FOindex);
											}
											else{
												OA.add(iter-1,CurrentFoci);
												OAi.add(iter-1, CurrentFoci.FOindex);
											}
										}
										else{
											OA.add(iter-1,CurrentFoci);
											OAi.add(iter-1, CurrentFoci.FOindex);
										}
									}
								}//end of if(indices.length == 1){
								else{
									// several paths end in this object: choose by the angle between the steps
									double[] theta = new double[indicesOAi.length];
									for(int kk=0;kk<indicesOAi.length;kk++){
										double x_now = OA.getreal(iter+curSp-1, indicesOAi[kk]).x_coord;
										double y_now = OA.getreal(iter+curSp-1, indicesOAi[kk]).y_coord;//we use get specific indices because iter starts from the second element (index 1)
										double x_prev = OA.getreal(iter+curSp-2, indicesOAi[kk]).x_coord;
										double y_prev = OA.getreal(iter+curSp-2, indicesOAi[kk]).y_coord;
										
										double vector1 = Math.sqrt(((x_coord[objnum]-x_now)*(x_coord[objnum]-x_now))+(y_coord[objnum]-y_now)*(y_coord[objnum]-y_now));
										double vector2 = Math.sqrt(((x_coord[objnum]-x_prev)*(x_coord[objnum]-x_prev))+(y_coord[objnum]-y_prev)*(y_coord[objnum]-y_prev));
										double dot = (x_now-x_coord[objnum])*(x_prev-x_coord[objnum])+(y_now-y_coord[objnum])*(y_prev-y_coord[objnum]);
									
										// Angle at this object between the candidate and its
										// predecessor, folded to distance from a right angle.
										// Needs two earlier frames on the track.
										theta[kk] = Math.acos(dot/(vector1*vector2));
										theta[kk] = Math.abs(theta[kk]-(Math.PI/2));
									}
									double[] thetaori = theta.clone();
									Arrays.sort(theta);
									// Ties give the object to every tied track.
									for(int sorter=0; sorter<theta.length; sorter++){
										if(thetaori[sorter]==theta[0]){
											OA.set(iter-1, indicesOAi[sorter], CurrentFoci);
											OAi.set(iter-1, indicesOAi[sorter], CurrentFoci.FOindex);
										}
									}			
								}//end of else
							}//end of if(indicesOAi.length > 0){
							else{	
								// A candidate on no track opens a new position: candidate in the
								// row of the frame where it was found, this object in the current one.
								OA.add(iter+curSp-1, posobj[m]);
								OAi.add(iter+curSp-1, posobj[m].FOindex);
								OA.add(iter-1,CurrentFoci);
								OAi.add(iter-1, CurrentFoci.FOindex);	
							}//end of else				
						}//end of for(int m = 0; m<posobj.length; m++)
					}//end of if(neighbour==1)
					objnum++;
					// The last object is consumed; reading frame[objnum] again would run past the
					// end, so the rows are padded here.
					if(objnum == frame.length){
						OA.resize(iter-1);
						OAi.resize(iter-1);
						break;
					}
				}//end of else
				OA.resize(iter-1); //resize because we got one object more 			
				// Every row is padded with 0 to the current frame's length, so track positions
				// line up across frames.
				OAi.resize(iter-1);
			}//end of while( frame[objnum] == iter)
		}//end of for(int iter=
		
		IJ.log("Tracking done!");

		PlotDataJoost.plot(OAi, OA, ColorSet, imp);
		PlotData.plot(OAi, OA,Data.directory,imp,AvRad);
	}//end of static void TrackmyFoci()
	

}//end of class
