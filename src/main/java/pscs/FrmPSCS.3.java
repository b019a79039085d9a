package pscs;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import pscs.connect.CmdSetEmpty;
import pscs.connect.CmdSetHCS2xxx;
import pscs.connect.CmdSetHCS3xxx;
import pscs.connect.CmdSetKPS6xxx;
import pscs.connect.CmdSetNTP5xxx;
import pscs.connect.CmdSetSDP2xxx;
import pscs.connect.CmdSetSDP3xxx;
import pscs.connect.CmdSetSSP8xxx;
import pscs.connect.CmdSetSSP9xxx;
import pscs.connect.Connect;
import pscs.enums.EnmBeanConnectType;
import pscs.enums.EnmSerial;
import pscs.publics.CmbConnect;
import pscs.wfg.PanWaveFormGenerator;

@SuppressWarnings("serial")
public class FrmPSCS extends JFrame {

	public void _newComPortConnection(){
		System.out.println("_newComPortConnection....");

		String strSerial = null;

		strSerial = conn.getSerialModel();

		if(strSerial != null && strSerial.length()!=0){
			// A reply starting with "3" gets the series prefix. For example, "3102OK" becomes
			// "HCS-3102OK", and the stored model becomes "HCS-3102".
			if(strSerial.startsWith("3")){
				strSerial = "HCS-"+strSerial;
			}
			String mod = strSerial.replace("OK", "");
			app.currConnectInfo.setModel(mod);
		}else{
			lcd.setData(null);
		}

		if(app.currConnectInfo==null)
			return;

		cpts.labStbUnits.setVisible(false);

		pssetMachines(1);
		// The power limit is set before the series setup, and the ETP row check compares v*c
		// against it.
		conn.ps.setMaxPower(10000);
		// The reply must contain "OK" after at least one other character. A reply that is empty,
		// or that begins with "OK", selects no command set and leaves ConnectOK unchanged.
		if(strSerial.indexOf("OK")>0){
			if(app.currConnectInfo.getSerial()==EnmSerial.SDP2){
				conn.cmdSet = new CmdSetSDP2xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				sdp2xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.HCS2){
				conn.cmdSet = new CmdSetHCS2xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				hcsMcu2();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.HCS3){
				conn.cmdSet = new CmdSetHCS3xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				hcsMcu3();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.KPS6){
				panWFG.panTopRunCycle.setVisible(true);
				conn.cmdSet = new CmdSetKPS6xxx(this);
				kps6xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.NTP6){
				conn.cmdSet = new CmdSetNTP5xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				ntp6xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.SDP3){
				conn.cmdSet = new CmdSetSDP3xxx(this);
				sdp3xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.SSP8080){
				panWFG.panTopRunCycle.setVisible(false);
				conn.cmdSet = new CmdSetSSP8xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				ssp8080();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.SSP8XXX){
				panWFG.panTopRunCycle.setVisible(false);
				conn.cmdSet = new CmdSetSSP8xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));

				ssp8xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.SSP9XXX){
				panWFG.panTopRunCycle.setVisible(true);
				conn.cmdSet = new CmdSetSSP9xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				ssp9xxx();
			}else{
				conn.cmdSet = new CmdSetEmpty();
			}
			setTitle(getTitle(conn.ps.getModel()));
			// ConnectOK is set only after a command set has been chosen and the series setup has
			// run.
			app.ConnectOK = true;
			setLeftTabIndexPageIO();

			app.setRunNewPort(false);
			initLogN();
		}
		// SSP-9 and KPS-6 models label presets A/B/C. All other models, and a null model, use
		// 1/2/3.
		cpts.rbtSetM1.setText(lang.getString("Lang_Preset")+
				(conn.ps.getModel()==null ? " 1" : (conn.ps.getModel().startsWith("SSP-9") || conn.ps.getModel().startsWith("KPS-6"))  ?" A":" 1"));
		cpts.rbtSetM2.setText(lang.getString("Lang_Preset")+
				(conn.ps.getModel()==null ? " 2" : (conn.ps.getModel().startsWith("SSP-9") || conn.ps.getModel().startsWith("KPS-6")) ?" B":" 2"));
		cpts.rbtSetM3.setText(lang.getString("Lang_Preset")+
				(conn.ps.getModel()==null ? " 3" : (conn.ps.getModel().startsWith("SSP-9") || conn.ps.getModel().startsWith("KPS-6")) ?" C":" 3"));

		// Each connection restarts the log clock and the log index.
		logN.startTime = new Date().getTime();
		logN.startDateTime = new Date();
		logN.index = 0;

		app.isRunerAutoAccess = true;

		cpts.labStbModel.setText(" " + lang.getString("Lang_Model") +
				": " + (conn.ps.getModel()==null?" "    :
					(app.clientModelMap.get(conn.ps.getModel())+" ") ));

	}

	/**
	 * Clears the series tabs and the firmware panel, resets the maximum and upper limits to empty
	 * pairs, and blanks the model.
	 */
	public void colseConnection(){
		app.ConnectOK = false;
		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("ITP");
		tabRemoveTabComponentAs("IPM");
		tabRemoveTabComponentAs("CAL");
		panUpdateFirmware.setVisible(false);
		pssetMax(new PairVC());
		pssetUwl(new PairVC());
		conn.ps.setModel("");
		this.setTitle("Rating: ");
	}

	/**
	 * Keyboard release has to go out through the current command set before that set is replaced
	 * by the empty one.
	 */
	void closePort(){
		conn.cmdSet.setKeyBoard(false);
		conn.cmdSet = new CmdSetEmpty();
	}

	void hcsMcu2(){
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		conn.ps.setVoltFormatDisplay(10);
		// This is a substring test on the model as stored.
		if("3102/3104/3204".indexOf(conn.ps.getModel())>=0){
			conn.ps.setCurrFormatDisplay(100);
		}else{
			conn.ps.setCurrFormatDisplay(10);
		}
		conn.ps.setVoltFormatSetting(10);
		conn.ps.setCurrFormatSetting(10);
		getMemory();
		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("IPM");
		pssetMax(conn.cmdSet.getMax());
		refreshUWC();
		pssetSetting(conn.cmdSet.getSetting());
		panUpdateFirmware.setVisible(false);
	}

	void hcsMcu3(){
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		conn.ps.setVoltFormatDisplay(10);
		conn.ps.setVoltFormatSetting(10);
		// This is a substring test on the model without its "HCS-" prefix. For example, "HCS-3104"
		// becomes "3104", which is found, so both current factors become 100.
		if("3102/3104/3204".indexOf(conn.ps.getModel().replace("HCS-", ""))>=0){
			conn.ps.setCurrFormatDisplay(100);
			conn.ps.setCurrFormatSetting(100);
		}else{
			conn.ps.setCurrFormatDisplay(10);
			conn.ps.setCurrFormatSetting(10);
		}
		getMemory();
		// Tabs are removed before being inserted, so the tab set matches this series whichever
		// device was connected before.
		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("ITP");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("IPM");
		// The CAL tab and the firmware panel are hidden only when clientNumber is "327".
		if(!clientNumber.equals("327")){
			tabInsertTabComponentAs("CAL");
		}
		pssetMax(conn.cmdSet.getMax());
		conn.ps.setOutput(conn.cmdSet.getOutputIsOn());
		refreshUWC();
		pssetSetting(conn.cmdSet.getSetting());
		panUpdateFirmware.setVisible(!clientNumber.equals("327"));
		if(panUpdateFirmware != null){
			panUpdateFirmware.setButUpdateFirmwareEnabled(true);
		}
	}

	void ntp6xxx(){
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatDisplay(1000);
		conn.ps.setCurrFormatSetting(1000);
		getMemory();
		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("ITP");
		tabRemoveTabComponentAs("IPM");
		tabRemoveTabComponentAs("CAL");
		pssetMax(conn.cmdSet.getMax());
		conn.ps.setOutput(conn.cmdSet.getOutputIsOn());
		refreshUWC();
		pssetSetting(conn.cmdSet.getSetting());
	}

	void sdp2xxx(){
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setCurrFormatDisplay(100);
		conn.ps.setVoltFormatSetting(10);
		conn.ps.setCurrFormatSetting(100);
		getMemory();
		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("IPM");
		pssetMax(conn.cmdSet.getMax());
		refreshUWC();
		pssetSetting(conn.cmdSet.getSetting());
		conn.ps.setOutput(conn.cmdSet.getOutputIsOn());
		panUpdateFirmware.setVisible(false);
	}

	void sdp3xxx(){
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setCurrFormatDisplay(100);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatSetting(100);
		tabRemoveTabComponentAs("WFG");
		tabInsertTabComponentAs("ITP");
		tabRemoveTabComponentAs("IPM");
		tabInsertTabComponentAs("CAL");
		// the calibration tables need at least 8 rows
		if(panCalibration.tableV.getRowCount()<8){
			for(int row = panCalibration.tableV.getRowCount(); row < 8; row++){
				panCalibration.dtmV.addRow(new Object[]{row + 1});
			}
		}
		if(panCalibration.tableC.getRowCount()<8){
			for(int row = panCalibration.tableC.getRowCount(); row < 8; row++){
				panCalibration.dtmC.addRow(new Object[]{row + 1});
			}
		}
		pssetMax(conn.cmdSet.getMax());
		conn.ps.setOutput(conn.cmdSet.getOutputIsOn());
		// The keyboard state set here is reset by setKeyBoard(false) in closePort and on window
		// closing.
		conn.cmdSet.setKeyBoard(true);
		refreshUWC();
		pssetSetting(conn.cmdSet.getSetting());
		// The firmware update button is enabled only on Ethernet connections.
		panUpdateFirmware.butUpdateFirmware.setEnabled(app.currConnectInfo.getBeanConnectType()==EnmBeanConnectType.Ethernet);
		panUpdateFirmware.setVisible(true);
		// The date and time fields are comma-separated and not zero-padded, and the time uses 24
		// hours. The three pauses total 100 + 1000 + 1500 = 2600 ms on the calling thread. An
		// interrupt only cuts a pause short.
		try {Thread.sleep(100);
		} catch (InterruptedException e) {}
		// sync the device clock with the PC
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy,M,d");
		conn.send("SYST:DATE " + sdf.format(new Date()));
		try {Thread.sleep(1000);
		} catch (InterruptedException e) {}
		SimpleDateFormat sdft = new SimpleDateFormat("H,m,s");
		conn.send("SYST:TIME " + sdft.format(new Date()));
		try {Thread.sleep(1500);
		} catch (InterruptedException e) {}
	}

	public APP app = new APP(this);
	String clientNumber = "000";

	public BufferedWriter pscsCmdLog = null;

	public JTable tableETP, tableIPM;
	MyButton butEditConnect;

	JButton butMoveL, butMoveR, butZoomL, butZoomR;
	public JButton butSingle, butMultiple;

	public PanCalibration panCalibration;

	public CmbConnect cmbConnectName;
	public Connect conn;
	public PanLCD lcd;

	LOG logN;

	public ResourceBundle lang;
	JTabbedPane panTab;
	public PanWaveFormGenerator panWFG;
	public PanUpdateFirmware panUpdateFirmware;
	public Cpts cpts;

	JSlider sliCell;
	JSpinner spnHMS;

	RunButEnable runButEnable;

	/**
	 * Wires every control to its listener. All components and conn must already exist when this is
	 * called.
	 */
	void listener(){
		cpts.txtSetV.addFocusListener(new MyFocusListener());
		cpts.txtSetC.addFocusListener(new MyFocusListener());
		cpts.sliVolt.addChangeListener(new MyChangeListener());
		cpts.sliCurr.addChangeListener(new MyChangeListener());
		cpts.butSetVCO.addActionListener(new ButActionListener());

		cpts.butSetVCO.addKeyListener(new keyAdapter());

		cpts.butSave.addActionListener(new ButActionListener());
		cpts.butOpen.addActionListener(new ButActionListener());
		cpts.butPrint.addActionListener(new ButActionListener());

		cpts.txtRunStartRow.addFocusListener(new MyFocusListener());
		cpts.txtRunEndRow.addFocusListener(new MyFocusListener());
		cpts.txtCycleI.addFocusListener(new MyFocusListener());

		cpts.sliCycle.addChangeListener(new MyChangeListener());
		cpts.txtCycleE.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void changedUpdate(DocumentEvent arg0) {
						change();
					}
					@Override
					public void insertUpdate(DocumentEvent arg0) {
						change();
					}
					@Override
					public void removeUpdate(DocumentEvent arg0) {
						change();
					}
					// Empty text counts as 0. Values above 999 are clamped and written back. The
					// slider moves only for positive values, and a negative value disables Run
					// through setCycle.
					public void change() {
						try {
							int val;
							if (cpts.txtCycleE.getText().length() == 0)
								val = 0;
							else {
								val = func.getInt(cpts.txtCycleE.getText());
								if (val > 999) {
									val = 999;
									cpts.txtCycleE.setText("" + val);
								}
							}
							if (val > 0)
								cpts.sliCycle.setValue(val);
							runButEnable.setCycle(val >= 0);
						} catch (Exception ex) {
						}
					}
				});
		cpts.txtCycleE.addKeyListener(new keyAdapter());
		cpts.txtDescL.addKeyListener(new keyAdapter());

		cpts.txtRunStartRow.addFocusListener(new MyFocusListener());
		cpts.txtRunEndRow.addFocusListener(new MyFocusListener());

		cpts.rbtNow.addActionListener(new ButActionListener());
		cpts.rbtLog.addActionListener(new ButActionListener());
		cpts.rbtSetM1.addActionListener(new ButActionListener());
		cpts.rbtSetM2.addActionListener(new ButActionListener());
		cpts.rbtSetM3.addActionListener(new ButActionListener());

		tableETP.getColumnModel().getColumn(1)
		.setCellEditor(new TableCellEditor_TxtSli(this));
		tableETP.getColumnModel().getColumn(2)
		.setCellEditor(new TableCellEditor_TxtSli(this));
		tableETP.getColumnModel().getColumn(3)
		.setCellEditor(new TableCellEditor_HMS(this));

		sliCell.addChangeListener(new MyChangeListener());
		spnHMS.addChangeListener(new MyChangeListener());

		for (int column = 0; column < tableETP.getColumnCount(); column++)
			tableETP.getColumn(tableETP.getColumnName(column))
			.setCellRenderer(new CellRendererETP());

		tableIPM.getColumnModel().getColumn(1)
		.setCellEditor(new TableCellEditor_TxtSli(this));
		tableIPM.getColumnModel().getColumn(2)
		.setCellEditor(new TableCellEditor_TxtSli(this));

		cpts.sliSampling.addChangeListener(new MyChangeListener());
		cpts.sliUVL.addChangeListener(new MyChangeListener());
		cpts.sliUCL.addChangeListener(new MyChangeListener());

		cpts.butSetDefault.addActionListener(new ButActionListener());
		cpts.butSetOK.addActionListener(new ButActionListener());

		cpts.butERun.addActionListener(new ButActionListener());
		cpts.butEClear.addActionListener(new ButActionListener());
		cpts.butMSet.addActionListener(new ButActionListener());
		cpts.butMSet.setEnabled(false);
		cpts.butMRead.addActionListener(new ButActionListener());
		cpts.butMClear.addActionListener(new ButActionListener());

		butMoveL.addActionListener(new ButActionListener());
		butMoveR.addActionListener(new ButActionListener());

		butZoomL.addActionListener(new ButActionListener());
		butZoomR.addActionListener(new ButActionListener());

		butSingle.addActionListener(new ButActionListener());
		butMultiple.addActionListener(new ButActionListener());

		cpts.sliMove.addChangeListener(new MyChangeListener());
		cpts.sliZoom.addChangeListener(new MyChangeListener());

		panTab.addChangeListener(new MyChangeListener());

		butEditConnect.addActionListener(new ButActionListener());
		cmbConnectName.addActionListener(new ButActionListener());


		// Pressing on the LCD takes focus for the frame. A double-click opens the multiple-window
		// view only while butSingle is disabled.
		lcd.addMouseListener(new MouseListener(){
			public void mouseReleased(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {
				requestFocus();
			}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount()==2 && !butSingle.isEnabled())
					showWindowsMultiple(true);
			}
		});

		tableETP.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e) {
				float v, c;
				boolean isRun = true, all = true;
				v = 0;
				c = 0;
				// A zero voltage limit means no limits have been read yet, so Run stays disabled.
				if(conn.ps.getUwl().getVolt() == 0)
					isRun = false;

				// rows from the first one with a zero time onward are inactive
				int inactiveRow = 20;
				for (int r = 0; r < tableETP.getRowCount(); r++) {
					if (tableETP.getValueAt(r, 3).toString().equals("0:00:00")) {
						inactiveRow = r;
						break;
					}
				}
				for (int i = 0; i < inactiveRow; i++) {
					v = func.getFloat(tableETP.getValueAt(i, 1));
					c = func.getFloat(tableETP.getValueAt(i, 2));

					// A row counts as valid when its voltage lies between the minimum and the
					// upper limit, its current lies between 0 and the current limit, and its power
					// is within getMaxPower. For example, 30 V × 2 A = 60 W, which is within the
					// 10000 set on connect.
					if(!(v >= conn.ps.getMin().getVolt()
							&& v <= conn.ps.getUwl().getVolt()
							&& c >= 0
							&& c <= conn.ps.getUwl().getCurr()
							&& v * c <= conn.ps.getMaxPower() )){

						isRun = false;
					}else{
						all = false;
					}

				}
				// Run is enabled only when at least one checked row is valid and no checked row is
				// invalid. "all" stays true only if every row failed.
				runButEnable.setRunETP(!all && isRun);

			}});

		// Closing order: hide the frame, stop auto access, release the keyboard, close the
		// connection, close the command log, then exit.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				app.isRunerAutoAccess = false;
				try {Thread.sleep(100);
				} catch (InterruptedException e1) {}
				conn.cmdSet.setKeyBoard(false);
				try {Thread.sleep(100);
				} catch (InterruptedException e1) {}
				if (conn != null) {
					conn.close();
				}
				try {Thread.sleep(100);
				} catch (InterruptedException e1) {}
				if (conn != null) {
					conn.close();
				}
				if (pscsCmdLog != null) {
					try {
						pscsCmdLog.close();
					} catch (IOException e1) {
					}
				}
				System.exit(0);
			}
		});
		// F12 shows or hides the command tab
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener(){

			public void eventDispatched(AWTEvent event) {
				if (event.getClass() == KeyEvent.class) {
					KeyEvent keyEvent = (KeyEvent) event;
					if (keyEvent.getID() == KeyEvent.KEY_RELEASED) {
						if (keyEvent.getKeyCode() == KeyEvent.VK_F12) {
							String tableIndexName = "CMD";
							if (isShowTabIdxName(tableIndexName)) {
								tabRemoveTabComponentAs(tableIndexName);
							} else {
								tabInsertTabComponentAs(tableIndexName);
							}
						}
					}
				}
			}
		},
		AWTEvent.KEY_EVENT_MASK);
		// Factory-model events only repaint the LCD. Any other mode event flags that a new port
		// run is due.
		conn.ps.addMyEventListener(new ModeEventListener() {
			public void handleEvent(ModeEvent e) {
				if (e.isFactoryModel()) {
					lcd.repaint();
				} else {
					app.setRunNewPort(true);
				}
			}
		});
	}
}
