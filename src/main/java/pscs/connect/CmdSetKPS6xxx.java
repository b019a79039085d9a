/*
 * Implements CmdIntf by turning each call into a text command sent through frm.conn.send and
 * parsing the text reply, usually after removing the "OK" token the device adds. The status poll
 * reads one comma-separated line and also feeds the run flag and output flag back into the frame's
 * buttons. getProgram and setProgram move program steps between the device and the frame's tables
 * while disabling the controls that could interfere. Limit commands and program uploads pause with
 * Thread.sleep between sends. Several interface methods return fixed values without contacting the
 * device.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetKPS6xxx implements CmdIntf {
	private FrmPSCS frm;

	public CmdSetKPS6xxx(FrmPSCS frm) {
		this.frm = frm;
	}

	@Override
	public String getAll() {
		return "";
	}

	@Override
	public PairVC getMax() {
		// Returns null when the model string ends in none of the listed suffixes, so callers must
		// handle null. The first suffix that matches wins, and each branch asks ps.getModel()
		// again. For example, a model ending in "6302" gives 32.5 V and 16.0 A.
		PairVC vc = null;
		if (frm.conn.ps.getModel().endsWith("6100")) {
			vc = new PairVC(18.5f, 11.0f);
		} else if (frm.conn.ps.getModel().endsWith("6102")) {
			vc = new PairVC(36.5f, 5.5f);
		} else if (frm.conn.ps.getModel().endsWith("6104")) {
			vc = new PairVC(60.5f, 3.0f);
		} else if (frm.conn.ps.getModel().endsWith("6200")) {
			vc = new PairVC(18.5f, 21.0f);
		} else if (frm.conn.ps.getModel().endsWith("6202")) {
			vc = new PairVC(36.5f, 11.0f);
		} else if (frm.conn.ps.getModel().endsWith("6204")) {
			vc = new PairVC(60.5f, 5.5f);
		} else if (frm.conn.ps.getModel().endsWith("6300")) {
			vc = new PairVC(16.5f, 31.0f);
		} else if (frm.conn.ps.getModel().endsWith("6302")) {
			vc = new PairVC(32.5f, 16.0f);
		} else if (frm.conn.ps.getModel().endsWith("6304")) {
			vc = new PairVC(60.5f, 9.0f);
		} else if (frm.conn.ps.getModel().endsWith("6400")) {
			vc = new PairVC(16.5f, 41.0f);
		} else if (frm.conn.ps.getModel().endsWith("6402")) {
			vc = new PairVC(32.5f, 21.0f);
		} else if (frm.conn.ps.getModel().endsWith("6404")) {
			vc = new PairVC(60.5f, 11.0f);
		} else if (frm.conn.ps.getModel().endsWith("6600")) {
			vc = new PairVC(16.5f, 61.0f);
		} else if (frm.conn.ps.getModel().endsWith("6602")) {
			vc = new PairVC(32.5f, 31.0f);
		} else if (frm.conn.ps.getModel().endsWith("6604")) {
			vc = new PairVC(60.5f, 16.0f);

		}
		return vc;
	}

	@Override
	public String getModel() {
		return null;
	}

	@Override
	public boolean getOutputIsOn() {
		// A reply starting with "1" means on. Any exception, such as a null reply, is reported as
		// output on.
		try {
			String str = frm.conn.send("OUTP?");
			return str.startsWith("1");
		} catch (Exception e1) {
			return true;
		}
	}

	/**
	 * idx counts back from the right end, with 0 being the last character, and len characters are
	 * taken from there. For "10110" with idx 1 and len 1 this is substring(3, 4), which is "1". It
	 * throws when idx is at least the length or when len exceeds idx + 1.
	 */
	String getBit(String line, int idx, int len) {
		return line.substring(line.length() - idx - 1, line.length()
				- idx - 1 + len);
	}

	@Override
	public	String setCurrent(float val) {
		// The float is concatenated as is, so 1.5 becomes "CURR 1.5A".
		return frm.conn.send("CURR " + val + "A");
	}

	@Override
	public String setKeyBoard(boolean lock) {
		if (lock) {
			return frm.conn.send( "SYST:REM");
		} else {
			return frm.conn.send( "SYST:LOC");
		}
	}

	@Override
	public String setOutput(boolean outputOn) {
		frm.conn.send((outputOn) ? "OUTP ON" : "OUTP OFF");
		// Returns "OK" whenever the OUTP? reply is non-empty, whatever state it reports.
		return (frm.conn.send("OUTP?").length() > 0) ? "OK" : "";
	}

	@Override
	public	String setVoltage(float val) {
		frm.conn.send("VOLT " + val + "V");
		// Returns the device's readback of the new setting rather than the reply to the set
		// command.
		return frm.conn.send("VOLT?");
	}

	@Override
	public PairVCS getVoltageAndCurrentAndStatus() {
		PairVCS vcs = new PairVCS();
		// These defaults apply to any trailing field the reply leaves out: CV mode, output on, not
		// running.
		float v = 0f, c = 0f;
		CCCV cccv = CCCV.CV;
		boolean outputOn = true;
		boolean isRun = false;
		String str = frm.conn.send("SYST:STAT?");
		// indexOf(...) > 0 rejects a reply that starts with "OK" or has no "OK", and both cases
		// return null. For a reply such as "12.00,1.50,0,1,0OK", the fields give 12 V, 1.5 A, CV,
		// output on and not running.
		if (str.indexOf("OK") > 0) {
			try {
				str = str.replace("OK", "");
				String[] arr = str.split(",");
				if (arr.length > 0) {
					v = func.getFloat(arr[0]);
				}
				if (arr.length > 1) {
					c = func.getFloat(arr[1]);
				}
				if (arr.length > 2) {
					cccv = (func.getInt(arr[2]) == 1) ? CCCV.CC : CCCV.CV;
				}
				if (arr.length > 3) {
					outputOn = (func.getInt(arr[3]) == 1);
				}
				if (arr.length > 4) {
					isRun = (func.getInt(arr[4]) == 1);
				}

				// The buttons are refreshed only when the run flag changes, not on every poll.
				if (frm.app.isRunWFGing != isRun) {
					frm.app.isRunWFGing = isRun;
					frm.refreshButsEnable(isRun, 0);
				}
				// refresh output button.
				frm.conn.ps.setOutput(outputOn); // 立刻顯示開關OUTPUT狀態
			} catch (NumberFormatException ex) {

			}
			// After a NumberFormatException, the fields parsed before the failure are kept and the
			// rest keep their defaults. The object is still returned, but the run-flag and output
			// updates are skipped.
			vcs.setVolt(v);
			vcs.setCurr(c);
			vcs.setCccv(cccv);
			return vcs;
		}
		return null;
	}

	@Override
	public String setVoltageCurrentOutput(float volt, float curr,
			boolean output) {
		// Writes the values to preset slot 0 and sends the output command. It returns "OK" without
		// checking either reply.
		frm.conn.send("SYSTem:PRESet0 " + volt + "V," + curr + "A");
		frm.conn.send((output) ? "OUTP ON" : "OUTP OFF");

		return "OK";
	}

	@Override
	public float getCurrentUpperLimit() {
		try {
			// The 20 ms pause runs before each limit query or set. An interrupt only cuts the
			// pause short.
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}

		String val = frm.conn.send("CURRent:LIMit?");
		return func.getFloat(val);
	}

	@Override
	public float getVoltageUpperLimit() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}

		String val = frm.conn.send("VOLTage:LIMit?").replace("OK", "");
		return func.getFloat(val);
	}

	@Override
	public String setCurrentUpperLimit(float val) {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
		return frm.conn.send("CURRent:LIMit " + val + "A");
	}

	@Override
	public String setVoltageUpperLimit(float val) {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
		return frm.conn.send("VOLTage:LIMit " + val + "V");
	}

	@Override
	public PairVC getSetting() {
		float v = 0f, c = 0f;
		// Both values come in one reply separated by ";". If the reply does not split into exactly
		// two parts, 0 V and 0 A are returned.
		String line = frm.conn.send("VOLT?;CURR?");
		line = line.replace("OK", "");
		String[] vc = line.split(";");
		if (vc.length == 2) {
			v = func.getFloat(vc[0]);
			c = func.getFloat(vc[1]);
		}
		return new PairVC(v, c);
	}

	@Override
	public PairVC getSetting(int abcSelectIndex) {
		String strV = frm.conn.send("VOLT?");
		// The index is ignored. Each reply is divided by 1000, so "12000" gives 12.0, and an empty
		// reply gives 0.
		float v = (strV.equals("")) ? 0f : func.getFloat(strV) / 1000f;
		String strC = frm.conn.send("CURR?");
		float c = (strC.equals("")) ? 0f : func.getFloat(strC) / 1000f;
		return new PairVC(v, c);
	}

	@Override
	public int getABCSelected() {
		return 0;
	}

	@Override
	public String getProgram() {
		// The run, read, save, clear, firmware and calibration controls are disabled for the
		// duration of the read and re-enabled at the end.
		boolean isITP_Running = true;
		frm.cpts.butSetVCO.setEnabled(!isITP_Running);
		frm.cpts.butERun.setEnabled(!isITP_Running);
		frm.panITP.butRun.setEnabled(!isITP_Running);
		frm.panITP.butRead.setEnabled(!isITP_Running);
		frm.panITP.butSave.setEnabled(!isITP_Running);
		frm.panITP.butClear.setEnabled(!isITP_Running);

		// 更新韌體不要
		if (frm.panUpdateFirmware != null) {
			frm.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Running);
		}
		// 校正不要
		if (frm.panCalibration != null) {
			frm.panCalibration.butPasswdEnter.setEnabled(!isITP_Running);
		}

		int intOK = 0;
		// Steps are read two per query. Each "OK" except the last is turned into ";" so the five
		// replies join into one ";"-separated list of steps. Each step looks like "5.0,1.0,10S",
		// which gives 5 V, 1 A and 10 s, written to rows 0 to 2 of tableABC columns 1 to 10.
		String lineAll = frm.conn.send("PROGram:DATA1?;DATA2?");
		lineAll = lineAll.replace("OK", ";");
		lineAll += frm.conn.send("PROGram:DATA3?;DATA4?");
		lineAll = lineAll.replace("OK", ";");
		lineAll += frm.conn.send("PROGram:DATA5?;DATA6?");
		lineAll = lineAll.replace("OK", ";");
		lineAll += frm.conn.send("PROGram:DATA7?;DATA8?");
		lineAll = lineAll.replace("OK", ";");
		lineAll += frm.conn.send("PROGram:DATA9?;DATA10?");
		lineAll = lineAll.replace("OK", "");
		String[] arrLine = lineAll.split(";");

		if (arrLine.length >= 10) {
			for (int Column = 1; Column <= 10; Column++) {
				String line = arrLine[Column - 1];
				String[] arr = line.split(",");
				if (arr.length >= 3) {
					intOK++;
					float v = func.getFloat(arr[0]);
					float c = func.getFloat(arr[1]);
					int t = func.getInt(arr[2].replace("S", ""));
					frm.panWFG.tableABC.setValueAt(v, 0, Column);
					frm.panWFG.tableABC.setValueAt(c, 1, Column);
					frm.panWFG.tableABC.setValueAt(t, 2, Column);
				}
			}
		}
		frm.panWFG.tableABC.repaint();

		isITP_Running = false;

		frm.cpts.butSetVCO.setEnabled(!isITP_Running);
		frm.runButEnable.refreshERunEnable(); // Run follows the ETP table's own check again
		frm.panITP.butRun.setEnabled(!isITP_Running);
		frm.panITP.butRead.setEnabled(!isITP_Running);
		frm.panITP.butSave.setEnabled(!isITP_Running);
		frm.panITP.butClear.setEnabled(!isITP_Running);

		// 更新韌體不要
		if (frm.panUpdateFirmware != null) {
			frm.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Running);
		}
		// 校正不要
		if (frm.panCalibration != null) {
			frm.panCalibration.butPasswdEnter.setEnabled(!isITP_Running);
		}

		// Returns "OK" only when all ten steps had at least three fields.
		return (intOK == 10) ? "OK" : "";

	}

	@Override
	public String setProgram() {
		// The same controls as in getProgram are locked during the upload.
		boolean isITP_Running = true;
		frm.cpts.butSetVCO.setEnabled(!isITP_Running);
		frm.cpts.butERun.setEnabled(!isITP_Running);
		frm.panITP.butRun.setEnabled(!isITP_Running);
		frm.panITP.butRead.setEnabled(!isITP_Running);
		frm.panITP.butSave.setEnabled(!isITP_Running);
		frm.panITP.butClear.setEnabled(!isITP_Running);

		// 更新韌體不要
		if (frm.panUpdateFirmware != null) {
			frm.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Running);
		}
		// 校正不要
		if (frm.panCalibration != null) {
			frm.panCalibration.butPasswdEnter.setEnabled(!isITP_Running);
		}

		// 先關閉
		frm.conn.send("PROG:SEC OFF");

		// Each of the 20 rows needs non-null cells in columns 1 to 3 of panITP.table. A time of
		// "00:01:30" becomes 90 seconds, and any text without exactly three ":" parts becomes 5.
		// With 250 ms of pauses per row, the rows alone take about 5 s.
		for (int row = 0; row < 20; row++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}

			String volt = frm.panITP.table.getValueAt(row, 1).toString();
			String curr = frm.panITP.table.getValueAt(row, 2).toString();
			String time = frm.panITP.table.getValueAt(row, 3).toString();
			String[] Arr = time.split(":");
			String timeSecond;
			if (Arr.length == 3) {
				timeSecond = ""
						+ (func.getInt(Arr[0]) * 3600
								+ func.getInt(Arr[1]) * 60 + func
								.getInt(Arr[2]));
			} else {
				timeSecond = "5"; // 預設 5秒
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			// 每次傳送一行。
			frm.conn.send("PROG:DATA" + (row + 1) + " " + volt + "V," + curr
					+ "A," + timeSecond + "S");
		}

		// The order is: PROG:SEC OFF, all rows, PROG:SAV after 500 ms, then PROG:SEC ON after 800
		// ms.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		frm.conn.send("PROG:SAV");

		try {
			Thread.sleep(800);
		} catch (InterruptedException e1) {
		}
		frm.conn.send("PROG:SEC ON");

		isITP_Running = false;
		frm.cpts.butSetVCO.setEnabled(!isITP_Running);
		frm.runButEnable.refreshERunEnable(); // Run follows the ETP table's own check again
		frm.panITP.butRun.setEnabled(!isITP_Running);
		frm.panITP.butRead.setEnabled(!isITP_Running);
		frm.panITP.butSave.setEnabled(!isITP_Running);
		frm.panITP.butClear.setEnabled(!isITP_Running);

		// 更新韌體不要
		if (frm.panUpdateFirmware != null) {
			frm.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Running);
		}
		// 校正不要
		if (frm.panCalibration != null) {
			frm.panCalibration.butPasswdEnter.setEnabled(!isITP_Running);
		}

		// Always returns "OK"; no reply is checked.
		return "OK";
	}

	@Override
	public float[][] getPresetMemory() {
		float[][] arr = new float[3][2];
		// The three presets come back in one reply. Turning ";" into "," gives six values in
		// voltage, current order for presets 1 to 3. With fewer than six values, or no "OK" after
		// position 0, all entries stay 0.
		String readStr = frm.conn.send("SYSTem:PRESet1?;PRESet2?;PRESet3?");
		if (readStr.indexOf("OK") > 0) {
			String[] values = readStr.replaceAll(";", ",").split(",");
			if (values.length >= 6) {
				arr[0][0] = func.getFloat(values[0]);
				arr[0][1] = func.getFloat(values[1]);
				arr[1][0] = func.getFloat(values[2]);
				arr[1][1] = func.getFloat(values[3]);
				arr[2][0] = func.getFloat(values[4]);
				arr[2][1] = func.getFloat(values[5]);
			}
		}
		return arr;
	}

	@Override
	public String setMemoryIndex(int index) {
		// 多選協定,這type 命令沒啥意義...
		return "";
	}

	/**
	 * arr needs at least three rows of two values each. Only the reply for preset 3 is returned.
	 */
	@Override
	public String setPresetMemory(float[][] arr) {
		// SYSTem:PRESet1 15V,3A
		// SYSTem:PRESet2 10V,2A
		// SYSTem:PRESet3 5V,30A
		frm.conn.send("SYSTem:PRESet1 " + arr[0][0] + "V," + arr[0][1] + "A");
		frm.conn.send("SYSTem:PRESet2 " + arr[1][0] + "V," + arr[1][1] + "A");
		return frm.conn.send("SYSTem:PRESet3 " + arr[2][0] + "V,"
				+ arr[2][1] + "A");
	}
}
