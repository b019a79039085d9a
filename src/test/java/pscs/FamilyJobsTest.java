package pscs;

import static org.junit.jupiter.api.Assertions.*;
import static pscs.Sim.edt;
import static pscs.Sim.waitFor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pscs.wfg.PanWaveFormGenerator;

/**
 * Family jobs against the simulated supplies of stubs/: internal timed program (SDP-3), waveform
 * generator (SSP-8080, SSP-8160, KPS-6, SSP-9081), calibration (HCS-3) and the HCS-2, SDP-2 and NTP
 * supplies. One frame, switched from supply to supply through the Setting tab's connection combo;
 * HCS-3 comes first, before an SDP-3 pads the calibration tables, and SSP-9081 (two table rows)
 * before KPS-6 (three).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FamilyJobsTest {
	static Sim sim, cur;
	static FrmPSCS frm;
	static PanWaveFormGenerator w;

	@BeforeAll
	static void start() throws Exception {
		sim = new Sim("HCS-3102");
		frm = sim.start();
		w = frm.panWFG;
	}

	@AfterAll
	static void stop() throws Exception {
		if (cur != null)
			cur.close();
		sim.close();
	}

	/** Starts a stand-in of the model, lists it and chooses it in the connection combo. */
	static void use(String model) throws Exception {
		Sim s = new Sim(model);
		Files.writeString(Sim.FILES[0], model + "\t" + model + "\t\tEthernet\t127.0.0.1\t" + s.port + "\t\t0\n");
		edt(frm.panConnectTableEdit::refreshCmbConnectNameAndTable);
		if (cur != null)
			cur.close();
		cur = s;
		reconnect();
	}

	/** Chooses the listed supply again: the program identifies and sets it up anew. */
	static void reconnect() throws Exception {
		edt(() -> frm.cmbConnectName.setSelectedItem(cur.model));
		waitFor(() -> frm.app.ConnectOK && cur.model.equals(frm.conn.ps.getModel()), 20000);
	}

	static String ask(String cmd) {
		return frm.conn.send(cmd).replace("OK", "");
	}

	static void put(JTable t, int row, int col, Object... v) throws Exception {
		edt(() -> {
			for (int i = 0; i < v.length; i++)
				t.setValueAt(v[i], row, col + i);
		});
	}

	static float at(JTable t, int row, int col) {
		return func.getFloat(t.getValueAt(row, col));
	}

	static void click(AbstractButton b) throws Exception {
		edt(b::doClick);
	}

	/** Runs or stops the waveform and waits until the button shows the other action. */
	static void runWfg(String then) throws Exception {
		click(w.butRunWfg);
		waitFor(() -> !frm.app.isRunWFG && w.butRunWfg.getText().equals(frm.lang.getString(then)), 8000);
	}

	/** Double click on a voltage cell of a slider editor, drag to the slider value, leave the cell. */
	static void slide(JTable t, int row, int value) throws Exception {
		edt(() -> {
			t.changeSelection(row, 1, false, false);
			t.editCellAt(row, 1, new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
			if (value >= 0)
				((TableCellEditor_TxtSli) t.getCellEditor()).sliCell.setValue(value);
			t.getCellEditor().stopCellEditing();
		});
	}

	@Test
	@Order(1)
	void hcs3CalibrationAddsItsRowsAndLeavesTheReadingsInTheSupply() throws Exception {
		PanCalibration cal = frm.panCalibration;
		edt(() -> cal.txtPasswd.setText("1234"));
		click(cal.butPasswdEnter);
		waitFor(() -> cal.butStartCalibration.isEnabled(), 5000);
		click(cal.butStartCalibration);
		String[] readings = { "3.601", "14.41", "25.19", "36.02", "0.501", "2.003", "3.498", "5.004" };
		for (int i = 0; i < 8; i++) {
			DefaultTableModel dtm = i < 4 ? cal.dtmV : cal.dtmC;
			JTable t = i < 4 ? cal.tableV : cal.tableC;
			int row = i % 4;
			String r = readings[i];
			waitFor(() -> cal.butNext.isEnabled() && cal.dtmNow == dtm && cal.rowNow == row, 5000);
			edt(() -> ((JTextField) t.getEditorComponent()).setText(r));
			click(cal.butNext);
		}
		waitFor(() -> cal.butStartCalibration.isEnabled(), 5000);
		assertEquals(4, cal.dtmV.getRowCount());
		assertEquals("5.00", cal.dtmC.getValueAt(3, 1));
		assertEquals(String.join(",", readings), ask("CAL:DATA?"));
	}

	@Test
	@Order(2)
	void itpSavesReadsRunsRowsAndStopsInTheSupply() throws Exception {
		use("SDP-3618");
		PanInternalTimedProgram itp = frm.panITP;
		JTable t = itp.table;
		put(t, 0, 1, 12f, 1.5f, "0:00:01");
		put(t, 1, 1, 5f, 1f, "0:00:02");
		click(itp.butSave);
		waitFor(() -> !frm.app.isSaveProgram, 15000);
		assertEquals("12000,1500,1;5000,1000,2;0,0,0;0,0,0;0,0,0", ask("PROGram:DATA1?;DATA2?;DATA3?;DATA4?;DATA5?"));
		click(itp.butClear);
		assertEquals(0f, at(t, 0, 1));
		click(itp.butRead);
		waitFor(() -> !frm.app.isReadProgram, 10000);
		assertEquals(1.5f, at(t, 0, 2));
		assertEquals("0:00:02", t.getValueAt(1, 3));
		slide(t, 0, -1);
		assertEquals(12f, at(t, 0, 1), "opening the slider editor keeps the value");

		// row 2 alone, once: Stop while it runs, Run again when the supply has ended it
		ask("OUTP ON");
		edt(() -> {
			frm.cpts.txtRunStartRow.setText("2");
			frm.cpts.txtRunEndRow.setText("2");
			frm.cpts.txtCycleI.setText("1");
		});
		String run = frm.lang.getString("Lang_Run"), stop = frm.lang.getString("Lang_Stop");
		click(itp.butRun);
		waitFor(() -> itp.butRun.getText().equals(stop), 5000);
		assertFalse(itp.butSave.isEnabled());
		assertEquals("5.00", ask("MEAS:VOLT?"));
		waitFor(() -> itp.butRun.getText().equals(run) && itp.butSave.isEnabled(), 8000);
		edt(() -> frm.cpts.txtCycleI.setText("0")); // until stopped
		click(itp.butRun);
		waitFor(() -> itp.butRun.getText().equals(stop), 5000);
		edt(() -> { // another language and back: the button still offers Stop
			frm.cmbLanguage.setSelectedIndex(1 - frm.cmbLanguage.getSelectedIndex());
			frm.cmbLanguage.setSelectedItem("English");
		});
		assertEquals(stop, itp.butRun.getText());
		click(itp.butRun);
		waitFor(() -> itp.butRun.getText().equals(run), 5000);
		assertEquals(0, func.getInt(ask("SYST:STAT?")) & 512, "stopped in the supply");
	}

	/** The canvas has a black pixel (its waveform line) at the point of the given time and voltage. */
	static boolean drawn(BufferedImage img, float s, float v, float sTotal, float vMax) {
		int x = 60 + Math.round((img.getWidth() - 120) * s / sTotal), y = img.getHeight() - 40 - Math.round((img.getHeight() - 80) * v / vMax);
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				if ((img.getRGB(x + dx, y + dy) & 0xffffff) == 0)
					return true;
		return false;
	}

	@Test
	@Order(3)
	void ssp8080WaveformApplyRangeRecallRunStopAndLimits() throws Exception {
		use("SSP-8080");
		put(w.tableABC, 0, 1, "12", "3", "7");
		put(w.tableABC, 1, 1, "2", "1", "0.5");
		put(w.tableABC, 2, 1, "4", "6", "2");
		put(w.tableTime, 0, 0, "2", "1", "3", "4", "5", "6");
		click(w.butSetFuncABC);
		click(w.butSetTransitTime);
		waitFor(() -> !frm.app.isSaveFuncABC && !frm.app.isSaveTransitTime, 8000);
		assertEquals("12002000", ask("GETS0"));
		assertEquals("03001000", ask("GETS1"));
		assertEquals("07000500", ask("GETS2"));
		assertEquals("004006002020103040506", ask("GALL").substring(11, 32));

		// the preview: A at 12 V, A-B after 2 s to B at 3 V held till 6 s, B-A by 7 s, A till 10 s
		edt(() -> {
			frm.panTab.setSelectedComponent(w);
			frm.validate();
		});
		BufferedImage img = new BufferedImage(w.panCanvas.getWidth(), w.panCanvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> w.panCanvas.paint(img.getGraphics()));
		assertTrue(drawn(img, 4, 3, 10, 16) && drawn(img, 8.5f, 12, 10, 16) && !drawn(img, 4, 12, 10, 16));

		// range 27 V/3 A: the supply reconnects and the setup fills the emptied tables from GALL
		put(w.tableABC, 0, 1, "0", "0", "0");
		put(w.tableTime, 0, 0, "0", "0", "0", "0", "0", "0");
		edt(() -> w.rbut27.setSelected(true));
		click(w.butSetRange);
		waitFor(() -> !frm.app.isSetRangeChannel && !frm.app.isRunNewPort() && frm.conn.ps.getMax().getVolt() == 27f, 10000);
		assertEquals(3f, frm.conn.ps.getUwl().getCurr());
		assertArrayEquals(new float[] { 12, 3, 7, 2, 1, 0.5f, 4, 6, 2, 2, 6 }, new float[] { at(w.tableABC, 0, 1), at(w.tableABC, 0, 2),
				at(w.tableABC, 0, 3), at(w.tableABC, 1, 1), at(w.tableABC, 1, 2), at(w.tableABC, 1, 3), at(w.tableABC, 2, 1),
				at(w.tableABC, 2, 2), at(w.tableABC, 2, 3), at(w.tableTime, 0, 0), at(w.tableTime, 0, 5) });

		edt(() -> w.rbutB.setSelected(true));
		click(w.butSetABCSelect);
		waitFor(() -> !frm.app.isSetABC_Select, 5000);
		assertEquals(3f, frm.conn.ps.getSetting().getVolt());
		assertEquals('1', ask("GALL").charAt(0));

		edt(() -> w.cmbRunWfg.setSelectedItem("A-B"));
		runWfg("Lang_Stop");
		assertFalse(w.butSetFuncABC.isEnabled());
		assertTrue(ask("GETD").startsWith("1200"), "A is held first");
		runWfg("Lang_Run");

		// a voltage above a lowered upper limit disables Apply and Run
		edt(() -> frm.cpts.sliUVL.setValue(1000));
		click(frm.cpts.butSetOK);
		waitFor(() -> !frm.app.runCmdUWL, 5000);
		assertFalse(w.butRunWfg.isEnabled() || w.butSetFuncABC.isEnabled());
	}

	@Test
	@Order(4)
	void ssp8160WaveformSendsSetmRunsAPairAndIsReadBackFromGall() throws Exception {
		use("SSP-8160");
		put(w.tableABC, 0, 1, "20", "8", "5");
		put(w.tableABC, 1, 1, "5", "1", "1");
		put(w.tableABC, 2, 1, "3", "7", "5");
		put(w.tableTime, 0, 4, "4", "2");
		click(w.butSetFuncABC);
		click(w.butSetTransitTime);
		waitFor(() -> !frm.app.isSaveFuncABC && !frm.app.isSaveTransitTime, 8000);
		String all = ask("GALL");
		assertEquals("003007005", all.substring(11, 20));
		assertEquals("200005000800010005000100", all.substring(36, 60));

		edt(() -> w.cmbRunWfg.setSelectedItem("B-C"));
		runWfg("Lang_Stop");
		assertTrue(ask("GETD").startsWith("0800"), "B is held first");
		runWfg("Lang_Run");

		for (int row = 0; row < 3; row++)
			put(w.tableABC, row, 1, "0", "0", "0");
		put(w.tableTime, 0, 4, "0", "0");
		reconnect();
		assertArrayEquals(new float[] { 20, 1, 5, 4, 2 }, new float[] { at(w.tableABC, 0, 1), at(w.tableABC, 1, 2), at(w.tableABC, 2, 3),
				at(w.tableTime, 0, 4), at(w.tableTime, 0, 5) });
	}

	@Test
	@Order(5)
	void ssp9081WaveformSendsSwfpRunsOverThePortsAndIsReadBackFromGall() throws Exception {
		use("SSP-9081");
		put(w.tableABC, 0, 1, "5", "10", "7");
		put(w.tableABC, 1, 1, "1", "1", "1");
		edt(() -> {
			w.txtRunCycle.setText("0");
			w.cmbRunWfg.setSelectedItem("3 Port");
		});
		runWfg("Lang_Stop");
		assertTrue(ask("GALL").contains(";0;3;500;1;1000;1;700;1;0;0;"), "0 cycles, 3 points, points 1..3 as in the table");
		assertEquals("1", ask("GDAT").split(";")[3]);
		runWfg("Lang_Run");
		edt(() -> w.txtRunCycle.setText("1"));
		runWfg("Lang_Stop");
		waitFor(() -> w.butRunWfg.getText().equals(frm.lang.getString("Lang_Run")), 8000); // the supply ended it

		put(w.tableABC, 0, 1, "0", "0", "0");
		edt(() -> {
			w.txtRunCycle.setText("");
			w.cmbRunWfg.setSelectedIndex(0);
			frm.cpts.sliUVL.setValue(2000);
		});
		click(frm.cpts.butSetOK);
		waitFor(() -> !frm.app.runCmdUWL, 5000);
		reconnect();
		assertEquals(20f, frm.conn.ps.getUwl().getVolt());
		assertEquals(5f, at(frm.tableIPM, 0, 1));
		assertEquals("1", w.txtRunCycle.getText());
		assertEquals("3 Port", w.cmbRunWfg.getSelectedItem());
		assertArrayEquals(new float[] { 5, 10, 7, 1 }, new float[] { at(w.tableABC, 0, 1), at(w.tableABC, 0, 2), at(w.tableABC, 0, 3),
				at(w.tableABC, 1, 3) });
		ask("RUNP0");
		reconnect(); // the supply reports no waveform: the setup still ends
	}

	@Test
	@Order(6)
	void kps6WaveformSendsTenPointsAndRunsOverThePorts() throws Exception {
		click(frm.cpts.butEClear);
		use("KPS-6102");
		assertFalse(frm.cpts.butERun.isEnabled(), "reading the supply's program leaves ETP Run off on an empty table");
		edt(() -> {
			for (int col = 1; col <= 10; col++) {
				w.tableABC.setValueAt("" + (col + 1), 0, col);
				w.tableABC.setValueAt("0.5", 1, col);
				w.tableABC.setValueAt("1", 2, col);
			}
			w.txtRunCycle.setText("1");
			w.cmbRunWfg.setSelectedItem("3 Port");
		});
		runWfg("Lang_Stop");
		assertEquals("2.00,0.500,1;3.00,0.500,1;11.00,0.500,1", ask("PROGram:DATA1?;DATA2?;DATA10?"));
		assertEquals("3,1", ask("PROGram:DATA0?"));
		waitFor(() -> w.butRunWfg.getText().equals(frm.lang.getString("Lang_Run")), 8000); // the supply ended it
		edt(() -> w.txtRunCycle.setText("0"));
		runWfg("Lang_Stop");
		runWfg("Lang_Run");
		assertTrue(ask("SYST:STAT?").endsWith(",0"), "stopped in the supply");

		// no preset chosen (none equals the setting at connect), Set on again after the run: the Runner goes on
		edt(() -> {
			frm.cpts.rbtSetM1.setSelected(false);
			frm.cpts.rbtSetM2.setSelected(false);
			frm.cpts.rbtSetM3.setSelected(false);
		});
		assertTrue(frm.cpts.butMSet.isEnabled());
		click(frm.cpts.butMSet);
		waitFor(() -> !frm.app.runCmdSetM, 5000);
	}

	/** Set through the sliders and the Set button, then the LCD shows the supply's reading. */
	static void set(int volt, int curr, String reply, String v, String a) throws Exception {
		edt(() -> {
			frm.cpts.sliVolt.setValue(volt);
			frm.cpts.sliCurr.setValue(curr);
			frm.cpts.rbtOn.setSelected(true);
		});
		click(frm.cpts.butSetVCO);
		waitFor(() -> !frm.app.runCmdSetVCO, 5000);
		assertEquals(reply, ask(frm.conn.ps.getModel().startsWith("SDP-2") ? "GETS00" : "GETS"));
		waitFor(() -> v.equals(frm.lcd.texts()[0]) && a.equals(frm.lcd.texts()[1]), 8000);
	}

	/** Preset 3 from the slider editor, chosen and set: the supply holds it and makes it the setting. */
	static void preset(int volt, String held) throws Exception {
		slide(frm.tableIPM, 2, volt);
		edt(() -> {
			frm.panTab.setSelectedComponent(find("IPM"));
			frm.tableIPM.changeSelection(2, 0, false, false); // a click on Preset 3
		});
		waitFor(() -> frm.cpts.rbtSetM3.isSelected() && !frm.cpts.rbtSetM1.isSelected() && frm.cpts.butMSet.isEnabled(), 5000);
		click(frm.cpts.butMSet);
		waitFor(() -> !frm.app.runCmdSetM, 5000);
		String g = frm.conn.ps.getModel().startsWith("SDP-2") ? "00" : "";
		assertEquals(held, ask("GETM" + g).substring(12, 18));
		assertEquals(held, ask("GETS" + g));
	}

	@Test
	@Order(7)
	void hcs2Sdp2AndNtpConnectShowTheReadingSetAndTakePresets() throws Exception {
		use("HCS-2302");
		set(120, 25, "120025", "12.0", "1.2");
		preset(90, "090010");
		use("SDP-2210");
		set(120, 50, "120050", "5.00", "0.50");
		preset(910, "091100");
		use("NTP6521");
		set(1234, 2500, "1234;2500", "12.34", "1.234");
		assertNull(find("IPM"));
	}

	static Component find(String name) {
		for (Component c : frm.panTab.getComponents())
			if (name.equals(c.getName()))
				return c;
		return null;
	}
}
