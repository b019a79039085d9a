/*
 * Plain JComboBox of strings, adding nothing beyond a public constructor.
 */
package pscs.publics;

import javax.swing.JComboBox;

/**
 * Combo box of strings.
 */
public class ComboBox_String extends JComboBox<String> {
	private static final long serialVersionUID = 1L;

	public ComboBox_String() {
	}
}
