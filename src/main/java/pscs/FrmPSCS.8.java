package pscs;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import pscs.connect.Connect;
import pscs.wfg.PanWaveFormGenerator;

/*
 * This file is an excerpt of the FrmPSCS class. It holds the fields, the drawing routine
 * that paints the waveform generator page for printing, and a helper that refreshes the
 * voltage and current upper limits. The member used here but declared elsewhere is:
 *   private void pssetUwl(PairVC uwl)
 */
public class FrmPSCS extends JFrame {
    Font fontPrint;
    public Connect conn;
    public ResourceBundle lang;
    JTabbedPane panTab;
    public PanWaveFormGenerator panWFG;
    public Cpts cpts;

    void print_WFG(Graphics g, int pWidth, int pHeight) {
        // Model names starting with "SSP-9" or "KPS-6" get a 570-wide table with numbered column
        // headers and a run-cycle line. All other models get a 220-wide table plus a transit-time
        // table.
        if (conn.ps.getModel().startsWith("SSP-9") || conn.ps.getModel().startsWith("KPS-6")) {
            int offx = 80 ;
            g.setFont(fontPrint);
            String title = panTab.getTitleAt(panTab.getSelectedIndex());
            g.drawString(title, (pWidth - g.getFontMetrics().stringWidth(title) )/2, 47);
// Descriptor
            title = lang.getString("Lang_Description") + ": " + cpts.txtDescW.getText();
            g.drawString(title, offx, 80);
// Function ABC
            title = ((TitledBorder)panWFG.panTopFuncABC.getBorder()).getTitle();
            g.drawString(title, offx, 105);
            int offy = 115;
            int width = 570;
            int height = 22;
            // Draws rowCount+1 boxes: one header row, then one per data row. With 3 rows the grid
            // spans y 115 to 203.
            for (int i = 0; i <= panWFG.tableABC.getRowCount(); i++) 
            	g.drawRect(offx, offy + height * i, width, height);
            for (int j = 0; j < panWFG.tableABC.getColumnCount(); j++) {
            	// Column 0 starts at x 10, and column j at j*50+20 (j=1 gives 70, j=2 gives 120).
            	// Column 0 text is centred at xx+25. Other columns are right-aligned at xx+45, 5
            	// px left of the next divider.
            	int xx = (j > 0 ? j * 50 + 20 : 10);
            	if (j > 0) {
            		g.drawLine(offx + xx, offy, offx + xx, offy + height * (panWFG.tableABC.getRowCount() + 1));
            		// Headers here are the column index, centred as if one character wide.
            		g.drawString(""+j, offx + xx + 25 - g.getFontMetrics().stringWidth("A")/2, offy + 15);
            	}
            	for (int k = 0; k < panWFG.tableABC.getRowCount(); k++) {
            		if (j == 0) {
            			// Every cell must be non-null, since toString is called on it.
            			title = panWFG.tableABC.getValueAt(k, j).toString();
            			g.drawString(title, offx + xx + 25 - g.getFontMetrics().stringWidth(title)/2, offy + 15 + (k + 1) * height);
            		} else {
            			title = panWFG.tableABC.getValueAt(k, j).toString();
            			g.drawString(title, offx + xx + 45 - g.getFontMetrics().stringWidth(title), offy + 15 + (k + 1) * height);
            		}
            	}
            }
// Run RUN CYCLE
            title = panWFG.labRunCycle.getText() + " " + panWFG.txtRunCycle.getText();
            // x 670 sits right of the 570-wide table, which ends at 650.
            g.drawString(title, offx + 590, offy + 25);
// Run
            title = ((TitledBorder)panWFG.panTopRun.getBorder()).getTitle();
            g.drawString(title + ": " + panWFG.cmbRunWfg.getSelectedItem(), offx + 590, offy + 67);
// .WFPS panel
            title = ((TitledBorder)panWFG.panWFPS.getBorder()).getTitle();
			g.drawString(title, (pWidth - g.getFontMetrics().stringWidth(title) )/2, 235);
			panWFG.panCanvas.printSSP9_KPS(g, pWidth, pHeight, true);
	} else {
// Title
		int offx = 80;
		g.setFont(fontPrint);
		String title = panTab.getTitleAt(panTab.getSelectedIndex());
		g.drawString(title, (pWidth - g.getFontMetrics().stringWidth(title) )/2, 47);
// Descriptor
		title = lang.getString("Lang_Description") + ": " + cpts.txtDescW.getText();
		g.drawString(title, offx, 80);
// Function ABC
		title = ((TitledBorder)panWFG.panTopFuncABC.getBorder()).getTitle();
		g.drawString(title, offx, 105);
		int offy = 115;
		int width = 220;
		int height = 22;
		for (int i = 0; i <= panWFG.tableABC.getRowCount(); i++) 
			g.drawRect(offx, offy + height * i, width, height);
		for (int j = 0; j < panWFG.tableABC.getColumnCount(); j++) {
			int xx = (j > 0 ? j * 50 + 20 : 10);
			if (j > 0) {
				g.drawLine(offx + xx, offy, offx + xx, offy + height * (panWFG.tableABC.getRowCount() + 1));
				g.drawString(panWFG.tableABC.getColumnName(j), offx + xx + 25 - g.getFontMetrics().stringWidth("A")/2, offy + 15);
			}
			for (int k = 0; k < panWFG.tableABC.getRowCount(); k++) {
				if (j == 0) {
					title = panWFG.tableABC.getValueAt(k, j).toString();
					g.drawString(title, offx + xx + 25 - g.getFontMetrics().stringWidth(title)/2, offy + 15 + (k + 1) * height);
				} else {
					title = panWFG.tableABC.getValueAt(k, j).toString();
					g.drawString(title, offx + xx + 45 - g.getFontMetrics().stringWidth(title), offy + 15 + (k + 1) * height);
				}
			}
		}
// Transit Time
		offx = 320;
		width = 300;
		// The 44-px box holds two 22-px rows: column names, then row 0 of tableTime. Only row 0 is
		// printed.
		height = 44;
		title = ((TitledBorder)panWFG.panTopTransitTime.getBorder()).getTitle();
		g.drawString(title, offx, offy - 10);
		g.drawRect(offx, offy, width, height);
		g.drawLine(offx, offy + height / 2, offx + width, offy + height / 2);
		for (int k = 0; k < panWFG.tableTime.getColumnCount(); k++) {
			if (k > 0)
				g.drawLine(offx + k * 50, offy, offx + k * 50, offy + height);
			// Names are centred as if as wide as "A-A".
			g.drawString(panWFG.tableTime.getColumnName(k), offx + k * 50 + 25 - g.getFontMetrics().stringWidth("A-A") / 2, offy + 15);
			title = panWFG.tableTime.getValueAt(0, k).toString();
			g.drawString(title, offx + k * 50 + 25 - g.getFontMetrics().stringWidth(title) / 2, offy + 5 + 32);
		}
// Run
		title = ((TitledBorder)panWFG.panTopRun.getBorder()).getTitle();
		g.drawString(title + ": " + panWFG.cmbRunWfg.getSelectedItem(), 640, 105);
// .WFPS panels
		title = ((TitledBorder)panWFG.panWFPS.getBorder()).getTitle();
			g.drawString(title, (pWidth - g.getFontMetrics().stringWidth(title) )/2, 230);
			panWFG.panCanvas.print(g, pWidth, pHeight, true);
		}
	}

	private void refreshUWC() {
		// Upper limits come from the connection's command set on each call.
		PairVC uwl = new PairVC(conn.cmdSet.getVoltageUppeLimit(), conn.cmdSet.getCurrentUppeLimit());
		pssetUwl(uwl);
	}
}
