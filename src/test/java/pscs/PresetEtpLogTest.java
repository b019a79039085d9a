/*
 * Drives the program's frame against a simulated HCS-3102 through its own widgets, acting on the
 * Swing thread with edt and awaiting effects that come later with waitFor. Results are checked
 * both in the frame and by querying the supply over a socket of the test's own. One Sim and one
 * frame serve every test, so settings, tables and the log carry over from one test to the next.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.*;
import static pscs.Sim.edt;
import static pscs.Sim.waitFor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.Socket;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Preset memory, external timed program and data log of the program on a simulated HCS-3102. */
class PresetEtpLogTest {
	static Sim sim;
	static FrmPSCS frm;

	@BeforeAll
	static void start() throws Exception {
		sim = new Sim("HCS-3102");
		frm = sim.start();
	}

	@AfterAll
	static void stop() throws Exception {
		sim.close();
	}

	/** Asks the stand-in directly, on a socket of its own (the program's link is busy with its Runner). */
	static String ask(String cmd) throws Exception {
		// Shutting down output gives the supply its end of input, after which it answers and
		// closes, so readAllBytes returns the whole reply, such as 120027OK.
		try (Socket s = new Socket("127.0.0.1", sim.port)) {
			s.getOutputStream().write((cmd + "\r").getBytes());
			s.shutdownOutput();
			return new String(s.getInputStream().readAllBytes());
		}
	}

	/**
	 * Status-bar text of a running program: a leading space, the localized cycle label, a colon,
	 * then the count; for example, cycle("3") gives the third cycle of an endless run.
	 */
	static String cycle(String text) {
		return " " + frm.lang.getString("Lang_Running_Cycle") + ": " + text;
	}

	/** Double-clicks the table's selected cell on its tab, through the frame's own handler. */
	static void doubleClick(String tab, JTable t) {
		// The named tab is brought to the front first, as it is when a user double-clicks; the
		// event, with a click count of 2 and the table as its source, then goes straight to a new
		// TableMouseListener.
		for (Component c : frm.panTab.getComponents())
			if (tab.equals(c.getName()))
				frm.panTab.setSelectedComponent(c);
		frm.new TableMouseListener().mouseClicked(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
	}

	/** The frame's pop-ups: the IPM slider takes 20 V past its last maximum, the ETP spinner shown takes each step. */
	@Test
	void cellPopupsTakeTheCellValueAndEachStep() throws Exception {
		edt(() -> {
			frm.tableIPM.setValueAt(20.0f, 0, 1);
			frm.tableIPM.changeSelection(0, 1, false, false);
			doubleClick("IPM", frm.tableIPM);
			frm.pop.setVisible(false);
		});
		// 20.0 V at 0.1 V per slider step gives 200.
		assertEquals(200, frm.sliCell.getValue());
		assertEquals(20.0f, frm.tableIPM.getValueAt(0, 1));
		edt(() -> {
			frm.tableETP.changeSelection(0, 3, false, false);
			doubleClick("ETP", frm.tableETP);
			JSpinner shown = (JSpinner) frm.popTime.getComponent(0);
			try {
				// The values are set one after the other so the spinner's change handling runs for
				// each, and the cell must end up holding the last one.
				shown.setValue(frm.timeFormat.parse("0:00:05"));
				shown.setValue(frm.timeFormat.parse("0:00:06"));
			} catch (java.text.ParseException e) {
				throw new RuntimeException(e);
			}
			frm.popTime.setVisible(false);
		});
		assertEquals("0:00:06", frm.tableETP.getValueAt(0, 3));
	}

	@Test
	void presetSetWritesThePresetsAndMakesTheChosenOneTheSetting() throws Exception {
		edt(() -> frm.cpts.butMClear.doClick());
		assertEquals(0f, frm.tableIPM.getValueAt(1, 1));
		edt(() -> frm.cpts.butMRead.doClick());
		// Reading is asynchronous; the supply starts with its presets at 5 V, so row 1 shows 5.0
		// once the reply is in.
		waitFor(() -> "5.0".equals("" + frm.tableIPM.getValueAt(1, 1)), 5000);
		edt(() -> {
			frm.tableIPM.setValueAt(12.0f, 1, 1); // what the slider editor hands back
			frm.tableIPM.changeSelection(1, 2, false, false); // its current, by the slider: 0.27 A at 0.01 A
			frm.tableIPM.editCellAt(1, 2, new MouseEvent(frm.tableIPM, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
			((TableCellEditor_TxtSli) frm.tableIPM.getCellEditor()).sliCell.setValue(27);
			frm.tableIPM.getCellEditor().stopCellEditing();
			frm.cpts.rbtSetM2.doClick();
		});
		assertEquals(0.27f, frm.tableIPM.getValueAt(1, 2));
		assertEquals("0.27", ((JLabel) frm.tableIPM.prepareRenderer(frm.tableIPM.getCellRenderer(1, 2), 1, 2)).getText());
		assertTrue(frm.cpts.butMSet.isEnabled());
		edt(() -> frm.cpts.butMSet.doClick());
		waitFor(() -> !frm.app.runCmdSetM, 5000);
		// GETM gives three presets, each as 3-digit volts ×10 and 3-digit amps ×100: 050100 is 5.0
		// V and 1.00 A, and 120027 is 12.0 V and 0.27 A.
		assertEquals("050100120027050100OK", ask("GETM"));
		assertEquals("120027OK", ask("GETS"));
		assertEquals(12.0f, frm.conn.ps.getSetting().getVolt());
	}

	/** Two steps of 1 s, two cycles: each step at its time, cycle and remaining time shown, output off at the end. */
	@Test
	void etpRunsTwoStepsForTwoCyclesAndSwitchesTheOutputOff() throws Exception {
		edt(() -> {
			frm.tableETP.setValueAt(5.0f, 0, 1);
			frm.tableETP.setValueAt(1.0f, 0, 2);
			frm.tableETP.setValueAt("0:00:01", 0, 3);
			frm.tableETP.setValueAt(8.0f, 1, 1);
			frm.tableETP.setValueAt(0.5f, 1, 2);
			frm.tableETP.setValueAt("0:00:01", 1, 3);
			frm.cpts.txtCycleE.setText("2");
			frm.cpts.chkOutputOff.setSelected(true);
		});
		assertTrue(frm.cpts.butERun.isEnabled());
		long t0 = System.currentTimeMillis();
		edt(() -> frm.cpts.butERun.doClick());
		// Collects each polled status text once, so intermediate states that a single final read
		// would miss can be checked.
		Set<String> seen = new TreeSet<>();
		boolean[] firstRowShown = { false };
		waitFor(() -> {
			seen.add(frm.cpts.labStbDesc.getText());
			// Row 0's renderer is queried only while the runner's index is 1, and one highlighted
			// answer is enough.
			if (frm.etpRunner.runAllRowIndex == 1)
				firstRowShown[0] |= frm.tableETP.getCellRenderer(0, 1)
						.getTableCellRendererComponent(frm.tableETP, 5f, false, false, 0, 1)
						.getBackground().equals(frm.app.colorTableSelectBackGround);
			return !frm.app.isRunETP;
		}, 15000);
		long took = System.currentTimeMillis() - t0;
		// Two 1 s steps over two cycles take at least 4 s; the upper bound leaves room for polling
		// and the link.
		assertTrue(took >= 4000 && took < 12000, "ran " + took + " ms");
		String remain = " (" + frm.lang.getString("Lang_Remain") + ": ";
		// At the start of cycle 1, 4 s of the run remain; in the last step, 1 s remains.
		assertTrue(seen.contains(cycle("1 / 2" + remain + "0:00:04)")), seen.toString());
		assertTrue(seen.contains(cycle("2 / 2" + remain + "0:00:01)")), seen.toString());
		assertTrue(firstRowShown[0], "the running row is highlighted");
		// The last row's setting stays on the supply: 8.0 V as 080 and 0.50 A as 050.
		assertEquals("080050OK", ask("GETS"));
		// This supply answers GOUT inverted, so 1 means the output is off.
		assertEquals("1OK", ask("GOUT"), "output off");
		assertEquals("", frm.cpts.labStbDesc.getText());
	}

	@Test
	void etpWithCycleZeroRunsUntilStopThatRestoresTheSetting() throws Exception {
		edt(() -> {
			// With slider steps of 0.1 V and 0.01 A, 30 and 200 make 3.0 V and 2.00 A, which are
			// read back below as 030200.
			frm.cpts.sliVolt.setValue(30);
			frm.cpts.sliCurr.setValue(200);
			frm.cpts.rbtOn.setSelected(true);
			frm.cpts.butSetVCO.doClick();
		});
		waitFor(() -> !frm.app.runCmdSetVCO, 5000);
		assertEquals("030200OK", ask("GETS"));
		edt(() -> {
			frm.tableETP.setValueAt(6.0f, 0, 1);
			frm.tableETP.setValueAt(1.0f, 0, 2);
			frm.tableETP.setValueAt("0:00:01", 0, 3);
			// Row 1 gets no time; during the run the supply is expected at row 0's 6.0 V and 1.00
			// A (060100).
			frm.tableETP.setValueAt("0:00:00", 1, 3);
			frm.cpts.txtCycleE.setText("0");
			frm.cpts.butERun.doClick();
		});
		// With 0 cycles the label shows only the cycle number, with no total and no remaining
		// time.
		waitFor(() -> frm.cpts.labStbDesc.getText().equals(cycle("3")), 8000);
		assertTrue(frm.app.isRunETP);
		assertEquals("060100OK", ask("GETS"));
		// A second click on Run stops the program, and the setting from before it, 3.0 V and 2.00
		// A with the output on, must come back.
		edt(() -> frm.cpts.butERun.doClick());
		waitFor(() -> !frm.app.runCmdSetVC_old, 5000);
		assertEquals("030200OK", ask("GETS"));
		assertEquals("0OK", ask("GOUT"), "output on as before");
		// Clearing resets the step times, and with no times left, Run is disabled.
		edt(() -> frm.cpts.butEClear.doClick());
		assertEquals("0:00:00", frm.tableETP.getValueAt(0, 3));
		assertFalse(frm.cpts.butERun.isEnabled());
	}

	@Test
	void logSamplesTheReadingAtTheSamplingTimeAndPlotsIt() throws Exception {
		int sampling = frm.app.getSampling();
		int n = frm.logN.index;
		waitFor(() -> frm.logN.index > n, sampling * 1000 + 2000);
		// The time the latest sample was due: with a sampling time of 2 s and an index of 3, that
		// is startTime plus 4000 ms, and the sample must have arrived within one period of it.
		long due = frm.logN.startTime + (long) sampling * 1000 * (frm.logN.index - 1);
		assertTrue(System.currentTimeMillis() - due < sampling * 1000, "sampled on schedule");
		// The log keeps the LCD's reading object itself, not a copy of it.
		assertSame(frm.lcd.getData(), frm.logN.arr.get(frm.logN.arr.size() - 1));
		frm.logN.arr.add(new PairVC(5f, 0.5f)); // a reading with power, so all three curves show
		BufferedImage img = new BufferedImage(700, 400, BufferedImage.TYPE_INT_RGB);
		edt(() -> {
			frm.panLog.setSize(700, 400);
			frm.logBox.initVCP_MaxMin(frm.logN);
			frm.panLog.paint(img.getGraphics());
		});
		Set<Integer> colors = new TreeSet<>();
		for (int x = 0; x < 700; x++)
			for (int y = 0; y < 400; y++)
				colors.add(img.getRGB(x, y) & 0xffffff);
		assertTrue(colors.contains(frm.app.colorVolt.getRGB() & 0xffffff));
		assertTrue(colors.contains(frm.app.colorCurr.getRGB() & 0xffffff));
		assertTrue(colors.contains(frm.app.colorPower.getRGB() & 0xffffff));
	}
}
