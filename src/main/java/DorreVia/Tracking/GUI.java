/*
 * Opens a 300 by 200 Swing window titled Focitracking that holds a Run button, a label and a text
 * field placed by absolute bounds; closing the window exits the JVM.
 */
package DorreVia.Tracking;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

@Deprecated
public class GUI {

	/**
	 * Static, so each new GUI replaces the frame that every instance refers to.
	 */
	static JFrame j;

	public GUI(){
		j= new JFrame();
		j.setTitle( "Focitracking" );
		j.setSize( 300, 200 );
		j.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		j.setVisible( true );

		Container pane= j.getContentPane();
		pane.setLayout(null); // the components are placed by their bounds
		JLabel label1= new JLabel( "Enter file name and location:" );
		JTextField entry= new JTextField();

		JButton b_run= new JButton( "Run" );
		addElement( pane, b_run, 100, 100, 100, 100 );
		// The label and the field are only 10 by 10 pixels, so their contents are mostly clipped.
		addElement( pane, label1, 0, 0, 10, 10 );
		addElement( pane, entry, 100, 0, 10, 10 );

	}


	private void addElement( Container c, Component w, int x, int y, int width, int height ){
		w.setBounds( x, y, width, height );
		c.add( w );
	}




}
