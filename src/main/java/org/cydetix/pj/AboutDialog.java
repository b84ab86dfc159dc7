/*
 * Builds an about dialog whose first label gets its text from the application framework's resource
 * map, with the placeholder "v%" then replaced by the jar's implementation version. The
 * constructor must run initGUI before the substitution, because jLabel1 only exists, and only
 * holds its resource text, once the layout and resource injection have run. The close button is
 * bound through the framework action map to the @Action method closeWindow, which disposes the
 * dialog.
 */
package org.cydetix.pj;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;

public class AboutDialog extends JDialog {

	public AboutDialog(JFrame frame) {
		super(frame);

		// Retrieve the version info from the jar file
		String jarVersion = DragonflyJournal.class.getPackage()
				.getImplementationVersion();
		// getImplementationVersion yields null when the package has no manifest version, as when
		// running from unpacked classes, so a fixed development string is used instead.
		if (jarVersion == null) {
			// no jar version to read, use a development version number
			jarVersion = "1.00 - build 1234";
		}
		// Must come before the label is read: jLabel1 is created here, and its text is injected
		// from the resource map here too.
		initGUI();
		// inject the version to the JLabel from the JAR manifest
		String s = jLabel1.getText();
		// Replaces every occurrence of the literal "v%". Running without a jar, "Version v%"
		// becomes "Version 1.00 - build 1234". If the resource text has no "v%", the label is left
		// unchanged.
		s = s.replace("v%", jarVersion);
		jLabel1.setText(s);
	}

	/**
	 * Auto-generated main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Builds and shows the dialog on the event dispatch thread, as Swing components require.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The owner frame is never shown; it only gives the dialog a parent.
				JFrame frame = new JFrame();
				AboutDialog inst = new AboutDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	private void initGUI() {
		// Any failure while building is printed and swallowed, which can leave the dialog partly
		// built.
		try {

			{
				GroupLayout thisLayout = new GroupLayout(getContentPane());
				getContentPane().setLayout(thisLayout);
				{
					jLabel1 = new JLabel();
					jLabel1.setName("jLabel1");
					jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
				}
				{
					jButton1 = new JButton();
					jButton1.setName("jButton1");
					// The key "closeWindow" is the name of the @Action method below; renaming that
					// method leaves the button without an action.
					jButton1.setAction(getAppActionMap().get("closeWindow"));
				}
				{
					jLabel2 = new JLabel();
					jLabel2.setName("jLabel2");

					jLabel2.setSize(255, 170);
				}
				// Top to bottom: jLabel2 fixed at 180 high, then jLabel1 at 105, then the button
				// at its preferred height. The final container gap absorbs any extra height.
				thisLayout.setVerticalGroup(thisLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 180,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE,
								105, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton1, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
				// Left to right: a fixed 55 gap and a fixed 70 trailing gap. jLabel1 is 281 wide.
				// jLabel2 is 254 wide and indented by 18. The button is 81 wide and starts 18 + 84
				// = 102 past the 55 gap.
				thisLayout.setHorizontalGroup(thisLayout
						.createSequentialGroup()
						.addContainerGap(55, 55)
						.addGroup(
								thisLayout
										.createParallelGroup()
										.addGroup(
												thisLayout
														.createSequentialGroup()
														.addComponent(
																jLabel1,
																GroupLayout.PREFERRED_SIZE,
																281,
																GroupLayout.PREFERRED_SIZE)
														.addGap(0, 0,
																Short.MAX_VALUE))
										.addGroup(
												thisLayout
														.createSequentialGroup()
														.addGap(18)
														.addGroup(
																thisLayout
																		.createParallelGroup()
																		.addGroup(
																				thisLayout
																						.createSequentialGroup()
																						.addComponent(
																								jLabel2,
																								GroupLayout.PREFERRED_SIZE,
																								254,
																								GroupLayout.PREFERRED_SIZE)
																						.addGap(0,
																								0,
																								Short.MAX_VALUE))
																		.addGroup(
																				GroupLayout.Alignment.LEADING,
																				thisLayout
																						.createSequentialGroup()
																						.addGap(84)
																						.addComponent(
																								jButton1,
																								GroupLayout.PREFERRED_SIZE,
																								81,
																								GroupLayout.PREFERRED_SIZE)
																						.addGap(0,
																								89,
																								Short.MAX_VALUE)))
														.addGap(9)))
						.addContainerGap(70, 70));
			}

			// make sure that for any GUI component which has a corresponding
			// resource, the resource name or key matches the component's name
			Application.getInstance().getContext()
					.getResourceMap(getClass())
					.injectComponents(getContentPane());
			// Runs after injection, so the dialog is sized to fit the injected texts.
			pack();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Action
	public void closeWindow() {
		dispose();
	}

	/**
	 * Get the ActionMap for the application
	 */
	private ApplicationActionMap getAppActionMap()
	{
		// The action map is resolved for this instance, so the @Action methods of this dialog are
		// the ones that get bound.
		return Application.getInstance()
				.getContext()
				.getActionMap(this);
	}

	private JLabel jLabel1;
	private JButton jButton1;
	private JLabel jLabel2;

	private static final long serialVersionUID = 411L;
}
