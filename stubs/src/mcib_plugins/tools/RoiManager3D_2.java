// Stand-in for the 3D ImageJ Suite class mcib_plugins.tools.RoiManager3D_2 (the suite is not
// served by any registry here; in Fiji the real suite takes its place). Only the members the
// plugins call.
package mcib_plugins.tools;

import ij.WindowManager;

import java.awt.Frame;
import java.awt.List;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mcib3d.geom.Object3D;
import mcib3d.geom.Objects3DPopulation;

/**
 * A small window that lists the names of the 3D objects it holds.
 */
public class RoiManager3D_2 {
	final ArrayList<Object3D> objects = new ArrayList<Object3D>();
	Frame frame;
	List list;

	public void create3DManager() {
		frame = new Frame("RoiManager3D");
		list = new List(20, true);
		frame.add(list);
		frame.setSize(250, 350);
		frame.setVisible(true);
		WindowManager.addWindow(frame);
	}

	public void addObjects3DPopulation(Objects3DPopulation population) {
		for (int i = 0; i < population.getNbObjects(); i++) {
			objects.add(population.getObject(i));
			list.add("Object " + objects.size());
		}
	}

	/**
	 * Manager3D_SelectAll, Manager3D_Rename (each selected object becomes args[0] followed by its
	 * number from 1), Manager3D_Save (a zip at args[0], one entry per object listing its voxels)
	 * and Manager3D_Close.
	 */
	public String handleExtension(String name, Object[] args) {
		if (name.equals("Manager3D_SelectAll")) {
			for (int i = 0; i < list.getItemCount(); i++) list.select(i);
		} else if (name.equals("Manager3D_Rename")) {
			int[] selected = list.getSelectedIndexes();
			for (int i = 0; i < selected.length; i++) list.replaceItem(args[0] + "" + (i + 1), selected[i]);
		} else if (name.equals("Manager3D_Save")) {
			try {
				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream((String) args[0]));
				PrintWriter out = new PrintWriter(zip);
				for (int i = 0; i < objects.size(); i++) {
					zip.putNextEntry(new ZipEntry(list.getItem(i)));
					out.print(objects.get(i));
					out.flush();
					zip.closeEntry();
				}
				out.close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		} else if (name.equals("Manager3D_Close")) {
			WindowManager.removeWindow(frame);
			frame.dispose();
		}
		return null;
	}
}
