package org.cydetix.pj;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;

/**
 * Drives the program as a user does: its menus, buttons and dialogs, on the event thread.
 */
public class Ui {

	static final long WAIT_MS = 30000;

	/** The Open Journal dialog the program showed at its start, before anything else. */
	static SelectJournalDialog startDialog;
	static boolean startDialogOverFrame;

	/**
	 * Starts the program once for this JVM, through its main, as on a first run in the working
	 * directory, with the dictionary of the repository, and closes the Open Journal dialog it
	 * shows at start.
	 */
	static synchronized DragonflyJournal launch() throws Exception {
		if (startDialog == null) {
			// Maven runs the tests in target/run, with target/home as the home folder.
			assertTrue(new File("").getAbsolutePath().endsWith("target" + File.separator + "run"));
			delete(new File("data"));
			delete(new File(System.getProperty("user.home"), ".DragonflyJournal"));
			File dict = new File("dict");
			dict.mkdirs();
			new File(dict, "user.0").delete();
			Files.copy(new File(System.getProperty("basedir", "../.."), "dict/pjDefaultEnglish_Am.zip").toPath(),
					new File(dict, "pjDefaultEnglish_Am.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
			DragonflyJournal.main(new String[0]);
			startDialog = waitFor(SelectJournalDialog.class);
			startDialogOverFrame = edt(() -> app().getMainFrame().isShowing()
					&& startDialog.getOwner() == app().getMainFrame() && startDialog.isModal());
			click(startDialog, "Cancel");
			waitGone(startDialog);
		}
		return app();
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	static DragonflyJournal app() {
		return (DragonflyJournal) Application.getInstance();
	}

	static <T> T edt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	static void later(Runnable run) {
		SwingUtilities.invokeLater(run);
	}

	static <T extends Window> T waitFor(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					edt(() -> null);
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " was shown");
	}

	static void waitGone(Window w) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (w.isShowing()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(w + " is still shown");
			}
			Thread.sleep(50);
		}
		edt(() -> null);
	}

	/** Waits for a component of the type inside a shown window. */
	static <T extends Component> T showing(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				T found = w.isShowing() ? find(w, type, null) : null;
				if (found != null) {
					edt(() -> null);
					return found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " was shown");
	}

	/**
	 * Waits for a message or question box, answers it with the given option and returns its
	 * message.
	 */
	static String answer(int option) throws Exception {
		JOptionPane pane = showing(JOptionPane.class);
		Window w = SwingUtilities.getWindowAncestor(pane);
		String message = edt(() -> {
			pane.setValue(option);
			return String.valueOf(pane.getMessage());
		});
		waitGone(w);
		return message;
	}

	static String ok() throws Exception {
		return answer(JOptionPane.OK_OPTION);
	}

	/** Picks an item of the main window's menu bar, by the texts the user sees. */
	static void menu(String menuText, String itemText) throws Exception {
		JMenuItem item = edt(() -> {
			for (Component m : app().getMainFrame().getJMenuBar().getComponents()) {
				if (m instanceof JMenu && menuText.equals(((JMenu) m).getText())) {
					for (Component i : ((JMenu) m).getMenuComponents()) {
						if (i instanceof JMenuItem && itemText.equals(((JMenuItem) i).getText())) {
							return (JMenuItem) i;
						}
					}
				}
			}
			return null;
		});
		if (item == null) {
			throw new AssertionError("no menu item " + menuText + " > " + itemText);
		}
		later(item::doClick);
		edt(() -> null);
	}

	/** Presses the button or menu item showing the given text inside the container. */
	static void click(Container in, String text) throws Exception {
		AbstractButton button = edt(() -> find(in, AbstractButton.class, text));
		if (button == null) {
			throw new AssertionError("no button " + text);
		}
		later(button::doClick);
		edt(() -> null);
	}

	static void type(JTextComponent field, String text) throws Exception {
		edt(() -> {
			field.setText(text);
			return null;
		});
	}

	/** The first component of the type inside the container, with the given text if not null. */
	static <T extends Component> T find(Component in, Class<T> type, String text) {
		if (type.isInstance(in) && (text == null
				|| in instanceof AbstractButton && text.equals(((AbstractButton) in).getText()))) {
			return type.cast(in);
		}
		if (in instanceof Container) {
			for (Component c : ((Container) in).getComponents()) {
				T found = find(c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** A count read straight from the program's database. */
	static int count(String sql, Object... values) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:file:data/Journals", "sa", "");
				PreparedStatement statement = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			ResultSet rs = statement.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Journal > New Journal, with the name and password typed into its dialog. */
	static void newJournal(String name, String password) throws Exception {
		menu("Journal", "New Journal");
		fillNewJournal(waitFor(NewJournalDialog.class), name, password);
	}

	static void fillNewJournal(NewJournalDialog dialog, String name, String password) throws Exception {
		type(field(dialog, "journalNameField"), name);
		type(field(dialog, "jPasswordField1"), password);
		click(dialog, "OK");
		waitGone(dialog);
	}

	/** Journal > Open, with the journal chosen and its password typed; OK is pressed. */
	static SelectJournalDialog openJournal(String title, String password) throws Exception {
		menu("Journal", "Open");
		SelectJournalDialog dialog = waitFor(SelectJournalDialog.class);
		edt(() -> {
			((javax.swing.JComboBox) field(dialog, "journalCBX")).setSelectedItem(title);
			((JTextComponent) field(dialog, "jPasswordField1")).setText(password);
			return null;
		});
		click(dialog, "OK");
		return dialog;
	}

	/** Entry > New, the form filled in, then Entry > Save; returns the message shown. */
	static String saveNewEntry(String description, String text, boolean privateEntry, String... tags)
			throws Exception {
		return saveNewEntry(null, description, text, privateEntry, tags);
	}

	static String saveNewEntry(String date, String description, String text, boolean privateEntry,
			String... tags) throws Exception {
		menu("Entry", "New");
		EntryForm form = app().getEntryPanel();
		edt(() -> {
			if (date != null) {
				form.date_textField.setText(date);
			}
			form.desc_textField.setText(description);
			form.entry_textField.setText(text);
			form.private_checkBox.setSelected(privateEntry);
			for (String tag : tags) {
				form.entryTagSelector.searchField.setText(tag);
				form.entryTagSelector.add_btn.doClick();
			}
			return null;
		});
		menu("Entry", "Save");
		return ok();
	}
}
