/*
 * Tests the core rules: model names map to a supply family, numbers are read from reply text, a
 * setting is cut back to the upper limit, and factory-mode events fire only on a change. The GUI
 * tests share one frame. frame() builds it on first use, after saving the bytes of every file in
 * Sim.FILES, and restore() writes those bytes back after all tests. The frame gets model HCS-3102
 * with limits of 10 V and 2 A.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import pscs.bean.BeanConnectInfo;
import pscs.enums.EnmSerial;
import pscs.powerSupply.PowerSupply;

class CoreRulesTest {

	@Test
	void modelPrefixGivesFamilyInOrder() {
		BeanConnectInfo b = new BeanConnectInfo();
		// Lower-case input still gives SSP8080.
		b.setModel("ssp-8080");
		assertEquals(EnmSerial.SSP8080, b.getSerial());
		b.setModel("SSP-9081");
		assertEquals(EnmSerial.SSP9XXX, b.getSerial());
		b.setModel("SSP-8160");
		assertEquals(EnmSerial.SSP8XXX, b.getSerial());
		b.setModel("XYZ-1");
		assertEquals(EnmSerial.SSP8XXX, b.getSerial(), "an unknown model keeps the family");
		assertEquals("XYZ-1", b.getModel());
	}

	@Test
	void numbersAreReadFromReplies() {
		// A comma works as the decimal point and the unit letters are dropped. "500mA" gives 500,
		// not 0.5.
		assertEquals(12.5f, func.getFloat("12,50V"));
		assertEquals(500f, func.getFloat("500mA"));
		// getInt rounds 2.5 up to 3.
		assertEquals(3, func.getInt("2.5"));
		assertEquals(0f, func.getFloat("ERR"));
	}

	@Test
	void settingIsClampedToUpperLimit() {
		PowerSupply ps = new PowerSupply();
		ps.setUwl(new PairVC(10f, 2f));
		PairVC set = new PairVC(12f, 1.5f);
		ps.setSetting(set);
		// The passed object itself is changed: 12 V is cut to the 10 V limit, while 1.5 A is under
		// 2 A and stays.
		assertEquals(10f, set.getVolt());
		assertEquals(1.5f, ps.getSetting().getCurr());
	}

	@Test
	void factoryModeNotifiesOnlyOnChange() {
		PowerSupply ps = new PowerSupply();
		// The count is kept in an array so the lambda can change it.
		int[] calls = { 0 };
		ps.addMyEventListener(e -> {
			calls[0]++;
			assertTrue(e.isFactoryMode());
		});
		ps.setFactoryMode(true);
		// The same value again sends no event, so only one call is counted.
		ps.setFactoryMode(true);
		assertEquals(1, calls[0]);
	}

	static FrmPSCS frm;
	static List<byte[]> files = new ArrayList<>();

	/** The program without its Runner and supply (needs a DISPLAY): limits 10 V and 2 A, minimum 1 V. */
	static FrmPSCS frame() throws Exception {
		if (frm == null) {
			// Starts at files.size() so files already saved are not read again.
			for (int i = files.size(); i < Sim.FILES.length; i++)
				files.add(Files.readAllBytes(Sim.FILES[i]));
			new PowerSupply().setSetting(new PairVC()); // the setting is static: none, as at a start
			frm = new FrmPSCS(false);
			Sim.waitFor(() -> frm.app.isRunNewPort(), 10000); // the saved connection is chosen
			frm.conn.ps.setModel("HCS-3102");
			frm.conn.ps.setUwl(new PairVC(10f, 2f));
		}
		return frm;
	}

	@AfterAll
	static void restore() throws Exception {
		for (int i = 0; i < files.size(); i++)
			Files.write(Sim.FILES[i], files.get(i));
	}

	/** Types the text; then a key goes up, or the field is left (the frame is not shown: straight to its listeners). */
	static float typed(JTextField t, String text, boolean leave) throws Exception {
		// The array carries the result out of the lambda run on the event thread.
		float[] r = { 0 };
		Sim.edt(() -> {
			t.setText(text);
			if (leave)
				for (FocusListener l : t.getFocusListeners())
					l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
			else
				for (KeyListener l : t.getKeyListeners())
					l.keyReleased(new KeyEvent(t, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
			// The text is read after the listeners ran, so it is the cut-back value, not the typed
			// one.
			r[0] = func.getFloat(t.getText());
		});
		return r[0];
	}

	@Test
	void typedSettingsAreCutBackToTheLimitsWhileTypingAndOnLeavingTheField() throws Exception {
		FrmPSCS f = frame();
		assertEquals(10f, typed(f.cpts.txtSetV, "12.5", false));
		assertEquals(7.5f, typed(f.cpts.txtSetV, "7.5", false));
		assertEquals(2f, typed(f.cpts.txtSetC, "3", false));
		assertEquals(10f, typed(f.cpts.txtSetV, "12.5", true));
		assertEquals(2f, typed(f.cpts.txtSetC, "3", true));
	}

	@Test
	void presetSetIsEnabledOnlyWhenTheChosenPresetIsInsideTheLimitsAndThePower() throws Exception {
		FrmPSCS f = frame();
		f.conn.ps.setMaxPower(15f);
		// volts, amps, enabled: above the 1 V minimum, up to UVL; above 0 A, up to UCL; up to 15 W
		float[][] cases = { { 5, 1, 1 }, { 1, 1, 0 }, { 10.5f, 1, 0 }, { 5, 0, 0 }, { 5, 2.5f, 0 }, { 10, 2, 0 }, { 7.5f, 2, 1 } };
		Sim.edt(() -> {
			f.cpts.rbtSetM1.setSelected(true);
			for (float[] c : cases) {
				f.tableIPM.setValueAt(c[0], 0, 1);
				f.tableIPM.setValueAt(c[1], 0, 2);
				f.tableIPM.isCellEditable(0, 1); // asked on every edit, it re-checks Set
				assertEquals(c[2] == 1, f.cpts.butMSet.isEnabled(), Arrays.toString(c));
			}
			// Preset 2 gets 12 V, which is above the 10 V UVL.
			f.tableIPM.setValueAt(12f, 1, 1);
			f.cpts.rbtSetM1.setSelected(false);
			f.cpts.rbtSetM2.doClick();
			assertFalse(f.cpts.butMSet.isEnabled(), "preset 2 is above UVL");
			f.cpts.rbtSetM2.setSelected(false);
			f.tableIPM.isCellEditable(0, 1);
			assertFalse(f.cpts.butMSet.isEnabled(), "no preset chosen");
		});
	}
}
