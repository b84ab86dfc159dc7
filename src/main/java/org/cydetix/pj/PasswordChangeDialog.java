/*
 * Builds a small form with two password fields and OK and Cancel buttons, and hands its result
 * back through state read after the window is gone. initGUI creates and names each component,
 * binds the buttons to the @Action methods okButton and cancel through the application's action
 * map, and lays everything out with GroupLayout. It then injects the texts from the class's
 * resource map before packing. Both actions set the cancel flag and dispose the window, and the
 * caller checks isCancel before reading getOldPassword and getNewPassword.
 */
package org.cydetix.pj;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;

/**
 * Asks for the current journal's old password and a new one. The caller reads them once the
 * modal dialog has closed, unless isCancel says it was cancelled or closed.
 */
public class PasswordChangeDialog extends JDialog {
	private static final long serialVersionUID = 6130474716350735221L;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPasswordField oldPasswordField;
	private JPasswordField newPasswordField;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Only OK clears it, so closing the window counts as a cancel.
	 */
	private boolean cancel = true;

	/**
	 * The frame becomes the owner; nothing is shown here, because the caller makes the dialog
	 * visible.
	 */
	public PasswordChangeDialog(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		this.setTitle("Change Password");
		GroupLayout thisLayout = new GroupLayout(getContentPane());
		getContentPane().setLayout(thisLayout);
		jLabel1 = new JLabel();
		// Component names are the keys the resource map uses during injection to find each label's
		// and button's text.
		jLabel1.setName("jLabel1");
		oldPasswordField = new JPasswordField(30);
		oldPasswordField.setName("oldPasswordField");
		jLabel2 = new JLabel();
		jLabel2.setName("jLabel2");
		newPasswordField = new JPasswordField(30);
		newPasswordField.setName("newPasswordField");
		okButton = new JButton();
		okButton.setName("okButton");
		// The key must match an @Action method name on this class (okButton here, cancel below),
		// or the button gets no action.
		okButton.setAction(getAppActionMap().get("okButton"));
		cancelButton = new JButton();
		cancelButton.setName("cancelButton");
		cancelButton.setAction(getAppActionMap().get("cancel"));

		// Vertical layout: two baseline-aligned label and field rows, a fixed 26 pixel gap, the
		// button row, then a fixed 16 pixel bottom margin.
		thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap().addGroup(
				thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(oldPasswordField,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel1))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
				thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(newPasswordField,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel2))
				.addGap(26).addGroup(
				thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(okButton)
						.addComponent(cancelButton))
				.addContainerGap(16, 16));
		// Horizontal layout: a left column of labels and OK, and a right column of fields and
		// Cancel. Minimum, preferred and maximum sizes are tied, so labels and fields stay 124
		// pixels wide and buttons 89.
		thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap().addGroup(
				thisLayout.createParallelGroup().addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 124,
						GroupLayout.PREFERRED_SIZE).addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 124,
						GroupLayout.PREFERRED_SIZE).addComponent(okButton, GroupLayout.PREFERRED_SIZE, 89,
						GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
				thisLayout.createParallelGroup().addComponent(oldPasswordField, GroupLayout.PREFERRED_SIZE, 124,
						GroupLayout.PREFERRED_SIZE).addComponent(newPasswordField, GroupLayout.PREFERRED_SIZE, 124,
						GroupLayout.PREFERRED_SIZE).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 89,
						GroupLayout.PREFERRED_SIZE))
				.addContainerGap(19, 19));
		thisLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { jLabel2, jLabel1 });

		// Texts are injected before pack, so the packed size accounts for them.
		Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		pack();
	}

	@Action
	public void okButton() {
		// The flag is set before dispose, so a caller resuming after the window closes already
		// sees it false.
		this.cancel = false;
		this.dispose();
	}

	@Action
	public void cancel() {
		this.cancel = true;
		this.dispose();
	}

	public boolean isCancel() {
		// True unless OK was the last action taken.
		return cancel;
	}

	public String getOldPassword() {
		// Builds a new String from the field's chars on each call; an empty field gives an empty
		// string.
		return new String(oldPasswordField.getPassword());
	}

	public String getNewPassword() {
		return new String(newPasswordField.getPassword());
	}

	private ApplicationActionMap getAppActionMap() {
		return Application.getInstance().getContext().getActionMap(this);
	}
}
