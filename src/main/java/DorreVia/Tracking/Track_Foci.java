package DorreVia.Tracking;

import ij.IJ;
import ij.plugin.PlugIn;
import ij.plugin.frame.RoiManager;

import java.util.Calendar;

@Deprecated
public class Track_Foci implements PlugIn {  // Plugin entry that detects foci and then tracks them
	public void run(String arg) {
		// "\\Clear" empties the ImageJ log window before a new run.
		IJ.log("\\Clear");
		
		// Closing the ROI manager makes detection start from an empty ROI list.
		if(RoiManager.getInstance2()!=null){ // This checks if the ROI manager is open, if it is it makes sure that nothing else undesired is in it
			RoiManager rmgr=RoiManager.getInstance2();
			rmgr.close();
		}
		data Data=focidetection0517.run();  //detect the foci and collect the data needed for tracking
		if(Data==null) return; // cancelled, or detection refused the image and said so in the log
		FociTrackingNew.trackmyFoci(Data);
		Calendar cur=Calendar.getInstance();
		IJ.log("Finished at "+cur.getTime()); 
			
	}
}
