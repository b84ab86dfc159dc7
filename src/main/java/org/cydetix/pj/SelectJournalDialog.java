package org.cydetix.pj;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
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
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.service.JournalService;
import org.cydetix.pj.service.exception.DatabaseLockedException;

/**
 * The Open Journal dialog: a stored journal's title and its password open that journal in the
 * application, and New Journal creates one.
 */
public class SelectJournalDialog extends JDialog implements KeyListener {
	private static final Logger logger = Logger.getLogger(SelectJournalDialog.class);
	private static final long serialVersionUID = -3215744632287180163L;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JComboBox journalCBX;
	private JPasswordField jPasswordField1;
	private JButton okButton;
	private JButton cancelButton;
	private JButton newJournalButton;
	private boolean firstrun;

	public SelectJournalDialog(JFrame frame) throws DatabaseLockedException {
		this(frame, false);
	}

	/**
	 * initGUI must run before setUpCombo, because setUpCombo sets the model on the combo box that
	 * initGUI creates. A DatabaseLockedException from reading the journals leaves the constructor.
	 */
	public SelectJournalDialog(JFrame frame, boolean firstRun) throws DatabaseLockedException {
		super(frame);
		this.firstrun = firstRun;
		initGUI();
		setUpCombo();
	}

	/**
	 * Fills the combo with the stored journal titles; okButton looks the journal up by title.
	 */
	private void setUpCombo() throws DatabaseLockedException {
		List<Journal> journals = JournalService.getJournals();
		List<String> journalNames = new ArrayList<String>();
		for (Journal journal : journals) {
			journalNames.add(journal.getTitle());
		}
		logger.debug("journals found: " + journalNames);
		journalCBX.setModel(new DefaultComboBoxModel(journalNames.toArray()));
	}

	private void initGUI() {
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
			// Lets Enter in the password field run okButton through keyPressed.
			jPasswordField1.addKeyListener(this);

			okButton = new JButton();
			okButton.setName("okButton");
			okButton.setAction(getAppActionMap().get("okButton"));
			cancelButton = new JButton();
			cancelButton.setName("cancelButton");
			cancelButton.setAction(getAppActionMap().get("cancel"));
			newJournalButton = new JButton();
			newJournalButton.setName("newJournalButton");
			newJournalButton.setAction(getAppActionMap().get("newJournal"));

			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap().addGroup(
					thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(journalCBX,
							GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(jLabel1))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(
					thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jPasswordField1,
							GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(jLabel2))
					.addGap(18).addGroup(
					thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(okButton)
							.addComponent(cancelButton).addComponent(newJournalButton))
					.addContainerGap());
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap().addGroup(
					thisLayout.createParallelGroup().addGroup(thisLayout.createSequentialGroup().addGroup(
							thisLayout.createParallelGroup().addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 124,
									GroupLayout.PREFERRED_SIZE).addComponent(jLabel2, GroupLayout.PREFERRED_SIZE,
									124, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
							thisLayout.createParallelGroup().addComponent(journalCBX, GroupLayout.PREFERRED_SIZE,
									180, GroupLayout.PREFERRED_SIZE).addComponent(jPasswordField1,
									GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)))
							.addGroup(thisLayout.createSequentialGroup().addComponent(okButton)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(cancelButton).addGap(37).addComponent(newJournalButton)))
					.addContainerGap(19, Short.MAX_VALUE));
			thisLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { okButton, cancelButton });

			// Texts are injected by component name, before pack so the packed size includes them.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
			if (!firstrun)
				pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The right password opens the journal in the application and closes the dialog; a wrong one
	 * shows an error and leaves the dialog open.
	 */
	@Action
	public void okButton() {
		Journal unlockedJrnl = JournalService.validatePassword((String) journalCBX.getSelectedItem(),
				new String(jPasswordField1.getPassword()));
		if (unlockedJrnl != null) {
			DragonflyJournal app = (DragonflyJournal) DragonflyJournal.getInstance();
			app.setCurrentJournal(unlockedJrnl);
			this.dispose();
		} else {
			JOptionPane.showMessageDialog(this, "Password is incorrect, please try again.", "Access error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Action
	public void cancel() {
		this.dispose();
	}

	/**
	 * The new-journal dialog is application modal, so setVisible blocks until it closes. This
	 * dialog closes only when a journal was actually created.
	 */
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
		return DragonflyJournal.getInstance().getContext().getActionMap(this);
	}

	/**
	 * Enter behaves exactly like pressing OK.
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
