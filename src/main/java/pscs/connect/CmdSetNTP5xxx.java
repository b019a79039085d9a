/*
 * Implements CmdIntf with short fixed-format commands sent through frm.conn.send. Readings come
 * back as ";"-separated integers, which are divided by ps's display format values. Settings go out
 * as four-digit zero-padded integers multiplied by ps's setting format values. Upper limits are
 * taken from ps.getMax(), and the limit setters and program methods return null.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetNTP5xxx implements CmdIntf {
	FrmPSCS frm;

	public CmdSetNTP5xxx(FrmPSCS frm) {
		this.frm = frm;
	}

	@Override
	public int getABCSelected() {
		// Only the first character of the reply is read as the slot number. An empty reply gives
		// 0.
		String readStr = frm.conn.send("GABC");
		if (readStr.length() > 0) {
			return func.getInt(readStr.substring(0, 1));
		}
		return 0;
	}

	@Override
	public String getAll() {
		return frm.conn.send("GALL");
	}

	@Override
	public PairVC getMax() {
		// Without "OK" after position 0, the PairVC is returned as constructed. For example, if
		// the voltage display divisor is 100, a field of 1800 becomes 18.0.
		PairVC vc = new PairVC();
		String readStr = frm.conn.send("GMAX");
		if (readStr.indexOf("OK") > 0) {
			String[] arr = readStr.split(";");
			vc.setVolt(func.getFloat(arr[0])
					/ frm.conn.ps.getVoltFormatDisplay());
			vc.setCurr(func.getFloat(arr[1])
					/ frm.conn.ps.getCurrFormatDisplay());
		}
		return vc;
	}

	@Override
	public String getModel() {
		return frm.app.currConnectInfo.getModel();
	}

	@Override
	public boolean getOutputIsOn() {
		try {
			String str = frm.conn.send("GOUT");
			// An empty or null reply throws inside the try and is reported as output on.
			return str.substring(0, 1).equals("1");
		} catch (Exception e1) {
			return true;
		}
	}

	@Override
	public float[][] getPresetMemory() {
		// 回傳A,B,C 各預存之設定集
		float[][] arrFloat = new float[3][2];
		try {
			String readStr = frm.conn.send("GETS1");
			String[] arr = readStr.split(";");
			if (arr.length > 1) {
				arrFloat[0][0] = func.getFloat(arr[0])
						/ frm.conn.ps.getVoltFormatDisplay();
				arrFloat[0][1] = func.getFloat(arr[1])
						/ frm.conn.ps.getCurrFormatDisplay();
			}

			readStr = frm.conn.send("GETS2");
			arr = readStr.split(";");
			if (arr.length > 1) {
				arrFloat[1][0] = func.getFloat(arr[0])
						/ frm.conn.ps.getVoltFormatDisplay();
				arrFloat[1][1] = func.getFloat(arr[1])
						/ frm.conn.ps.getCurrFormatDisplay();
			}

			readStr = frm.conn.send("GETS3");
			arr = readStr.split(";");
			if (arr.length > 1) {
				arrFloat[2][0] = func.getFloat(arr[0])
						/ frm.conn.ps.getVoltFormatDisplay();
				arrFloat[2][1] = func.getFloat(arr[1])
						/ frm.conn.ps.getCurrFormatDisplay();
			}

		} catch (Exception ex) {
		}

		return arrFloat;
	}

	@Override
	public PairVC getSetting() {
		PairVC vc = new PairVC();
		String readStr = frm.conn.send("GETS");
		if (readStr.indexOf("OK") > 0) {
			String[] arr = readStr.split(";");
			vc.setVolt(func.getFloat(arr[0])
					/ frm.conn.ps.getVoltFormatDisplay());
			vc.setCurr(func.getFloat(arr[1])
					/ frm.conn.ps.getCurrFormatDisplay());
		}
		return vc;
	}

	@Override
	public PairVC getSetting(int abcSelectIndex) {
		PairVC vc = new PairVC();
		// The index is appended to the command, so 2 sends "GETS2".
		String readStr = frm.conn.send("GETS" + abcSelectIndex);
		if (readStr.indexOf("OK") > 0) {
			String[] arr = readStr.split(";");
			vc.setVolt(func.getFloat(arr[0])
					/ frm.conn.ps.getVoltFormatDisplay());
			vc.setCurr(func.getFloat(arr[1])
					/ frm.conn.ps.getCurrFormatDisplay());
		}
		return vc;
	}

	@Override
	public PairVCS getVoltageAndCurrentAndStatus() {
		PairVCS vcs = new PairVCS();
		String readStr = frm.conn.send("GETD");
		// If the reply lacks "OK", GETD is re-sent once.
		if (readStr.indexOf("OK") < 0) {
			readStr = frm.conn.send("GETD");
		}
		try {
			String[] arr = readStr.split(";");
			// At least four fields are needed, otherwise null is returned. A third field of "0"
			// means CV, and any other value means CC.
			if (arr.length <= 3) {
				return null;
			}
			vcs.setVolt(func.getFloat(arr[0])
					/ frm.conn.ps.getVoltFormatDisplay());
			vcs.setCurr(func.getFloat(arr[1])
					/ frm.conn.ps.getCurrFormatDisplay());
			CCCV cccv = (arr[2].equals("0")) ? CCCV.CV : CCCV.CC;
			vcs.setCccv(cccv);
		} catch (Exception ex) {

			return null;
		}
		return vcs;
	}

	@Override
	public float getCurrentUpperLimit() {
		// Both limits come from ps.getMax() rather than from a separate query.
		return frm.conn.ps.getMax().getCurr();
	}

	@Override
	public float getVoltageUpperLimit() {
		return frm.conn.ps.getMax().getVolt();
	}

	@Override
	public String setCurrentUpperLimit(float val) {
		// These two setters send nothing and return null.
		return null;
	}

	@Override
	public String setVoltageUpperLimit(float val) {
		return null;
	}

	@Override
	public String setMemoryIndex(int index) {
		return null;
	}

	@Override
	public String setKeyBoard(boolean lock) {
		if (lock) {
			return frm.conn.send("SESS");
		} else {
			return frm.conn.send("ENDS");
		}
	}

	@Override
	public String setOutput(boolean outputOn) {
		if (outputOn) {
			return frm.conn.send("SOUT1");
		} else {
			return frm.conn.send("SOUT0");
		}
	}

	@Override
	public String setPresetMemory(float[][] arr) {
		// The slot number is followed by two zero-padded fields. With a setting multiplier of 100,
		// 12.5 V becomes "1250". The (int) cast truncates, and values needing more than four
		// digits give longer fields. The three replies are concatenated into the result.
		String rs = "";
		// 送出 A,B,C 各預存之設定集
		rs += frm.conn
				.send("SETD1"
						+ String.format("%04d", (int) (arr[0][0] * frm.conn.ps
								.getVoltFormatSetting()))
						+ String.format("%04d", (int) (arr[0][1] * frm.conn.ps
								.getCurrFormatSetting())));

		rs += frm.conn
				.send("SETD2"
						+ String.format("%04d", (int) (arr[1][0] * frm.conn.ps
								.getVoltFormatSetting()))
						+ String.format("%04d", (int) (arr[1][1] * frm.conn.ps
								.getCurrFormatSetting())));

		rs += frm.conn
				.send("SETD3"
						+ String.format("%04d", (int) (arr[2][0] * frm.conn.ps
								.getVoltFormatSetting()))
						+ String.format("%04d", (int) (arr[2][1] * frm.conn.ps
								.getCurrFormatSetting())));

		return rs;
	}

	@Override
	public String setCurrent(float val) {
		// The target slot is whatever ps.getABCSelected() reports at the time of the call.
		return frm.conn.send("CURR"
				+ frm.conn.ps.getABCSelected()
				+ String.format("%04d", (int) (val * frm.conn.ps
						.getCurrFormatSetting())));
	}

	@Override
	public String setVoltage(float val) {
		String cmd = "VOLT" + frm.conn.ps.getABCSelected()
				+ String.format("%04d", (int) (val * frm.conn.ps.getVoltFormatSetting()));
		
		// Row 0 of tableABC, column slot + 1, is updated before the command is sent, whatever the
		// reply.
		frm.panWFG.tableABC.setValueAt( val + "", 0, frm.conn.ps.getABCSelected() + 1);
		return frm.conn.send(cmd);
	}

	@Override
	public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
		String rs = "";
		// SOUT and the first SETD are each re-sent once after 50 ms if their reply lacks "OK".
		// Here the scales are fixed at 100 and 1000 rather than ps's format values, so 12.5 V and
		// 1.2 A give "SETD12501200".
		int intOutput = (output) ? 1 : 0;
		String line = frm.conn.send("SOUT" + intOutput);
		if (line.indexOf("OK") < 0) {
			try {Thread.sleep(50);} catch (InterruptedException e) {}
			line = frm.conn.send("SOUT" + intOutput);
		}

		line = frm.conn.send("SETD"
				+ String.format("%04d", (int) (volt * 100))
				+ String.format("%04d", (int) (curr * 1000)));
		if (line.indexOf("OK") < 0) {
			try {Thread.sleep(50);} catch (InterruptedException e) {}
			line = frm.conn.send("SETD"
					+ String.format("%04d", (int) (volt * 100))
					+ String.format("%04d", (int) (curr * 1000)));
		}

		// This SETD is sent in every case. Only its reply decides whether ps.setSetting is updated
		// and "OK" is returned.
		line = frm.conn.send("SETD" + String.format("%04d", (int) (volt * 100))
				+ String.format("%04d", (int) (curr * 1000)));

		if (line.indexOf("OK") >= 0) {
			frm.conn.ps.setSetting(new PairVC(volt, curr));
			rs = "OK";
		}
		return rs;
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
