/*
 * Dialog that asks for a name and password and stores a new journal through JournalService.
 * okButton rejects a blank name and keeps the dialog open; otherwise it saves the journal, makes
 * it the application's current journal, sets NewJournalCreated and closes. cancel clears the flag
 * and closes. A caller shows the dialog modally and reads isNewJournalCreated after setVisible
 * returns.
 */
package org.cydetix.pj;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.service.JournalService;
import org.cydetix.pj.service.exception.DatabaseLockedException;

public class NewJournalDialog extends JDialog {
	private static final long serialVersionUID = -9088325117898289068L;
	private JLabel jLabel2;
	private JPasswordField jPasswordField1;
	private JButton okButton;
	private JButton cancelButton;
	private JLabel jLabel1;
	/**
	 * Filled in initGUI with the titles of the journals that exist when the dialog is built.
	 */
	private ArrayList<String> journalNames;
	private JTextField journalNameField;
	/**
	 * Becomes true only after a successful save in okButton, and is cleared again by cancel.
	 */
	private boolean NewJournalCreated = false;

	/**
	 * Standalone launcher that builds a SelectJournalDialog on the event dispatch thread, as Swing
	 * requires, and prints a DatabaseLockedException instead of showing the dialog.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				try {
					SelectJournalDialog inst = new SelectJournalDialog(frame);
					inst.setVisible(true);
				} catch (DatabaseLockedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public NewJournalDialog(JFrame frame) throws DatabaseLockedException {
		super(frame);
		initGUI();
	}

	/**
	 * Returns the text trimmed, so a name made only of spaces fails the empty check in okButton.
	 */
	public String getJournalName() {
		return journalNameField.getText().trim();
	}

	/**
	 * An empty password field gives an empty string, which is passed on to the new journal
	 * unchanged.
	 */
	public String getPassword() {
		return new String(jPasswordField1.getPassword());
	}

	private void initGUI() {
		this.setTitle("Create a New Journal");
		try {
			GroupLayout thisLayout = new GroupLayout(getContentPane());
			getContentPane().setLayout(thisLayout);
			// If loading the journals throws, the catch below prints the error and the rest of the
			// form is never built.
			List<Journal> journals = JournalService.getJournals();
			journalNames = new ArrayList<String>();
			for (Journal journal : journals) {
				journalNames.add(journal.getTitle());
			}

			jLabel1 = new JLabel();
			jLabel1.setName("jLabel1");
			// The field is built with 150 columns, but the layout below fixes its preferred width
			// at 124 pixels.
			journalNameField = new JTextField(150);

			jLabel2 = new JLabel();
			jLabel2.setName("jLabel2");
			jPasswordField1 = new JPasswordField(30);
			jPasswordField1.setName("jPasswordField1");

			okButton = new JButton();
			okButton.setName("okButton");
			okButton.setAction(getAppActionMap().get("okButton"));
			cancelButton = new JButton();
			cancelButton.setName("cancelButton");
			cancelButton.setAction(getAppActionMap().get("cancel"));

			// Vertical layout: name row, password row, a 26-pixel gap, then the button row with a
			// fixed 16-pixel bottom gap.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap().addGroup(
					thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(journalNameField,
							GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE).addComponent(jLabel1, GroupLayout.Alignment.BASELINE,
							GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(

					thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jPasswordField1,
							GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE).addComponent(jLabel2, GroupLayout.Alignment.BASELINE,
							GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(26).addGroup(
							thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(okButton,
									GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(cancelButton,
									GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(16, 16));
			// Horizontal layout: labels 124 pixels wide on the left, with OK below them; fields
			// 124 pixels wide on the right, with Cancel indented under the password field.
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap().addGroup(
					thisLayout.createParallelGroup().addComponent(jLabel2, GroupLayout.Alignment.LEADING,
							GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE).addComponent(jLabel1,
							GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
							.addGroup(
									GroupLayout.Alignment.LEADING,
									thisLayout.createSequentialGroup().addGap(22).addComponent(okButton,
											GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
											.addGap(13))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(
							thisLayout
									.createParallelGroup()
									.addGroup(
											thisLayout.createSequentialGroup().addComponent(jPasswordField1,
													GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE).addGap(
													0, 0, Short.MAX_VALUE))
									.addGroup(
											thisLayout.createSequentialGroup().addComponent(journalNameField,
													GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE).addGap(
													0, 0, Short.MAX_VALUE))
									.addGroup(
											GroupLayout.Alignment.LEADING,
											thisLayout.createSequentialGroup().addPreferredGap(jPasswordField1,
													cancelButton, LayoutStyle.ComponentPlacement.INDENT).addComponent(
													cancelButton, GroupLayout.PREFERRED_SIZE, 91,
													GroupLayout.PREFERRED_SIZE).addGap(0, 21, Short.MAX_VALUE)))
					.addContainerGap(19, 19));
			thisLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { jLabel2, jLabel1, });

			// Label and button text comes from the resource map, matched by the names set above.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * dispose runs only once the journal is stored. After an empty-name error the dialog stays
	 * open, with NewJournalCreated left false.
	 */
	@Action
	public void okButton() {
		// make sure we have at least the journal name
		if (getJournalName() == null || getJournalName().length() == 0) {
			JOptionPane.showMessageDialog(this, "Journal Name can not be empty. Please provide a name.", "Input error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			// The journal is created with the trimmed name, the password, the current time and
			// null as its last argument, and the stored journal that saveJournal returns becomes
			// current.
			Journal journal = JournalService.saveJournal(new Journal(getJournalName(), getPassword(), new Date(), null));
			DragonflyJournal app = (DragonflyJournal) DragonflyJournal.getInstance();
			app.setCurrentJournal(journal);
			// The flag is set before dispose so that a caller blocked in a modal setVisible sees
			// true as soon as the dialog closes.
			this.NewJournalCreated = true;
			this.dispose();
		}
	}

	@Action
	public void cancel() {
		// Cleared here as well, so a cancel always reports that no journal was created.
		this.NewJournalCreated = false;
		this.dispose();
	}

	private ApplicationActionMap getAppActionMap() {
		return DragonflyJournal.getInstance().getContext().getActionMap(this);
	}

	public boolean isNewJournalCreated() {
		return NewJournalCreated;
	}

}
