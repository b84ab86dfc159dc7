/*
 * Shows the entries of the current journal in a sortable table, with a text field above it that
 * filters the rows by a regular expression. setCurrentJournal refills EntryDataModel, which copies
 * the journal's entries into a list sorted by EntryDateComparator, and then notifies the table.
 * EntryColumnModel decides which model columns are shown, in what order and at what width.
 * EntryViewSorter applies the filter that newFilter rebuilds on every edit of the filter text. A
 * double-click looks up the clicked entry by its Id column and hands it to the application's entry
 * panel before switching to the entry view.
 */
package org.cydetix.pj;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.cydetix.pj.data.EntryDateComparator;
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.service.JournalService;
import org.cydetix.pj.service.TagService;

public class JournalView extends JPanel {

        // This table will display the entries for the selected journal
        // the journal table has these columns defined in this Enum
        public enum columnNames {

                /**
                 * Each constant's ordinal is its model column index: Id 0, Date 1, Private 2,
                 * Description 3, Tags 4. Reordering the constants changes getValueAt,
                 * EntryColumnModel and the filter's debug read together.
                 */
                Id, Date, Private, Description, Tags
        };
        private static final long serialVersionUID = -8622828362417642938L;
        private static final Logger logger = Logger.getLogger(JournalView.class);
        private JLabel jLabel1;
        Format formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss",
                Locale.getDefault());
        private JScrollPane jScrollPane1;
        private JTable Journal_Table;
        private Journal currentJournal = null;
        private EntryViewSorter rowSorter;
        protected JLabel journalName = new JLabel("");
        private JLabel jLabel2;
        protected JTextField filterView;
        private static final String LOCK_ICON = "org/cydetix/pj/resources/icons/lock.png";
        private static Image lock;
        static {
                // Loaded once through the system class loader and shared by every view, as the
                // icon for private entries.
                URL imgURL = ClassLoader.getSystemResource(LOCK_ICON);
                lock = Toolkit.getDefaultToolkit().getImage(imgURL);
        }

        public JournalView() {
                super();
                initForm();
        }

        public JournalView(boolean isDoubleBuffered) {
                super(isDoubleBuffered);
                initForm();
        }

        /**
         * Buildout the GUI
         */
        private void initForm() {
                // Any failure during construction is printed and swallowed, which can leave the
                // panel partly built.
                try {

                        jLabel1 = new JLabel();
                        // Replaces the label created by the field initializer; this new label is
                        // the one added to the grid and named below.
                        journalName = new JLabel();
                        // These early adds happen before the FormLayout is set. Adding the same
                        // component again with constraints removes it and re-adds it, so only the
                        // later placement counts.
                        this.add(jLabel1);
                        jLabel1.setName("jLabel1");


                        jLabel2 = new JLabel();
                        this.add(jLabel2);
                        jLabel2.setName("jLabel2");

                        filterView = new JTextField(30);
                        this.add(filterView);
                        filterView.setName("filterView");
                        // Every insert, removal or attribute change in the filter text rebuilds
                        // the row filter, so the table refilters on each keystroke.
                        filterView.getDocument().addDocumentListener(new DocumentListener() {

                                public void changedUpdate(DocumentEvent e) {
                                        newFilter();
                                }

                                public void insertUpdate(DocumentEvent e) {
                                        newFilter();
                                }

                                public void removeUpdate(DocumentEvent e) {
                                        newFilter();
                                }
                        });


                        // Column 2 holds right-aligned labels and column 4 the growing content.
                        // Rows 2, 4 and 6 hold the journal name, the filter field and the table,
                        // and only the table row grows.
                        FormLayout formLayout = new FormLayout("4dlu, pref, 4dlu, 50dlu:grow(0.9),8dlu", "4dlu, pref, 2dlu, pref, 2dlu, pref:grow(0.9), 2dlu");
                        this.setLayout(formLayout);
                        this.setBorder(new LineBorder(new Color(0, 0, 0), 1, false));
                        CellConstraints cc = new CellConstraints();

                        this.add(jLabel1, cc.xy(2, 2, CellConstraints.RIGHT, CellConstraints.CENTER));
                        this.add(journalName, new CellConstraints(4, 2, 1, 1, CellConstraints.LEFT, CellConstraints.CENTER));
                        this.add(jLabel2, cc.xy(2, 4, CellConstraints.RIGHT, CellConstraints.CENTER));
                        this.add(filterView, new CellConstraints(4, 4, 1, 1, CellConstraints.LEFT, CellConstraints.CENTER));
                        journalName.setName("journalName");


                        jScrollPane1 = new JScrollPane();

                        this.add(jScrollPane1, new CellConstraints(4, 6, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

                        Journal_Table = new JTable();
                        jScrollPane1.setViewportView(Journal_Table);

                        Journal_Table.setFillsViewportHeight(true);
                        Journal_Table.setBackground(Color.WHITE);
                        Journal_Table.doLayout();

                        // Created while no journal is set, so the model starts with no rows.
                        EntryDataModel tableModel = new EntryDataModel();
                        Journal_Table.setModel(tableModel);

                        // Replaces the columns JTable built from the model. Only the five
                        // configured columns, in their own order and widths, are shown.
                        Journal_Table.setColumnModel(new EntryColumnModel());
                        Journal_Table.addMouseListener(new ClickListener());

                        // The sorter this creates is replaced at once by rowSorter. With this flag
                        // on, a later setModel call would make JTable install a fresh sorter,
                        // dropping the filter.
                        Journal_Table.setAutoCreateRowSorter(true);
                        rowSorter = new EntryViewSorter();
                        rowSorter.setModel(tableModel);
                        Journal_Table.setRowSorter(rowSorter);

                        // Resource values are matched to components by the names set above:
                        // jLabel1, jLabel2, filterView and journalName.
                        Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * @return the currentJournal
         */
        public Journal getCurrentJournal() {
                return currentJournal;
        }

        /**
         * @param currentJournal the currentJournal to set
         */
        public void setCurrentJournal(Journal currentJournal) {
                // The model reads the journal through getCurrentJournal, so the field must be set
                // before updateEntryData runs.
                this.currentJournal = currentJournal;
                // A null journal clears the name; one without a title leaves the previous name
                // displayed. The table is still emptied or refilled below.
                if (this.currentJournal == null) {
                        journalName.setText("");
                } else if (currentJournal.getTitle() != null) {
                        journalName.setText(currentJournal.getTitle());
                }
                ((EntryDataModel) Journal_Table.getModel()).updateEntryData();
                ((EntryDataModel) Journal_Table.getModel()).fireTableDataChanged();
        }

        /**
         * A pattern that fails to compile returns early and leaves the previous filter active.
         * Empty text compiles to a pattern that finds a match in any string, so every row is
         * shown.
         */
        private void newFilter() {
                RowFilter<EntryDataModel, Object> rf = null;
                //If current expression doesn't parse, don't update.
                try {
                        rf = getEntryRowFilter();
                } catch (PatternSyntaxException e) {
                        logger.debug("Sentax error in expression");
                        return;
                }
                try {
                        // Any failure while installing the filter is only logged; the table keeps
                        // its previous filtering.
                        rowSorter.setRowFilter(rf);
                } catch (Exception e) {
                        logger.debug("bad regex" + e);
                }
        }

        /**
         * create the filter matching the filter text against the tags and
         * description of each entry
         */
        private RowFilter<EntryDataModel, Object> getEntryRowFilter() {
                // Compiled once here, so a malformed expression throws to newFilter and is never
                // installed.
                final Pattern p = Pattern.compile(filterView.getText());
                // The filter decides per model row. TableRowSorter passes the model row index as
                // the identifier, which is why it can be cast to Integer and used with getEntry.
                return new RowFilter<EntryDataModel, Object>() {

                        @Override
                        public boolean include(RowFilter.Entry<? extends EntryDataModel, ? extends Object> entry) {
                                org.cydetix.pj.data.Entry journalEntry = entry.getModel().getEntry((Integer) entry.getIdentifier());

                                // One matcher is reset onto each field in turn, so a single
                                // compiled pattern serves both checks.
                                Matcher m = p.matcher("");

                            logger.debug("getting value at 4 = " + entry.getStringValue(columnNames.Tags.ordinal()));

                                //check tags
                                m.reset(TagService.tagSetToString(journalEntry.getTags()));
                                // find matches anywhere in the text and is case-sensitive. The
                                // filter "work" keeps a row whose tag text contains "homework",
                                // but not one containing "Work".
                                if (m.find()) {
                                    return true;
                                }
                                // check description
                                m.reset(journalEntry.getDescription());
                                if (m.find()) {
                                    return true;
                                }
                                // A row is kept only if the pattern occurs in its tag text or its
                                // description.
                                return false;
                        }
                };
        }

        /**
         * The row sorter used for the entries table
         */
        class EntryViewSorter extends TableRowSorter<EntryDataModel> {
        }

        /**
         * A very basic class to implement the double click events on the table
         */
        class ClickListener extends MouseAdapter {

                /**
                 * Acts on press with a click count of 2 or more, so a double-click opens the
                 * entry. Single clicks only select the row.
                 */
                @Override
                public void mousePressed(MouseEvent e) {
                        JTable table = (JTable) e.getSource();
                        Point p = e.getPoint();
                        if ((e.getClickCount()) >= 2) {
                                logger.debug("table.isEditing = " + table.isEditing());
                                // rowAtPoint gives -1 below the last row; the lookup that follows
                                // then throws, and the catch ignores the click.
                                int row = table.rowAtPoint(p);
                                try {
                                        logger.debug("ID=" + table.getValueAt(row, 0));
                                        // get the row number and extract the id from the table
                                        int id = new Integer(table.getValueAt(row, 0) + "");
                                        // The entry panel is filled before the view is switched,
                                        // so the entry view opens already showing this entry.
                                        org.cydetix.pj.data.Entry entry = JournalService.getEntry(currentJournal, id);
                                        ((DragonflyJournal) Application.getInstance()).getEntryPanel().setCurrentEntry(entry);
                                        ((DragonflyJournal) Application.getInstance()).showEntryView();
                                } catch (Exception ee) {
                                        // ignore errors on mouse clicks
                                        return;
                                }
                        }
                }
        }

        /**
         * A table model to drive the entries table in the entry view
         */
        class EntryDataModel extends AbstractTableModel {

                private static final long serialVersionUID = 9237L;
                private ArrayList<org.cydetix.pj.data.Entry> entriesList = new ArrayList<org.cydetix.pj.data.Entry>(0);

                public EntryDataModel() {
                        super();
                        // Runs while the outer view may have no journal yet, in which case the
                        // list is empty.
                        updateEntryData();
                }

                @Override
                public Class<?> getColumnClass(int columnIndex) {
                        // Derives the class from row 0. With no rows, getValueAt returns "", so
                        // every column reports String. With rows, the Private column reports
                        // ImageIcon, which makes JTable draw it as an icon.
                        return getValueAt(0, columnIndex).getClass();
                }

                public void updateEntryData() {
                        logger.debug("updating Data");
                        // A missing journal or a journal without an entry collection both produce
                        // an empty list.
                        if (getCurrentJournal() != null && getCurrentJournal().getEntries() != null) {
                                entriesList = new ArrayList<org.cydetix.pj.data.Entry>();
                                org.cydetix.pj.data.Entry[] entryArray = getCurrentJournal().getEntries().toArray(new org.cydetix.pj.data.Entry[0]);
                                // Fixes the initial row order using EntryDateComparator built with
                                // true. Clicking a header re-sorts only the view through the row
                                // sorter.
                                Arrays.sort(entryArray, new EntryDateComparator(true));
                                for (org.cydetix.pj.data.Entry e : entryArray) {
                                        entriesList.add(e);
                                }
                                logger.debug("adding entries ct=" + entriesList.size());
                        } else {
                                entriesList = new ArrayList<org.cydetix.pj.data.Entry>();
                        }
                }

                @Override
                public int getColumnCount() {
                        // the length of columns
                        return columnNames.values().length;
                }

                @Override
                public int getRowCount() {
                        return entriesList.size();
                }

                @Override
                public Object getValueAt(int rowIndex, int columnIndex) {
                        Object o = null;
                        // Rows past the end of the list yield "", which is what getColumnClass
                        // falls back on for an empty table.
                        if ((rowIndex >= entriesList.size()) |
                                (columnIndex > columnNames.values().length)) {
                                o = "";
                        } else if (columnIndex == columnNames.Id.ordinal()) {
                                o = entriesList.get(rowIndex).getId();
                        } else if (columnIndex == columnNames.Date.ordinal()) {
                                // Dates are stored here as formatted text, so sorting on this
                                // column compares that text.
                                o = EntryForm.formatter.format(entriesList.get(rowIndex).getCreateDate());
                        } else if (columnIndex == columnNames.Private.ordinal()) {
                                if (entriesList.get(rowIndex).getPrivateEntry()) {
                                        // The shared lock image is wrapped in a new icon on every
                                        // call.
                                        o = new ImageIcon(lock);
                                } else {
                                        // Public entries get an empty icon rather than null, so
                                        // the cell value stays an ImageIcon.
                                        o = new ImageIcon();
                                }
                        } else if (columnIndex == columnNames.Tags.ordinal()) {
                                o = TagService.tagSetToString(entriesList.get(rowIndex).getTags());
                        } else if (columnIndex == columnNames.Description.ordinal()) {
                                o = entriesList.get(rowIndex).getDescription();
                        }
                        return o;
                }

                /**
                 * @param index the number of the entry desired
                 * @return an entry object that was selected from the rowIndex
                 */
                public org.cydetix.pj.data.Entry getEntry(int index) {
                        // An index at or past the end returns null.
                        if (index < this.entriesList.size()) {
                                return this.entriesList.get(index);
                        } else {
                                return null;
                        }
                }
        }

        /**
         * A class to define the table column model
         */
        class EntryColumnModel extends DefaultTableColumnModel {

                private static final long serialVersionUID = 919L;

                public EntryColumnModel() {

                        // Each TableColumn takes a model index. The view order is Id, Date,
                        // Private, Tags, Description, so Tags (model 4) is shown before
                        // Description (model 3).
                        TableColumn col0 = new TableColumn(columnNames.Id.ordinal());
                        col0.setHeaderValue(columnNames.Id.name());
                        col0.setPreferredWidth(30);
                        col0.setMaxWidth(30);
                        col0.setResizable(true);
                        // The identifier "ID" is set on this column only; the others keep the
                        // default identifier.
                        col0.setIdentifier("ID");
                        col0.setResizable(false);
                        addColumn(col0);

                        TableColumn col1 = new TableColumn(columnNames.Date.ordinal());
                        col1.setHeaderValue(columnNames.Date.name());
                        col1.setPreferredWidth(140);
                        col1.setMaxWidth(140);
                        col1.setResizable(false);
                        addColumn(col1);

                        // No header value is set, so the lock-icon column has a blank header and a
                        // fixed 20-pixel width.
                        TableColumn col2 = new TableColumn(columnNames.Private.ordinal());
                        col2.setPreferredWidth(20);
                        col2.setMaxWidth(20);
                        col2.setResizable(false);
                        addColumn(col2);

                        TableColumn col3 = new TableColumn(columnNames.Tags.ordinal());
                        col3.setHeaderValue(columnNames.Tags.name());
                        col3.setPreferredWidth(200);
                        col3.setMaxWidth(300);
                        addColumn(col3);

                        // No width limits are set, so this column takes the width the others
                        // leave.
                        TableColumn col4 = new TableColumn(columnNames.Description.ordinal());
                        col4.setHeaderValue(columnNames.Description.name());
                        addColumn(col4);
                }
        }
}
