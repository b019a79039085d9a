/*
 * Drives one FrmPSCS window against three Sim supplies and checks the work of the file and print
 * paths. Each tab's data must come back unchanged after fileSave and then fileOpen, and printing a
 * tab must draw on exactly one page. The tests also check the ETP Run rules, the EtpRunner's step
 * timing, and the log window's zoom, move and scales. start writes the connection list and the
 * chosen connection before the frame is built, so the frame links to S9 by itself. Every test
 * shares the frame, the temporary folder and the three Sims, and each test picks its supply
 * through use.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.*;
import static pscs.Sim.edt;
import static pscs.Sim.waitFor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Save, open and print of the WFG, ITP, ETP, IPM and LOG tabs, and the rules of the timed program
 * and the log window, in the program with a connection list of three simulated supplies.
 * fileSave and fileOpen are called with the path the file dialog hands over.
 */
class FilesTest {
	/**
	 * Created once in start, shared by every test and closed in stop.
	 */
	static Sim s9, s80, sdp;
	static FrmPSCS frm;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// Each Sim listens on its own port, and the connection rows below point at these ports.
		s9 = new Sim("SSP-9081");
		s80 = new Sim("SSP-8080");
		sdp = new Sim("SDP-3618");
		// Each row is tab-separated: name, model, an empty field, link type, host, port, an empty
		// field and 0; this string holds the part the three rows share.
		String row = "\t\tEthernet\t127.0.0.1\t";
		// Both files are written before FrmPSCS is built, so the frame reads the list and the
		// chosen name as it starts.
		Files.writeString(Sim.FILES[0], "S9\tSSP-9081" + row + s9.port + "\t\t0\nS80\tSSP-8080" + row + s80.port
				+ "\t\t0\nSDP\tSDP-3618" + row + sdp.port + "\t\t0\n");
		Files.writeString(Sim.FILES[1], "CONNECTNAME=S9\n");
		s9.frm = frm = new FrmPSCS(true);
		edt(() -> frm.setVisible(true));
		// Waits for the first link before any test runs.
		use("S9", "SSP-9081");
	}

	@AfterAll
	static void stop() throws Exception {
		sdp.close();
		s80.close();
		s9.close();
	}

	/** Chooses the connection in the Setting tab's list, as the user does, and waits for the link. */
	static void use(String name, String model) throws Exception {
		// The selection changes only when another model is linked, so a test that keeps the
		// current supply does not reselect it.
		if (!model.equals(frm.conn.ps.getModel()))
			edt(() -> frm.cmbConnectName.setSelectedItem(name));
		// Comparing the model as well as ConnectOK keeps a ConnectOK still left from the link
		// before from passing the wait early.
		waitFor(() -> frm.app.ConnectOK && model.equals(frm.conn.ps.getModel()), 30000);
	}

	/** Runs the action on the Swing thread while the Runner idles (it reads the log and runs the steps). */
	static void paused(Runnable r) throws Exception {
		frm.app.isRunnerAutoAccess = false;
		// The second's pause leaves a Runner pass already under way time to end before r touches
		// the tables or the logs.
		Thread.sleep(1000);
		try {
			edt(r);
		} finally {
			// Restored in finally so that later tests find the Runner working even when r throws.
			frm.app.isRunnerAutoAccess = true;
		}
	}

	/**
	 * Selects the tab whose component name equals name; if no tab has that name the selection
	 * stays put and the assertion fails.
	 */
	static void tab(String name) throws Exception {
		edt(() -> {
			for (int i = 0; i < frm.panTab.getTabCount(); i++)
				if (name.equals(frm.panTab.getComponentAt(i).getName()))
					frm.panTab.setSelectedIndex(i);
		});
		assertEquals(name, frm.panTab.getSelectedComponent().getName());
	}

	/** Saves the selected tab to a file and returns its lines. */
	static List<String> save(String name, FrmPSCS.LOG log) throws Exception {
		Path p = dir.resolve(name);
		// The tests pass a LOG only on the LOG tab and pass null on every other tab.
		edt(() -> frm.fileSave(p.toString(), log));
		return Files.readAllLines(p);
	}

	static void open(String name, FrmPSCS.LOG log) throws Exception {
		// fileOpen fills whichever tab is selected, so callers choose the tab first.
		edt(() -> frm.fileOpen(dir.resolve(name).toString(), log));
	}

	/** Opens a file of the given text in the tab and returns the message of the error dialog shown. */
	static String refused(String tab, String text) throws Exception {
		tab(tab);
		// Every refusal writes over the same other.csv and opens it with frm.logO, the log an
		// opened file goes into.
		Path p = Files.writeString(dir.resolve("other.csv"), text);
		return shown(() -> frm.fileOpen(p.toString(), frm.logO));
	}

	/** Runs the action on the Swing thread and returns the message of the error dialog it shows. */
	static String shown(Runnable r) throws Exception {
		// r is queued rather than awaited because a modal dialog does not return until it is
		// closed; the loop below finds it instead.
		SwingUtilities.invokeLater(r);
		// A one-element array lets the lambda hand back the pane it found.
		JOptionPane[] pane = { null };
		waitFor(() -> {
			// Scans each showing JDialog for a JOptionPane among its content pane's direct
			// children; if several are open, the last one found is kept.
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					for (Component c : ((JDialog) w).getContentPane().getComponents())
						if (c instanceof JOptionPane)
							pane[0] = (JOptionPane) c;
			return pane[0] != null;
		}, 5000);
		// Disposing the window ends the modal wait, so r returns and the Swing thread is free for
		// the next step.
		edt(() -> SwingUtilities.getWindowAncestor(pane[0]).dispose());
		// Prefixing "" turns the message Object into a String.
		return "" + pane[0].getMessage();
	}

	/** Prints page 0 into an image, as the printer job does, and counts the dark pixels drawn. */
	static int printed(Printable p) throws Exception {
		// A landscape A4 page in points; app and the image use the same size, so the drawing fills
		// the area it would fill on paper.
		frm.app.PrintPageWidth = 842;
		frm.app.PrintPageHeight = 595;
		BufferedImage img = new BufferedImage(842, 595, BufferedImage.TYPE_INT_RGB);
		int[] r = new int[2];
		edt(() -> {
			try {
				Graphics g = img.getGraphics();
				g.setColor(Color.WHITE); // the paper
				g.fillRect(0, 0, 842, 595);
				r[0] = p.print(img.getGraphics(), new PageFormat(), 0);
				// Page 1 is asked for only to check that it reports no page, which proves each tab
				// prints on a single page.
				r[1] = p.print(img.getGraphics(), new PageFormat(), 1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(Printable.PAGE_EXISTS, r[0]);
		assertEquals(Printable.NO_SUCH_PAGE, r[1]);
		int dark = 0;
		for (int x = 0; x < 842; x++)
			for (int y = 0; y < 595; y++)
				if ((img.getRGB(x, y) & 0xff) < 128)
					dark++;
		return dark;
	}

	@Test
	void ipmEtpWfgAndLogFilesOpenBackIntoTheirTabs() throws Exception {
		use("S9", "SSP-9081");
		tab("IPM");
		edt(() -> {
			frm.tableIPM.setValueAt(12.5f, 1, 1);
			frm.tableIPM.setValueAt(1.25f, 1, 2);
			frm.cpts.txtDescM.setText("presets");
		});
		// The file stores values in thousandths: 12.5 becomes 12500 and 1.25 becomes 1250, and row
		// 1 is written as B.
		assertTrue(save("ipm.csv", null).contains("Preset:B,12500,1250"));
		// Clearing first proves that the values read back come from the file and not from the
		// table as it was left.
		edt(() -> frm.cpts.butMClear.doClick());
		open("ipm.csv", null);
		assertEquals(12.5f, frm.tableIPM.getValueAt(1, 1));
		assertEquals("presets", frm.cpts.txtDescM.getText());
		// The same PrintContent_EI printer serves the IPM, ETP and ITP tabs.
		assertTrue(printed(frm.new PrintContent_EI()) > 500);

		tab("ETP");
		edt(() -> {
			frm.tableETP.setValueAt(5.5f, 0, 1);
			frm.tableETP.setValueAt(1.25f, 0, 2);
			frm.tableETP.setValueAt("0:01:30", 0, 3);
			frm.tableETP.setValueAt(false, 0, 4);
			frm.cpts.txtDescE.setText("steps");
		});
		// 5.5 and 1.25 are written as 5500 and 1250, the time stays as typed, and the false output
		// flag is written Off.
		assertTrue(save("etp.csv", null).contains("Step:1,5500,1250,0:01:30,Off"));
		Files.writeString(dir.resolve("etp.csv"), "Step:21,1000,100,0:00:01,On\r\n", StandardOpenOption.APPEND); // past the 20 rows
		edt(() -> frm.cpts.butEClear.doClick());
		// The Step:21 line must be skipped while step 1 still loads, which the asserts below
		// check.
		open("etp.csv", null);
		assertArrayEquals(new Object[] { 5.5f, 1.25f, "0:01:30", false },
				new Object[] { frm.tableETP.getValueAt(0, 1), frm.tableETP.getValueAt(0, 2), frm.tableETP.getValueAt(0, 3), frm.tableETP.getValueAt(0, 4) });
		assertEquals("steps", frm.cpts.txtDescE.getText());
		assertTrue(printed(frm.new PrintContent_EI()) > 500);

		tab("WFG");
		edt(() -> {
			frm.panWFG.tableABC.setValueAt(7.5f, 0, 3);
			// Row 0 of column 3 takes a float and row 1 a string; reopened, row 0 reads as 7.50
			// and row 1 as 4.
			frm.panWFG.tableABC.setValueAt("4", 1, 3);
			frm.panWFG.txtRunCycle.setText("6");
			frm.panWFG.cmbRunWfg.setSelectedIndex(3);
		});
		List<String> wfg = save("wfg.csv", null);
		// The WFG file type carries a model suffix, and fileOpen refuses a wrong one, as
		// fileOpenRefusesAFileOfAnotherTab shows.
		assertEquals("FileType:PSCS_Data_wfg_SSP-9", wfg.get(0));
		// The combo's index 3 is written as RunPort:5 and is opened back as index 3.
		assertTrue(wfg.containsAll(List.of("RunCycle:6", "RunPort:5")));
		edt(() -> {
			frm.panWFG.tableABC.setValueAt(0f, 0, 3);
			frm.panWFG.cmbRunWfg.setSelectedIndex(0);
		});
		open("wfg.csv", null);
		assertEquals("7.50", "" + frm.panWFG.tableABC.getValueAt(0, 3));
		assertEquals("4", frm.panWFG.tableABC.getValueAt(1, 3));
		assertEquals(3, frm.panWFG.cmbRunWfg.getSelectedIndex());
		assertTrue(printed(frm.new PrintContent_WFG()) > 500);

		tab("LOG");
		edt(() -> frm.cpts.rbtNow.doClick()); // the Runner reads the shown log
		// A LOG built apart from logN and logO, so saving it leaves the shown logs as they are.
		FrmPSCS.LOG log = frm.new LOG();
		log.desc = "bench";
		log.startDateTime = new Date();
		log.arr.add(new PairVC(12f, 1.5f));
		log.arr.add(null); // a poll without a reply
		log.arr.add(new PairVC(5f, 0.25f));
		// Rec lines keep each reading's index in arr, so the null at index 1 leaves only records 0
		// and 2, again in thousandths.
		assertTrue(save("log.csv", log).containsAll(List.of("Rec:0,12000,1500", "Rec:2,5000,250")));
		open("log.csv", frm.logO);
		// The gap is closed on opening: two records become two entries, and index 1 holds the
		// second record.
		assertEquals(2, frm.logO.arr.size());
		assertEquals(0.25f, frm.logO.arr.get(1).getCurr());
		// Opening a log switches the LOG tab to the imported-log view, rbtLog.
		assertTrue(frm.cpts.rbtLog.isSelected(), "shown as Import");
		assertEquals("bench", frm.cpts.txtDescL.getText());
		assertTrue(printed(frm.new PrintContent_LOG()) > 500);
		edt(() -> frm.cpts.rbtNow.doClick());
		// Going back to Now shows logN's description again.
		assertEquals(frm.logN.desc, frm.cpts.txtDescL.getText());
	}

	@Test
	void abcWaveformFileKeepsTransitTimesAndRunPair() throws Exception {
		use("S80", "SSP-8080");
		tab("WFG");
		edt(() -> {
			frm.panWFG.tableABC.setValueAt(3.3f, 0, 2);
			frm.panWFG.tableTime.setValueAt("7", 0, 4);
			frm.panWFG.cmbRunWfg.setSelectedItem("B-C");
		});
		// This supply's WFG type has no model suffix, and the run choice is stored by its text,
		// Run:B-C, instead of as a port number.
		assertTrue(save("abc.csv", null).containsAll(List.of("FileType:PSCS_Data_wfg", "Run:B-C")));
		edt(() -> {
			frm.panWFG.tableABC.setValueAt(0f, 0, 2);
			frm.panWFG.tableTime.setValueAt("0", 0, 4);
			frm.panWFG.cmbRunWfg.setSelectedItem("A-B");
		});
		open("abc.csv", null);
		// The float 3.3 reads back formatted to two decimals.
		assertEquals("3.30", "" + frm.panWFG.tableABC.getValueAt(0, 2));
		assertEquals("7", frm.panWFG.tableTime.getValueAt(0, 4));
		assertEquals("B-C", frm.panWFG.cmbRunWfg.getSelectedItem());
		assertTrue(printed(frm.new PrintContent_WFG()) > 500);
	}

	@Test
	void itpFileOpensBackIntoTheItpTab() throws Exception {
		use("SDP", "SDP-3618");
		tab("ITP");
		edt(() -> {
			frm.panITP.table.setValueAt(9.5f, 0, 1);
			frm.panITP.table.setValueAt("0:00:42", 0, 3);
			frm.cpts.txtDescI.setText("inside");
		});
		// 9.5 in column 1 is written as 9500, and the time is kept as typed.
		assertTrue(save("itp.csv", null).contains("Step:1,9500,0,0:00:42"));
		// A path inside a folder that does not exist makes fileSave show an error dialog whose
		// message holds the file name.
		assertTrue(shown(() -> frm.fileSave(dir.resolve("gone/itp.csv").toString(), null)).contains("itp.csv"), "a folder that is gone");
		Files.writeString(dir.resolve("itp.csv"), "Step:21,1000,100,0:00:01\r\n", StandardOpenOption.APPEND); // past the 20 rows
		edt(() -> frm.panITP.butClear.doClick());
		open("itp.csv", null);
		assertEquals(9.5f, frm.panITP.table.getValueAt(0, 1));
		assertEquals("0:00:42", frm.panITP.table.getValueAt(0, 3));
		assertEquals("inside", frm.cpts.txtDescI.getText());
		assertTrue(printed(frm.new PrintContent_EI()) > 500);
	}

	@Test
	void fileOpenRefusesAFileOfAnotherTab() throws Exception {
		use("S9", "SSP-9081");
		String msg = "lid.Unrecognized_file_format!";
		// Each case puts one tab's file on another tab, and the last two put a file with another
		// model's suffix or with no suffix on this supply's WFG tab.
		assertEquals(msg, refused("ETP", "FileType:PSCS_Data_ipm\nPreset:1,1000,100\n"));
		assertEquals(msg, refused("IPM", "FileType:PSCS_Data_etp\n"));
		assertEquals(msg, refused("LOG", "FileType:PSCS_Data_ipm\n"));
		assertEquals(msg, refused("WFG", "FileType:PSCS_Data_wfg_KPS-6\n"), "another model's waveform");
		assertEquals(msg, refused("WFG", "FileType:PSCS_Data_wfg\n"), "the A/B/C form");
		// a program file of either kind is taken by the ETP tab; a step without output is on
		tab("ETP");
		// The second step's time, a bare 7, is not in H:mm:ss form; the edit check below opens it.
		Files.writeString(dir.resolve("i.csv"), "FileType:PSCS_Data_itp\nStep:1,2000,300,0:00:07\nStep:2,1000,100,7\n");
		edt(() -> frm.tableETP.setValueAt(false, 0, 4));
		open("i.csv", null);
		// 2000 in thousandths loads as 2.0.
		assertEquals(2.0f, frm.tableETP.getValueAt(0, 1));
		assertEquals(true, frm.tableETP.getValueAt(0, 4));
		// a double click edits a time; one not in H:mm:ss form from 0:00:00, and no spinner is left on the model
		TableCellEditor_HMS hms = (TableCellEditor_HMS) frm.tableETP.getColumnModel().getColumn(3).getCellEditor();
		// Counted before the two edit sessions so it can be compared after both are cancelled.
		int listeners = hms.sdmHMS.getChangeListeners().length;
		Object[] edited = new Object[2];
		edt(() -> {
			for (int row = 0; row < 2; row++) {
				frm.tableETP.editCellAt(row, 3, new MouseEvent(frm.tableETP, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
				edited[row] = frm.tableETP.getCellEditor().getCellEditorValue();
				frm.tableETP.getCellEditor().cancelCellEditing();
			}
		});
		// Row 0 holds 0:00:07 and row 1 the bare 7, so the editor starts from 0:00:07 and from
		// 0:00:00.
		assertArrayEquals(new Object[] { "0:00:07", "0:00:00" }, edited);
		assertEquals(listeners, hms.sdmHMS.getChangeListeners().length);
	}

	/** Run is enabled only when every step up to the first zero time is inside the limits and the power. */
	@Test
	void etpRunNeedsEveryActiveStepInsideTheLimits() throws Exception {
		use("S9", "SSP-9081"); // 36.4 V, 5.1 A, 80 W
		edt(() -> {
			// Starts from a cleared table; with one cycle, only the steps decide whether Run is
			// enabled.
			frm.cpts.butEClear.doClick();
			frm.cpts.txtCycleE.setText("1");
		});
		Object[][] steps = { // row, column, value, Run enabled after it
				{ 0, 1, 10f, false }, { 0, 3, "0:00:05", true }, { 0, 1, 40f, false }, { 0, 1, 10f, true },
				{ 1, 3, "0:00:05", true }, { 1, 1, 20f, true }, { 1, 2, 5f, false }, // 100 W
				{ 1, 3, "0:00:00", true }, { 0, 3, "0:00:00", false } };
		// Traced: 10 V with time 0 leaves no active step, so Run is off; 5 s turns it on; 40 V is
		// above 36.4 V, so it is off; 10 V turns it on again; row 1 at 20 V and 5 A draws 100 W,
		// above 80 W, so it is off; a zero time in row 1 drops that step, so it is on; a zero time
		// in row 0 leaves no steps, so it is off.
		for (Object[] s : steps) {
			edt(() -> frm.tableETP.setValueAt(s[2], (int) s[0], (int) s[1]));
			assertEquals(s[3], frm.cpts.butERun.isEnabled(), "after " + s[2]);
		}
		edt(() -> frm.cpts.txtCycleE.setText("1500")); // pasted: above 999 cycles
		// The field is cut to 999 and the cycle slider follows; waitFor allows for the correction
		// arriving later on the Swing thread.
		waitFor(() -> "999".equals(frm.cpts.txtCycleE.getText()) && frm.cpts.sliCycle.getValue() == 999, 5000);
	}

	@Test
	void etpRunnerTimesEachStepAndCountsTheRemainingTime() throws Exception {
		use("S9", "SSP-9081");
		FrmPSCS.EtpRunner r = frm.etpRunner;
		String[][] runs = { // step times, cycles
				{ "0:00:10", "0:00:20", "0:00:00", "2" }, { "1:00:00", "0:02:05", "0:00:00", "1" }, { "0:00:10", "0:00:00", "0:00:30", "0" } };
		String[] got = new String[4];
		paused(() -> {
			for (int k = 0; k < 3; k++) {
				for (int row = 0; row < 3; row++)
					frm.tableETP.setValueAt(runs[k][row], row, 3);
				frm.cpts.txtCycleE.setText(runs[k][3]);
				// runStart builds runTime from the table: one entry for the start and one for the
				// end of every active step in every cycle.
				r.runStart();
				// Counting from cycle 1 makes getRemainTime give the whole run.
				r.currRunCycleIndex = 1;
				got[k] = r.getRemainTime() + " " + r.rowValid + " " + r.runTime.length;
				if (k == 0) { // the end of each step, then the second step of cycle 2
					got[3] = (r.runTime[1] - r.runTime[0]) + " " + (r.runTime[3] - r.runTime[0]) + " " + (r.runTime[4] - r.runTime[0]);
					r.currRunCycleIndex = 2;
					r.runAllRowIndex = 3;
					got[3] += " " + r.getRemainTime();
				}
				r.runStop(false);
			}
		});
		// Run 0 has steps of 10 s and 20 s, ended by the zero time, run for 2 cycles: 60 s left
		// and 2 × 2 + 1 = 5 runTime entries.
		assertEquals("0:01:00 2 5", got[0]);
		// Entries 1, 3 and 4 lie 10, 40 and 60 s after the start: step 1, step 1 of cycle 2, and
		// the last step; at overall step 3, 20 s remain.
		assertEquals("10000 40000 60000 0:00:20", got[3]);
		assertEquals("1:02:05 2 3", got[1]);
		assertEquals("1", got[2].split(" ")[1], "the steps end at the first zero time");
		// Cycle 0 runs as 1000 cycles: 1 step × 1000 + 1 = 1001 entries.
		assertEquals("1001", got[2].split(" ")[2], "cycle 0 runs on");
	}

	/** The plotted window: Zoom widens or narrows it about its middle, Move shifts it by a tenth of its width. */
	@Test
	void logZoomAndMoveShiftTheWindow() throws Exception {
		use("S9", "SSP-9081");
		int[][] seen = new int[5][];
		paused(() -> {
			// 100 equal readings give a log longer than any window below.
			frm.logO.arr.clear();
			for (int i = 0; i < 100; i++)
				frm.logO.arr.add(new PairVC(12f, 1f));
			// Enabled before the click so that logO is shown even though no file was opened.
			frm.cpts.rbtLog.setEnabled(true);
			frm.cpts.rbtLog.doClick();
			// With the slider at 16, Zoom L turns the 30 rows into 48 and Zoom R turns them back
			// into 30.
			frm.cpts.sliZoom.setValue(16);
			frm.logBox.RowStart = 0;
			frm.logBox.RowEnd = 30;
			frm.butZoomL.doClick(); // 48 rows
			seen[0] = window();
			// A tenth of 48 rows is 4 after rounding down, so rows 0–48 become 4–52, and the move
			// slider drops from 20 to 19.
			frm.butMoveL.doClick();
			seen[1] = window();
			frm.butMoveR.doClick();
			seen[2] = window();
			// Narrowing about the middle of 0–48, which is 24, gives 24 − 15 to 24 + 15, rows
			// 9–39.
			frm.butZoomR.doClick(); // 30 rows
			seen[3] = window();
			// Cut to 10 readings, the log is shorter than the window, so Zoom L pins it at rows
			// 0–48 and the move slider reads 0 of 0.
			frm.logO.arr.subList(10, 100).clear();
			frm.butZoomL.doClick();
			seen[4] = window();
			// Back to Now so that later tests see the live log.
			frm.cpts.rbtNow.doClick();
		});
		assertArrayEquals(new int[] { 0, 48, 20, 20 }, seen[0]);
		assertArrayEquals(new int[] { 4, 52, 20, 19 }, seen[1], "one step is a tenth of 48 rows, older data");
		assertArrayEquals(new int[] { 0, 48, 20, 20 }, seen[2]);
		assertArrayEquals(new int[] { 9, 39, 30, 27 }, seen[3]);
		assertArrayEquals(new int[] { 0, 48, 0, 0 }, seen[4], "a short log starts at row 0 and cannot move");
	}

	static int[] window() {
		// The plotted row range plus the move slider's maximum and value, in the order the
		// assertions list them.
		return new int[] { frm.logBox.RowStart, frm.logBox.RowEnd, frm.cpts.sliMove.getMaximum(), frm.cpts.sliMove.getValue() };
	}

	@Test
	void logScalesFitTheReadings() throws Exception {
		FrmPSCS.LOG log = frm.new LOG();
		int[][] got = new int[2][];
		paused(() -> {
			// Even an empty log gets non-empty ranges: 0–2 V, 0–2 A and 0–4 W.
			frm.logBox.initVCP_MaxMin(log);
			got[0] = scales();
			log.arr.add(new PairVC(11.8f, 1f));
			log.arr.add(null);
			// The null between the readings is skipped; the peak of 12.3 × 2 = 24.6 W, with 10 %
			// and 2 W added, gives 29.06, which the even span lifts to 30.
			log.arr.add(new PairVC(12.3f, 2f));
			frm.logBox.initVCP_MaxMin(log);
			got[1] = scales();
		});
		assertArrayEquals(new int[] { 0, 2, 0, 2, 0, 4 }, got[0], "an empty log");
		assertArrayEquals(new int[] { 10, 14, 0, 4, 10, 30 }, got[1], "even spans, 10 % + 2 W above the peak power");
	}

	static int[] scales() {
		return new int[] { frm.logBox.voltMin, frm.logBox.voltMax, frm.logBox.currMin, frm.logBox.currMax, frm.logBox.powerMin, frm.logBox.powerMax };
	}
}
