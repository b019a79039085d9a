package pscs;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import pscs.connect.Connect;
import pscs.multiple.PanMultiple;
import pscs.wfg.PanWaveFormGenerator;

public class FrmPSCS extends JFrame {

	public Connect conn;

	public APP app = new APP(this);

	int[] runTime;

	String[] tableETP_FieldName ;
	
	public JTable tableETP;
	public JButton butSingle,butMultiple;
	
	public ResourceBundle lang ;
	
	public JPanel panSingle;
	public PanMultiple panMultiple;
	
	SimpleDateFormat timeFormat ;
	
	class Runner implements Runnable {

		
		/**
		 * Returns the device reply; for SSP-8080 only the reply to the last SSWT is kept, while
		 * SSP-9 and KPS-6 concatenate every reply.
		 */
		private String saveSetFuncABC() {
			String strRe = "";
			String cmd = "";
			if (app.currConnectInfo.getModel().equals("SSP-8080")) {
				//通道A-C
				for (int col = 1; col <= 3; col++) {
					// Row 0 holds voltage, row 1 current and the last row the time for each
					// channel column; column 0 is not a channel.
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString());
					int s =  func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());
	
					// Channel numbers on the wire are zero-based (col 1 sends 0). The cast
					// truncates, so with a factor of 100, 12.345 V is sent as 1234.
					conn.send("VOLT" + (col - 1) + String.format("%04d", (int) (v * conn.ps.getVoltFormatDisplay())));
					conn.send("CURR" + (col - 1) + String.format("%04d", (int) (c * conn.ps.getCurrFormatDisplay())));
					strRe = conn.send("SSWT" + (col - 1) + String.format("%03d", s));
				}
				return strRe;
			} else 	if (app.currConnectInfo.getModel().startsWith("SSP-9")) {
				// SSP-9 sends one SWFP per column with voltage and time only; the current read
				// here is not part of the command.
				for (int col = 1; col < panWFG.tableABC.getColumnCount(); col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString()) / conn.ps.getMachines();
					int s =  func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col));
					cmd = "SWFP";
					cmd += String.format("%02d",col); // 通道編號
					cmd += String.format("%04d",(int) (v * conn.ps.getVoltFormatSetting()));//電壓,用%04d
					cmd += String.format("%04d",s);//時間
					strRe += conn.send(cmd);// 發送命令
				}
				return strRe;
			}
			else 	if (app.currConnectInfo.getModel().startsWith("KPS-6")) {
				for (int col = 1; col < panWFG.tableABC.getColumnCount(); col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					// The current is divided by the number of units, so each unit gets an equal
					// share of the table value.
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString()) / conn.ps.getMachines();
					int s =  func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col));
					// Builds plain-text commands such as "PROGram:DATA1 12.0V,2.5A,10S", using the
					// float's own string form.
					cmd = "PROGram:DATA" + col;
					cmd += " " + v + "V,";
					cmd += c + "A,";
					cmd += s + "S";
					strRe += conn.send(cmd);// 發送命令
				}
				return strRe;
			}
			else {
				//通道A-C
				for (int col = 1; col <= 3; col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString());
					int s =  func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());
	
					// Each channel adds 11 digits (4 voltage, 4 current, 3 time), so SETM carries
					// 33 digits for channels A-C in a single send.
					cmd += String.format("%04d",(int) (v * conn.ps.getVoltFormatDisplay()));//電壓
					cmd += String.format("%04d",(int) (c * conn.ps.getCurrFormatDisplay()));//電流
					cmd += String.format("%03d",s);//時間
				}
				return conn.send("SETM" + cmd);
			}
		}

		private String SaveSetTime() {
			String reStr ="";
			//通道0-5
			for (int col = 0; col <= 5; col++) {
				int s =  func.getInt(panWFG.tableTime.getValueAt(0, col).toString());
				// The delay is padded to two digits; values above 99 are sent with more digits.
				reStr += conn.send("SDLT" + col + String.format("%02d",s));
			}
			return reStr;
		}
	}
	
	class RunButEnable{
		private boolean cycle=true;
		private boolean isRunETP=false;
		public boolean isCycle() {
			return cycle;
		}
		public void setCycle(boolean cycle) {
			this.cycle = cycle;
			refreshERunEnable();
		}
		public boolean isRunETP() {
			return isRunETP;
		}
		public void setRunETP(boolean isRunETP) {
			this.isRunETP = isRunETP;
			refreshERunEnable();
		}
		public void refreshERunEnable() {
			// Run is enabled only when no ITP or WFG run is active and both the cycle and ETP
			// flags are set.
			cpts.butERun.setEnabled(!app.isRunITPing && cycle && isRunETP&&!app.isRunWFGing );
		}
	}
	
	public class RunFG1 {
		
		long startTime;
		int rowValid;
		int runCycleCount;
		int currRunCycleIndex;

		long runTime[];
		private long runTotalTime;

		private long oneCycleTime = 0;

		long[] interval = new long[20];

		public int runAllRowIndex;

		void runStop(boolean isRun) {

			refreshButsEnable(isRun, 1);
			if (!isRun) {
				cpts.labStbDesc.setText("");
			}
			app.isRunETP = isRun;
			cpts.butERun.setText((isRun) ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
			// 運作時不可編輯
			tableETP.setEnabled(!isRun);
			runAllRowIndex = 0;
			for (int row = 0; row < tableETP.getRowCount(); row++) {
				tableETP.setValueAt((row+1)+"", row, 0);
			}
		}

		void runStart() {
			// Output and setting are saved before the run so they can be restored afterwards.
			app.oldOutput = conn.ps.getOutput();
			app.oldSettingVC = conn.ps.getSetting();

			int cycle = func.getInt(cpts.txtCycleE.getText());
			// 執行次數
			runCycleCount = func.getInt(cpts.txtCycleE.getText());
			
			
			// 這邊初始化
			oneCycleTime = 0;
			// 有效的時間段數
			rowValid = 0;
			// Column 3 holds h:mm:ss. The first row that fails to parse or has zero time ends the
			// list, so later rows are ignored.
			for (int i = 0; i < tableETP.getRowCount(); i++) {
				long t = 0;
				try {
				    final Date dt = timeFormat.parse(tableETP.getValueAt(i, 3).toString());
				    // Example: 0:01:30 gives 90 seconds.
				    t = dt.getHours() * 60 * 60 + dt.getMinutes() * 60 + dt.getSeconds();
				} catch (ParseException e) { }
				if (t <= 0) {
					break;
				} else {
					interval[i] = t;
					oneCycleTime += t;
					rowValid = i + 1;
				}
			}
			// 運作總時間,與 row 無關,首先是 oneCycleTime,要乘以 run 幾次
			runTotalTime = oneCycleTime * runCycleCount;

			// 只保留有效的時間段
			long[] ts = new long[rowValid];
			for (int i = 0; i < rowValid; i++) {
				ts[i] = interval[i];
			}

			int runRowCount = rowValid * cycle;
			// An endless run precomputes 1000 cycles of end times.
			if (cycle == 0) {
				// 無限大循環
				runTime = new long[rowValid * 1000 + 1];
			} else {
				// 有限循環
				runTime = new long[runRowCount + 1];
			}
			// runTime[0] 為開始時間, runTime[i] 為第 i 段結束的時間
			// 例如, runTime[1]=runTime[0]+ row1 的 secs,runTime[2] = runTime[1]+row2 ..
			runTime[0] = new Date().getTime();
			for (int i = 1; i < runTime.length; i++) {
				// 此段時間+起始時間
				runTime[i] = runTime[i - 1] + ts[(i - 1) % rowValid] * 1000;
			}

			// Called last, because it resets runAllRowIndex and locks the table only after runTime
			// is built.
			runStop(true);
		}

		// 剩餘時間,格式 h:mm:ss
		String getRemainTime() {
			long l = 0;

			int idx = this.runAllRowIndex % rowValid;
			for (int i = 0; i < idx; i++) {
				l += interval[i];
			}

			// Remaining time is the total minus finished cycles (currRunCycleIndex counts from 1)
			// minus the rows already done in this cycle. Example: rows 10 s and 20 s, 2 cycles,
			// cycle 2 at row 2: 60-30-10 = 20 s.
			long rt = runTotalTime - oneCycleTime * (currRunCycleIndex - 1) - l;
			long h = rt / 3600;
			long m = (rt - h * 3600) / 60;
			long s = rt % 60;
			// Hours are not padded: 3725 s prints as 1:02:05.
			return h + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
		}

	}
	
	class TableModelE extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return tableETP_FieldName.length;
		}

		public int getRowCount() {
			return tableETP_data.length;
		}

		public String getColumnName(int col) {
			return tableETP_FieldName[col];
		}

		public Object getValueAt(int row, int col) {
			return tableETP_data[row][col];
		}

		public Class getColumnClass(int c) {
			// The type is taken from row 0, so the table must have at least one row.
			return getValueAt(0, c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			// 第一格不能編輯
			if (col > 0)
				return true;
			else
				return false;
		}

		public void setValueAt(Object value, int row, int col) {
			tableETP_data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}
	
	private void pssetABCSelected(int aBCSelected) {
		conn.ps.setABCSelected(aBCSelected);
		if (aBCSelected == 0) {
			panWFG.rbutA.setSelected(true);
		} else if (aBCSelected == 1) {
			panWFG.rbutB.setSelected(true);
		} else if (aBCSelected == 2) {
			panWFG.rbutC.setSelected(true);
		} else { // D
			panWFG.rbutD.setSelected(true);
		}
	}
	private void pssetMax(PairVC max) {
		// 更新狀態列,然後更改Slider的最大值
		try {
			conn.ps.setMax(max);
			cpts.labStbMaxV.setText(" " + lang.getString("Lang_MaxV") + ": "+ conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(max.getVolt())+ "V ");
			cpts.labStbMaxC.setText(" " + lang.getString("Lang_MaxC") + ": "	+ conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(max.getCurr())+ "A ");
	
			int intMaxVal;
			intMaxVal = (int) (max.getVolt() * conn.ps.getVoltFormatSetting());
			//設定UVL Slider的最大值
			cpts.sliUVL.setMaximum(intMaxVal);
			if (cpts.sliUVL.getValue() > intMaxVal) {
				cpts.sliUVL.setValue(intMaxVal);
			}
			//設定UCL Slider的最大值
			intMaxVal = (int) (max.getCurr() * conn.ps.getCurrFormatSetting());
			if (cpts.sliUCL.getValue() > intMaxVal) {
				cpts.sliUCL.setValue(intMaxVal);
			}
			cpts.sliUCL.setMaximum(intMaxVal);
		}catch(java.lang.NullPointerException ex) {}
	}
	private void pssetSetting(PairVC set) {
		try {
			conn.ps.setSetting(set);
			// 當沒運作時,UI 來設定slider的值
			if (cpts.butERun.getText().equals(lang.getString("Lang_Run"))&&conn.ps.getSetting() != null) {
	            try {
					int intVal = (int) (conn.ps.getSetting().getVolt() * conn.ps.getVoltFormatSetting());
					// Raises the maximum first, so a setting above the current range is not
					// clipped.
					if (intVal > cpts.sliVolt.getMaximum()) {
						cpts.sliVolt.setMaximum(intVal);
					}
					cpts.sliVolt.setValue(intVal);
	
					intVal = (int) (conn.ps.getSetting().getCurr() * conn.ps.getCurrFormatSetting());
					if (intVal > cpts.sliCurr.getMaximum()) {
						cpts.sliCurr.setMaximum(intVal);
					}
					cpts.sliCurr.setValue(intVal);
	            } catch (java.lang.ClassCastException|java.lang.NullPointerException ex) { }				
			}			
		}catch(java.lang.NullPointerException ex) {}
	}
	private void pssetUwl(PairVC uwl) {
		conn.ps.setUwl(uwl);

		try {
			int intVoltMin = (int) (conn.ps.getMin().getVolt() * conn.ps.getVoltFormatSetting());
			int intUVL = (int) (conn.ps.getUwl().getVolt() * conn.ps.getVoltFormatSetting());
			//SliVoltage是否>UVL ? 
			if(cpts.sliVolt.getValue() > intUVL) {
				cpts.sliVolt.setValue(intUVL);
			}
			cpts.sliVolt.setMinimum(intVoltMin);
			cpts.sliVolt.setMaximum(intUVL);
			refreshSliVolt_UI();

			//設定UVL Slider 
			cpts.sliUVL.setValue(intUVL);
			// For SSP-9 the UVL slider cannot go below 1 V in setting units.
			cpts.sliUVL.setMinimum(conn.ps.getModel().startsWith("SSP-9") ? 1*conn.ps.getVoltFormatSetting(): intVoltMin);
			if(cpts.sliUVL.getMaximum() < intUVL) {
				cpts.sliUVL.setMaximum(intUVL);
			}
			refreshSliUVL_UI();

			int intCurrMin = (int) (conn.ps.getMin().getCurr() * conn.ps.getCurrFormatSetting());
			int intUCL = (int) (conn.ps.getUwl().getCurr() * conn.ps.getCurrFormatSetting());
			
			//SliCurr是否 > UCL ?
			if(cpts.sliCurr.getValue() > intUCL) {
				cpts.sliCurr.setValue(intUCL);
			}
			cpts.sliCurr.setMinimum(intCurrMin);
			cpts.sliCurr.setMaximum(intUCL);
				
			cpts.sliCurr.setMajorTickSpacing(cpts.sliCurr.getMaximum());
			refreshSliCurr_UI();
			
			//設定UCL Slider的Min/Max
			cpts.sliUCL.setMinimum(conn.ps.getModel().startsWith("SSP-9") ? 250: 0);
			if(cpts.sliUCL.getMaximum() <intUCL){
				cpts.sliUCL.setMaximum(intUCL);
			}
			cpts.sliUCL.setValue(intUCL);
			refreshSliUCL_UI();
		}catch(java.lang.NullPointerException ex) {
		}
	}
	private void refreshSliVolt_UI() {
		//設定SliVoltage標籤的Min/Max
		try {
			cpts.labLetSetVoltVal_Min.setText(
					conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).
					format( conn.ps.getMin().getVolt() * conn.ps.getVoltFormatSetting()/conn.ps.getVoltFormatSetting()));
			cpts.labLetSetVoltVal_Max.setText(
					conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).
					format((float) cpts.sliVolt.getMaximum() / conn.ps.getVoltFormatSetting()));
			Hashtable<Integer, JLabel> labs = new Hashtable<Integer, JLabel>();
			labs.put(cpts.sliVolt.getMinimum(),cpts.labLetSetVoltVal_Min);
			labs.put(cpts.sliVolt.getMaximum(),cpts.labLetSetVoltVal_Max);
			// Tick spacing equals the span, so ticks fall only at the two labelled ends.
			cpts.sliVolt.setMajorTickSpacing(cpts.sliVolt.getMaximum()-cpts.sliVolt.getMinimum());
			cpts.sliVolt.setLabelTable(labs);
			
		}catch (java.lang.NullPointerException e) {
		}
	}
	private void refreshSliCurr_UI() {
		//設定SliCurr標籤的Min/Max
		try {
			Hashtable<Integer, JLabel> labs = new Hashtable<Integer, JLabel>();
			cpts.labLetSetCurrVal_Min.setText(
					conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).
					format((float) cpts.sliCurr.getMinimum() / conn.ps.getCurrFormatSetting()));
			cpts.labLetSetCurrVal_Max.setText(
					conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).
					format((float) cpts.sliCurr.getMaximum() / conn.ps.getCurrFormatSetting()));
			labs.put(cpts.sliCurr.getMinimum(),cpts.labLetSetCurrVal_Min);
			labs.put(cpts.sliCurr.getMaximum(),cpts.labLetSetCurrVal_Max);
			cpts.sliCurr.setLabelTable(labs);
			
		} catch (java.lang.NullPointerException e) {}
	}
	private void refreshSliUVL_UI() {
		//設定SliUVL標籤的Min/Max
		try {
			Hashtable<Integer, JLabel> labs = new Hashtable<Integer, JLabel>();
			JLabel labMin = new JLabel(
					conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).
					format((float) cpts.sliUVL.getMinimum() / conn.ps.getVoltFormatSetting()));
			JLabel labMax = new JLabel(
					conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).
					format((float) cpts.sliUVL.getMaximum() / conn.ps.getVoltFormatSetting()));
			labs.put(cpts.sliUVL.getMinimum(),labMin);
			labs.put(cpts.sliUVL.getMaximum(),labMax);

			cpts.sliUVL.setMajorTickSpacing(cpts.sliUVL.getMaximum()-cpts.sliUVL.getMinimum());
			cpts.sliUVL.setLabelTable(labs);
			cpts.labStbUVL.setText(" " + lang.getString("Lang_UVL") + ": "+ conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(conn.ps.getUwl().getVolt())+ "V ");
		}catch (java.lang.NullPointerException e) {
		}
	}
	private void refreshSliUCL_UI() {
		//設定SliUCL標籤的Min/Max
		try {
			Hashtable<Integer, JLabel> labs = new Hashtable<Integer, JLabel>();
			JLabel labMin = new JLabel(conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format((float) cpts.sliUCL.getMinimum() / conn.ps.getCurrFormatSetting()));
			JLabel labMax = new JLabel(conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format((float) cpts.sliUCL.getMaximum() / conn.ps.getCurrFormatSetting()));
			labs.put(cpts.sliUCL.getMinimum(), labMin);
			labs.put(cpts.sliUCL.getMaximum(), labMax);
			cpts.sliUCL.setLabelTable(labs);
			cpts.labStbUCL.setText(" " + lang.getString("Lang_UCL") + ": "+ conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getUwl().getCurr())+ "A ");
		}catch (java.lang.NullPointerException e) {
		}
	}
	private void pssetMachines(int machines) {
		conn.ps.setMachines(machines);
		cpts.labStbUnits.setText(" " + lang.getString("Lang_Units") + ": "+ conn.ps.getMachines() + " ");
	}
	
	private void pssetChannel(int channel) {
		conn.ps.setChannel(channel);
		// Each range sets its own maximum (16 V/5 A, 27 V/3 A, 36 V/2.2 A); other values change
		// only the stored channel.
		if (channel == 0)  {
			panWFG.rbut16.setSelected(true);
			pssetMax(new PairVC(16, 5));
		} else if (channel == 1) {
			panWFG.rbut27.setSelected(true);
			pssetMax(new PairVC(27, 3));
		} else if (channel == 2) {
			panWFG.rbut36.setSelected(true);
			pssetMax(new PairVC(36, (float) 2.2));
		}
	}
	
	public void showWindowsMultiple(boolean isMultiple) {
		panMultiple.setVisible(isMultiple);
		panSingle.setVisible(!isMultiple);
		butSingle.setEnabled(isMultiple);
		butMultiple.setEnabled(!isMultiple);
		// The panel being shown is added to the frame on every switch.
		this.add((isMultiple)?panMultiple:panSingle);
	}
	
	public PanWaveFormGenerator panWFG;
	public Cpts cpts;
	
}
