/*
 * A rounded label that also carries a tag's numeric id and text, so a click handler can recover
 * both from the event source. The tag text is also given to the label as its display text, but
 * setTag changes only the stored value, not what is shown. main shows two such labels sharing one
 * mouse listener that prints the id and name of whichever label is clicked.
 */
package org.cydetix.pj.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

/**
 * Extends RoundedLabel to add extra data to track id and string on selection.
 * 
 *
 */
public class TagSelectionLabel extends RoundedLabel {

	
	/**
	 * serial
	 */
	private static final long serialVersionUID = -6573755244841936312L;

	
	/**
	 * Kept apart from the label text. It is set in the constructor and changed only through
	 * setTag.
	 */
	private String tag;
	
	private int tagId;

	public TagSelectionLabel(int tagId,String tag) {
		super(tag);
		this.tag = tag; 
		this.tagId = tagId;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @return the tagId
	 */
	public int getTagId() {
		return tagId;
	}

	/**
	 * @param tagId the tagId to set
	 */
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	
	public static void main (String arg[]){
		

		JFrame uiFrame = new JFrame("RoundedLabel Test");
		uiFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		uiFrame.setBackground(Color.GRAY);

		// One listener serves both labels. The cast holds because the listener is registered only
		// on TagSelectionLabel instances.
		MouseAdapter listener = new MouseAdapter(){
	    	public void mouseClicked(MouseEvent e){
	    		System.out.println("I've been clicked!");
	    		TagSelectionLabel label = (TagSelectionLabel) e.getSource();
	    		System.out.println("tag id=" + label.getTagId() +   " name=" + label.getTag() );
	    	}
	    };
	    
		TagSelectionLabel control = new TagSelectionLabel(2,"Test Tag");
		
		control.setBackground(Color.LIGHT_GRAY);
	    uiFrame.getContentPane().add(control);
	    
	    control.addMouseListener(listener);
	    
	    TagSelectionLabel control2 = new TagSelectionLabel(44,"Test Tag 2");
		
		control2.setBackground(Color.LIGHT_GRAY);
	    uiFrame.getContentPane().add(control2);
	    control2.addMouseListener(listener);
	    
	
		// After FormLayout is set, each label is added again with constraints, which places them
		// in row 2, columns 2 and 4.
		uiFrame.setLayout(new FormLayout("4dlu, pref, 4dlu, 50dlu:grow(0.9),8dlu",
			"4dlu, pref, 2dlu, pref, 2dlu, pref:grow(0.9), 2dlu"));

		CellConstraints cc = new CellConstraints();
		uiFrame.getContentPane().add(control, cc.xy(2,2, CellConstraints.LEFT, CellConstraints.CENTER));
		uiFrame.getContentPane().add(control2, cc.xy(4,2, CellConstraints.LEFT, CellConstraints.CENTER));
		uiFrame.setSize(200, 100);
		uiFrame.setVisible(true);
		
	}
}
