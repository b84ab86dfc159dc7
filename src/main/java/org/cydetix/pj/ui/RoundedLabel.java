package org.cydetix.pj.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Extends JLabel to make rounded edges with a custom  background color.
 * 
 * Overrides paintComponent() to paint the rounded background.
 * 
 * Can be used as a generic control, example tag, link, etc
 * 
 *
 */
public class RoundedLabel extends JLabel { 

	/**
	 * serial
	 */
	private static final long serialVersionUID = -6490253133478970696L;

	public RoundedLabel(String text) {
		super(text);
		// Not opaque, so super.paintComponent does not fill a square background over the rounded
		// one.
		setOpaque(false);
		// Pads the text 3 pixels top and bottom and 5 pixels at the sides, inside the rounded
		// area.
		setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
	}

	@Override
	protected void paintComponent(Graphics g) {
		
		// paint the rounded background, then the label itself
		int width = getWidth();
		int height = getHeight();
		g.setColor(getBackground());
		// The arc is half the width across and the full height down. For example, a 60x20 label
		// gets arcs of 30 by 20, so both ends are fully rounded.
		g.fillRoundRect(0, 0, width, height, Math.round(width*0.5f), height);
		
		// The text is painted after the background so it stays on top.
		super.paintComponent(g);
	}
	
	public static void main (String arg[]){
		

		JFrame uiFrame = new JFrame("RoundedLabel Test");
		uiFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		uiFrame.setBackground(Color.GRAY);
	
		RoundedLabel control = new RoundedLabel("Test 1");
		control.setBackground(Color.LIGHT_GRAY);
	    uiFrame.getContentPane().add(control);
	    
	    control.addMouseListener(new MouseAdapter() {
	    	public void mouseClicked(MouseEvent e){
	    		System.out.println("I've been clicked!");
	    		System.out.println(e);
	    	}
	    });
	
		uiFrame.setLayout(new FormLayout("4dlu, pref, 4dlu, 50dlu:grow(0.9),8dlu",
			"4dlu, pref, 2dlu, pref, 2dlu, pref:grow(0.9), 2dlu"));

		CellConstraints cc = new CellConstraints();
		uiFrame.getContentPane().add(control, cc.xy(2,2, CellConstraints.LEFT, CellConstraints.CENTER));
		uiFrame.setSize(200, 100);
		uiFrame.setVisible(true);
		
	}
}
