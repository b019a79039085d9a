/*
 * Drives a power supply through six-character commands, each four letters followed by "00", sent
 * with pscs.conn.send, and parses the fixed-width digit replies. Values travel as three-digit
 * integers: voltage times 10, and current times the connected supply's current factor from
 * pscs.conn.ps. A reply counts as valid when it contains "OK" after the data digits. Failures
 * yield an empty PairVC, null or 0 depending on the method. setOutput and setVoltageCurrentOutput
 * also update the cached state on pscs.conn.ps after an accepted reply.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetSDP2xxx implements CmdIntf {
	private FrmPSCS pscs;
	
	public CmdSetSDP2xxx(FrmPSCS frm) {
		pscs = frm;
	}
	

	public String getAll() {
		return null;
	}

	public PairVC getMax() {
		PairVC vc = new PairVC();
		String readStr = pscs.conn.send("GMAX00");
		// Requiring "OK" at index 6 or later guarantees the six digits that the substrings read.
		// For example, "180050OK" with a current factor of 10 gives 18.0 V and 5.0 A.
		if (readStr.indexOf("OK")>=6) {
			vc.setVolt(func.getFloat(readStr.substring(0, 3))/10);
			vc.setCurr(func.getFloat(readStr.substring(3,6))/pscs.conn.ps.getCurrFormatDisplay());
		}
		return vc;
	}

	public String getModel() {
		return pscs.conn.send("GMOD00");
	}

	public boolean getOutputIsOn() {
		String readStr = pscs.conn.send("GPAL00");
		// Length above 67 guarantees index 66 exists; that character is "1" only when the output
		// is on.
		if (readStr.length()>67) {
			String outputFlag = readStr.substring(66, 67).equals("1")?"1":"0";
			return outputFlag.equals("1");
		}
		return false;
	}

	public float[][] getPresetMemory() {
		// Nine voltage/current slots are packed as 54 digits, three per value, so slot n starts at
		// 6n. A short reply or one without "OK" returns null instead of a partly filled array.
		float[][] arr = new float[9][2];
		String readStr = pscs.conn.send("GETM00");
		if (readStr.length()>54) {
			if (readStr.indexOf("OK")>0) {
				arr[0][0] = pscs.app.toFloat(readStr.substring(0, 3), 10);
				arr[0][1] = pscs.app.toFloat(readStr.substring(3, 6), pscs.conn.ps.getCurrFormatDisplay());
				arr[1][0] = pscs.app.toFloat(readStr.substring(6, 9), 10);
				arr[1][1] = pscs.app.toFloat(readStr.substring(9, 12), pscs.conn.ps.getCurrFormatDisplay());
				arr[2][0] = pscs.app.toFloat(readStr.substring(12, 15), 10);
				arr[2][1] = pscs.app.toFloat(readStr.substring(15, 18), pscs.conn.ps.getCurrFormatDisplay());
				arr[3][0] = pscs.app.toFloat(readStr.substring(18, 21), 10);
				arr[3][1] = pscs.app.toFloat(readStr.substring(21, 24), pscs.conn.ps.getCurrFormatDisplay());
				arr[4][0] = pscs.app.toFloat(readStr.substring(24, 27), 10);
				arr[4][1] = pscs.app.toFloat(readStr.substring(27, 30), pscs.conn.ps.getCurrFormatDisplay());
				arr[5][0] = pscs.app.toFloat(readStr.substring(30, 33), 10);
				arr[5][1] = pscs.app.toFloat(readStr.substring(33, 36), pscs.conn.ps.getCurrFormatDisplay());
				arr[6][0] = pscs.app.toFloat(readStr.substring(36, 39), 10);
				arr[6][1] = pscs.app.toFloat(readStr.substring(39, 42), pscs.conn.ps.getCurrFormatDisplay());
				arr[7][0] = pscs.app.toFloat(readStr.substring(42, 45), 10);
				arr[7][1] = pscs.app.toFloat(readStr.substring(45, 48), pscs.conn.ps.getCurrFormatDisplay());
				arr[8][0] = pscs.app.toFloat(readStr.substring(48, 51), 10);
				arr[8][1] = pscs.app.toFloat(readStr.substring(51, 54), pscs.conn.ps.getCurrFormatDisplay());
			} else {
				arr = null;
			}
		} else {
			arr = null;
		}
		return arr;
	}

	public PairVC getSetting() {
		PairVC vc = new PairVC();
		String readStr = pscs.conn.send("GETS00");
		if (readStr.indexOf("OK")>0) {
			// Settings are scaled by the setting factors, not by the display factors used
			// elsewhere.
			vc.setVolt(func.getFloat(readStr.substring(0, 3))/pscs.conn.ps.getVoltFormatSetting());
			vc.setCurr(func.getFloat(readStr.substring(3,6))/pscs.conn.ps.getCurrFormatSetting());
		}
		return vc;
	}

	public PairVCS getVoltageAndCurrentAndStatus() {
		PairVCS vcs = new PairVCS();
		String readStr = pscs.conn.send("GETD00");
		// One retry is made; the second reply is parsed even if it also lacks "OK", and any
		// exception while slicing it makes the method return null.
		if (readStr.indexOf("OK")<0) {
			readStr = pscs.conn.send("GETD00");
		}
		try {
			vcs.setVolt(func.getFloat(readStr.substring(0, 3))/10);
			// The current field is three digits (4–7) when the factor is 10 and four digits (4–8)
			// otherwise; character 3 is skipped either way.
			if (pscs.conn.ps.getCurrFormatDisplay()==10) {
				vcs.setCurr(func.getFloat(readStr.substring(4,7))/pscs.conn.ps.getCurrFormatDisplay());
			} else {
				vcs.setCurr(func.getFloat(readStr.substring(4,8))/pscs.conn.ps.getCurrFormatDisplay());
			}
			CCCV cccv = null;
			
			String wStatus = readStr.substring(8,9); 
			// Only a "0" status maps to CV; any other character leaves the mode null.
			if (wStatus.equals("0")) cccv = CCCV.CV;
			
			vcs.setCccv(cccv);
		} catch (Exception e) {
			vcs = null;
		}
		return vcs;
	}

	public float getCurrentUpperLimit() {
		// Taken from the cached maximum on pscs.conn.ps; no command is sent.
		return pscs.conn.ps.getMax().getCurr();
	}

	public float getVoltageUpperLimit() {
		String str = pscs.conn.send("GOVP00");
		if (str.indexOf("OK")>0) {
			return func.getFloat(str.substring(0, 3))/10;
		} else {
			return 0;
		}
	}

	public String setCurrent(float val) {
		// The cast truncates and %03d pads, so 1.234 A with a factor of 100 becomes "123", and
		// 0.05 becomes "005".
		return pscs.conn.send("CURR00"+String.format("%03d", (int) (val * pscs.conn.ps.getCurrFormatDisplay())));
	}

	public String setCurrentUpperLimit(float val) {
		return pscs.conn.send("SOCP00"+String.format("%03d", (int) (val * pscs.conn.ps.getCurrFormatDisplay())));
	}

	public String setMemoryIndex(int index) {
		return pscs.conn.send("RUNM00"+index);
	}

	public String setKeyBoard(boolean lock) {
		if (lock) {
			return pscs.conn.send("SESS00");
		} else {
			return pscs.conn.send("ENDS00");
		}
	}

	public String setOutput(boolean outputOn) {
		// "SOUT000" switches the output on and "SOUT001" switches it off; the cache is updated
		// only on an exact "OK" reply.
		String ret = pscs.conn.send( (outputOn) ? "SOUT000" : "SOUT001");
		if (ret.equals("OK")) pscs.conn.ps.setOutput(outputOn);
		return ret;
	}

	public String setPresetMemory(float[][] arr) {
		String writeStr = "";
		// Only the first three slots are written, as 18 digits after "PROM00".
		writeStr += String.format("%03d",(int) (arr[0][0]*10));
		writeStr += String.format("%03d",(int) (arr[0][1]*pscs.conn.ps.getCurrFormatDisplay()));
		writeStr += String.format("%03d",(int) (arr[1][0]*10));
		writeStr += String.format("%03d",(int) (arr[1][1]*pscs.conn.ps.getCurrFormatDisplay()));
		writeStr += String.format("%03d",(int) (arr[2][0]*10));
		writeStr += String.format("%03d",(int) (arr[2][1]*pscs.conn.ps.getCurrFormatDisplay()));

		return pscs.conn.send("PROM00"+writeStr);
	}

	public String setVoltage(float val) {
		// 12.5 V becomes "VOLT00125".
		return pscs.conn.send("VOLT00"+String.format("%03d", (int) (val*10)));
	}

	public String setVoltageCurrentOutput(float volt, float curr, boolean output) {

		String ret = "";
		ret += setVoltage(volt);
		try {Thread.sleep(50);} catch (InterruptedException e) {}
		ret += setCurrent(curr);
		try {Thread.sleep(50);} catch (InterruptedException e) {}
		// The concatenated replies are exactly 4 characters long when both were "OK", and only
		// then is the new setting cached.
		if (ret.length()==4)
			pscs.conn.ps.setSetting(new PairVC(volt,curr));
		ret += setOutput(output);
		return ret;
	}

	public String setVoltageUpperLimit(float val) {
		return pscs.conn.send("SOVP00"+String.format("%03d",(int) (val*10)));
	}


	public PairVC getSetting(int abcSelectIndex) {
		return null;
	}


	public int getABCSelected() {
		return 0;
	}


	@Override
	public String setProgram() {
		return null;
	}


	@Override
	public String getProgram() {
		return null;
	}

}
