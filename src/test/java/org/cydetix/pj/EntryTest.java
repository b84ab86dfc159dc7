/*
 * Each test starts the program anew through Ui.launch and drives it with menu clicks, typing and
 * dialog answers. It then checks two things: what the windows show, and what is stored, read back
 * through JournalService or counted with SQL through Ui.count.
 */
package org.cydetix.pj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.cydetix.pj.data.Entry;
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.service.JournalService;
import org.cydetix.pj.service.TagService;
import org.cydetix.pj.ui.TagGroup;
import org.junit.Before;
import org.junit.Test;

/** J7 to J11: entries, tags, the entries list, delete and move. */
public class EntryTest {

	private DragonflyJournal app;
	private EntryForm form;

	@Before
	public void start() throws Exception {
		// A fresh launch before every test; the entry panel is fetched once and used throughout
		// the test.
		app = Ui.launch();
		form = app.getEntryPanel();
	}

	/**
	 * Reads the current journal again from storage by its id, so the asserts see what was saved
	 * rather than the object in memory.
	 */
	private Journal reload() throws Exception {
		return JournalService.getJournal(app.getCurrentJournal().getId());
	}

	/**
	 * Fails unless the journal holds exactly one entry, then returns that entry.
	 */
	private Entry only(Journal journal) {
		assertEquals(1, journal.getEntries().size());
		return journal.getEntries().iterator().next();
	}

	@Test
	public void saveStoresTheEntryAndSavingAgainUpdatesIt() throws Exception {
		Ui.newJournal("Diary", "d");
		// The date string follows EntryForm.formatter, so the stored create date can be compared
		// back in the same pattern.
		assertEquals("Entry saved.", Ui.saveNewEntry("03-04-2021 10:20:30", "Rainy day", "It rained.", true,
				"weather"));
		Entry saved = only(reload());
		assertEquals("Rainy day", saved.getDescription());
		assertEquals("It rained.", saved.getContent());
		assertTrue(saved.getPrivateEntry());
		assertEquals("[weather]", TagService.toNameSet(saved.getTags()).toString());
		assertEquals(saved.getId(), form.getCurrentEntry().getId());
		assertEquals("03-04-2021 10:20:30", EntryForm.formatter.format(saved.getCreateDate()));

		// Saving an entry that already has an id updates it: the id stays the same and the tag row
		// is not duplicated.
		Ui.type(form.desc_textField, "Rainy evening");
		Ui.menu("Entry", "Save");
		assertEquals("Entry saved.", Ui.ok());
		Entry updated = only(reload());
		assertEquals(saved.getId(), updated.getId());
		assertEquals("Rainy evening", updated.getDescription());
		// Only one tag row named weather exists after two saves.
		assertEquals(1, Ui.count("select count(*) from tag where tag_name = ?", "weather"));
	}

	@Test
	public void saveWithoutDescriptionOrJournalIsRefused() throws Exception {
		Ui.newJournal("Empty", "e");
		Ui.menu("Entry", "New");
		Ui.menu("Entry", "Save");
		assertTrue(Ui.ok().startsWith("A Description must be provided"));
		assertEquals(0, reload().getEntries().size());

		// With no current journal, the save is refused with the journal message even though the
		// description is still empty.
		Ui.edt(() -> {
			app.setCurrentJournal(null);
			return null;
		});
		Ui.menu("Entry", "Save");
		assertEquals("You must first open or create a new Journal taking any action.", Ui.ok());
	}

	private List<String> shown(TagGroup group) throws Exception {
		// Label texts in component order, read on the event thread.
		return Ui.edt(() -> {
			List<String> names = new ArrayList<String>();
			for (java.awt.Component c : group.getComponents()) {
				names.add(((javax.swing.JLabel) c).getText());
			}
			return names;
		});
	}

	private void clickTag(TagGroup group, String name) throws Exception {
		Ui.edt(() -> {
			for (java.awt.Component c : group.getComponents()) {
				if (name.equals(((javax.swing.JLabel) c).getText())) {
					// A single click at (1,1), dispatched straight to each label whose text
					// matches.
					c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
				}
			}
			return null;
		});
	}

	@Test
	public void tagsAreAddedSearchedAndMovedBetweenSelectableAndSelected() throws Exception {
		Ui.newJournal("Fruit", "f");
		Ui.saveNewEntry("market", "", false, "apple", "apricot", "banana");
		Ui.menu("Entry", "New");
		TagSelector tags = form.entryTagSelector;
		TagGroup selectable = Ui.field(tags, "tagOptions");
		TagGroup selected = Ui.field(tags, "tagsSelected");
		assertEquals("[]", shown(selected).toString());

		// Each step sets the text, then dispatches a KEY_RELEASED event to the field; the final
		// text ap leaves apple and apricot but not banana.
		for (String typed : new String[] { "a", "ap" }) {
			Ui.edt(() -> {
				tags.searchField.setText(typed);
				tags.searchField.dispatchEvent(new KeyEvent(tags.searchField, KeyEvent.KEY_RELEASED, 0, 0,
						KeyEvent.VK_P, 'p'));
				return null;
			});
		}
		assertEquals("[apple, apricot]", shown(selectable).toString());

		// Clicking a tag moves it between the two groups, in both directions.
		clickTag(selectable, "apple");
		assertEquals("[apple]", shown(selected).toString());
		assertEquals("[apricot]", shown(selectable).toString());
		clickTag(selected, "apple");
		assertEquals("[]", shown(selected).toString());
		assertTrue(shown(selectable).contains("apple"));

		// Seven names in alphabetical order; each is put in the search field and added with the
		// add button.
		List<String> seven = Arrays.asList("cherry", "damson", "elder", "fig", "grape", "guava", "kiwi");
		Ui.edt(() -> {
			for (String tag : seven) {
				tags.searchField.setText(tag);
				tags.add_btn.doClick();
			}
			return null;
		});
		assertEquals(seven, shown(selected));
		Ui.type(form.desc_textField, "basket");
		Ui.menu("Entry", "Save");
		assertEquals("Entry saved.", Ui.ok());
		// The seven names come back on the saved entry and remain selected in the form after the
		// save.
		assertEquals(seven.toString(), TagService.toNameSet(entryIn(reload(), "basket").getTags()).toString());
		assertEquals(seven, shown(selected));
	}

	/**
	 * First entry with that description, or null when there is none.
	 */
	private Entry entryIn(Journal journal, String description) {
		for (Entry e : journal.getEntries()) {
			if (description.equals(e.getDescription())) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void entriesListShowsNewestFirstFiltersAndOpensOnDoubleClick() throws Exception {
		Ui.newJournal("Trips", "t");
		// Saved out of date order; only beach day is private, because the fourth argument is true
		// for it alone.
		String[][] entries = { { "01-05-2020 09:00:00", "museum visit", "city" },
				{ "03-05-2020 09:00:00", "beach day", "sea" }, { "02-05-2020 09:00:00", "hike", "hills" } };
		for (String[] e : entries) {
			Ui.saveNewEntry(e[0], e[1], "", e[1].startsWith("beach"), e[2]);
		}
		Ui.menu("Journal", "Show Journal Entries");
		JournalView view = Ui.field(app, "journalPanel");
		JTable table = Ui.field(view, "Journal_Table");
		assertTrue(Ui.edt(() -> view.isShowing()));
		// Column 4 holds the descriptions, newest first: 03-05 beach day, 02-05 hike, 01-05 museum
		// visit.
		assertEquals("[beach day, hike, museum visit]", Ui.edt(() -> {
			List<Object> rows = new ArrayList<Object>();
			for (int r = 0; r < table.getRowCount(); r++) {
				rows.add(table.getValueAt(r, 4));
			}
			return rows;
		}).toString());
		// The column 2 icon has an image for the private row and none for the next; column 3 shows
		// the tags.
		assertNotNull(Ui.edt(() -> ((ImageIcon) table.getValueAt(0, 2)).getImage()));
		assertNull(Ui.edt(() -> ((ImageIcon) table.getValueAt(1, 2)).getImage()));
		assertEquals("sea", Ui.edt(() -> table.getValueAt(0, 3)));

		// The pattern matches the tag hills and the description museum visit, leaving 2 of the 3
		// rows.
		Ui.type(view.filterView, "hil+s|^mus");
		assertEquals(2, Ui.edt(() -> table.getRowCount()).intValue());
		// A half-typed expression keeps the last filter, and the journal still reloads.
		Ui.edt(() -> {
			// Appending an opening parenthesis leaves the expression unbalanced.
			view.filterView.getDocument().insertString(view.filterView.getText().length(), "(", null);
			view.setCurrentJournal(app.getCurrentJournal());
			return null;
		});
		assertEquals(2, Ui.edt(() -> table.getRowCount()).intValue());
		// Clearing the filter brings back all three rows, so row 1 is hike again.
		Ui.type(view.filterView, "");

		int id = entryIn(reload(), "hike").getId();
		Ui.edt(() -> {
			// A MOUSE_PRESSED event with click count 2 inside row 1, column 0, acts as a double
			// click on hike.
			Rectangle cell = table.getCellRect(1, 0, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 2, cell.y + 2, 2,
					false));
			return null;
		});
		assertTrue(Ui.edt(() -> form.isShowing()));
		assertEquals(id, form.getCurrentEntry().getId());
		assertEquals("hike", form.desc_textField.getText());
	}

	@Test
	public void deleteRemovesASavedEntryAndOnlyClearsANewOne() throws Exception {
		Ui.newJournal("Notes", "n");
		Ui.saveNewEntry("keep", "", false);
		Ui.saveNewEntry("drop", "", false);
		// Closing the confirmation box counts as no, so both entries stay.
		Ui.menu("Entry", "Delete");
		Ui.answer(JOptionPane.CLOSED_OPTION);
		assertEquals(2, reload().getEntries().size());
		Ui.menu("Entry", "Delete");
		// Yes deletes the entry on the form, drop, the last one saved; the journal in memory loses
		// it too.
		Ui.answer(JOptionPane.YES_OPTION);
		Journal journal = reload();
		assertEquals(1, journal.getEntries().size());
		assertNotNull(entryIn(journal, "keep"));
		assertEquals(1, Ui.edt(() -> app.getCurrentJournal().getEntries().size()).intValue());

		Ui.menu("Entry", "New");
		Ui.type(form.desc_textField, "never saved");
		// An entry never saved is only cleared from the form, and storage still holds one entry.
		Ui.menu("Entry", "Delete");
		Ui.answer(JOptionPane.YES_OPTION);
		assertEquals("", form.desc_textField.getText());
		assertEquals(1, reload().getEntries().size());
	}

	/**
	 * Fills the move dialog and presses OK; copy true keeps the entry in its source journal.
	 */
	private void move(String journal, String password, boolean copy) throws Exception {
		Ui.menu("Entry", "Move");
		MoveJournalEntryDialog dialog = Ui.waitFor(MoveJournalEntryDialog.class);
		Ui.edt(() -> {
			((JComboBox) Ui.field(dialog, "journalCBX")).setSelectedItem(journal);
			((JTextComponent) Ui.field(dialog, "jPasswordField1")).setText(password);
			((JCheckBox) Ui.field(dialog, "copyCheckBox")).setSelected(copy);
			return null;
		});
		Ui.click(dialog, "OK");
	}

	@Test
	public void moveStoresTheEntryWithItsTagsInTheOtherJournal() throws Exception {
		Ui.newJournal("Target", "t");
		Journal target = app.getCurrentJournal();
		Ui.newJournal("Source", "s");
		Ui.saveNewEntry("copied", "c", true, "box");
		// A copy and then a move, both into Target, using its password.
		move("Target", "t", true);
		Ui.saveNewEntry("moved", "m", false, "box", "van");
		move("Target", "t", false);

		Journal moved = JournalService.getJournal(target.getId());
		assertEquals(2, moved.getEntries().size());
		assertEquals("[box, van]", TagService.toNameSet(entryIn(moved, "moved").getTags()).toString());
		assertTrue(entryIn(moved, "copied").getPrivateEntry());
		Journal source = reload();
		assertNotNull(entryIn(source, "copied"));
		assertNull(entryIn(source, "moved"));
		// Both entries carry box, yet only one tag row exists for it.
		assertEquals(1, Ui.count("select count(*) from tag where tag_name = ?", "box"));
	}

	@Test
	public void moveRefusesAnUnsavedEntryAndAWrongPassword() throws Exception {
		Ui.newJournal("Away", "a");
		Ui.newJournal("Home", "h");
		Ui.menu("Entry", "New");
		// A new entry is refused, and so is a wrong password; each time the dialog stays open.
		move("Away", "a", false);
		assertTrue(Ui.ok().startsWith("Can't move an unsaved or new entry"));
		cancelMove();
		Ui.saveNewEntry("stays", "", false);
		move("Away", "b", false);
		assertTrue(Ui.ok().startsWith("Password is incorrect"));
		cancelMove();
		assertEquals(1, reload().getEntries().size());
		// No entry named stays was written to any other journal.
		assertEquals(0, Ui.count("select count(*) from entry where description = ? and journal_id <> ?", "stays",
				app.getCurrentJournal().getId()));
	}

	/** The dialog stays open after a refusal, until Cancel. */
	private void cancelMove() throws Exception {
		MoveJournalEntryDialog dialog = Ui.waitFor(MoveJournalEntryDialog.class);
		Ui.click(dialog, "Cancel");
		Ui.waitGone(dialog);
	}
}
