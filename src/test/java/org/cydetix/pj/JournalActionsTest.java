/*
 * Each test launches the program anew and works the Journal menu and its dialogs. It then checks
 * the stored journals through JournalService, along with the program's current journal and its
 * panels. Messages are answered through Ui, and their text is compared.
 */
package org.cydetix.pj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.cydetix.pj.data.Journal;
import org.cydetix.pj.service.JournalService;
import org.junit.Before;
import org.junit.Test;

/** J3 to J6: new, open, change password and delete, through the Journal menu. */
public class JournalActionsTest {

	private DragonflyJournal app;

	@Before
	public void start() throws Exception {
		app = Ui.launch();
	}

	/**
	 * First stored journal with that title, or null when there is none.
	 */
	private Journal stored(String title) throws Exception {
		for (Journal j : JournalService.getJournals()) {
			if (j.getTitle().equals(title)) {
				return j;
			}
		}
		return null;
	}

	@Test
	public void newJournalIsStoredWithAnEncryptedPasswordAndBecomesCurrent() throws Exception {
		Ui.newJournal("Garden", "rose");
		Journal stored = stored("Garden");
		// The stored password differs from the one typed, while the new journal is current and its
		// title appears on the entry panel.
		assertNotEquals("rose", stored.getPassword());
		assertEquals(stored.getId(), app.getCurrentJournal().getId());
		assertEquals("Garden", Ui.edt(() -> app.getEntryPanel().journalName.getText()));
	}

	@Test
	public void newJournalWithAnEmptyNameIsRefused() throws Exception {
		int before = JournalService.getJournals().size();
		Ui.menu("Journal", "New Journal");
		NewJournalDialog dialog = Ui.waitFor(NewJournalDialog.class);
		// OK is refused with an empty name and again with a name of three spaces; the dialog stays
		// open and no journal is added.
		Ui.click(dialog, "OK");
		assertTrue(Ui.ok().startsWith("Journal Name can not be empty"));
		assertTrue(Ui.edt(() -> dialog.isShowing()));
		Ui.type(Ui.field(dialog, "journalNameField"), "   ");
		Ui.type(Ui.field(dialog, "jPasswordField1"), "p");
		Ui.click(dialog, "OK");
		assertTrue(Ui.ok().startsWith("Journal Name can not be empty"));
		assertEquals(before, JournalService.getJournals().size());
		Ui.click(dialog, "Cancel");
		Ui.waitGone(dialog);
	}

	@Test
	public void openDialogOpensWithTheRightPasswordOnlyAndEnterActsAsOk() throws Exception {
		Ui.newJournal("Recipes", "salt");
		Ui.newJournal("Other", "x");
		// Other was created last, so it is current; a wrong password leaves it current and the
		// dialog open.
		SelectJournalDialog dialog = Ui.openJournal("Recipes", "pepper");
		assertEquals("Password is incorrect, please try again.", Ui.ok());
		assertTrue(dialog.isShowing());
		assertEquals("Other", app.getCurrentJournal().getTitle());
		JPasswordField password = Ui.field(dialog, "jPasswordField1");
		Ui.type(password, "salt");
		// Calls keyPressed with VK_ENTER, which runs okButton just as the OK button does.
		Ui.later(() -> dialog.keyPressed(new KeyEvent(password, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		Ui.waitGone(dialog);
		assertEquals("Recipes", app.getCurrentJournal().getTitle());

		Ui.menu("Journal", "Open");
		SelectJournalDialog cancelled = Ui.waitFor(SelectJournalDialog.class);
		// Cancel leaves the current journal unchanged.
		Ui.click(cancelled, "Cancel");
		Ui.waitGone(cancelled);
		assertEquals("Recipes", app.getCurrentJournal().getTitle());
	}

	@Test
	public void newJournalFromTheOpenDialogClosesIt() throws Exception {
		Ui.menu("Journal", "Open");
		SelectJournalDialog dialog = Ui.waitFor(SelectJournalDialog.class);
		// Creating a journal from the open dialog closes that dialog and makes the new journal
		// current.
		Ui.click(dialog, "New Journal");
		Ui.fillNewJournal(Ui.waitFor(NewJournalDialog.class), "Dreams", "moon");
		Ui.waitGone(dialog);
		assertEquals("Dreams", app.getCurrentJournal().getTitle());
	}

	private void changePassword(String oldPassword, String newPassword) throws Exception {
		Ui.menu("Journal", "Change Password");
		PasswordChangeDialog dialog = Ui.waitFor(PasswordChangeDialog.class);
		Ui.type(Ui.field(dialog, "oldPasswordField"), oldPassword);
		Ui.type(Ui.field(dialog, "newPasswordField"), newPassword);
		// The dialog closes on OK whatever was typed; a wrong old password is reported afterwards.
		Ui.click(dialog, "OK");
		Ui.waitGone(dialog);
	}

	@Test
	public void changedPasswordAloneOpensTheJournal() throws Exception {
		Ui.newJournal("Work", "old");
		changePassword("old", "new");
		// After the change, only the new password validates.
		assertNotNull(JournalService.validatePassword("Work", "new"));
		assertNull(JournalService.validatePassword("Work", "old"));

		// A wrong old password leaves the stored password unchanged.
		changePassword("wrong", "other");
		assertTrue(Ui.ok().startsWith("Password has not been changed"));
		assertNotNull(JournalService.validatePassword("Work", "new"));
	}

	@Test
	public void deleteRemovesTheJournalAndItsEntries() throws Exception {
		Ui.newJournal("Scratch", "s");
		Ui.saveNewEntry("to go", "text", false, "gone");
		int id = app.getCurrentJournal().getId();
		Ui.menu("Journal", "Delete Journal");
		// The confirmation names the journal, and Yes deletes it.
		assertTrue(Ui.answer(JOptionPane.YES_OPTION).contains("Scratch"));
		assertNull(stored("Scratch"));
		assertNull(JournalService.getJournal(id));
		// Entries go with the journal. The program is left with no journal, an empty name on the
		// journal view, and an entry form holding an entry with id 0.
		assertEquals(0, Ui.count("select count(*) from entry where journal_id = ?", id));
		assertNull(app.getCurrentJournal());
		assertEquals("", Ui.edt(() -> ((JournalView) Ui.field(app, "journalPanel")).journalName.getText()));
		assertEquals(0, Ui.edt(() -> app.getEntryPanel().getCurrentEntry().getId()).intValue());
	}

	@Test
	public void changePasswordAndDeleteWithNoJournalSaySo() throws Exception {
		// With no journal loaded, both actions only show a message.
		Ui.edt(() -> {
			app.setCurrentJournal(null);
			return null;
		});
		Ui.menu("Journal", "Change Password");
		assertEquals("No Journal has been loaded, can't alter password.", Ui.ok());
		Ui.menu("Journal", "Delete Journal");
		assertEquals("No Journal has been loaded, can't delete.", Ui.ok());
	}
}
