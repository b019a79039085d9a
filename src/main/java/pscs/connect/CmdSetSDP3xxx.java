/*
 * Drives a power supply with text commands such as "VOLT?", "OUTP ON" and "SYST:STAT?" sent
 * through pscs.conn.send. Values go out as plain decimals with a unit suffix. Replies are read by
 * stripping "OK" and splitting on ";" or ",". Status polling decodes a decimal status word bit by
 * bit with getBit, then updates the cached output state and the app-wide program-running flag.
 * setProgram and getProgram move twenty rows between the panITP table and the supply's program
 * memory, disabling the conflicting buttons for the duration.
 */
package pscs.connect;

import javax.swing.JTable;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetSDP3xxx implements CmdIntf {
	private FrmPSCS pscs;
	public CmdSetSDP3xxx(FrmPSCS frm) {
		pscs = frm;
	}

	@Override
	public String getAll() {
		return "";
	}

	@Override
	public PairVC getMax() {
		// Limits are fixed per model prefix read from the cached model name; any other model
		// yields null.
		PairVC vc = null;
		if (pscs.conn.ps.getModel().startsWith("SDP-3618")) {
			vc = new PairVC(18.2f, 21.5f);
		} else if (pscs.conn.ps.getModel().startsWith("SDP-3636")) {
			vc = new PairVC(36.2f, 11.5f);
		} else if (pscs.conn.ps.getModel().startsWith("SDP-3660")) {
			vc = new PairVC(60.5f, 6.5f);
		}
		return vc;
	}

	@Override
	public String getModel() {
		return null;
	}

	@Override
	public boolean getOutputIsOn() {
		try {
			String str = pscs.conn.send("OUTP?");
			// A reply starting with "1" means on; if the send throws, the output is reported as
			// on.
			return str.startsWith("1");
		} catch (Exception e) {
			return true;
		}
	}

	@Override
	public float[][] getPresetMemory() {
		// Three slots, 18 digits, same packing and null-on-failure rules as the nine-slot variant.
		float[][] arr = new float[3][2];
		String readStr = pscs.conn.send("GETM");
		if (readStr.length() > 18) {
			if (readStr.indexOf("OK") > 0) {
				arr[0][0] = pscs.app.toFloat(readStr.substring(0, 3), 10);
				arr[0][1] = pscs.app.toFloat(readStr.substring(3, 6),
						pscs.conn.ps.getCurrFormatDisplay());
				arr[1][0] = pscs.app.toFloat(readStr.substring(6, 9), 10);
				arr[1][1] = pscs.app.toFloat(readStr.substring(9, 12),
						pscs.conn.ps.getCurrFormatDisplay());
				arr[2][0] = pscs.app.toFloat(readStr.substring(12, 15), 10);
				arr[2][1] = pscs.app.toFloat(readStr.substring(15, 18),
						pscs.conn.ps.getCurrFormatDisplay());
			} else {
				arr = null;
			}
		} else {
			arr = null;
		}
		return arr;
	}

	@Override
	public PairVC getSetting() {
		float v = 0;
		float c = 0;
		String line = pscs.conn.send("VOLT?;CURR?");
		line = line.replace("OK", "");
		// Both queries go in one send, so one reply such as "12.00;3.000OK" yields two parts; any
		// other count leaves both values at 0.
		String[] vc = line.split(";");
		if (vc.length == 2) {
			v = func.getFloat(vc[0]);
			c = func.getFloat(vc[1]);
		}
		return new PairVC(v, c);
	}

	@Override
	public PairVCS getVoltageAndCurrentAndStatus() {

		PairVCS vcs = new PairVCS();
		float v = 0;
		float c = 0;
		CCCV cccv = CCCV.CV;

		// Status:
		String str = pscs.conn.send("SYST:STAT?");
		int i = str.indexOf("OK");
		// A reply with no text before "OK" returns null rather than a zeroed reading.
		if (i > 0) {
			try {
				str = str.replace("OK", "");
				// The decimal status becomes a binary string; for example, 517 gives "1000000101":
				// bit 0 set means CC, bit 2 means output on, and bit 9 means a program is running.
				String sysInfo = Integer.toBinaryString(Integer.valueOf(str,
						10));

				
				boolean isRun = getBit(sysInfo, 9, 1).equals("1");
				// Buttons are refreshed only when the running state changes, not on every poll.
				if (pscs.app.isRunITPing != isRun ) { pscs.app.isRunITPing = isRun; pscs.refreshButsEnable(isRun, 1); }
				
				cccv = getBit(sysInfo, 0, 1).equals("0") ? CCCV.CV
						: CCCV.CC;
				boolean output = getBit(sysInfo, 2, 1).equals("1");
				pscs.conn.ps.setOutput(output);
				
				try {Thread.sleep(20);} catch (InterruptedException e) {}
				
				String line = pscs.conn.send("MEAS:VOLT?;CURR?").replace(
						"OK", "");
				String[] vc = line.split(";");
				if (vc.length == 2) {
					v = func.getFloat(vc[0]);
					c = func.getFloat(vc[1]);
				}
			} catch (NumberFormatException e) {
			}
			// After a NumberFormatException the object is still returned, holding 0 readings and
			// whatever mode was decoded before the failure.
			vcs.setVolt(v);
			vcs.setCurr(c);
			vcs.setCccv(cccv);
			return vcs;
		}
		return null;
	}

	/**
	 * idx counts from the least significant bit at the right end: for "101", idx 0 gives "1" and
	 * idx 1 gives "0".
	 */
	String getBit(String line, int idx, int len) {
		// binary strings carry no leading zeros, so bits beyond the string are 0
		if (line.length() - idx - 1 < 0) {
			return "0";
		}
		return line.substring(line.length() - idx - 1, line.length()
				- idx - 1 + len);
	}

	@Override
	public String setCurrent(float val) {
		// The float is appended with Java's default formatting, so 2.5 becomes "CURR 2.5A".
		return pscs.conn.send("CURR " + val + "A");
	}

	@Override
	public String setMemoryIndex(int index) {
		return pscs.conn.send("RUNM" + index);
	}

	@Override
	public String setKeyBoard(boolean lock) {
		if (lock) {
			return pscs.conn.send("SYST:REM");
		} else {
			return pscs.conn.send("SYST:LOC");
		}
	}

	@Override
	public String setOutput(boolean outputOn) {
		pscs.conn.send((outputOn) ? "OUTP ON" : "OUTP OFF");
		// "OK" is returned whenever the follow-up query gets any non-empty reply, whatever state
		// it reports.
		return (pscs.conn.send("OUTP?").length() > 0) ? "OK" : "";
	}

	@Override
	public String setPresetMemory(float[][] arr) {
		String writeStr = "";
		writeStr += String.format("%03d", (int) (arr[0][0] * 10));
		writeStr += String.format("%03d", (int) (arr[0][1] * pscs.conn.ps
				.getCurrFormatDisplay()));
		writeStr += String.format("%03d", (int) (arr[1][0] * 10));
		writeStr += String.format("%03d", (int) (arr[1][1] * pscs.conn.ps
				.getCurrFormatDisplay()));
		writeStr += String.format("%03d", (int) (arr[2][0] * 10));
		writeStr += String.format("%03d", (int) (arr[2][1] * pscs.conn.ps
				.getCurrFormatDisplay()));

		return pscs.conn.send("PROM" + writeStr);
	}

	@Override
	public String setVoltage(float val) {
		pscs.conn.send("VOLT " + val + "V");
		// The caller receives the supply's answer to "VOLT?", not the reply to the set command.
		return pscs.conn.send("VOLT?");
	}

	@Override
	public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
		pscs.conn.send("VOLT " + volt + "V");
		pscs.conn.send("CURR " + curr + "A");
		pscs.conn.send((output) ? "OUTP ON" : "OUTP OFF");
		// The replies are not checked; the result is always "OK".
		return "OK";
	}

	@Override
	public float getCurrentUpperLimit() {
		try {Thread.sleep(20);} catch (InterruptedException e) {}
		String val = pscs.conn.send("CURRent:LIMit?");
		return func.getFloat(val);
	}

	@Override
	public float getVoltageUpperLimit() {
		try {Thread.sleep(20);} catch (InterruptedException e) {}
		// The 20 ms pause spaces this query from the previous command; "OK" is stripped so that
		// only the number is parsed.
		String val = pscs.conn.send("VOLTage:LIMit?").replace("OK", "");
		return func.getFloat(val);
	}

	@Override
	public String setCurrentUpperLimit(float val) {
		try {Thread.sleep(20);} catch (InterruptedException e) {}
		return pscs.conn.send("CURRent:LIMit " + val + "A");
	}

	@Override
	public String setVoltageUpperLimit(float val) {
		try {Thread.sleep(20);} catch (InterruptedException e) {}
		return pscs.conn.send("VOLTage:LIMit " + val + "V");
	}
	
	@Override
	public PairVC getSetting(int abcSelectIndex) {
		String strV = pscs.conn.send("VOLT?");
		float v;
		if (strV.equals("")) {
			v = 0;
		} else {
			// Replies are divided by 1000, so "12000" gives 12.0; an empty reply gives 0.
			v = func.getFloat(strV) / 1000;
		}

		String strC = pscs.conn.send("CURR?");
		float c;
		if (strC.equals("")) {
			c = 0;
		} else {
			c = func.getFloat(strC) / 1000;
		}

		return new PairVC(v, c);
	}
	@Override
	public int getABCSelected() {
		return 0;
	}

	@Override
	public String setProgram() {
		boolean isITP_Running = true;
		// Buttons that would start another device operation stay disabled until all rows are sent.
		pscs.cpts.butSetVCO.setEnabled(!isITP_Running);
		pscs.cpts.butERun.setEnabled(!isITP_Running);
		pscs.panITP.butRun.setEnabled(!isITP_Running);
		pscs.panITP.butRead.setEnabled(!isITP_Running);
		pscs.panITP.butSave.setEnabled(!isITP_Running);
		pscs.panITP.butClear.setEnabled(!isITP_Running);
		if (pscs.panUpdateFirmware != null)
			pscs.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Running);
		if (pscs.panCalibration != null)
			pscs.panCalibration.butPasswdEnter.setEnabled(!isITP_Running);
		
		// The row writes are bracketed by "PROG:SEC OFF" and "PROG:SEC ON", with "PROG:SAV" issued
		// before re-enabling.
		pscs.conn.send("PROG:SEC OFF");
		
		
		for (int row=0;row<20;row++) {
			try {Thread.sleep(50);} catch (InterruptedException e) {}
			
			String volt = pscs.panITP.table.getValueAt(row, 1).toString();
			String curr = pscs.panITP.table.getValueAt(row, 2).toString();
			String time = pscs.panITP.table.getValueAt(row, 3).toString();
			
			// Column 3 holds h:mm:ss; "1:02:03" becomes 3723 seconds, and any other shape falls
			// back to 5 seconds.
			String[] Arr = time.split(":");
			String timeSecond;
			if (Arr.length == 3) {
				timeSecond = ""+(func.getInt(Arr[0])*3600 + func.getInt(Arr[1])*60 + func.getInt(Arr[2]));
			} else {
				timeSecond = "5";
			}
			
			try {Thread.sleep(200);} catch (InterruptedException e) {}
			// Rows are numbered from 1 on the device, for example "PROG:DATA1 12.0V,1.5A,3723S".
			pscs.conn.send("PROG:DATA"+(row+1)+" "+volt+"V,"+curr+"A,"+timeSecond+"S");
		}
		try {Thread.sleep(500);} catch (InterruptedException e) {}
		pscs.conn.send("PROG:SAV");
		try {Thread.sleep(800);} catch (InterruptedException e) {}
		pscs.conn.send("PROG:SEC ON");
		
		
		
		
		
		isITP_Running = false;
		pscs.cpts.butSetVCO.setEnabled(!isITP_Running);
		pscs.runButEnable.refreshERunEnable(); // Run follows the ETP table's own check again
		pscs.panITP.butRun.setEnabled(!isITP_Running);
		pscs.panITP.butRead.setEnabled(!isITP_Running);
		pscs.panITP.butSave.setEnabled(!isITP_Running);
		pscs.panITP.butClear.setEnabled(!isITP_Running);
		if (pscs.panUpdateFirmware != null)
			pscs.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Running);
		if (pscs.panCalibration != null)
			pscs.panCalibration.butPasswdEnter.setEnabled(!isITP_Running);
	    return "OK";
	}
	
	
	

	@Override
	public String getProgram() {
		boolean isITP_Running = true;
		pscs.cpts.butSetVCO.setEnabled(!isITP_Running);
		pscs.cpts.butERun.setEnabled(!isITP_Running);
		pscs.panITP.butRun.setEnabled(!isITP_Running);
		pscs.panITP.butRead.setEnabled(!isITP_Running);
		pscs.panITP.butSave.setEnabled(!isITP_Running);
		pscs.panITP.butClear.setEnabled(!isITP_Running);
		if (pscs.panUpdateFirmware != null)
			pscs.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Running);
		if (pscs.panCalibration != null)
			pscs.panCalibration.butPasswdEnter.setEnabled(!isITP_Running);
		
		
		JTable table = pscs.panITP.table;
		int intOK = 0;
		String line = "";
		String lineAll = "";
		// Twenty rows are read in four batches of five. The "OK" after each of the first three
		// replies becomes ";" so that the batches join, and the last "OK" is removed.
		lineAll = pscs.conn.send("PROGram:DATA1?;DATA2?;DATA3?;DATA4?;DATA5?");
		lineAll = lineAll.replace("OK", ";");
		lineAll += pscs.conn.send("PROGram:DATA6?;DATA7?;DATA8?;DATA9?;DATA10?");
		lineAll = lineAll.replace("OK", ";");
		lineAll += pscs.conn.send("PROGram:DATA11?;DATA12?;DATA13?;DATA14?;DATA15?");
		lineAll = lineAll.replace("OK", ";");
		lineAll += pscs.conn.send("PROGram:DATA16?;DATA17?;DATA18?;DATA19?;DATA20?");
		lineAll = lineAll.replace("OK", "");
		String[] arrLine = lineAll.split(";");
	    // Without exactly 20 entries the table is left untouched; within them, a row that does not
	    // have three fields is skipped.
	    if (arrLine.length == 20) {
		    for (int row=0;row<20;row++) {
			    line = arrLine[row];
				String[] arr = line.split(",");
				if (arr.length == 3) {
					intOK++;
					
					// For example, "12000,1500,3723" fills 12.0, 1.5 and "1:02:03".
					float v = func.getFloat(arr[0]) / 1000;
					float c = func.getFloat(arr[1]) / 1000;
					int s = func.getInt(arr[2]);
					int h = s/3600;
					int mm = (s%3600)/60;
					int ss = (s%3600)%60;
					
					table.setValueAt(v, row, 1);
					table.setValueAt(c, row, 2);
					table.setValueAt(h+":"+String.format("%02d", mm)+":"+ String.format("%02d", ss), row, 3);
				}
			}		
	    }
	    table.repaint();

		
		isITP_Running = false;
		pscs.cpts.butSetVCO.setEnabled(!isITP_Running);
		pscs.runButEnable.refreshERunEnable(); // Run follows the ETP table's own check again
		pscs.panITP.butRun.setEnabled(!isITP_Running);
		pscs.panITP.butRead.setEnabled(!isITP_Running);
		pscs.panITP.butSave.setEnabled(!isITP_Running);
		pscs.panITP.butClear.setEnabled(!isITP_Running);
		if (pscs.panUpdateFirmware != null)
			pscs.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Running);
		if (pscs.panCalibration != null)
			pscs.panCalibration.butPasswdEnter.setEnabled(!isITP_Running);
				
		// "OK" only when all 20 rows were parsed.
		return (intOK==20)?"OK":"";
	}

}
