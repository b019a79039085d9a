/*
 * Lays out seven Cards, all built on the same PowerSupply and frame, in a left-aligned flow inside
 * a vertically scrolling pane. On every resize it sets the flow container's preferred size: its
 * width follows the scroll pane and its height follows the bottom of the last card. With
 * horizontal scrolling turned off, this makes the cards wrap into rows and scroll vertically.
 */
package pscs.multiple;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pscs.FrmPSCS;
import pscs.PanLCD;
import pscs.powerSupply.PowerSupply;

public class PanMultiple extends JPanel {

	private static final long serialVersionUID = 1L;
	public JPanel panContainer = new JPanel(new FlowLayout(FlowLayout.LEFT));
	public ArrayList<Card> cards = new ArrayList<Card>();
	JScrollPane panScroll = new JScrollPane(panContainer);

	public PanMultiple(FrmPSCS pscs, PowerSupply ps) {
		setLayout(new BorderLayout());

		// With no horizontal bar, the width set in refreshCardArray decides where FlowLayout wraps
		// the cards.
		panScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(panScroll);

		// Each card gets its own PanLCD, but every LCD is built on the same ps.
		cards.add(new Card(pscs, "connect Name", new PanLCD(ps), "connect description"));
		cards.add(new Card(pscs, "connect Name", new PanLCD(ps), "connect description"));
		cards.add(new Card(pscs, "connect Name", new PanLCD(ps), "connect description"));
		cards.add(new Card(pscs, "connect Name", new PanLCD(ps), "connect description"));
		cards.add(new Card(pscs, "connect Name", new PanLCD(ps), "connect description"));
		cards.add(new Card(pscs, "connect Name", new PanLCD(ps), "connect description"));
		cards.add(new Card(pscs, "connect Name", new PanLCD(ps), "connect description"));

		// Cards are added in list order, so the last card in cards is the lowest one on screen.
		for (int i = 0; i < cards.size(); i++) {
			panContainer.add(cards.get(i));
		}
		listener();

		// Nothing is laid out yet at this point, so the width comes out as -20 and the height as
		// 5. The first resize event sets the real size.
		refreshCardArray();
	}

	private void listener() {
		addComponentListener(new ComponentListener() {
			@Override
			public void componentShown(ComponentEvent e) {
			}

			@Override
			public void componentResized(ComponentEvent e) {
				refreshCardArray();
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentHidden(ComponentEvent e) {
			}
		});
	}

	/**
	 * The height is the last card's bottom edge plus 5, for example y 300 and height 120 give 425.
	 * An empty list gives a height of 100.
	 */
	private void refreshCardArray() {
		panContainer.setPreferredSize(new Dimension(panScroll.getWidth() - 20,
				cards.size() == 0 ? 100
						: (cards.get(cards.size() - 1).getY() + cards.get(cards.size() - 1).getHeight() + 5)));
	}
}
