package pscs;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import pscs.connect.Connect;
import pscs.wfg.PanWaveFormGenerator;

/**
 * Main window. Each setup method below sets the unit divisors, chooses which tabs are shown, and
 * copies the device state reply into the panels. Unparsable or short replies leave the earlier
 * values in place.
 */
public class FrmPSCS extends JFrame {

	public APP app = new APP(this);
	DefaultTableModel tableIPM_dtm;
	public JTable tableIPM;
	public Connect conn;
	public ResourceBundle lang;

	public PanWaveFormGenerator panWFG;
	public PanUpdateFirmware panUpdateFirmware;

	public Cpts cpts;
	
	private void kps6xxx(){
		// Raw readings are integers divided by these formats, e.g. "1250" / 100 = 12.50 V.
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setCurrFormatDisplay(100);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatSetting(100);
		
		tabInsertTabComponentAs("IPM");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("WFG");

		pssetMax(conn.cmdSet.getMax());
		refreshUWC();
		
		// wfg
		panWFG.setCpts();
		
		conn.cmdSet.getProgram();
		
		pssetSetting(conn.cmdSet.getSetting());
		
		getMemory();
		String line = conn.send("PROGram:DATA0?");
		String aa[] = line.split(",");
		if(aa.length > 0){
			int idx = func.getInt(aa[0]);
			// Only values 2..10 are accepted; they map to combo indexes 0..8.
			if(2<=idx&&idx<=10) panWFG.cmbRunWfg.setSelectedIndex(idx - 2);
		}
		// The reply ends in "OK", so it is stripped from the cycle count.
		if(aa.length > 1) panWFG.txtRunCycle.setText(aa[1].replace("OK", ""));
		
		// Only indexes 0..3 select a button; any other value leaves the current selection
		// unchanged.
		if(conn.ps.getABCSelected()==0) panWFG.rbutA.setSelected(true);
		else if(conn.ps.getABCSelected()==1) panWFG.rbutB.setSelected(true);
		else if(conn.ps.getABCSelected()==2) panWFG.rbutC.setSelected(true);
		else if(conn.ps.getABCSelected()==3) panWFG.rbutD.setSelected(true);
		
		panUpdateFirmware.setVisible(false);
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);	
	}
	
	/**
	 * Parses a fixed-width reply: char 0 is the selection, char 1 the channel, 2-6 volts, 6-10
	 * amps, 10 the output flag.
	 */
	void ssp8080(){
		cpts.labStbUnits.setVisible(false);
		conn.ps.setVoltFormatDisplay(100);
		// Current uses three decimals here, e.g. "2000" / 1000 = 2.000 A.
		conn.ps.setCurrFormatDisplay(1000);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatSetting(conn.ps.getCurrFormatDisplay());
		
		tabRemoveTabComponentAs("IPM");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("WFG");
		
		String strAll = conn.cmdSet.getAll();
		
		// wfg
		panWFG.setCpts();
		
		// "OK" at or after 56 guarantees the string is long enough for the last substring, which
		// ends at 52.
		if(strAll.indexOf("OK")>=56){
			int abc = func.getInt(strAll.substring(0, 1));
			pssetABCSelected(abc);
			int cha = func.getInt(strAll.substring(1, 2));
			pssetChannel(cha);
			conn.ps.setOutput(strAll.substring(10, 11).equals("1"));
			// The last row takes three 3-digit values and tableTime takes six 2-digit values from
			// chars 20-32.
			int row = panWFG.tableABC.getRowCount()-1; 
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(11, 14)), row, 1);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(14, 17)), row, 2);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(17, 20)), row, 3);
			
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(20, 22)), 0, 0);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(22, 24)), 0, 1);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(24, 26)), 0, 2);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(26, 28)), 0, 3);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(28, 30)), 0, 4);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(30, 32)), 0, 5);

			pssetChannel(func.getInt(strAll.substring(1, 2)));
			// The channel sets the limits: 0 gives 16 V/5 A, 1 gives 27 V/3 A, and any other value
			// gives 36 V/2.2 A.
			if(conn.ps.getChannel()==0) pssetMax(new PairVC(16f, 5f));
			else if(conn.ps.getChannel()==1) pssetMax(new PairVC(27f, 3f));
			else pssetMax(new PairVC(36f, 2.2f));
			
		    float v = func.getFloat(strAll.substring(2, 6)) / ((float)conn.ps.getVoltFormatDisplay());
		    float c = func.getFloat(strAll.substring(6, 10)) / ((float)conn.ps.getCurrFormatDisplay());
		    // Reported values above the channel maximum are clamped, e.g. 20 V on channel 0
		    // becomes 16 V.
		    if(v>conn.ps.getMax().getVolt()) v = conn.ps.getMax().getVolt();
		    if(c>conn.ps.getMax().getCurr()) c = conn.ps.getMax().getCurr();
		    pssetUwl(new PairVC(v, c));

			// program memory mov
			row = 0;
			// Memory voltages are 8 characters apart at 32, 40 and 48.
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(32, 36)) / ((float)conn.ps.getVoltFormatDisplay())), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(40, 44)) / ((float)conn.ps.getVoltFormatDisplay())), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(48, 52)) / ((float)conn.ps.getVoltFormatDisplay())), row, 3);
					
			row = 1;
			// Memory currents are not in the full reply, so they come from separate queries,
			// characters 4-8 of each reply.
			String line0 = conn.send("GETS0");
			String line1 = conn.send("GETS1");
			String line2 = conn.send("GETS2");
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(line0.substring(4, 8)) / ((float)conn.ps.getCurrFormatDisplay())), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(line1.substring(4, 8)) / ((float)conn.ps.getCurrFormatDisplay())), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(line2.substring(4, 8)) / ((float)conn.ps.getCurrFormatDisplay())), row, 3);
			
			panWFG.panTopRange.setVisible(true);
		}		
		
		if(conn.ps.getABCSelected()==0) panWFG.rbutA.setSelected(true);
		else if(conn.ps.getABCSelected()==1) panWFG.rbutB.setSelected(true);
		else if(conn.ps.getABCSelected()==2) panWFG.rbutC.setSelected(true);
		else if(conn.ps.getABCSelected()==3) panWFG.rbutD.setSelected(true);
		
		PairVC p = conn.cmdSet.getSetting(conn.ps.getABCSelected());
		pssetSetting(p);
		

		// Only the current is clamped to the upper limit. This must come after pssetSetting, which
		// replaced the setting.
		if(conn.ps.getSetting().getCurr()>conn.ps.getUwl().getCurr()) conn.ps.getSetting().setCurr(conn.ps.getUwl().getCurr());
		
		panUpdateFirmware.setVisible(false);
		cpts.labStbMaxP.setText("");
		cpts.labStbMaxP.setVisible(false);
	}

	void ssp8xxx(){
		cpts.labStbUnits.setVisible(false);
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setCurrFormatDisplay(100);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatSetting(conn.ps.getCurrFormatDisplay());
		
		tabRemoveTabComponentAs("IPM");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("WFG");
		
		pssetMax(conn.cmdSet.getMax());
		refreshUWC();
		
		String strAll = conn.cmdSet.getAll();
		
		// wfg
		panWFG.setCpts();
		
		// "OK" at or after 68 guarantees the string reaches char 60, the end of the last current
		// field.
		if(strAll.indexOf("OK")>=68){
			int abc = func.getInt(strAll.substring(0, 1));
			pssetABCSelected(abc);
			conn.ps.setOutput(strAll.substring(10, 11).equals("1"));
					
			int row = panWFG.tableABC.getRowCount()-1; 
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(11, 14)), row, 1);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(14, 17)), row, 2);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(17, 20)), row, 3);
			
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(20, 22)), 0, 0);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(22, 24)), 0, 1);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(24, 26)), 0, 2);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(26, 28)), 0, 3);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(28, 30)), 0, 4);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(30, 32)), 0, 5);

			// program memory mov
			row = 0;
			// Each memory has a voltage and a current field: volts at 36/44/52, amps at 40/48/56.
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(36, 40))/ ((float)conn.ps.getVoltFormatDisplay())), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(44, 48)) / ((float)conn.ps.getVoltFormatDisplay())), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(52, 56)) / ((float)conn.ps.getVoltFormatDisplay())), row, 3);
			
			row = 1;
			float f1 = func.getFloat(strAll.substring(40, 44)) / ((float)conn.ps.getCurrFormatDisplay());
			float f2 = func.getFloat(strAll.substring(48, 52)) / ((float)conn.ps.getCurrFormatDisplay());
			float f3 = func.getFloat(strAll.substring(56, 60)) / ((float)conn.ps.getCurrFormatDisplay());
			panWFG.tableABC.setValueAt(app.numberFormat.format(f1), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(f2), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(f3), row, 3);
	
			panWFG.panTopRange.setVisible(false);
		}		

		
		if(conn.ps.getABCSelected()==0) panWFG.rbutA.setSelected(true);
		else if(conn.ps.getABCSelected()==1) panWFG.rbutB.setSelected(true);
		else if(conn.ps.getABCSelected()==2) panWFG.rbutC.setSelected(true);
		else if(conn.ps.getABCSelected()==3) panWFG.rbutD.setSelected(true);
		
		PairVC p = conn.cmdSet.getSetting(conn.ps.getABCSelected());
		// Unlike the other setup methods, a null setting here is skipped instead of applied.
		if(p!=null) pssetSetting(p);
		
		panUpdateFirmware.setVisible(false);
		
		// Power is cut to whole watts, e.g. 320.7 is shown as "320W".
		cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP")+ ": " + (int)conn.ps.getMaxPower() + "W ");
		cpts.labStbMaxP.setVisible(true);
	}	
	

	void ssp9xxx(){
		cpts.labStbUnits.setVisible(true);
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setCurrFormatDisplay(1000);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatSetting(1000);
		
		tabInsertTabComponentAs("IPM");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("WFG");
		
		String strAll = conn.cmdSet.getAll();
		float v = 0;
		float c = 0;
		
		panWFG.setCpts();

		if(strAll.indexOf("OK")>20){
			String[] arr = strAll.split(";");
			// This branch reads a ';'-separated reply and needs at least 41 fields.
			if(arr.length>=41){
				int abc = func.getInt(strAll.substring(0, 1));
				pssetABCSelected(abc);
				int cha = func.getInt(strAll.substring(1, 2));
				pssetChannel(cha);

				pssetMax(conn.cmdSet.getMax());
				
				v = func.getFloat(arr[4]) / ((float)conn.ps.getVoltFormatDisplay());
				// Current is multiplied by the machine count, e.g. "1500" / 1000 * 2 = 3.0 A.
				c = func.getFloat(arr[5]) / ((float)conn.ps.getCurrFormatDisplay()) * conn.ps.getMachines();
				pssetUwl(new PairVC(v, c));
				
				// Fields 11..16 are the three preset volt/amp pairs, one row of tableIPM each.
				Float list[][] = {
					  {
						  func.getFloat(arr[11]) / ((float)conn.ps.getVoltFormatDisplay()), 
						  func.getFloat(arr[12]) / ((float)conn.ps.getCurrFormatDisplay())
					  }
				    , {
				    	  func.getFloat(arr[13]) / ((float)conn.ps.getVoltFormatDisplay()), 
						  func.getFloat(arr[14]) / ((float)conn.ps.getCurrFormatDisplay())
				      }
				    , {
				    	  func.getFloat(arr[15]) / ((float)conn.ps.getVoltFormatDisplay()), 
				    	  func.getFloat(arr[16]) / ((float)conn.ps.getCurrFormatDisplay())
				      }
				};
						
				tableIPM_dtm.setValueAt(list[0][0], 0, 1);
				tableIPM_dtm.setValueAt(list[0][1], 0, 2);
				tableIPM_dtm.setValueAt(list[1][0], 1, 1);
				tableIPM_dtm.setValueAt(list[1][1], 1, 2);
				tableIPM_dtm.setValueAt(list[2][0], 2, 1);
				tableIPM_dtm.setValueAt(list[2][1], 2, 2);

				if(arr[8].equals("1")) cpts.rbtSetM1.setSelected(true);
				else if(arr[8].equals("2")) cpts.rbtSetM2.setSelected(true);
				else if(arr[8].equals("3")) cpts.rbtSetM3.setSelected(true);
				
				conn.ps.setOutput(arr[2].equals("1"));
				
				// wfg
				panWFG.txtRunCycle.setText(arr[17]);
				// Waveform numbers start at 2, so 2 selects index 0.
				panWFG.cmbRunWfg.setSelectedIndex(func.getInt(arr[18]) - 2);
				
				// wfg_abc =====================================================================
				if(panWFG.tableABC.getRowCount()==3){
					// keep two rows
					panWFG.dtmABC.removeRow(1);
				}
						
				// mov
				int rowLast = panWFG.tableABC.getRowCount()-1;
				for(int column = 1; column<panWFG.tableABC.getColumnCount(); column++){
					// Column 1 reads arr[19]/arr[20], column 2 reads arr[21]/arr[22], and so on.
					// Volts are parsed as an int before dividing, so decimals in the field are
					// dropped.
					v = (float)func.getInt(arr[(column + 8) * 2 + 1]) / ((float)conn.ps.getVoltFormatDisplay());
					int t = func.getInt(arr[(column + 8) * 2 + 2]);
					panWFG.tableABC.setValueAt(v, 
								 0, column);
					panWFG.tableABC.setValueAt(t, 
								 rowLast, column);
				}
				tableIPM.repaint();
				setBut_SetEnabled_butMSet();
				
				// set
		    	int intSelect = func.getInt(arr[8]);
		    	// arr[8] is 1-based (1..3) and the selection is 0-based. Field 9 + 2*sel picks the
		    	// same pair as the chosen IPM row, e.g. sel 1 gives arr[11]/arr[12].
		    	pssetABCSelected(intSelect - 1);
		    	pssetSetting(new PairVC(
					func.getFloat(arr[9 + intSelect *2 ])  / ((float)conn.ps.getVoltFormatSetting())
					, func.getFloat(arr[10 + intSelect *2 ])  / ((float)conn.ps.getCurrFormatSetting()) * conn.ps.getMachines()
		    	));
				
				panWFG.panTopRange.setVisible(false);
			}				
		}

		if(conn.ps.getABCSelected()==0) panWFG.rbutA.setSelected(true);
		else if(conn.ps.getABCSelected()==1) panWFG.rbutB.setSelected(true);
		else if(conn.ps.getABCSelected()==2) panWFG.rbutC.setSelected(true);
		else if(conn.ps.getABCSelected()==3) panWFG.rbutD.setSelected(true);
		
		panUpdateFirmware.setVisible(false);
		
		cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int)conn.ps.getMaxPower() + "W ");
		cpts.labStbMaxP.setVisible(true);
	}

}
