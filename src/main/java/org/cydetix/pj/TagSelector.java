/*
 * Swing panel for picking tags, laid out as a row of selected tags, a search field with an add
 * button, and a row of selectable tags, each row being a TagGroup. Three sorted sets hold the
 * state: baseTagSet has every selectable tag, unselectedTags is the subset currently shown after
 * the search filter, and selectedTags has the picks. A key listener refilters the shown options
 * from baseTagSet on each keystroke. Two property-change listeners, one per group, move a tag to
 * the other side when it disappears from that group's set. The shared filteredOn flag keeps
 * filter-driven updates from being read as picks.
 */
package org.cydetix.pj;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.cydetix.pj.ui.TagGroup;

public class TagSelector extends JPanel{
	
	private static final Logger logger = Logger.getLogger(TagSelector.class);
	private static final long serialVersionUID = -8968260004619115508L;
	/**
	 * Tags currently shown as options; rebuilt from baseTagSet on each search, so this may be a
	 * filtered subset.
	 */
	private TreeSet<String> unselectedTags = new TreeSet<String>();
	private TreeSet<String> selectedTags = new TreeSet<String>();
	/**
	 * Full, unfiltered option set; every filter pass and addNewTag clone from it, and the
	 * listeners keep it in step with picks and un-picks.
	 */
	private TreeSet<String> baseTagSet = new TreeSet<String>(); 
	
	JLabel tag_lbl;
	JLabel tagSearch_lbl;
	JLabel tagClick_lbl;
	JPanel selectTagDisplay;
	JTextField searchField;
	JPanel selectableTags; 
	JButton add_btn;
	private int unselectedTagDisplayCount = 5;
	private int selectedTagDisplayCount = 8;
	private Color TagBackground = Color.LIGHT_GRAY;
	private TagGroup tagOptions;
	private TagGroup tagsSelected;
	/**
	 * Set just before the filter replaces the options so that the next tags event from tagOptions
	 * is ignored; the listener clears it when it consumes that event.
	 */
	public boolean filteredOn = false;
	
	public TagSelector(Set<String> unselectedTags){
		this(unselectedTags, null);
	}
	/**
	 * A tag passed in both sets is kept only as an option; e.g. Tag88 in main ends up selectable,
	 * not selected.
	 */
	public TagSelector(Set<String> unselectedTags, Set<String> selectedTags){
		this.unselectedTags = (unselectedTags != null)?new TreeSet<String>(unselectedTags):new TreeSet<String>();
		this.selectedTags = (selectedTags != null)?new TreeSet<String>(selectedTags):new TreeSet<String>();
		this.selectedTags.removeAll(this.unselectedTags);
		baseTagSet = (TreeSet<String>) this.unselectedTags.clone();
		
		init();
	}
	
	private void init(){
		// Nine columns by seven rows: labels sit in column 2, and both tag rows span columns 4 to
		// 8 (rcw width 5) around the search field and add button in row 4.
		setLayout(new FormLayout(
				"4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu",
				"4dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu"
		));
		CellConstraints cc = new CellConstraints();
		tag_lbl = new JLabel();
		// The names matter because injectComponents at the end of init sets component properties
		// from the resource map by name.
		tag_lbl.setName("tag_lbl");
		tagSearch_lbl = new JLabel();
		tagSearch_lbl.setName("tagSearch_lbl");
		tagClick_lbl = new JLabel();
		tagClick_lbl.setName("tagClick_lbl");
		searchField = new JTextField(15);
		searchField.addKeyListener(new SearchKeyListener());
		tagOptions = new TagGroup(this.unselectedTags);
		// The options group treats a tag leaving it as a pick; the selected group's listener below
		// treats a tag leaving it as an un-pick.
		tagOptions.addPropertyChangeListener(TagGroup.TAGS_BOUND_PROPERTY, this.new TagPropertyChangeListener(
				TagPropertyChangeListener.ADD_SELECTED_TAG));
		tagOptions.setTagBackground(TagBackground);
		tagsSelected = new TagGroup(selectedTags);
		tagsSelected.setTagDisplayCount(selectedTagDisplayCount);
		tagsSelected.addPropertyChangeListener(TagGroup.TAGS_BOUND_PROPERTY, this.new TagPropertyChangeListener(
				TagPropertyChangeListener.REMOVE_SELECTED_TAG));
		tagsSelected.setTagBackground(TagBackground);
		
		add_btn = new JButton();
		add_btn.setName("add_btn");
		// The key must match the @Action method name addNewTag, or the map returns no action for
		// the button.
		add_btn.setAction(Application.getInstance().
				getContext().getActionMap(this).get("addNewTag"));
		add(tag_lbl, cc.rc(2, 2,CellConstraints.CENTER, CellConstraints.RIGHT));
		add(tagsSelected, cc.rcw(2, 4, 5,CellConstraints.CENTER, CellConstraints.LEFT));
		add(tagSearch_lbl, cc.rc(4, 2,CellConstraints.CENTER, CellConstraints.RIGHT));
		add(tagClick_lbl, cc.rc(6, 2,CellConstraints.CENTER, CellConstraints.RIGHT));
		add(searchField, cc.rc(4, 4,CellConstraints.CENTER, CellConstraints.LEFT));
		add(add_btn, cc.rc(4, 6,CellConstraints.CENTER, CellConstraints.LEFT));
		add(tagOptions, cc.rcw(6, 4, 5, CellConstraints.CENTER, CellConstraints.LEFT));
		
		// Runs after every component is created and named, so each one can receive its resources.
		Application.getInstance().getContext().getResourceMap(
				this.getClass()).injectComponents(this);
	}
	/**
	 * Unlike the constructor, this keeps a tag that is in both sets on the selected side; with
	 * main's reset, ATag1 and Tag3 move to the selected row and drop out of the options.
	 */
	public void resetAllTags(Set<String> unselectedTags, Set<String> selectedTags){
		this.selectedTags = (selectedTags != null)?new TreeSet<String>(selectedTags):new TreeSet<String>();
		this.unselectedTags = (unselectedTags != null)?new TreeSet<String>(unselectedTags):new TreeSet<String>();
		this.unselectedTags.removeAll(this.selectedTags);
		baseTagSet = (TreeSet<String>) this.unselectedTags.clone();
		this.tagsSelected.replaceTags(this.selectedTags, true);
		this.tagOptions.replaceTags(this.unselectedTags, true);
		searchField.setText("");
	}
	public int getUnselectedTagDisplayCount() {
		return this.unselectedTagDisplayCount;
	}
	public void setUnselectedTagDisplayCount(int tagDisplayCount) {
		this.unselectedTagDisplayCount = tagDisplayCount;
		this.tagOptions.setTagDisplayCount(tagDisplayCount);
	}

	/**
	 * Returns the live set, not a copy, so changes made through it bypass the displayed group.
	 */
	protected TreeSet<String> getSelectedTags() {
		return selectedTags;
	}

	public Color getTagBackground() {
		return TagBackground;
	}
	public void setTagBackground(Color tagBackground) {
		TagBackground = tagBackground;
		this.tagOptions.setTagBackground(tagBackground);
		this.tagsSelected.setTagBackground(tagBackground);
	}
	public int getSelectedTagDisplayCount() {
		return selectedTagDisplayCount;
	}
	public void setSelectedTagDisplayCount(int selectedTagDisplayCount) {
		this.selectedTagDisplayCount = selectedTagDisplayCount;
		this.tagsSelected.setTagDisplayCount(selectedTagDisplayCount);
	}

	@Action
	public void addNewTag(){
		// Trimmed text, so blank input does nothing.
		String newTag = searchField.getText().trim();
		if(newTag.length() > 0){
			// An existing option is removed from tagOptions rather than selected here, which
			// leaves the move to the ADD_SELECTED_TAG listener when the group reports the change.
			// A new tag goes straight to the selected side and is not added to baseTagSet here.
			if(unselectedTags.contains(newTag)){
				tagOptions.removeTag(newTag);
			}else{
				tagsSelected.addTag(newTag);
				selectedTags.add(newTag);
			}
			
			searchField.setText("");
			// setText fires no key event, so the selectable tags are widened here as an empty
			// search does.
			unselectedTags = (TreeSet<String>)baseTagSet.clone();
			tagOptions.replaceTags(unselectedTags);
		}
	}
	class SearchKeyListener extends KeyAdapter{
		public void keyReleased(KeyEvent keyEvent){
			// Each pass starts from the full set, so deleting characters widens the options again.
			unselectedTags = (TreeSet<String>)baseTagSet.clone();
			if(logger.isDebugEnabled()){
				logger.debug("UNfiltered tags="+unselectedTags);
				logger.debug("char types="+keyEvent.getKeyChar());
			}
			 
			String searchFieldStr = searchField.getText();
			// A non-empty search hides tags; without filteredOn, the hidden ones would appear in
			// getTagChange as removed, and the first would be moved to the selected side.
			if(searchFieldStr.length()>0){
				// Makes the "tags" event fired by replaceTags below be skipped by TagPropertyChangeListener.
				filteredOn = true;
				// The loop iterates a separate copy while removing from unselectedTags, so the
				// removals don't disturb the iteration.
				TreeSet<String> synchCurrentTags = (TreeSet<String>)baseTagSet.clone();
				for(Iterator<String> currentTagIter = Collections.synchronizedSet(synchCurrentTags).iterator(); currentTagIter.hasNext();){
					String tag = currentTagIter.next();
					// case-insensitive prefix match on the typed text
					boolean matches = tag.matches("(?i)"+Pattern.quote(searchFieldStr)+".*");
					if(!matches){
						logger.debug("No match");
						unselectedTags.remove(tag);
					}
				}
			}else{
				// An empty search restores the full set; that change only adds tags, so
				// getTagChange finds nothing removed and returns null.
				filteredOn = false;
			}
			if(logger.isDebugEnabled()){
				logger.debug("Filtered tags="+unselectedTags);
			}
			tagOptions.replaceTags(unselectedTags);
			// Cleared here too, since replaceTags fires no event when the shown tags are unchanged.
			filteredOn = false;
		}
	}
	/**
	 * Handles tags events from one TagGroup; selectType decides whether a tag that left the group
	 * is being picked (options row) or un-picked (selected row).
	 */
	class TagPropertyChangeListener implements PropertyChangeListener{
		public static final int ADD_SELECTED_TAG = 1;
		public static final int REMOVE_SELECTED_TAG = -1;
		int selectType = -1;
		
		public TagPropertyChangeListener(int selectType){
			this.selectType = selectType;
		}
		public void propertyChange(PropertyChangeEvent changeEvent) {
			// Consumes one filter-driven event and resets the flag so the next real change is
			// handled.
			if(filteredOn){
				filteredOn =false;
				return;
			}
			String tagValue = getTagChange(changeEvent);
			if(tagValue == null) return;
			logger.debug("tagChanged="+tagValue);
			switch(selectType){
				// Un-pick: the tag returns to the current options, to the full set and to the
				// options group.
				case REMOVE_SELECTED_TAG:
					selectedTags.remove(tagValue);
					unselectedTags.add(tagValue);
					baseTagSet.add(tagValue);
					tagOptions.addTag(tagValue);
					logger.debug("BaseTagSet(unselected) "+baseTagSet);
					break;
				// Pick: the tag joins the selected model and row and leaves baseTagSet, so later
				// filter passes no longer offer it.
				case ADD_SELECTED_TAG:
					selectedTags.add(tagValue);
					tagsSelected.addTag(tagValue);
					baseTagSet.remove(tagValue);
					logger.debug("BaseTagSet(unselected) "+baseTagSet);
					break;
				default:
			
			}
		}
		/**
		 * Returns the alphabetically first tag that is in the old set but not the new one, or null
		 * if nothing was removed; e.g. old {Tag2, Tag3, Tag5} and new {Tag2, Tag5} give Tag3. Both
		 * event values must be TreeSets, or the casts throw.
		 */
		private String getTagChange(PropertyChangeEvent changeEvent){
			TreeSet<String> newTags = (TreeSet<String>)changeEvent.getNewValue();
			//check the delta between the sets
			TreeSet<String> cloneSet = (TreeSet<String>)((TreeSet<String>)changeEvent.
					getOldValue()).clone();
			
			cloneSet.removeAll(newTags);
			String returnTag = null;
			if(!cloneSet.isEmpty()){
				returnTag = cloneSet.iterator().next();
			}
			return(returnTag);
		}
		
	}
	
	/**
	 * Demo window; setting DEBUG on the package logger also turns on this class's debug output
	 * through log4j's logger hierarchy.
	 */
	public static void main( String[] args){
		Logger logger = Logger.getLogger("org.cydetix.pj");
		logger.setLevel(Level.DEBUG);
		logger.debug("Starting Test TegGroup...");
		
		JFrame frame = new JFrame("RoundedLabel Test");
		frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		frame.setBackground(Color.GRAY);
		frame.setLayout(new FormLayout("4dlu, pref, 4dlu, pref,8dlu",
		"4dlu, pref, 2dlu, pref, 2dlu, pref:grow(0.9), 2dlu"));
		CellConstraints cc = new CellConstraints();
		Set<String> unselectAll = new HashSet<String>();
		unselectAll.add("ATag1");
		unselectAll.add("Tag2");
		unselectAll.add("Tag3");
		unselectAll.add("bTag4");
		unselectAll.add("Tag5");
		unselectAll.add("Tag6");
		unselectAll.add("Tag7");
		unselectAll.add("Tag88");
		
		Set<String> selectedT = new HashSet<String>();
		selectedT.add("Tag88");
		selectedT.add("Tag9");
		// Tag88 is in both sets, so the constructor keeps it as an option only.
		final TagSelector ts = new TagSelector(unselectAll, selectedT);
		AbstractAction resetFilter = new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				Set<String> seta = new HashSet<String>();
				seta.add("ATag1");
				seta.add("Tag3");
				ts.resetAllTags(unselectAll, seta);
			}
		};
		JButton reset_btn = new JButton(resetFilter);
		reset_btn.setText("New Set");
		frame.getContentPane().add(ts, cc.rc(2, 2,CellConstraints.CENTER, CellConstraints.LEFT));
		frame.getContentPane().add(ts, cc.rc(4, 2,CellConstraints.CENTER, CellConstraints.LEFT));
		frame.getContentPane().add(reset_btn, cc.rc(6, 2,CellConstraints.CENTER, CellConstraints.LEFT));
		frame.setSize( 800, 200 );
		frame.setVisible( true );
	}

}
