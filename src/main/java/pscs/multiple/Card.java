/*
 * Shows one connection as a bordered card, with a name label on top, an LCD panel in the middle
 * and a description label below. Pressing the card or any of its three children gives the card
 * focus. Gaining focus swaps the plain titled border for the rounded MyLineBorder, and losing
 * focus swaps it back. A double-click anywhere calls showWindowsMultiple(false) on the owning
 * frame, and readings reach the LCD only through setData.
 */
package pscs.multiple;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pscs.FrmPSCS;
import pscs.PairVCS;
import pscs.PanLCD;

public class Card extends JPanel {
	private static final long serialVersionUID = 1L;
	private JLabel labConnName;
	private JLabel labConnDesc;
	private PanLCD lcd;
	private FrmPSCS pscs;

	public Card(FrmPSCS pscs, String connName, PanLCD lcd, String desc) {
		this.pscs = pscs;
		this.lcd = lcd;

		labConnName = new JLabel(connName);
		labConnDesc = new JLabel(desc);
		setLayout(new BorderLayout());
		add(labConnName, BorderLayout.NORTH);
		add(this.lcd);
		add(labConnDesc, BorderLayout.SOUTH);
		setBorder(BorderFactory.createTitledBorder(""));
		// Lets the requestFocus calls in the mouse listeners give focus to this panel, which the
		// border swap in the focus listener depends on.
		setFocusable(true);
		// Must run after labConnName, labConnDesc and lcd are set, since it registers a listener
		// on each of them.
		listener();
	}

	private void listener() {
		labConnName.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Requests focus for the whole card rather than the label, so the card's own focus
				// listener fires.
				requestFocus();
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Acts only when the count is exactly 2, so during a triple click only the second
				// click calls showWindowsMultiple and the third, reporting 3, does not.
				if (e.getClickCount() == 2) {
					pscs.showWindowsMultiple(false);
				}
			}
		});

		labConnDesc.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				requestFocus();
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					pscs.showWindowsMultiple(false);
				}
			}
		});

		lcd.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				requestFocus();
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					pscs.showWindowsMultiple(false);
				}
			}
		});

		// Catches presses on the border and on gaps between the children, where events reach the
		// card itself.
		addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				requestFocus();
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					pscs.showWindowsMultiple(false);
				}
			}
		});

		addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				setBorder(BorderFactory.createTitledBorder(""));
			}

			@Override
			public void focusGained(FocusEvent e) {
				setBorder(new MyLineBorder());
			}
		});
	}

	public void setData(PairVCS vcs) {
		lcd.setData(vcs);
	}
}
