package pscs;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Status-bar field: a label with a thin border.
 */
public class LabBorder extends JLabel {
	private static final long serialVersionUID = 1L;

	public LabBorder(String text) {
		super(text);
		setBorder(BorderFactory.createEtchedBorder());
	}
}
