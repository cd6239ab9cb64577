package DorreVia.Tracking;

import ij.IJ;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

@Deprecated
public class Tracking_Configuration implements PlugIn{ // Plugin is the basis for Plugins in Fiji
	public void run(String arg ){
		if(SetConfiguration("TrackingConfiguration")==null) return; // cancelled: the saved configuration stays
		GetConfiguration("TrackingConfiguration");
	}
	
	/**
	 * Returns the eleven settings in the same order as the lines written to the file, so indices 0
	 * to 10 match what GetConfiguration reads back; null, with the file untouched, on Cancel.
	 */
	public String[] SetConfiguration(String title){
		//this will ask the user to define the parameters
		//It will return a [11] String array
		String Pdir=IJ.getDirectory("plugins"); // Set the address for the textfile to the IMageJ plugin folder
		String[] coChoice={"High","Low"};
		String[] bckChoice={"dark","light"};
		String[] bckOption={"Manual","Default","Huang","Intermodes","IsoData","Li","MaxEntropy","Mean","MinError","Minimum","Moments","Otsu","Percentile","RenyiEntropy","Shanbag","Triangle","Yen"};
	
		String[] ColorOption={"Object","timed","black","cyan","blue","green","yellow","orange","red","magenta","white","none"};
		String[] saChoice={"Yes","No"};
		String[] muChoice={"Yes","No"};
		String bckSet,ThresholdSet,ColorSet,coSet,saSet,muSet;
		int objs=10;
		int Mobjs=500;
		int TrR=10;
		int GR=1;
		double MinC=.5;
		GenericDialog gd= new GenericDialog("Settings");
		gd.addChoice("Light or dark background",bckChoice,bckChoice[0]);//question regarding to the background: darker or lighter than your object of interest
		gd.addChoice("Which thresholding method do you want to use",bckOption,bckOption[1]); // default option is set to Default, quite often a multiple of thresholding methods should be tested
		gd.addChoice("Select the color of your tracks",ColorOption,ColorOption[0]);
		gd.addChoice("High or low signal to noise; cutoff=3",coChoice,coChoice[0]);
		gd.addChoice("Do you want the detected foci saved as ROI file?",saChoice,saChoice[0]);
		gd.addChoice("Do you want watershedding?",muChoice,muChoice[1]);
		gd.addNumericField("minimum object size:",objs,0);
		gd.addNumericField("maximum object size:",Mobjs,0);
		gd.addNumericField("Set track range:",TrR,0);
		gd.addNumericField("Set gap range:",GR,0);
		gd.addNumericField("Set minimum circulartity:",MinC,2);
		gd.addHelp("https://docs.example/tracking/-/wikis/Tracking-wiki");
		gd.showDialog(); 
		if(gd.wasCanceled()) return null;
		// GenericDialog returns choices and numbers in the order they were added, so these reads
		// must follow the add calls exactly.
		bckSet=gd.getNextChoice();
		ThresholdSet=gd.getNextChoice();
		ColorSet=gd.getNextChoice();
		coSet=gd.getNextChoice();
		saSet=gd.getNextChoice();
		muSet=gd.getNextChoice();
		// The cast truncates, so 10.7 entered becomes 10.
		objs=(int) gd.getNextNumber();
		Mobjs=(int) gd.getNextNumber();
		TrR=(int) gd.getNextNumber();
		GR=(int) gd.getNextNumber();
		MinC=gd.getNextNumber();
		String[] Config=new String[11];
		// If the file cannot be opened, the exception fires before any entry is filled and the
		// returned array holds only nulls.
		try {
			PrintWriter writer= new PrintWriter(Pdir+title+".cfg","UTF-8");
			writer.println("Background set at:"+bckSet);
			Config[0]=bckSet+"";
			writer.println("Thresholding method:"+ThresholdSet);
			Config[1]=ThresholdSet+"";
			writer.println("Tracking colors:"+ColorSet);
			Config[2]=ColorSet+"";
			writer.println("Noise cutoff:"+coSet);
			Config[3]=coSet+"";
			writer.println("Save Roi file:"+saSet);
			Config[4]=saSet+"";
			writer.println("Watershedding:"+muSet);
			Config[5]=muSet+"";
			writer.println("Minimum object size:"+objs);
			Config[6]=objs+"";
			writer.println("Maximum object size:"+Mobjs);
			Config[7]=Mobjs+"";
			writer.println("Track range:"+TrR);
			Config[8]=TrR+"";
			writer.println("Gap range:"+GR);
			Config[9]=GR+"";
			writer.println("Minimum circularity:"+MinC);
			Config[10]=MinC+"";
			writer.close();

		}catch (IOException e) {
			IJ.showMessage("Currently unable to write the configuration\nPlease try again after restarting imageJ");
		}
		return Config;
	}
	/**
	 * Each returned entry is the text after the first colon of a line, so no label may contain a
	 * colon.
	 */
	public String[] GetConfiguration(String title){
		String Pdir=IJ.getDirectory("plugins");
		ArrayList<String> configList=new ArrayList<String>();		
		try{
			BufferedReader BR=new BufferedReader(new FileReader(Pdir+title+".cfg"));
			for(String line= BR.readLine();line!=null;line=BR.readLine()){
				configList.add(line);
			}
			BR.close();
		}
		catch(FileNotFoundException ex){
			IJ.log("There is no configuration, creating a configuration");
			return SetConfiguration(title);
		}
		catch(Exception e){
			IJ.log(e.toString());
		}
		// The array length follows the line count of the file, not a fixed eleven.
		String Config[]=new String[configList.size()];
		for(int a=0;a<configList.size();a++){
			Config[a]=configList.get(a).substring(configList.get(a).indexOf(":")+1);
			IJ.log(configList.get(a));
		}
		
		return Config;
	}
}
