package DorreVia.Tracking;

import ij.gui.GenericDialog;
import ij.gui.WaitForUserDialog;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Answers a dialog on screen as a user would: waits until it shows, fills its fields and presses
 * OK. For the dialogs that come after a nested IJ.run, which clears a macro's options.
 */
class OnScreen {
	interface Fill {
		void into(GenericDialog gd);
	}

	/** Answers the next GenericDialog with this title. */
	static void answer(String title, Fill fill) {
		press(title, fill, 0);
	}

	/** Presses Cancel in the next GenericDialog with this title. */
	static void cancel(String title) {
		press(title, gd -> {}, 1);
	}

	private static void press(String title, Fill fill, int button) {
		waitFor(w -> {
			if (!(w instanceof GenericDialog) || !title.equals(((Dialog) w).getTitle())) return false;
			GenericDialog gd = (GenericDialog) w;
			fill.into(gd);
			gd.actionPerformed(new ActionEvent(gd.getButtons()[button], ActionEvent.ACTION_PERFORMED, "OK"));
			return true;
		});
	}

	/** Picks this file in the next file chooser (ImageJ's Open dialog with JFileChooser on); null cancels. */
	static void chooseFile(File file) {
		waitFor(w -> {
			JFileChooser fc = find(w);
			if (fc == null) return false;
			if (file == null) fc.cancelSelection();
			else {
				fc.setSelectedFile(file);
				fc.approveSelection();
			}
			return true;
		});
	}

	/** Does what the user does while the next "press OK" dialog waits, then presses OK. */
	static void whileWaiting(Runnable user) {
		waitFor(w -> {
			if (!(w instanceof WaitForUserDialog)) return false;
			user.run();
			((WaitForUserDialog) w).close();
			return true;
		});
	}

	static void number(GenericDialog gd, int i, double value) {
		((TextField) gd.getNumericFields().get(i)).setText("" + value);
	}

	static void choice(GenericDialog gd, int i, String item) {
		((Choice) gd.getChoices().get(i)).select(item);
	}

	static void check(GenericDialog gd, int i) {
		((Checkbox) gd.getCheckboxes().get(i)).setState(true);
	}

	private interface Finder {
		boolean answer(Window w);
	}

	private static JFileChooser find(Component c) {
		if (c instanceof JFileChooser) return (JFileChooser) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JFileChooser fc = find(child);
				if (fc != null) return fc;
			}
		return null;
	}

	private static void waitFor(Finder finder) {
		Thread t = new Thread(() -> {
			boolean[] done = { false };
			for (int tries = 0; tries < 1200 && !done[0]; tries++) {
				try {
					Thread.sleep(100);
					EventQueue.invokeAndWait(() -> {
						for (Window w : Window.getWindows())
							if (!done[0] && w.isShowing() && finder.answer(w)) done[0] = true;
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
