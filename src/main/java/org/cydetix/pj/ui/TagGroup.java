package org.cydetix.pj.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A UI component that displays tags in a row, wrapping if needed.
 * 
 * At most tagDisplayCount tags are shown; clicking a tag removes it.
 *
 */
public class TagGroup extends JPanel {

	// bound property name to use with PropertyChangeListener
	public final static String TAGS_BOUND_PROPERTY = "tags";
	
	
	/**
	 * Logger
	 */
	private final static Logger logger = Logger.getLogger(TagGroup.class);

	
	/**
	 * serial
	 */
	private static final long serialVersionUID = 408830753168570559L;
	
	/**
	 * the tag background
	 */
	private Color TagBackground = Color.LIGHT_GRAY;
	

	/**
	 * Snapshot of the tags before the last change. It is sent as the old value of the property
	 * event.
	 */
	private TreeSet<String> oldTags;
	
	/**
	 * Sorted set, so tags show in natural String order and duplicates collapse.
	 */
	private TreeSet<String> tags;

	/**
	 * Only the first tagDisplayCount tags in sorted order are shown. The rest stay in the set.
	 */
	private int tagDisplayCount = 5;
	
	private FlowLayout flow = new FlowLayout(FlowLayout.LEFT);
	
	private PropertyChangeSupport tagChangeSupport;

	
	
	/**
	 * Constructor accepting the initial model.
	 * 
	 * @param newTags
	 */
	public TagGroup(TreeSet<String> newTags){
		logger.debug("Creating TagGroup");
		if(newTags != null){
			// Copied so later changes here do not touch the caller's set. A null argument gives an
			// empty set.
			tags = new TreeSet<String>(newTags);
		}else{
			tags= new TreeSet<String>();
		}
		// At first this is the same instance as tags. Every change below replaces it with a clone
		// before editing.
		oldTags = tags;

		logger.debug("New Tag Set:" + tags);
		
		setLayout(flow);

		tagChangeSupport = new PropertyChangeSupport(this);
		resetTags();
	}

	/**
	 * Reset the tags.
	 * Remove everything, and re-populate
	 */
	public void resetTags(){
		logger.debug("Reseting tags");
		logger.debug("comp ct=" + getComponentCount());
		// All labels are rebuilt from the set, and revalidate makes the layout pick up the new
		// children.
		removeAll();
		
		addTagsToUI();
		
		revalidate();
	}
	
	private void addTagsToUI(){
		logger.debug("Adding Tags:" + tags);
		int count=0;
		for (Iterator<String> it = tags.iterator();it.hasNext();){
			// With 7 tags and a count of 5, only the first 5 get labels. A count of 0 or less
			// shows none.
			if(count >= tagDisplayCount){
				return;
			}
			RoundedLabel control = new RoundedLabel(it.next());
			control.setBackground(TagBackground);
			control.addMouseListener(new TagListener());
			add(control);
			count++;
		}
	}
	
	/**
	 * Replace the tags with a new set and fire a property change event.
	 * Same as calling replaceTags(newTags, false).
	 * 
	 * @param newTags
	 */
	public void replaceTags(Set<String> newTags){
		replaceTags(newTags,false);
	}
	
	/**
	 *  Replace the tags with a new set.
	 * 
	 * @param silent			if true, dont fire a property change event so no listeners are 
	 * 							notified, else listeners get fired the event
	 */
	public void replaceTags(Set<String> newTags,boolean silent){
		logger.debug("ressetting to new tag set" + newTags);
		// The clone gives listeners an old value that is separate from the new one.
		// PropertyChangeSupport fires nothing when old and new are equal, so a replacement with
		// the same contents stays silent.
		oldTags = (TreeSet) tags.clone(); // save old tags for prop change event
		// A null argument throws here, before the UI is touched.
		tags = new TreeSet<String>(newTags);
		resetTags();
		
		if(!silent){
			// The new value is this group's own set, which addTag and removeTag later change in
			// place.
			tagChangeSupport.firePropertyChange(TAGS_BOUND_PROPERTY, oldTags, tags);
		}
	}
	
	/**
	 * Remove a tag label from the set, and fire a property change event.
	 * 
	 * @param text
	 */
	public void removeTag(String text){
		oldTags = (TreeSet) tags.clone(); // save old tags for prop change event
		// Removing an absent tag leaves the sets equal, so no event fires.
		tags.remove(text);
		resetTags();
		tagChangeSupport.firePropertyChange(TAGS_BOUND_PROPERTY, oldTags, tags);
	}
	
	public void addTag(String text){
		oldTags = (TreeSet) tags.clone(); // save old tags for prop change event
		// Adding a tag already present leaves the sets equal, so no event fires.
		tags.add(text);
		resetTags();
		tagChangeSupport.firePropertyChange(TAGS_BOUND_PROPERTY, oldTags, tags);
	}
	
	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener){
		// Listeners go to tagChangeSupport, so only the events this class fires itself reach them.
		tagChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener){
		tagChangeSupport.removePropertyChangeListener(propertyName, listener);
	}
		
	/**
	 * @return the tagBackground
	 */
	public Color getTagBackground() {
		return TagBackground;
	}
	/**
	 * @param tagBackground the tagBackground to set
	 */
	public void setTagBackground(Color tagBackground) {
		// Only labels built on the next reset use the new color.
		this.TagBackground = tagBackground;
	}

	/**
	 * @return the tagDisplayCount
	 */
	public int getTagDisplayCount() {
		return tagDisplayCount;
	}

	/**
	 * @param tagDisplayCount the tagDisplayCount to set
	 */
	public void setTagDisplayCount(int tagDisplayCount) {
		// This takes effect at the next reset.
		this.tagDisplayCount = tagDisplayCount;
	}


	

	public static void main (String arg[]){
		
		 Logger logger = Logger.getLogger("org.cydetix.pj");
         logger.setLevel(Level.DEBUG);
         logger.debug("Starting Test TegGroup...");
		
		JFrame uiFrame = new JFrame("TagGropup Test");
		uiFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		uiFrame.setBackground(Color.GRAY);

		Set<String> set = new HashSet<String>();
		set.add("ATagA");
		set.add("TagC");
		set.add("TagD");
		set.add("TagB");
		System.out.println("Original Set=" +   set );
		
		TreeSet<String> treeSet = new TreeSet<String>(set);
		System.out.println("Sorted? Set=" +   new TreeSet<String>(set));

		final TagGroup tg = new TagGroup(treeSet);
		
		tg.addPropertyChangeListener(TAGS_BOUND_PROPERTY,new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				System.out.println("*** Property change event fired.");
				System.out.println("New:" +   evt.getNewValue() + "\nOld" +  evt.getOldValue());	
				
				// Old minus new gives the removed tags. For example, old {A,B,C} and new {A,C}
				// give {B}.
				TreeSet<String> newTags = (TreeSet<String>) evt.getNewValue();
				TreeSet<String> oldTags = (TreeSet<String>) evt.getOldValue();
				TreeSet<String> removedObj = (TreeSet<String>) oldTags.clone();
				removedObj.removeAll(newTags);
				System.out.println("Removed object=" + removedObj);
			   
				
				
			}
			});
	
	
		Action action = new AbstractAction() {
			   public void actionPerformed(ActionEvent e) {
				   Set<String> newSet = new HashSet<String>();
					newSet.add("TagD");
					newSet.add("TagC");
					// Silent, so the listener above is not told about this replacement.
					tg.replaceTags(newSet,true);
		
			   }
		 };
		 
 
		 JButton button = new JButton(action);
		 button.setText("New Set");
		
	
		
		uiFrame.setLayout(new FormLayout("4dlu, pref, 4dlu, 50dlu:grow(0.9),8dlu",
			"4dlu, pref, 2dlu, pref, 2dlu, pref:grow(0.9), 2dlu"));

		CellConstraints cc = new CellConstraints();
		uiFrame.getContentPane().add(new JLabel("Testing TagGroup:"), cc.rc(2,2, CellConstraints.CENTER, CellConstraints.LEFT));
		uiFrame.getContentPane().add(tg, cc.rc(4,2, CellConstraints.CENTER, CellConstraints.LEFT));
		uiFrame.getContentPane().add(button, cc.rc(6,2, CellConstraints.CENTER, CellConstraints.LEFT));
		uiFrame.setSize(300, 200);
		uiFrame.setVisible(true);
		
		
	}
	
	
	/**
	 * Listener for each tag in UI, removes the tag on a click
	 * 
	 * 
	 */
	class TagListener extends MouseAdapter{
		
		public void mouseClicked(MouseEvent e){
			// This listener is attached only to the RoundedLabels built in addTagsToUI. The label
			// text is the tag string, so it identifies which tag to remove.
			RoundedLabel tag =(RoundedLabel) e.getSource();
			removeTag(tag.getText());
		}

	}
	
}
