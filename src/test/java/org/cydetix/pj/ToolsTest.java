/*
 * Tests the spell check, the options dialog, backups on close, About and Help, and the Edit menu,
 * all on the one program instance that Ui.launch() starts for the whole JVM. Journals, userPrefs
 * and files therefore carry over from test to test. Clicks and menu picks are queued on the event
 * thread and then synced with it. The backup tests call the close listener directly, with the
 * schedule, folder and last backup date set beforehand, so the program keeps running.
 */
package org.cydetix.pj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.cydetix.pj.DragonflyJournal.BackupSchedules;
import org.cydetix.pj.DragonflyJournal.UserOptionParams;
import org.junit.Before;
import org.junit.Test;

import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.swing.JSpellDialog;
import com.swabunga.spell.swing.JSpellForm;

/** J12 to J14, J16 and J17: spell check, options, backup, about and help, the Edit menu. */
public class ToolsTest {

	private DragonflyJournal app;

	@Before
	public void start() throws Exception {
		app = Ui.launch();
	}

	@Test
	public void spellCheckStopsOnEachMisspeltWordOfTheDescriptionThenTheText() throws Exception {
		// The spell check is used only once dict/user.0 exists, which the assertion message below
		// takes as the sign that the dictionary has loaded.
		long end = System.currentTimeMillis() + Ui.WAIT_MS;
		while (!new File("dict/user.0").isFile() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue("the dictionary was loaded and dict/user.0 made", new File("dict/user.0").isFile());
		Ui.newJournal("Spelling", "s");
		Ui.menu("Entry", "New");
		Ui.type(app.getEntryPanel().desc_textField, "Teh journal");
		Ui.type(app.getEntryPanel().entry_textField, "a smal tset of words");
		Ui.menu("Tools", "Spell Check");

		List<String> stops = new ArrayList<String>();
		SpellCheckEvent last = null;
		// The same form is polled again and again. A stop counts as new only when its spellEvent
		// reference changes, so polling one word twice does not count it twice.
		while (stops.size() < 3) {
			JSpellForm form = Ui.showing(JSpellForm.class);
			SpellCheckEvent event = Ui.field(form, "spellEvent");
			if (event != last) {
				last = event;
				stops.add(event.getInvalidWord());
				assertFalse(event.getSuggestions().isEmpty());
				// The first two words are ignored. The third is added to the dictionary, and its
				// confirmation question is answered yes.
				if (stops.size() < 3) {
					Ui.click(form, "Ignore");
				} else {
					Ui.click(form, "Add to Dictionary");
					Ui.answer(JOptionPane.YES_OPTION);
				}
			}
		}
		assertEquals("[Teh, smal, tset]", stops.toString());
		// The spell check's own thread writes the word once the question is answered.
		end = System.currentTimeMillis() + Ui.WAIT_MS;
		while (new File("dict/user.0").length() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals("[tset]", Files.readAllLines(new File("dict/user.0").toPath()).toString());
		// After a short pause, no spell dialog may still be showing.
		Thread.sleep(500);
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			assertFalse(w instanceof JSpellDialog && w.isShowing());
		}
	}

	private OptionsDialog options() throws Exception {
		Ui.menu("Tools", "Options");
		return Ui.waitFor(OptionsDialog.class);
	}

	@Test
	public void optionsAreKeptOnOkAndNotOnCancel() throws Exception {
		// An absolute path is used because the saved BackupDir is compared with dir.getPath().
		File dir = new File("backups-picked").getAbsoluteFile();
		dir.mkdirs();
		OptionsDialog dialog = options();
		Ui.click(dialog, "Browse...");
		JFileChooser chooser = Ui.showing(JFileChooser.class);
		// The folder is chosen and approved on the event thread, as a user's click in the chooser
		// would do it.
		Ui.edt(() -> {
			chooser.setSelectedFile(dir);
			chooser.approveSelection();
			return null;
		});
		Ui.edt(() -> {
			((JComboBox) Ui.field(dialog, "backupFreq_CBX")).setSelectedItem(BackupSchedules.Weekly);
			JComboBox looks = Ui.field(dialog, "lookAndFeel_CBX");
			// The Metal item is matched by its toString() text.
			for (int i = 0; i < looks.getItemCount(); i++) {
				if (looks.getItemAt(i).toString().equals("Metal")) {
					looks.setSelectedIndex(i);
				}
			}
			return null;
		});
		Ui.click(dialog, "OK");
		Ui.waitGone(dialog);
		assertEquals(dir.getPath(), app.userPrefs.get(UserOptionParams.BackupDir.name()));
		assertEquals(BackupSchedules.Weekly, app.userPrefs.get(UserOptionParams.BackupSch.name()));
		assertEquals("Metal", app.userPrefs.get(UserOptionParams.LookAndFeel.name()));

		// On reopening, the dialog shows the saved Weekly schedule. The changes made next are
		// cancelled, so the prefs must stay as they were.
		OptionsDialog again = options();
		assertEquals(BackupSchedules.Weekly, ((JComboBox) Ui.field(again, "backupFreq_CBX")).getSelectedItem());
		Ui.edt(() -> {
			((JComboBox) Ui.field(again, "backupFreq_CBX")).setSelectedItem(BackupSchedules.On_Close);
			((JTextComponent) Ui.field(again, "backupDir_Field")).setText("elsewhere");
			return null;
		});
		Ui.click(again, "Cancel");
		Ui.waitGone(again);
		assertEquals(BackupSchedules.Weekly, app.userPrefs.get(UserOptionParams.BackupSch.name()));
		assertEquals(dir.getPath(), app.userPrefs.get(UserOptionParams.BackupDir.name()));
	}

	/** Closes the main window as the close listener sees it, without ending the test run. */
	private void closeWindow(BackupSchedules schedule, String dir, int daysSinceBackup) throws Exception {
		// The last backup is dated daysSinceBackup days back. For example, 7 puts it a week ago,
		// which the Weekly case treats as due.
		Calendar last = GregorianCalendar.getInstance();
		last.add(Calendar.DATE, -daysSinceBackup);
		Ui.edt(() -> {
			app.userPrefs.put(UserOptionParams.BackupSch.name(), schedule);
			app.userPrefs.put(UserOptionParams.BackupDir.name(), dir);
			app.userPrefs.put(UserOptionParams.BACKUP_LAST_DATE.name(), last);
			return null;
		});
		// The listener is queued with invokeLater and not run through edt(). Under Prompt_on_Close
		// it shows a modal question, and invokeAndWait would block the test until that question
		// was closed, so the test could never answer it.
		Ui.later(() -> app.new DragonflyCloseListener().windowClosing(
				new WindowEvent(app.getMainFrame(), WindowEvent.WINDOW_CLOSING)));
	}

	private String[] backupIn(String dir) throws Exception {
		// An empty edt() call waits until the queued close listener has finished, so its backup is
		// done before the folder is listed.
		Ui.edt(() -> null);
		// list() gives null when no backup created the folder; that counts as zero files. The
		// folder is then deleted, so the next close starts from nothing.
		String[] files = new File(dir).list();
		Ui.delete(new File(dir));
		return files == null ? new String[0] : files;
	}

	@Test
	public void backupOnCloseCopiesTheDataIntoTheHomeFolderAndRecordsIt() throws Exception {
		Calendar before = GregorianCalendar.getInstance();
		String home = new File(System.getProperty("user.home"), "Dragonfly_Backup").getAbsolutePath();
		// An empty backup folder makes the listener back up into user.home/Dragonfly_Backup and
		// record that folder.
		closeWindow(BackupSchedules.On_Close, "", 0);
		Ui.edt(() -> null);
		assertEquals(home, app.userPrefs.get(UserOptionParams.BackupDir.name()));
		assertFalse(((Calendar) app.userPrefs.get(UserOptionParams.BACKUP_LAST_DATE.name())).before(before));
		assertTrue(new File(home, "Journals.script").isFile());
		// The backup must hold as many files as the data folder.
		assertEquals(new File("data").list().length, backupIn(home).length);
	}

	@Test
	public void backupFollowsTheSchedule() throws Exception {
		String dir = new File("backup-schedule").getAbsolutePath();
		// Never makes no backup even after 30 days. Weekly makes none after 6 days and one after
		// 7.
		closeWindow(BackupSchedules.Never, dir, 30);
		assertEquals(0, backupIn(dir).length);
		closeWindow(BackupSchedules.Weekly, dir, 6);
		assertEquals(0, backupIn(dir).length);
		closeWindow(BackupSchedules.Weekly, dir, 7);
		assertTrue(backupIn(dir).length > 0);
		// Prompt_on_Close asks first: answering no leaves nothing, and answering yes makes a
		// backup.
		closeWindow(BackupSchedules.Prompt_on_Close, dir, 0);
		assertEquals("Back up your Data?", Ui.answer(JOptionPane.NO_OPTION));
		assertEquals(0, backupIn(dir).length);
		closeWindow(BackupSchedules.Prompt_on_Close, dir, 0);
		Ui.answer(JOptionPane.YES_OPTION);
		assertTrue(backupIn(dir).length > 0);
	}

	@Test
	public void aboutShowsTheVersionAndHelpItsMessage() throws Exception {
		Ui.menu("Help", "About");
		AboutDialog about = Ui.waitFor(AboutDialog.class);
		String text = ((JLabel) Ui.field(about, "jLabel1")).getText();
		// No placeholder may remain in the About text; the version and build must be filled in.
		assertFalse(text.contains("v%"));
		assertTrue(text.contains("1.00 - build 1234"));
		Ui.click(about, "Close");
		Ui.waitGone(about);
		Ui.menu("Help", "Help");
		assertTrue(Ui.ok().contains("no help"));
	}

	@Test
	public void editMenuCopiesAndPastesBetweenTheFocusedFields() throws Exception {
		Ui.newJournal("Clipboard", "c");
		EntryForm form = app.getEntryPanel();
		Ui.menu("Entry", "New");
		Ui.type(form.desc_textField, "copy me");
		// The Edit menu acts on the focused field, so focus is given with real mouse clicks before
		// each action.
		focus(form.desc_textField);
		Ui.edt(() -> {
			form.desc_textField.selectAll();
			return null;
		});
		Ui.menu("Edit", "Copy");
		focus(form.entry_textField);
		Ui.menu("Edit", "Paste");
		assertEquals("copy me", Ui.edt(() -> form.entry_textField.getText()));
		// The description is cleared here, so at the end only the text field holds anything.
		Ui.type(form.desc_textField, "");
		Ui.edt(() -> {
			form.entry_textField.setText("cut me");
			form.entry_textField.selectAll();
			return null;
		});
		Ui.menu("Edit", "Cut");
		assertEquals("", Ui.edt(() -> form.entry_textField.getText()));
		Ui.menu("Edit", "Paste");
		Ui.edt(() -> {
			// Cut empties the text, and Paste brings back "cut me". Selecting 0 to 4 covers "cut
			// ", so Delete leaves "me".
			form.entry_textField.select(0, 4);
			return null;
		});
		Ui.menu("Edit", "Delete");
		assertEquals("me", Ui.edt(() -> form.entry_textField.getText()));
		assertEquals("", Ui.edt(() -> form.desc_textField.getText()));
	}

	/** Clicks into the field with the mouse, as a user gives it the focus. */
	private void focus(Component field) throws Exception {
		// A Robot sends real mouse events, so the field becomes the permanent focus owner as it
		// would for a user.
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		long end = System.currentTimeMillis() + Ui.WAIT_MS;
		// The test clicks again every 200 ms until the focus arrives, and fails after WAIT_MS.
		while (KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() != field) {
			assertTrue("the focus reached the field", System.currentTimeMillis() < end);
			Point at = Ui.edt(() -> {
				Point p = field.getLocationOnScreen();
				// The click lands 10 px in and min(height/2, 8) down, inside the field. For
				// example, a height of 20 gives 8 and a height of 10 gives 5.
				p.translate(10, Math.min(field.getHeight() / 2, 8));
				return p;
			});
			robot.mouseMove(at.x, at.y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			Thread.sleep(200);
		}
	}
}
