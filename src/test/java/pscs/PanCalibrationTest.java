/*
 * Runs the calibration tab of one FrmPSCS against a Sim started with a password, covering a full
 * calibration, a cancelled one and a refused password. Each test first unlocks. The full run waits
 * for the supply to ask for four voltage points and then four current points. For each point it
 * types a reading into the asked cell and presses Next. The stored values are then read back with
 * CAL:DATA?.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/** The calibration tab of the program connected to the simulated SDP-3618 of stubs/ (needs a DISPLAY, e.g. Xvfb). */
class PanCalibrationTest {
	static Sim sim;
	static FrmPSCS frm;
	static PanCalibration cal;

	@BeforeAll
	static void start() throws Exception {
		// The pass option sets the password that unlock has to match.
		sim = new Sim("SDP-3618", "pass=1234");
		frm = sim.start();
		cal = frm.panCalibration;
	}

	@AfterAll
	static void stop() throws Exception {
		sim.close();
	}

	static void waitFor(BooleanSupplier f) throws Exception {
		Sim.waitFor(f, 15000);
	}

	static void click(JButton but) throws Exception {
		Sim.edt(but::doClick);
	}

	/** Types the password and presses Enter Password; the field is disabled until the reply is handled. */
	static void unlock(String pw) throws Exception {
		Sim.edt(() -> cal.txtPasswd.setText(pw));
		click(cal.butPasswdEnter);
		waitFor(() -> cal.txtPasswd.isEnabled());
	}

	/** Types the reading into the Output cell the supply asks for and presses Next. */
	static void next(String reading) throws Exception {
		// getEditorComponent is null unless a cell is being edited, so this relies on the tab
		// having opened the asked cell for editing.
		Sim.edt(() -> ((JTextField) (cal.dtmNow == cal.dtmV ? cal.tableV : cal.tableC)
				.getEditorComponent()).setText(reading));
		click(cal.butNext);
	}

	static String data() {
		// Removing OK leaves only the comma-separated values to compare.
		return frm.conn.send("CAL:DATA?").replace("OK", "");
	}

	@Test
	void fullCalibrationLeavesTheTypedReadingsInTheSupply() throws Exception {
		unlock("1234");
		assertTrue(cal.butStartCalibration.isEnabled());
		click(cal.butStartCalibration);
		String[] readings = { "1.801", "7.203", "12.598", "18.010", "1.002", "3.998", "7.004", "10.010" };
		for (int i = 0; i < readings.length; i++) {
			// Readings 0–3 go to the voltage rows 0–3 and readings 4–7 to the current rows; i = 4
			// is current row 0.
			DefaultTableModel dtm = i < 4 ? cal.dtmV : cal.dtmC;
			int row = i % 4;
			waitFor(() -> cal.butNext.isEnabled() && cal.dtmNow == dtm && cal.rowNow == row);
			assertNotNull(dtm.getValueAt(row, 1), "the point set by the supply is shown");
			next(readings[i]);
		}
		waitFor(() -> cal.butStartCalibration.isEnabled());
		assertFalse(frm.conn.ps.isCalibration());
		assertFalse(cal.butFinish.isEnabled());
		// The readings come back in the order they were typed, joined by commas.
		assertEquals(String.join(",", readings), data());
	}

	@Test
	void cancelEndsCalibrationWithoutSaving() throws Exception {
		unlock("1234");
		// Taken before starting, so the comparison shows that cancelling kept the one typed
		// reading out of the supply.
		String before = data();
		click(cal.butStartCalibration);
		waitFor(() -> cal.butNext.isEnabled());
		next("9.999");
		waitFor(() -> cal.butNext.isEnabled() && cal.rowNow == 1);
		click(cal.butCancel);
		waitFor(() -> cal.butStartCalibration.isEnabled());
		assertFalse(frm.conn.ps.isCalibration());
		assertEquals(before, data());
	}

	@Test
	void wrongPasswordLeavesTheControlsLocked() throws Exception {
		unlock("4321");
		// unlock still returns with the wrong password, because it waits only for the field to be
		// enabled again.
		assertFalse(cal.butStartCalibration.isEnabled());
		assertFalse(cal.butPasswdChange.isEnabled());
		assertFalse(cal.butRecovery.isEnabled());
	}
}
