package pscs;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button showing the image at the given URL; a null URL gives a button without an image.
 */
class MyButtonIcon extends JButton {
	private static final long serialVersionUID = 1L;

	MyButtonIcon(URL icon) {
		if (icon != null)
			setIcon(new ImageIcon(icon));
	}
}
