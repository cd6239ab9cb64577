package DorreVia.Tracking;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Deprecated
public class Writetoxml {
	static String[] LineColor={"blue","cyan","green","yellow","orange","red", "magenta"};
	/**
	 * Static fields keep their values between calls, so this method should not run twice at once.
	 */
	static double oldy,oldx,x,y;
	static int d,e,c;
	/**
	 * Writes one particle per track with a detection for every frame where that track has an
	 * object, nested as root, TrackContestISBI2012, particle, detection.
	 */
	public static void writetoxml(OAindices OAi, ObjectArray OA){
		try {
			 
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	 
			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("root"); // to create a new XMl element root
			doc.appendChild(rootElement);
			Element contest =  doc.createElement("TrackContestISBI2012");// to create a new XMl element from TrackContestISBI2012
			rootElement.appendChild(contest);
		
			// Outer loop runs over tracks, inner loop over frames; OAi.get(j, i) marks a detection
			// of track i in frame j.
			for(int i=0; i<OAi.size(0);i++){
				Element particle = doc.createElement("particle"); // createElement: returns 
																//	a new Element for specific tag name
				oldy=0;
				oldx=0;
				d=0;
				for(int j=0; j<OAi.sizeofOAindices;j++){
					 d=j;
					if(OAi.get(j, i)){
						Element detection=doc.createElement("detection");
						
						System.out.print(" particle ");
						System.out.print(OAi.getreal(j, i));
						// Depth is always written as 0 because only x and y are stored.
						detection.setAttribute("z", "0"); // to add attribute for the created element detection
						
						detection.setAttribute("y", Double.toString(OA.getreal(j, i).y_coord));
						detection.setAttribute("x", Double.toString(OA.getreal(j, i).x_coord));
						// The time attribute is the frame index j, starting at 0.
						detection.setAttribute("t", Integer.toString(j));
						               //append detection (child) to particle (parent)
						particle.appendChild(detection);
					
						if(oldy>0){
						x=OA.getreal(j, i).x_coord;
						y=OA.getreal(j, i).y_coord;
						oldx=x;
						oldy=y;}
						else{ oldy=OA.getreal(j, i).y_coord;
						oldx=OA.getreal(j, i).x_coord;
						}
					
				}
			}
				
				// A particle is appended even when it has no detections.
				contest.appendChild(particle);    
				
			}
			
			// write the content into xml file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc); // to create from source element doc
			StreamResult result = new StreamResult(new File("C:\\Users\\user1\\workspace\\Focitracking\\Fusionsnew.xml")); // save to file Fusionsnew.xml

			transformer.transform(source, result);  //transform source to result (which is a file)
	 
			System.out.println("File saved!");
		  } catch (ParserConfigurationException pce) {
			  pce.printStackTrace();
		  } catch (TransformerException tfe) {
			  tfe.printStackTrace();
	        }
	     }

  }
