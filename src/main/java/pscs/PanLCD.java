package pscs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.JPanel;

import pscs.powerSupply.PowerSupply;

/**
 * LCD of the main window and of each card of the multiple view: the last reading given
 * (voltage, current, their product, CV or CC) and the output state. A single click on the
 * output box raises ps.setSetOutput(true), which the Runner turns into an output on/off command.
 * It is built before frm.lang exists, so it draws no language text.
 */
public class PanLCD extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final Color BACK = new Color(18, 24, 30);
	private static final Color DIGIT = new Color(90, 235, 130);
	private static final Color DIM = new Color(90, 110, 110);
	private static final Color OFF = new Color(230, 90, 70);

	private PowerSupply ps;
	/** The last reading, null when there is none (not connected). */
	private volatile PairVCS vcs = null;

	public PanLCD(PowerSupply ps) {
		this.ps = ps;
		setBackground(BACK);
		setPreferredSize(new Dimension(240, 150));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a single click inside the box, and only while a reading is shown: the frame
				// and the cards use a double click on the LCD to switch views.
				if (e.getClickCount() == 1 && vcs != null && outputBox().contains(e.getPoint()))
					PanLCD.this.ps.setSetOutput(true);
			}
		});
	}

	public void setData(PairVCS vcs) {
		this.vcs = vcs;
		repaint();
	}

	/** The last reading (the data log samples it), null when there is none. */
	PairVC getData() {
		return vcs;
	}

	/**
	 * What the LCD draws: voltage, current, power, CV/CC, output state and factory mode; dashes
	 * and blanks when there is no reading.
	 */
	String[] texts() {
		PairVCS d = vcs;
		String factory = ps.isFactoryMode() ? "FACTORY" : "";
		if (d == null)
			return new String[] { "--.--", "-.---", "--.--", "", "", factory };
		return new String[] { ps.getDecimalFormat(ps.getVoltFormatDisplay()).format(d.getVolt()),
				ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(d.getCurr()),
				new DecimalFormat("0.00").format(d.getVolt() * d.getCurr()),
				// the HCS, SDP-2 and SSP-8 command sets leave the state null for CC
				d.getCccv() == CCCV.CV ? "CV" : "CC", ps.getOutput() ? "ON" : "OFF", factory };
	}

	/** The output box, at the bottom right. */
	Rectangle outputBox() {
		int h = getHeight() / 5;
		return new Rectangle(getWidth() - 8 - h * 2, getHeight() - 8 - h, h * 2, h);
	}

	@Override
	protected void paintComponent(Graphics g0) {
		super.paintComponent(g0);
		Graphics2D g = (Graphics2D) g0;
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		String[] t = texts();
		int w = getWidth(), h = getHeight();
		Font big = new Font(Font.MONOSPACED, Font.BOLD, Math.max(8, h * 26 / 100));
		Font small = new Font(Font.MONOSPACED, Font.BOLD, Math.max(6, h / 9));
		int unitW = g.getFontMetrics(small).stringWidth("W") + 12;

		g.setColor(vcs == null ? DIM : DIGIT);
		drawValue(g, big, small, t[0], "V", w - unitW, h * 37 / 100);
		drawValue(g, big, small, t[1], "A", w - unitW, h * 65 / 100);

		Rectangle box = outputBox();
		int base = box.y + box.height - (box.height - g.getFontMetrics(small).getAscent()) / 2 - 2;
		g.setFont(small);
		g.drawString(t[2] + " W", 8, base);
		g.drawString(t[3], box.x - g.getFontMetrics().stringWidth("CC") - 10, base);

		g.setColor(vcs == null ? DIM : ps.getOutput() ? DIGIT : OFF);
		g.drawRect(box.x, box.y, box.width - 1, box.height - 1);
		g.drawString(t[4], box.x + (box.width - g.getFontMetrics().stringWidth(t[4])) / 2, base);

		g.setColor(OFF);
		g.drawString(t[5], 8, 4 + g.getFontMetrics().getAscent());
	}

	/** A value right-aligned to x in the big font, its unit after it in the small font. */
	private void drawValue(Graphics2D g, Font big, Font small, String value, String unit, int x, int y) {
		g.setFont(big);
		g.drawString(value, x - g.getFontMetrics().stringWidth(value), y);
		g.setFont(small);
		g.drawString(unit, x + 4, y);
	}
}
