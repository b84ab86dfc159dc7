/*
 * Options dialog for three user preferences: backup directory, backup schedule and look and feel.
 * The constructor builds the form with JGoodies FormLayout and then loadData copies the current
 * values from the application's userPrefs map into the controls. okButton writes the three values
 * back and closes; cancelButton closes without writing. browseBackupLocButton fills the directory
 * field from a directory chooser. LAFInfo wraps each installed look and feel so the combo shows
 * its name and can preselect the stored name by equality.
 */
package org.cydetix.pj;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;
import org.cydetix.pj.DragonflyJournal.BackupSchedules;
import org.cydetix.pj.DragonflyJournal.UserOptionParams;
import org.cydetix.pj.util.StringUtil;

public class OptionsDialog extends JDialog {
	static final Logger logger = Logger.getLogger(OptionsDialog.class);
	private static final long serialVersionUID = 1850643922751346315L;
	private JLabel backupLoc_lbl;
	private JLabel backupFreq_lbl;
	private JTextField backupDir_Field;
	private JComboBox backupFreq_CBX;
	private JLabel lookAndFeel_lbl;
	private JButton ok_btn;
	private JButton browse_Btn;
	private JComboBox lookAndFeel_CBX;
	/**
	 * Field initializers run before the constructor body, so the list of installed looks and feels
	 * exists when initGUI builds the combo from it.
	 */
	ArrayList<LAFInfo> plafinfo = convertToLafInfo(UIManager
	.getInstalledLookAndFeels());

	private JButton cancel_btn;


	/**
	 * loadData must follow initGUI, because it sets values on the controls that initGUI creates.
	 */
	public OptionsDialog(JFrame frame) {
		super(frame);
		initGUI();
		loadData();
	}

	private void initGUI() {
		backupLoc_lbl = new JLabel();
		this.add(backupLoc_lbl);
		backupLoc_lbl.setName("backupDir_lbl");

		backupDir_Field = new JTextField(170);
		this.add(backupDir_Field);
		backupDir_Field.setName("backupDir_Field");

		browse_Btn = new JButton();
		this.add(browse_Btn);
		browse_Btn.setName("browse_Btn");
		browse_Btn.setAction(getAppActionMap().get("browseBackupLocButton"));

		backupFreq_lbl = new JLabel();
		this.add(backupFreq_lbl);
		backupFreq_lbl.setName("backupFreq_lbl");

		// The combo holds the BackupSchedules enum constants themselves, so the selection stored
		// by okButton is an enum value, not a string.
		backupFreq_CBX = new JComboBox(DragonflyJournal.BackupSchedules.values());
		this.add(backupFreq_CBX);
		backupFreq_CBX.setName("backupFreq_CBX");

		lookAndFeel_lbl = new JLabel();
		this.add(lookAndFeel_lbl);
		lookAndFeel_lbl.setName("lookAndFeel_lbl");

		lookAndFeel_CBX = new JComboBox(new DefaultComboBoxModel(plafinfo
				.toArray()));
		this.add(lookAndFeel_CBX);
		lookAndFeel_CBX.setName("lookAndFeel_CBX");

		ok_btn = new JButton();
		ok_btn.setName("ok_btn");
		ok_btn.setAction(getAppActionMap().get("okButton"));

		cancel_btn = new JButton();
		cancel_btn.setName("cancel_btn");
		cancel_btn.setAction(getAppActionMap().get("cancelButton"));
		
		// set layout of form
		FormLayout disLayout = new FormLayout("4dlu, 50dlu, 4dlu, 50dlu, 4dlu",
				"2dlu,pref,2dlu");
		JPanel btnPane = new JPanel( disLayout);
		CellConstraints cc = new CellConstraints();
		btnPane.add(ok_btn, cc.xy(2,2));	
		btnPane.add(cancel_btn, cc.xy(4,2));	

		// Main grid: labels in column 2, inputs in the 100dlu column 4, the browse button in
		// column 8, and rows 2, 4 and 6 for the three settings.
		FormLayout layout = new FormLayout("4dlu, pref, 4dlu, 100dlu, 4dlu, 50dlu, 4dlu, 50dlu, 8dlu",
				"4dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, " +
						"pref, 2dlu, pref, 2dlu, pref, 8dlu");
		// Calling setLayout on a JDialog passes the layout to its content pane, so the adds below
		// are placed in this grid.
		this.setLayout(layout);
		CellConstraints cc2 = new CellConstraints();
		this.add(backupLoc_lbl, cc2.xy(2, 2));
		// The directory field spans three columns, 4 to 6, and stops before the browse button in
		// column 8.
		this.add(backupDir_Field, new CellConstraints(4, 2, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));

		this.add(backupFreq_lbl, cc2.xy(2, 4));
		this.add(backupFreq_CBX, cc2.xy(4, 4));
		this.add(browse_Btn, cc2.xy(8, 2));
		
		this.add(lookAndFeel_lbl, cc2.xy(2, 6));
		this.add(lookAndFeel_CBX, cc2.xy(4, 6));
		
		// rcw places the button panel at row 14, column 2, spanning 8 columns and centred, so it
		// sits in the middle of the full width.
		this.add(btnPane, cc2.rcw(14, 2, 8, CellConstraints.CENTER, CellConstraints.CENTER) );

		Application.getInstance().getContext()
				.getResourceMap(getClass()).injectComponents(
						getContentPane());
		// After components created and added to the dialog ..
		pack();
	}

	protected void loadData() {
		DragonflyJournal app = (DragonflyJournal) DragonflyJournal.getInstance();
		backupDir_Field.setText(StringUtil.blankNull((String)app.userPrefs.get(UserOptionParams.BackupDir.name())));

		BackupSchedules schedule;
		try {
			// Any exception while reading or casting the stored schedule falls back to Never.
			schedule = (BackupSchedules) app.userPrefs.get(UserOptionParams.BackupSch.name());
		} catch (Exception e) {
			schedule = BackupSchedules.Never;
		}
		backupFreq_CBX.setSelectedItem(schedule);

			try {
				EntryForm.formatter.format((((Calendar) app.userPrefs.get(UserOptionParams.BACKUP_LAST_DATE.name()))
						.getTime()));
			} catch (java.lang.IllegalArgumentException e) {
				String lastBackupDate = "n/a";				
			}
			// The stored name is wrapped with an empty class name; LAFInfo.equals matches on name,
			// so the installed entry with that name is selected, and if no entry matches, the
			// combo selection stays as it was.
			LAFInfo oldLaf = new LAFInfo((String)app.userPrefs.get(UserOptionParams.LookAndFeel.name()),"");
			lookAndFeel_CBX.setSelectedItem(oldLaf);
	}

	private ArrayList<LAFInfo> convertToLafInfo(
			javax.swing.UIManager.LookAndFeelInfo[] installedLookAndFeels) {
		// One LAFInfo is created for each installed look and feel, in the order UIManager reports
		// them.
		ArrayList<LAFInfo> list = new ArrayList<LAFInfo>(installedLookAndFeels.length);
		for (LookAndFeelInfo lookAndFeelInfo : installedLookAndFeels) {
			list.add(new LAFInfo(lookAndFeelInfo));
		}
		return list;
	}
	
	private ApplicationActionMap getAppActionMap() {
		return DragonflyJournal.getInstance().getContext().getActionMap(this);
	}

	@Action
	public void okButton() {
		DragonflyJournal app = (DragonflyJournal) DragonflyJournal.getInstance();
		LAFInfo newLAF = (LAFInfo) lookAndFeel_CBX.getSelectedItem();
		// With nothing selected, null is stored as the look-and-feel preference.
		String lookName = newLAF != null ? newLAF.getName() : null;
		logger.debug("lookName="+lookName);
		app.userPrefs.put(UserOptionParams.LookAndFeel.name(), lookName);
		app.userPrefs.put(UserOptionParams.BackupSch.name(), backupFreq_CBX.getSelectedItem());
		// The directory text is stored exactly as typed, without checking that it exists.
		app.userPrefs.put(UserOptionParams.BackupDir.name(), backupDir_Field.getText());
		this.dispose();

	}

	@Action
	public void cancelButton() {
		this.dispose();
	}

	@Action
	public void browseBackupLocButton() {
		DragonflyJournal app = (DragonflyJournal) DragonflyJournal.getInstance();
		String startLoc = (String)app.userPrefs.get(UserOptionParams.BackupDir.name());

		// The chooser opens at the stored backup directory.
		JFileChooser fc = new JFileChooser(new File(startLoc));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Together with DIRECTORIES_ONLY, this filter lists only directories.
		FileFilter dirFilter = new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				else
					return false;
			}

			public String getDescription() {
				return "Directory";
			}
		};
		fc.setFileFilter(dirFilter);

		// Show open dialog; this method does not return until the dialog is
		// closed
		File backupLoc = null;
		int returnVal = fc.showOpenDialog(this);

		// A cancelled or closed chooser leaves the directory field unchanged.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			backupLoc = fc.getSelectedFile();
			backupDir_Field.setText(backupLoc.getAbsolutePath());
			logger.debug("backup loc: "+backupLoc.getAbsolutePath());
		}
	}

	/**
	 * toString gives the combo its display text, and equals lets a name-only LAFInfo stand in for
	 * an installed one.
	 */
	class LAFInfo extends LookAndFeelInfo {
		public LAFInfo(String name, String className) {
			super(name, className);
		}
		public LAFInfo(LookAndFeelInfo info) {
			super(info.getName(),info.getClassName());
		}
		@Override
		public String toString() {
			return getName();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof LAFInfo) {
				LAFInfo laf = (LAFInfo)obj;
				// Two entries are equal if either the names or the class names match, ignoring
				// case; for example ("Metal", "") equals an installed entry named "metal" whatever
				// its class name.
				return (laf.getName().equalsIgnoreCase(this.getName()) || 
						laf.getClassName().equalsIgnoreCase(this.getClassName()) );
			}
			return false;
		}
		
	}
}
