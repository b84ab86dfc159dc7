/*
 * Lets the user copy or move the entry that is open in the entry panel into another journal, after
 * entering that journal's password. The constructor builds the form in initGUI and then fills the
 * journal combo with journal titles in setUpCombo. okButton, reached by the OK button or by Enter
 * in the password field, checks the selected title and password with JournalService and saves a
 * new entry in the unlocked journal. Unless the copy box is ticked, it then removes the original
 * and reloads the application's current journal. Button actions are resolved by method name
 * through the application action map.
 */
package org.cydetix.pj;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;
import org.cydetix.pj.data.Entry;
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.service.JournalService;
import org.cydetix.pj.service.TagService;
import org.cydetix.pj.service.exception.DatabaseLockedException;
import org.cydetix.pj.util.StringUtil;

/**
 * Implements KeyListener so the dialog itself can listen to its password field for the Enter key.
 */
public class MoveJournalEntryDialog extends JDialog implements
		KeyListener {
	private static final Logger logger = Logger
			.getLogger(MoveJournalEntryDialog.class);
	private static final long serialVersionUID = 5017326027963368605L;
	private JLabel jLabel2;
	private JPasswordField jPasswordField1;
	private JCheckBox copyCheckBox;
	private JButton okButton;
	private JButton cancelButton;
	private JLabel jLabel3;
	private JLabel jLabel1;
	/**
	 * Holds journal titles as plain strings, not Journal objects, so okButton passes the selected
	 * title to validatePassword.
	 */
	private JComboBox journalCBX;
	/**
	 * Filled by setUpCombo in the same order as the combo titles.
	 */
	private List<Journal> journals;
	/**
	 * Read only in initGUI, where pack runs while it is false.
	 */
	private boolean firstrun;

	/**
	 * initGUI must run before setUpCombo, because setUpCombo sets a model on journalCBX, which
	 * initGUI creates.
	 */
	public MoveJournalEntryDialog(JFrame frame) throws DatabaseLockedException {
		super(frame);
		initGUI();
		setUpCombo();
	}

	/**
	 * DatabaseLockedException from loading the journals passes up to the constructor's caller, so
	 * no dialog is returned in that case.
	 */
	private void setUpCombo() throws DatabaseLockedException {
		DragonflyJournal app = (DragonflyJournal) DragonflyJournal
				.getInstance();
		
			journals = JournalService.getJournals();
			if (logger.isDebugEnabled())
				logger.debug("db init done in secs:"
						+ StringUtil.getTimeDifToNow(app.loadTime));

			// Only titles go into the combo; with no journals the combo is empty and its selected
			// item is null.
			List<String> journalNames = new ArrayList<String>();
			for (Journal journal : journals) {
				journalNames.add(journal.getTitle());
			}
			// A DefaultComboBoxModel built from a non-empty array selects its first element, so
			// the first title is preselected.
			DefaultComboBoxModel jcbModel = new DefaultComboBoxModel(
					journalNames.toArray());
			journalCBX.setModel(jcbModel);
			if (logger.isDebugEnabled())
				logger.debug("done cbx pop in secs:"
						+ StringUtil.getTimeDifToNow(app.loadTime));
	
		
	}

	/**
	 * Any exception while the form is built is caught and printed, so a failure can leave the
	 * dialog partly built without the caller knowing.
	 */
	private void initGUI() throws DatabaseLockedException {
		try {
			setTitle("Open Journal");
			GroupLayout thisLayout = new GroupLayout(getContentPane());
			getContentPane().setLayout(thisLayout);
			journalCBX = new JComboBox();
			
			jLabel1 = new JLabel();
			jLabel1.setName("jLabel1");
			
			jLabel2 = new JLabel();
			jLabel2.setName("jLabel2");
			jPasswordField1 = new JPasswordField(30);
			jPasswordField1.setName("jPasswordField1");
			// Pressing Enter in the password field reaches keyPressed, which runs the same
			// okButton action as the button.
			jPasswordField1.addKeyListener(this);

			jLabel3 = new JLabel();
			jLabel3.setName("jLabel3");
			copyCheckBox = new JCheckBox();
			copyCheckBox.setName("copyCheckBox");
			okButton = new JButton();
			okButton.setName("okButton");
			// The action is found by the name of the @Action method, and its text comes from the
			// resource map injected below.
			okButton.setAction(getAppActionMap().get("okButton"));
			cancelButton = new JButton();
			cancelButton.setName("cancelButton");
			cancelButton.setAction(getAppActionMap().get("cancel"));

			// Vertical layout: journal row, password row, copy row, then a stretchable gap of 0 to
			// 21 pixels above the button row.
			thisLayout.setVerticalGroup(thisLayout
					.createSequentialGroup()
					.addContainerGap()
					.addGroup(
							thisLayout
									.createParallelGroup(GroupLayout.Alignment.BASELINE)
									.addComponent(journalCBX,
											GroupLayout.Alignment.BASELINE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addComponent(jLabel1,
											GroupLayout.Alignment.BASELINE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(
							thisLayout
									.createParallelGroup(GroupLayout.Alignment.BASELINE)
									.addComponent(jPasswordField1,
											GroupLayout.Alignment.BASELINE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addComponent(jLabel2,
											GroupLayout.Alignment.BASELINE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(
							thisLayout
									.createParallelGroup()
									.addComponent(jLabel3,
											GroupLayout.Alignment.LEADING,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addComponent(copyCheckBox,
											GroupLayout.Alignment.LEADING,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE))
					.addGap(0, 21, Short.MAX_VALUE)
					.addGroup(
							thisLayout
									.createParallelGroup(
											GroupLayout.Alignment.BASELINE)
									.addComponent(okButton,
											GroupLayout.Alignment.BASELINE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addComponent(cancelButton,
											GroupLayout.Alignment.BASELINE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE))
					.addContainerGap());
			// Horizontal layout: a label column 124 pixels wide and an input column 180 pixels
			// wide, with two 80-pixel buttons 37 pixels apart underneath.
			thisLayout
					.setHorizontalGroup(thisLayout
							.createSequentialGroup()
							.addContainerGap()
							.addGroup(
									thisLayout
											.createParallelGroup()
											.addGroup(
													GroupLayout.Alignment.LEADING,
													thisLayout
															.createSequentialGroup()
															.addComponent(
																	okButton,
																	GroupLayout.PREFERRED_SIZE,
																	80,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(37)
															.addComponent(
																	cancelButton,
																	GroupLayout.PREFERRED_SIZE,
																	80,
																	GroupLayout.PREFERRED_SIZE))
											.addGroup(
													thisLayout
															.createSequentialGroup()
															.addGroup(
																	thisLayout
																			.createParallelGroup()
																			.addComponent(
																					jLabel3,
																					GroupLayout.Alignment.LEADING,
																					GroupLayout.PREFERRED_SIZE,
																					124,
																					GroupLayout.PREFERRED_SIZE)
																			.addComponent(
																					jLabel2,
																					GroupLayout.Alignment.LEADING,
																					GroupLayout.PREFERRED_SIZE,
																					124,
																					GroupLayout.PREFERRED_SIZE)
																			.addComponent(
																					jLabel1,
																					GroupLayout.Alignment.LEADING,
																					GroupLayout.PREFERRED_SIZE,
																					124,
																					GroupLayout.PREFERRED_SIZE))
															.addPreferredGap(
																	LayoutStyle.ComponentPlacement.RELATED)
															.addGroup(
																	thisLayout
																			.createParallelGroup()
																			.addGroup(
																					thisLayout
																							.createSequentialGroup()
																							.addComponent(
																									copyCheckBox,
																									GroupLayout.PREFERRED_SIZE,
																									180,
																									GroupLayout.PREFERRED_SIZE))
																			.addGroup(
																					thisLayout
																							.createSequentialGroup()
																							.addComponent(
																									jPasswordField1,
																									GroupLayout.PREFERRED_SIZE,
																									180,
																									GroupLayout.PREFERRED_SIZE))
																			.addGroup(
																					thisLayout
																							.createSequentialGroup()
																							.addComponent(
																									journalCBX,
																									GroupLayout.PREFERRED_SIZE,
																									180,
																									GroupLayout.PREFERRED_SIZE)))))
							.addContainerGap(19, Short.MAX_VALUE));
			// Linked sizes keep the three inputs, and separately the three labels, at the width of
			// the widest member of each group.
			thisLayout.linkSize(SwingConstants.HORIZONTAL,
					new Component[] { copyCheckBox, jPasswordField1,
							journalCBX });
			thisLayout.linkSize(SwingConstants.HORIZONTAL,
					new Component[] { jLabel2, jLabel1, jLabel3 });

			// Injection looks components up by the names given with setName, so a renamed
			// component loses its text and settings from the resource map.
			Application.getInstance().getContext()
					.getResourceMap(getClass()).injectComponents(
							getContentPane());
			
			if (!firstrun)
				pack();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Action
	public void okButton() {
		// Returns the unlocked journal when the title and password match, otherwise null, which
		// leads to the error message below.
		Journal unlockedJrnl = JournalService.validatePassword(
				(String)journalCBX.getSelectedItem(),
				new String(jPasswordField1.getPassword()));
		if (unlockedJrnl != null) {
			DragonflyJournal app = (DragonflyJournal) DragonflyJournal
					.getInstance();
			// create new entry and save in new journal
			Entry entry = app.getEntryPanel().getCurrentEntry();
			// With no current entry the method does nothing and the dialog stays open.
			if (entry != null) {
				// An id below 1 marks an entry that has not been stored yet, so it cannot be found
				// again for removal.
				if (entry.getId() < 1) {
					JOptionPane
							.showMessageDialog(
									this,
									"Can't move an unsaved or new entry, please save entry before moving it.",
									"Can't Move Entry",
									JOptionPane.ERROR_MESSAGE);
				}else{
					// Tags are rebuilt by turning the original tag set into a string and parsing
					// it back, instead of handing the original set to the new entry.
					Set tags = TagService.parseTags(TagService.tagSetToString(entry.getTags()));
					Entry newEntry = new Entry(unlockedJrnl, entry.getCreateDate(), entry
							.getPrivateEntry(), entry.getDescription(), entry
							.getContent(), tags);
					logger.debug("Move Entry");
					logger.debug(newEntry);
					// The new entry is saved before the original is removed, so if saving throws,
					// removal is never reached.
					JournalService.saveNewEntry(newEntry);
					// When the copy box is ticked, the original stays in its journal.
					if (copyCheckBox.isSelected() == false) {
						// remove from current journal
						JournalService.removeEntry(app.getCurrentJournal(), app
								.getEntryPanel().getCurrentEntry());
						try {
							// Reloading the current journal by id refreshes the application state
							// after the removal; if the database is locked, the old journal object
							// stays current.
							app.setCurrentJournal(JournalService.getJournal(app
									.getCurrentJournal().getId()));
						} catch (DatabaseLockedException e) {
						}
					}
					// The dialog closes only on this path; a wrong password or an unsaved entry
					// leaves it open.
					this.dispose();
				}
			}
		} else {
			JOptionPane
					.showMessageDialog(this,
							"Password is incorrect, please try again.",
							"Access error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Action
	public void cancel() {
		this.dispose();
	}

	@Action
	public void newJournal() throws DatabaseLockedException {
		final NewJournalDialog inst = new NewJournalDialog(null);
		inst.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		inst.pack();
		inst.setLocationRelativeTo(null);
		inst.setVisible(true);

		if (inst.isNewJournalCreated()) {
			this.dispose();
		}
	}

	private ApplicationActionMap getAppActionMap() {
		// Gets the action map bound to this instance, where the @Action methods of this class are
		// looked up by name.
		return DragonflyJournal.getInstance().getContext().getActionMap(this);
	}

	/**
	 * Only Enter is handled, and only on key press.
	 */
	public void keyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			okButton();
		}
	}

	public void keyReleased(KeyEvent evt) {

	}

	public void keyTyped(KeyEvent evt) {
	}

}
