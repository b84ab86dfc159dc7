/*
 * Starts the program in this JVM through Ui.launch() and checks the state it starts in. The Open
 * Journal dialog was shown modal over the visible main frame, and the menu bar holds its five
 * menus in order. The entry panel is showing, and the database and prefs files exist, with "data"
 * as the database location.
 */
package org.cydetix.pj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import org.junit.Test;

/** J1: the program's start. */
public class StartTest {

	@Test
	public void startOpensTheMainWindowWithTheOpenJournalDialogOverIt() throws Exception {
		DragonflyJournal app = Ui.launch();
		assertTrue(Ui.startDialogOverFrame);
		assertEquals("Open Journal", Ui.startDialog.getTitle());
		// The menu texts are read on the event thread, as Swing components expect. Each component
		// of the bar is cast to JMenu.
		List<String> menus = Ui.edt(() -> {
			List<String> texts = new ArrayList<String>();
			for (java.awt.Component m : app.getMainFrame().getJMenuBar().getComponents()) {
				texts.add(((JMenu) m).getText());
			}
			return texts;
		});
		assertEquals("[Journal, Entry, Edit, Tools, Help]", menus.toString());
		assertTrue(Ui.edt(() -> app.getEntryPanel().isShowing()));
		assertTrue(new File("data/Journals.script").isFile());
		assertTrue(new File(System.getProperty("user.home"), ".DragonflyJournal/UserPrefs").isFile());
		assertEquals("data", app.userPrefs.get(DragonflyJournal.UserOptionParams.DatabaseLocation.name()));
	}
}
