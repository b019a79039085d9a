package pscs;
import java.awt.Dimension;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import pscs.connect.Connect;
import pscs.connect.editConnectName.PanConnectTableEdit;
import pscs.publics.ComboBox_String;
import pscs.wfg.PanWaveFormGenerator;

public class FrmPSCS extends JFrame {
	public APP app = new APP(this);

	String version = "";
	String versionDevelog = "V0.0.1";

	String[] tableETP_FieldName;
	String[] tableIPM_FieldName;

	public JTable tableETP;
	public JTable tableIPM;

	MyButton butEditConnect;

	public PanCalibration panCalibration;

	ComboBox_String cmbLanguage;

	public Connect conn;

	public ResourceBundle lang;

	JTabbedPane panTab;

	PanConnectTableEdit panConnectTableEdit;

	public PanWaveFormGenerator panWFG;
	public PanInternalTimedProgram panITP;

	public PanUpdateFirmware panUpdateFirmware;

	public Cpts cpts;

	public RunFG1 runFG1;

	Map<String, String> mapLang;

	/**
	 * Rewrites every visible text from the current lang bundle. It also rebuilds status-bar values
	 * and preset labels from conn.ps, so it needs calling again after the connected model changes,
	 * not only after a language change.
	 */
	private void refreshLanguage() {
		cpts.labSetVolt.setText(lang.getString("Lang_Voltage") + ":");
		cpts.labSetCurr.setText(lang.getString("Lang_Current") + ":");
		cpts.labSetOutput.setText(lang.getString("Lang_Output") + ":");
		cpts.rbtOn.setText(lang.getString("Lang_On"));
		cpts.rbtOff.setText(lang.getString("Lang_Off"));
		cpts.butSetVCO.setText(lang.getString("Lang_Set"));
		cpts.butSetVCO.setToolTipText(lang.getString("Lang_Set"));

		cpts.butSave.setToolTipText(lang.getString("Lang_Save"));
		cpts.butOpen.setToolTipText(lang.getString("Lang_Open"));
		cpts.butPrint.setToolTipText(lang.getString("Lang_Print"));

		cpts.labDescW.setText(lang.getString("Lang_Wave_Form_Generator_Description") + ":");
		cpts.labDescI.setText(lang.getString("Lang_Internal_Timed_Program_Description") + ":");
		cpts.labDescE.setText(lang.getString("Lang_External_Timed_Program_Description") + ":");
		cpts.labDescM.setText(lang.getString("Lang_Internal_Preset_Memory_Description") + ":");
		cpts.labDescL.setText(lang.getString("Lang_Data_Log_Description") + ":");
		cpts.labRunFrom.setText(lang.getString("Lang_Run_From") + ":");
		cpts.labRunTo.setText(lang.getString("Lang_To") + ":");
		cpts.labCycle.setText(lang.getString("Lang_Cycle") + ":");
		cpts.labRunCycleE.setText(lang.getString("Lang_Running_Cycle") + ":");
		cpts.chkOutputOff.setText(lang.getString("Lang_Output_off_when_end_of_cycle"));
		cpts.rbtNow.setText(lang.getString("Lang_Now"));
		cpts.rbtLog.setText(lang.getString("Lang_Import"));
		// Width is the measured text width plus 38 pixels, and height is fixed at 15. This must
		// follow setText so the width fits the translated text; text 50 pixels wide gives 88 x 15.
		cpts.rbtNow.setPreferredSize(new Dimension(
				(cpts.rbtNow.getFontMetrics(cpts.rbtNow.getFont()).stringWidth(cpts.rbtNow.getText()) + 38), 15));
		cpts.rbtLog.setPreferredSize(new Dimension(
				(cpts.rbtLog.getFontMetrics(cpts.rbtLog.getFont()).stringWidth(cpts.rbtLog.getText()) + 38), 15));

		cpts.labSetConnect.setText(lang.getString("Lang_Connect_Connection") + ":");
		butEditConnect.setText(lang.getString("Lang_Connect_Edit")); // 编辑连接配置

		// Tabs are matched by component name rather than index, so tabs can be reordered or left
		// out. A name not listed keeps its current title.
		for (int i = 0; i < panTab.getTabCount(); i++) {
			String name = panTab.getComponentAt(i).getName();
			if (name.equals("WFG")) {
				panTab.setTitleAt(i, lang.getString("Lang_Wave_Form_Generator"));
			} else if (name.equals("ITP")) {
				panTab.setTitleAt(i, lang.getString("Lang_Internal_Timed_Program"));
			} else if (name.equals("ETP")) {
				panTab.setTitleAt(i, lang.getString("Lang_External_Timed_Program"));
			} else if (name.equals("IPM")) {
				panTab.setTitleAt(i, lang.getString("Lang_Internal_Preset_Memory"));
				panTab.setAutoscrolls(false);
			} else if (name.equals("LOG")) {
				panTab.setTitleAt(i, lang.getString("Lang_Data_Log"));
			} else if (name.equals("SET")) {
				panTab.setTitleAt(i, lang.getString("Lang_Setting"));
			} else if (name.equals("CAL")) {
				panTab.setTitleAt(i, lang.getString("Lang_Calibration"));
			}
		}

		// The field-name array needs at least five slots and the table at least five columns.
		tableETP_FieldName[0] = lang.getString("Lang_Step");
		tableETP_FieldName[1] = lang.getString("Lang_Voltage") + "(V)";
		tableETP_FieldName[2] = lang.getString("Lang_Current") + "(A)";
		tableETP_FieldName[3] = lang.getString("Lang_Time");
		tableETP_FieldName[4] = lang.getString("Lang_Output");

		tableETP.getColumnModel().getColumn(0).setHeaderValue(tableETP_FieldName[0]);
		tableETP.getColumnModel().getColumn(1).setHeaderValue(tableETP_FieldName[1]);
		tableETP.getColumnModel().getColumn(2).setHeaderValue(tableETP_FieldName[2]);
		tableETP.getColumnModel().getColumn(3).setHeaderValue(tableETP_FieldName[3]);
		tableETP.getColumnModel().getColumn(4).setHeaderValue(tableETP_FieldName[4]);
		// The button label follows the run state, so a refresh during an ETP run still shows Stop.
		if (!app.isRunETP) {
			cpts.butERun.setText(lang.getString("Lang_Run"));
		} else {
			cpts.butERun.setText(lang.getString("Lang_Stop"));
		}
		cpts.butEClear.setText(lang.getString("Lang_Clear_Table"));

		tableIPM_FieldName[0] = lang.getString("Lang_Select");
		tableIPM_FieldName[1] = lang.getString("Lang_Voltage") + "(V)";
		tableIPM_FieldName[2] = lang.getString("Lang_Current") + "(A)";

		tableIPM.getColumnModel().getColumn(0).setHeaderValue(tableIPM_FieldName[0]);
		tableIPM.getColumnModel().getColumn(1).setHeaderValue(tableIPM_FieldName[1]);
		tableIPM.getColumnModel().getColumn(2).setHeaderValue(tableIPM_FieldName[2]);
		// A null model falls back to numbered presets 1, 2 and 3.
		cpts.rbtSetM1.setText(lang.getString("Lang_Preset")
				+ ((conn.ps.getModel() != null) && (conn.ps.getModel().startsWith("SSP-9")
						|| conn.ps.getModel().startsWith("KPS-6")) ? " A" : " 1")); // SSP-9000、KPS-6000 使用 ABC 模式
		cpts.rbtSetM2.setText(lang.getString("Lang_Preset")
				+ ((conn.ps.getModel() != null) && (conn.ps.getModel().startsWith("SSP-9")
						|| conn.ps.getModel().startsWith("KPS-6")) ? " B" : " 2"));
		cpts.rbtSetM3.setText(lang.getString("Lang_Preset")
				+ ((conn.ps.getModel() != null) && (conn.ps.getModel().startsWith("SSP-9")
						|| conn.ps.getModel().startsWith("KPS-6")) ? " C" : " 3"));
		cpts.butMSet.setText(lang.getString("Lang_Set"));
		cpts.butMRead.setText(lang.getString("Lang_Read_From_PS"));
		cpts.butMClear.setText(lang.getString("Lang_Clear_Table"));

		cpts.labModel.setText(lang.getString("Lang_Model") + ":");
		cpts.labCommPort.setText(lang.getString("Lang_COM_Port") + ":");

		cpts.labSetLang.setText(lang.getString("Lang_Language") + ":");

		cpts.labRsAddress.setText(lang.getString("Lang_RS485_Address"));

		cpts.butRs485Apply.setText(lang.getString("Lang_Apply"));

		cpts.labSetSampling.setText(lang.getString("Lang_Data_Log_Sampling_Time") + ":");

		cpts.labSetUVL.setText(lang.getString("Lang_Voltage_Upper_Limit_UVL_Setting") + ":");
		cpts.labSetUCL.setText(lang.getString("Lang_Current_Upper_Limit_UCL_Setting") + ":");

		cpts.butSetDefault.setText(lang.getString("Lang_Default"));
		cpts.butSetOK.setText(lang.getString("Lang_OK"));

		if (!app.isRunETP) {
			cpts.labStbDesc.setText("");
		} else {
			// With no cycle count set, the shown cycle is the overall row position divided by the
			// rows per pass, plus one. For integers, 7 and 3 give 7 / 3 + 1 = 3.
			if (runFG1.runCycleCount == 0) {
				cpts.labStbDesc.setText(
						" " + lang.getString("Lang_Running_Cycle") + ": " + (runFG1.runAllRowIndex / runFG1.rowValid + 1));
			} else {
				// versionDevelog is fixed at "V0.0.1" here, so the branch that adds remaining time
				// is the one taken.
				if (versionDevelog.equals("V2.1.6")) {
					cpts.labStbDesc.setText(
							" " + lang.getString("Lang_Running_Cycle") + ": " + runFG1.currRunCycleIndex + " / " + runFG1.runCycleCount);
				} else {
					cpts.labStbDesc.setText(
							" " + lang.getString("Lang_Running_Cycle") + ": " + runFG1.currRunCycleIndex + " / " + runFG1.runCycleCount
									+ " (" + lang.getString("Lang_Remain") + ": " + runFG1.getRemainTime() + ")");
				}
			}
		}

		// With no model the field stays blank. Otherwise the display name is looked up in
		// clientModelMap by the model code.
		cpts.labStbModel.setText(" " + lang.getString("Lang_Model") + ": "
				+ (conn.ps.getModel() == null ? " " : app.clientModelMap.get(conn.ps.getModel()) + " "));
		// Voltage always shows one decimal, so 30 shows as 30.0. Current uses the format the power
		// supply reports.
		cpts.labStbMaxV.setText(
				" " + lang.getString("Lang_MaxV") + ": " + new DecimalFormat("0.0").format(conn.ps.getMax().getVolt()) + "V "); // 支持小数位的输出显示
		cpts.labStbMaxC.setText(" " + lang.getString("Lang_MaxC") + ": "
				+ conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getMax().getCurr()) + "A "); // 支持小数位的输出显示
		cpts.labStbUnits.setText(" " + lang.getString("Lang_Units") + ": " + conn.ps.getMachines() + " ");

		// The cast truncates toward zero, so 1499.9 W shows as 1499W.
		cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int) conn.ps.getMaxPower() + "W ");

		cpts.labStbSampl.setText(" " + lang.getString("Lang_Sampling") + ": " + app.getSampling() + "S ");
		cpts.labStbUVL.setText(
				" " + lang.getString("Lang_UVL") + ": " + new DecimalFormat("0.0").format(conn.ps.getUwl().getVolt()) + "V "); // 支持小数位的输出显示
		cpts.labStbUCL.setText(" " + lang.getString("Lang_UCL") + ": "
				+ conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getUwl().getCurr()) + "A "); // 支持小数位的输出显示
		cpts.labStbVer.setText(" " + lang.getString("Lang_Ver") + ": " + version + " ");

		cpts.labMove.setText(" " + lang.getString("Lang_Move") + ": ");
		cpts.labZoom.setText(" " + lang.getString("Lang_Zoom") + ":");
		panUpdateFirmware.butUpdateFirmware.setText(lang.getString("Lang_Update_Firmware"));
		panUpdateFirmware.labLeft[0].setText(lang.getString("Lang_Load_file"));
		panUpdateFirmware.labLeft[1].setText(lang.getString("Lang_Update_process"));
		panUpdateFirmware.labLeft[2].setText(lang.getString("Lang_Update_result"));
		panUpdateFirmware.butLoadFile.setText(lang.getString("Lang_Load_firmware_file"));
		panUpdateFirmware.butStart.setText(lang.getString("Lang_Start_update"));
		panUpdateFirmware.butCancel0.setText(lang.getString("Lang_Cancel"));
		panUpdateFirmware.butCancel1.setText(lang.getString("Lang_Cancel"));

		panUpdateFirmware.panProcess.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		panUpdateFirmware.panResult.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		panUpdateFirmware.labReturn.setText(lang.getString("Lang_OK"));
		panUpdateFirmware.butFinish.setText(lang.getString("Lang_Finish"));

		panUpdateFirmware.chkIsFactoryMode.setText(lang.getString("Lang_Factory_mode"));

		Border bd = BorderFactory.createEtchedBorder();
		if ((conn.ps.getModel() != null)
				&& (conn.ps.getModel().startsWith("SSP-9") || conn.ps.getModel().startsWith("KPS-6"))) {
			panWFG.panTopFuncABC.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Setting"),
					TitledBorder.LEFT, TitledBorder.TOP, app.font));
		} else {
			panWFG.panTopFuncABC.setBorder(BorderFactory.createTitledBorder(bd,
					lang.getString("Lang_Setting_Func_ABC"), TitledBorder.LEFT, TitledBorder.TOP, app.font));
		}
		panWFG.panTopRange.setBorder(
				BorderFactory.createTitledBorder(bd, lang.getString("Lang_Range"), TitledBorder.LEFT, TitledBorder.TOP, app.font));
		panWFG.panTopABCSelect.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_ABC_Recalls"),
				TitledBorder.LEFT, TitledBorder.TOP, app.font));
		panWFG.panTopTransitTime
				.setBorder(BorderFactory.createTitledBorder(bd, (lang.getString("Lang_Setting_Transit_Time") + " (S)"),
						TitledBorder.LEFT, TitledBorder.TOP, app.font));
		panWFG.panTopRun.setBorder(
				BorderFactory.createTitledBorder(bd, lang.getString("Lang_Run"), TitledBorder.LEFT, TitledBorder.TOP, app.font));
		panWFG.panWFPS.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Wave_form_preview_set"),
				TitledBorder.LEFT, TitledBorder.TOP, app.font));

		// The voltage label always goes in the first row and the time label in the last. Only a
		// three-row table has a current row between them; with two rows the time label lands in
		// row 1.
		panWFG.tableABC.setValueAt(lang.getString("Lang_Voltage") + "(V)", 0, 0);
		panWFG.tableABC.setValueAt(lang.getString("Lang_Time") + "(S)", (panWFG.tableABC.getRowCount() - 1), 0);
		if (panWFG.tableABC.getRowCount() == 3)
			panWFG.tableABC.setValueAt(lang.getString("Lang_Current") + "(A)", 1, 0);

		panWFG.labRunCycle.setText(lang.getString("Lang_Running_Cycle") + ":");
		panWFG.butRunWfg.setText((app.isRunWFGing) ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
		panWFG.butSetABCSelect.setText(lang.getString("Lang_Apply"));
		panWFG.butSetFuncABC.setText(lang.getString("Lang_Apply"));
		panWFG.butSetRange.setText(lang.getString("Lang_Apply"));
		panWFG.butSetTransitTime.setText(lang.getString("Lang_Apply"));

		panCalibration.tableV.getColumnModel().getColumn(0).setHeaderValue(lang.getString("Lang_Step"));
		panCalibration.tableV.getColumnModel().getColumn(1).setHeaderValue(lang.getString("Lang_Setting") + "(V)");
		panCalibration.tableV.getColumnModel().getColumn(2).setHeaderValue(lang.getString("Lang_Output"));
		panCalibration.tableC.getColumnModel().getColumn(0).setHeaderValue(lang.getString("Lang_Step"));
		panCalibration.tableC.getColumnModel().getColumn(1).setHeaderValue(lang.getString("Lang_Setting") + "(A)");
		panCalibration.tableC.getColumnModel().getColumn(2).setHeaderValue(lang.getString("Lang_Output"));

		panCalibration.butNext.setText(lang.getString("Lang_Next"));
		panCalibration.butStartCalibration.setText(lang.getString("Lang_Start_calibration"));
		panCalibration.butStartCancel.setText(lang.getString("Lang_Cancel"));
		panCalibration.butCancel.setText(lang.getString("Lang_Cancel"));
		panCalibration.butFinish.setText(lang.getString("Lang_Finish"));
		panCalibration.butPasswdEnter.setText(lang.getString("Lang_Enter_Password"));
		panCalibration.butPasswdChange.setText(lang.getString("Lang_Change_Password"));
		panCalibration.butRecovery.setText(lang.getString("Lang_Recovery_Default"));

		panITP.refreshLanguage();

		panConnectTableEdit.refreshLanguage();
	}

	/**
	 * Writes the file only when the chosen language differs from the DefaultLanguage value held in
	 * mapLang.
	 */
	void saveLangChoose() {
		String key = "DefaultLanguage";
		if (cmbLanguage.getSelectedItem().toString().equals(mapLang.get(key)))
			return;

		// Relative path, resolved against the working directory the program starts in.
		String filePath = "./src/languageConfig.properties";

		Properties prop = new Properties();
		try {
			InputStream fis = new FileInputStream(filePath);
			// The whole file is loaded before the output stream is opened, because opening a
			// FileOutputStream truncates the file. Loading first keeps the other keys.
			// Properties.store writes a new header, so comments already in the file are not kept.
			prop.load(fis);

			OutputStream fos = new FileOutputStream(filePath);
			prop.setProperty(key, cmbLanguage.getSelectedItem().toString());
			prop.store(fos, "Update '" + key + "' value");
		} catch (IOException e) {
		}
	}

	/**
	 * Enables the preset Set button only when the selected preset row is within the supply's
	 * limits.
	 */
	private void setBut_SetEnabled_butMSet() {
		// 10 marks "no preset selected". Any value of 3 or more skips the table read and disables
		// the button.
		int row = 10;
		if (cpts.rbtSetM1.isSelected()) {
			row = 0;
		} else if (cpts.rbtSetM2.isSelected()) {
			row = 1;
		} else if (cpts.rbtSetM3.isSelected()) {
			row = 2;
		}
		if (row < 3) {
			float v = func.getFloat(tableIPM.getValueAt(row, 1).toString());
			float c = func.getFloat(tableIPM.getValueAt(row, 2).toString());
			// Voltage must be strictly above the minimum and at most the UVL. Current must be
			// above zero and at most the UCL. Their product must fit within max power: 30 V x 5 A
			// = 150 W needs getMaxPower() of at least 150.
			boolean bl = v > conn.ps.getMin().getVolt() && v <= conn.ps.getUwl().getVolt()
					&& c > 0 && c <= conn.ps.getUwl().getCurr()
					&& (v * c) <= conn.ps.getMaxPower();
			cpts.butMSet.setEnabled(bl);
		} else // row = 10: no preset selected
			cpts.butMSet.setEnabled(false);
	}
}
