/*
 * Paints the focused-card highlight as a light blue fill inside three rounded outlines, each one
 * pixel further out and darker than the one before.
 */
package pscs.multiple;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.border.LineBorder;

public class MyLineBorder extends LineBorder {
	private static final long serialVersionUID = 1L;

	public MyLineBorder() {
		// paintBorder below does not use this color, but the thickness of 10 still sets the insets
		// LineBorder reports.
		super(new Color(88, 88, 120), 10, true);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Smooth the rounded corners
		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color oldColor = g.getColor();
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHints(rh);

		int arc = 10;

		g2.setColor(new Color(200, 216, 229));
		// Swing paints a border before the children, so this fill sits behind the labels and the
		// LCD.
		g2.fillRect(x + 4, y + 2, width - 9, height - 9);

		g2.setColor(new Color(153, 185, 215));
		g2.drawRoundRect(x + 4, y + 2, width - 9, height - 9, arc, arc);

		g2.setColor(new Color(109, 156, 199));
		// For width 100 the three outlines are 91, 93 and 95 wide at x 4, 3 and 2, ending at 95,
		// 96 and 97.
		g2.drawRoundRect(x + 3, y + 1, width - 7, height - 7, arc, arc);

		g2.setColor(new Color(70, 128, 179));
		g2.drawRoundRect(x + 2, y, width - 5, height - 5, arc, arc);
		g2.setColor(oldColor);
	}
}
