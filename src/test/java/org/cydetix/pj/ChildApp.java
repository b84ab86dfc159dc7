/*
 * Runs as a separate program for the tests: main arms a two-minute watchdog, then picks a scenario
 * from its first argument. The mains scenario runs each developer main in turn. Any other scenario
 * starts DragonflyJournal with the remaining arguments and then drives its windows through Ui:
 * write stores a journal, an entry and options; read checks them in a later run; locked answers
 * the message shown at start. Findings go to standard output as lines that begin with a fixed
 * word.
 */
package org.cydetix.pj;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.cydetix.pj.DragonflyJournal.BackupSchedules;
import org.cydetix.pj.DragonflyJournal.UserOptionParams;
import org.cydetix.pj.data.Entry;
import org.cydetix.pj.ui.RoundedLabel;
import org.cydetix.pj.ui.TagGroup;
import org.cydetix.pj.ui.TagSelectionLabel;

/**
 * A program run of its own, started by the tests in a folder of its own: it starts the program
 * with the given words and acts as a user by the named scenario, printing what it finds.
 */
public class ChildApp {

	public static void main(String[] args) throws Exception {
		// After 120000 ms, two minutes, the run prints TIMEOUT and halts with status 3, skipping
		// shutdown hooks, so a stuck dialog cannot hang the tests.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(120000);
			} catch (InterruptedException e) {
			}
			System.out.println("TIMEOUT");
			Runtime.getRuntime().halt(3);
		});
		// A daemon thread, so it does not keep alive a run that ends normally.
		watchdog.setDaemon(true);
		watchdog.start();
		if (args[0].equals("mains")) {
			mains();
			System.exit(0);
		}
		// The scenario word is dropped: arguments read, a, b pass a, b to the program.
		DragonflyJournal.main(Arrays.copyOfRange(args, 1, args.length));
		if (args[0].equals("locked")) {
			// The program exits once the message is answered, so it is printed first.
			System.out.println("MESSAGE " + Ui.showing(javax.swing.JOptionPane.class).getMessage());
			Ui.ok();
		} else if (args[0].equals("write")) {
			write();
		} else {
			read();
		}
	}

	/** A journal and an entry, options set, then Journal > Exit. */
	private static void write() throws Exception {
		SelectJournalDialog start = Ui.waitFor(SelectJournalDialog.class);
		Ui.click(start, "New Journal");
		Ui.fillNewJournal(Ui.waitFor(NewJournalDialog.class), "Kept", "k");
		Ui.saveNewEntry("kept entry", "text", false, "kept");
		Ui.menu("Tools", "Options");
		OptionsDialog options = Ui.waitFor(OptionsDialog.class);
		// Widget edits run through Ui.edt, which takes a block returning a value, hence the return
		// null.
		Ui.edt(() -> {
			((JComboBox) Ui.field(options, "backupFreq_CBX")).setSelectedItem(BackupSchedules.On_Close);
			((JTextComponent) Ui.field(options, "backupDir_Field")).setText(new File("backups").getAbsolutePath());
			JComboBox looks = Ui.field(options, "lookAndFeel_CBX");
			// Every item is checked, so if more than one is named CDE/Motif, the last one stays
			// selected.
			for (int i = 0; i < looks.getItemCount(); i++) {
				if (looks.getItemAt(i).toString().equals("CDE/Motif")) {
					looks.setSelectedIndex(i);
				}
			}
			return null;
		});
		Ui.click(options, "OK");
		Ui.menu("Journal", "Exit");
	}

	/** What the program shows at its next start, then the main window closed. */
	private static void read() throws Exception {
		SelectJournalDialog start = Ui.waitFor(SelectJournalDialog.class);
		System.out.println("LOOK " + UIManager.getLookAndFeel().getName());
		DragonflyJournal app = Ui.app();
		System.out.println("PREFS " + app.userPrefs.get(UserOptionParams.BackupSch.name()) + " | "
				+ app.userPrefs.get(UserOptionParams.BackupDir.name()));
		Ui.edt(() -> {
			((JComboBox) Ui.field(start, "journalCBX")).setSelectedItem("Kept");
			((JTextComponent) Ui.field(start, "jPasswordField1")).setText("k");
			return null;
		});
		Ui.click(start, "OK");
		// Waits until the start dialog has closed; by then okButton has made the chosen journal
		// current.
		Ui.waitGone(start);
		List<String> entries = new ArrayList<String>();
		for (Entry e : app.getCurrentJournal().getEntries()) {
			entries.add(e.getDescription());
		}
		System.out.println("ENTRIES " + entries);
		// Closing is requested with a WINDOW_CLOSING event on the main frame, as the window's
		// close box would send.
		Ui.later(() -> app.getMainFrame().dispatchEvent(new WindowEvent(app.getMainFrame(),
				WindowEvent.WINDOW_CLOSING)));
	}

	/** Runs each developer main and tells what it shows. */
	private static void mains() throws Exception {
		// Each row holds the class whose main runs and the component class expected in the window
		// it opens; null means that main opens no window to check.
		Object[][] mains = { { RoundedLabel.class, RoundedLabel.class }, { TagSelectionLabel.class, TagSelectionLabel.class },
				{ TagGroup.class, TagGroup.class }, { TagSelector.class, TagSelector.class },
				{ AboutDialog.class, AboutDialog.class }, { org.cydetix.pj.test.JournalTest.class, null },
				{ NewJournalDialog.class, SelectJournalDialog.class }, { org.cydetix.pj.util.AppIOUtil.class, null } };
		for (Object[] main : mains) {
			// Windows that were open before the call, so a new one can be told apart.
			List<Window> before = Arrays.asList(Window.getWindows());
			((Class<?>) main[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			if (main[1] == null) {
				continue;
			}
			Window shown = null;
			// Polls every 50 ms with no limit of its own; only the watchdog ends a main that never
			// shows a window.
			while (shown == null) {
				Thread.sleep(50);
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && !before.contains(w)) {
						shown = w;
					}
				}
			}
			Window window = shown;
			Class<?> widget = (Class<?>) main[1];
			System.out.println("SHOWN " + ((Class<?>) main[0]).getSimpleName() + " " + Ui.edt(() -> {
				// Found when the new window is itself of the expected class or contains such a
				// component.
				boolean found = widget.isInstance(window) || Ui.find(window, widget.asSubclass(java.awt.Component.class), null) != null;
				String items = "";
				if (window instanceof SelectJournalDialog) {
					JComboBox combo = Ui.field(window, "journalCBX");
					// A TreeSet sorts the titles and drops duplicates, so the printed list does
					// not depend on storage order.
					TreeSet<Object> titles = new TreeSet<Object>();
					for (int i = 0; i < combo.getItemCount(); i++) {
						titles.add(combo.getItemAt(i));
					}
					items = " " + titles;
				}
				window.dispose();
				return widget.getSimpleName() + "=" + found + items;
			}));
		}
	}
}
