/*
 * Lays out a panel for viewing and editing a single journal entry on a JGoodies FormLayout grid,
 * with labels in column 2 and fields in column 4. setCurrentJournal stores the journal, clears the
 * fields and starts a fresh Entry flagged dirty. setCurrentEntry with an existing entry fills the
 * fields from it and clears the flag. Callers read the edits back through the value getters. The
 * static formatter both writes and parses the date field, and JournalView also uses it to render
 * dates.
 */
package org.cydetix.pj;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;
import org.cydetix.pj.data.Entry;
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.service.TagService;

public class EntryForm extends JPanel {

    final static Logger logger = Logger.getLogger(EntryForm.class);
    public JCheckBox private_checkBox;
    public JTextField date_textField;
    private JScrollPane jScrollPane1;
    public JTextField desc_textField;
    public JTextArea entry_textField;
    public TagSelector entryTagSelector;
    /**
     * Shared by every form and by JournalView, so dates written into the field here parse back in
     * getDateValue. The pattern is month-day-year with 24-hour time.
     */
    public static Format formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss",
            Locale.getDefault());
    private Journal currentJournal = null;
    protected JLabel journalName = new JLabel("");
    protected JLabel entryId = new JLabel("---");
    private Entry currentEntry;
    /**
     * Becomes true only when setCurrentEntry(null) creates a new Entry, or when a caller sets it
     * through setDirtyEntry.
     */
    private boolean dirtyEntry = false;

    public EntryForm() {
        super();
        initForm();
    }

    public EntryForm(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        initForm();
    }

    /**
     * Shows the current journal's title, or blank when there is none. It resets the date to now,
     * offers every known tag with nothing selected, and clears the other fields.
     */
    private void resetFields() {
        if (currentJournal == null) {
            journalName.setText("");
        } else {
            journalName.setText(currentJournal.getTitle());
        }
        entryId.setText("---");
        private_checkBox.setSelected(false);
        date_textField.setText(getFormattedTimeStamp());
        desc_textField.setText("");
        entryTagSelector.resetAllTags(TagService.toNameSet(TagService.getAllTags()),null);
        entryTagSelector.setUnselectedTagDisplayCount(8);
        entry_textField.setText("");
        // Wrapping is set only here; initForm leaves it off, so the text area wraps once a reset
        // has run.
        entry_textField.setLineWrap(true);
        entry_textField.setWrapStyleWord(true);
    }

    /**
     * The field is assigned before the null check. After a null argument it holds a new blank
     * Entry, so getCurrentEntry does not return null after this call.
     */
    protected void setCurrentEntry(Entry currentEntry) {
        this.currentEntry = currentEntry;
        // no entry given: clear the form and start a new entry
        if (this.currentEntry == null) {
            resetFields();
            this.currentEntry = new Entry();
            dirtyEntry = true;
            return;
        }
        // Concatenating with "" turns the id into text whatever its numeric type.
        entryId.setText(this.currentEntry.getId() + "");
        private_checkBox.setSelected(currentEntry.getPrivateEntry());
        date_textField.setText(formatter.format(currentEntry.getCreateDate()));
        desc_textField.setText(currentEntry.getDescription());
        // Every known tag is listed, and the entry's own tag names are passed as the selection.
        entryTagSelector.resetAllTags(
                TagService.toNameSet(TagService.getAllTags()),TagService.toNameSet(currentEntry.getTags()));
        entry_textField.setText(currentEntry.getContent());
        // A freshly loaded entry counts as unchanged until a caller marks it dirty.
        dirtyEntry = false;
    }

    public String getFormattedTimeStamp() {
        return formatter.format(new Date());
    }

    /**
     * Column spec: column 2 holds labels at preferred width, column 4 is 100dlu, and column 6
     * grows. Even rows hold content. Row 14, which holds the entry text, grows vertically.
     */
    protected void initForm() {

        private_checkBox = new JCheckBox();
        date_textField = new JTextField(getFormattedTimeStamp());
        desc_textField = new JTextField(170);
        desc_textField.setText("");
        // Built once from the tags known when the form is created; the resets later rebuild its
        // list.
        entryTagSelector = new TagSelector(TagService.toNameSet(TagService.getAllTags()));
        setLayout(new FormLayout("4dlu, pref, 4dlu, 100dlu, 4dlu, 50dlu:grow(0.9), 8dlu",
                "4dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref:grow, 8dlu"));
        setBorder(new LineBorder(new Color(0, 0, 0), 1, false));
        CellConstraints cc = new CellConstraints();

// business views components creation section

        add(new JLabel("Journal:"), cc.xy(2, 2));

        // A span of 3 from column 4 covers columns 4 to 6, so wide fields stretch into the growing
        // column.
        add(journalName, new CellConstraints(4, 2, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        add(new JLabel("ID:"), cc.xy(2, 4));

        add(entryId, cc.xy(4, 4));
        add(new JLabel("Private"), cc.xy(2, 6));

        add(private_checkBox, cc.xy(4, 6));
        add(new JLabel("Date"), cc.xy(2, 8));

        add(date_textField, cc.xy(4, 8));
        add(new JLabel("Description"), cc.xy(2, 10));

        add(desc_textField, new CellConstraints(4, 10, 3, 1, CellConstraints.DEFAULT, CellConstraints.TOP));
        add(new JLabel("Tags"), cc.xy(2, 12));

        add(entryTagSelector, new CellConstraints(4, 12, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        add(new JLabel("Entry"), new CellConstraints(2, 14, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

        jScrollPane1 = new JScrollPane();
        add(jScrollPane1, new CellConstraints(4, 14, 3, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

        // A preferred size of 25 rows by 50 columns, shown inside the scroll pane.
        entry_textField = new JTextArea(25, 50);
        jScrollPane1.setViewportView(entry_textField);
        setVisible(true);
    }

    /**
     * Stores the journal first so that resetFields shows its title. setCurrentEntry(null) then
     * starts a new dirty entry for it.
     */
    public void setCurrentJournal(Journal currentJournal) {
        this.currentJournal = currentJournal;
        resetFields();
        setCurrentEntry(null);
    }

    /**
     * Text that does not parse as a date, such as "today", yields the current time instead of an
     * error. Format.parseObject may accept a valid date followed by extra text.
     */
    public Date getDateValue() {
        try {
            return (Date) formatter.parseObject(date_textField.getText());
        } catch (ParseException e) {
            // in the case there is a date parse exception return the current date
            return new Date();
        }
    }

    public String getDescriptionValue() {
        return desc_textField.getText();
    }

    public boolean getPrivateValue() {
        return private_checkBox.isSelected();
    }

    public Set<String> getTagValues() {
        return entryTagSelector.getSelectedTags();
    }

    public String getEntryValue() {
        return entry_textField.getText();
    }

    protected boolean isDirtyEntry() {
        return dirtyEntry;
    }

    /**
     * Lets callers mark the entry changed or saved; this form only sets the flag in
     * setCurrentEntry.
     */
    protected void setDirtyEntry(boolean dirtyEntry) {
        this.dirtyEntry = dirtyEntry;
    }

    public Entry getCurrentEntry() {
        return currentEntry;
    }

    private static final long serialVersionUID = -2186454712718090348L;
}
