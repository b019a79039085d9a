package pscs;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import pscs.connect.Connect;
import pscs.wfg.PanWaveFormGenerator;

public class FrmPSCS extends JFrame {

    public APP app = new APP(this);
    DefaultTableModel tableIPM_dtm;
    public JTable tableETP;
    public JTable tableIPM;
    public Connect conn;
    DateFormat dateFormat;
    JTabbedPane panTab;
    public PanWaveFormGenerator panWFG;
    public PanInternalTimedProgram panITP;
    public Cpts cpts;
    
    /**
     * Holds one logging session. arr keeps the samples in order, and startDateTime and desc are
     * written to the log file header.
     */
    class LOG {
        int sampling = 1;
        long startTime = 0;
        Date startDateTime;
        String desc = "";
        int index = 0;
        ArrayList<PairVC> arr = new ArrayList<PairVC>();
    } 
    
    // Writes the data of the selected tab to a text file; voltages and currents are stored in milli-units.
    void fileSave(String pathAndFile, LOG saveLOG) {
        final String rn = "\r\n";
        try {
        java.io.BufferedWriter w;
        w = new java.io.BufferedWriter(new java.io.FileWriter(pathAndFile));
        // The tab is chosen by its component name, so each tab panel must have its name set to one
        // of these keys. A tab with no matching name produces a file with no content.
        if(panTab.getSelectedComponent().getName().equals("WFG")) {
            // SSP-9 and KPS-6 models use a ten-column waveform table. All other models use the
            // three columns A, B and C.
            if(!conn.ps.getModel().startsWith("SSP-9") && !conn.ps.getModel().startsWith("KPS-6")) {
            w.write("FileType:PSCS_Data_wfg" + rn);
            w.write("Description:" + cpts.txtDescW.getText() + rn);
            w.write("SaveTime:" + dateFormat.format(new java.util.Date()) + rn);
            w.write(",A,B,C" + rn);

            String aa[] = {"Voltage(mV)", "Current(mA)", "Time(S)"};
            for(int row = 0; row < panWFG.tableABC.getRowCount(); row++) {
                // The last row of tableABC is written as shown (time in seconds), while every
                // other row is scaled by 1000 and labelled by its index in aa. This assumes row 0
                // holds voltage and row 1 holds current. For example, 1.234 in a voltage row
                // becomes 1234.
                if(row == (panWFG.tableABC.getRowCount() - 1))
                    w.write(aa[aa.length - 1] + "," + 
                            panWFG.tableABC.getValueAt(row, 1).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 2).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 3).toString() + rn);
                else
                    w.write(aa[row] + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 1).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 2).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 3).toString()) * 1000.0F) + rn);
            }

            w.write("A-B,B-A,A-C,C-A,B-C,C-B" + rn);
            // Only the first row of tableTime is saved, and it must have six columns in the order
            // of the header above.
            w.write(panWFG.tableTime.getValueAt(0, 0).toString() + "," + 
                    panWFG.tableTime.getValueAt(0, 1).toString() + "," + 
                    panWFG.tableTime.getValueAt(0, 2).toString() + "," + 
                    panWFG.tableTime.getValueAt(0, 3).toString() + "," + 
                    panWFG.tableTime.getValueAt(0, 4).toString() + "," + 
                    panWFG.tableTime.getValueAt(0, 5).toString() + rn);

            w.write("Run:" + panWFG.cmbRunWfg.getSelectedItem().toString().trim() + rn);
            }else{
            // This branch runs only for models starting with "SSP-9" or "KPS-6", so the model has
            // at least five characters and the suffix is exactly that prefix.
            w.write("FileType:PSCS_Data_wfg_" + conn.ps.getModel().substring(0, 5) + rn);
            w.write("Description:" + cpts.txtDescW.getText() + rn);
            w.write("SaveTime:" + dateFormat.format(new java.util.Date()) + rn);
            w.write(",1,2,3,4,5,6,7,8,9,10" + rn);

            String aa[] = {"Voltage(mV)", "Current(mA)", "Time(S)"};
            for(int row = 0; row < panWFG.tableABC.getRowCount(); row++) {
                if(row == (panWFG.tableABC.getRowCount() - 1))
                    w.write(aa[aa.length - 1] + "," + 
                            panWFG.tableABC.getValueAt(row, 1).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 2).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 3).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 4).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 5).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 6).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 7).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 8).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 9).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 10).toString() + rn);
                else
                    w.write(aa[row] + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 1).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 2).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 3).toString()) * 1000.0F) + "," + 

Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 4).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 5).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 6).toString()) * 1000.0F) + "," + 

Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 7).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 8).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 9).toString()) * 1000.0F) + "," + 

Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 10).toString()) * 1000.0F) + rn);
            }

            // The cycle text is passed through func.getInt, so the stored value is whatever that
            // parse returns, not the raw text.
            w.write("RunCycle:" + func.getInt(panWFG.txtRunCycle.getText()) + rn);
            // The port is stored as the combo index plus 2, so index 0 is written as 2. Anything
            // that reads this file must subtract the same offset.
            w.write("RunPort:" + (panWFG.cmbRunWfg.getSelectedIndex() + 2) + rn);
            }
        } else if(panTab.getSelectedComponent().getName().equals("ITP")) {
            w.write("FileType:PSCS_Data_itp" + rn);
            w.write("Description:" + cpts.txtDescI.getText() + rn);
            w.write("SaveTime:" + dateFormat.format(new java.util.Date()) + rn);
            w.write("Step:ID,Voltage(mV),Current(mA),Time" + rn);
            // Exactly 20 steps are written, so the table must have at least 20 rows.
            for(int i = 0; i < 20; i++)
                w.write("Step:" + (i + 1) + "," + Math.round(func.getFloat(panITP.table.getValueAt(i, 1).toString()) * 1000.0F) + "," + Math.round(func.getFloat(panITP.table.getValueAt(i, 2).toString()) * 1000.0F) + "," + panITP.table.getValueAt(i, 3) + rn);
        } else if(panTab.getSelectedComponent().getName().equals("ETP")) {
            w.write("FileType:PSCS_Data_etp" + rn);
            w.write("Description:" + cpts.txtDescE.getText() + rn);
            w.write("SaveTime:" + dateFormat.format(new java.util.Date()) + rn);
            w.write("Step:ID,Voltage(mV),Current(mA),Time,Output" + rn);
            String strOut;
            // Column 4 holds the output flag, which is written as On or Off.
            for(int i = 0; i < 20; i++) {
                strOut = "Off";
                if(tableETP.getValueAt(i, 4).toString() == "true"){
                    strOut = "On";
                }
                w.write("Step:" + (i + 1) + "," + Math.round(func.getFloat(tableETP.getValueAt(i, 1).toString()) * 1000.0F) + "," + Math.round(func.getFloat(tableETP.getValueAt(i, 2).toString()) * 1000.0F) + "," + tableETP.getValueAt(i, 3) + "," + strOut + rn);
            }
        } else if(panTab.getSelectedComponent().getName().equals("IPM")) {
            w.write("FileType:PSCS_Data_ipm" + rn);
            w.write("Description:" + cpts.txtDescM.getText() + rn);
            w.write("SaveTime:" + dateFormat.format(new java.util.Date()) + rn);
            w.write(("Preset:ID,Voltage(mV),Current(mA)") + rn);
            // There are always three presets. SSP-9 models label them A to C, and other models
            // label them 1 to 3.
            for(int i = 0; i < 3; i++) {
                if(conn.ps.getModel().startsWith("SSP-9")) {
                    byte[] ids = {65,66,67}; //A,B,C
                    String letters = new String(ids);
                    w.write("Preset:" + letters.substring(i, i+1) + ","
                        + Math.round(
                        func.getFloat(tableIPM.getValueAt(i, 1).toString()) * 1000.0F) + ","
                        + Math.round(
                        func.getFloat(tableIPM.getValueAt(i, 2).toString()) * 1000.0F) + rn);        
                }
                else {
                    w.write("Preset:" + (i + 1) + ","
                    + Math.round(
                    func.getFloat(tableIPM.getValueAt(i, 1).toString()) * 1000.0F) + ","
                    + Math.round(
                    func.getFloat(tableIPM.getValueAt(i, 2).toString()) * 1000.0F) + rn);        
                }
            }
        } else if(panTab.getSelectedComponent().getName().equals("LOG")) {
            w.write("FileType:PSCS_Data_Log" + rn);
            w.write("Description:" + saveLOG.desc + rn);
            // startDateTime must be set before saving a log, because it is formatted directly
            // here.
            w.write("StartTime:" + dateFormat.format(saveLOG.startDateTime) + rn);
            w.write("Sampling:" + app.getSampling() + "S" + rn);
            w.write("Record:ID,Voltage(mV),Current(mA)" + rn);
            // The record ID is the list position, not a running count of written rows. Null
            // entries are skipped, which leaves gaps in the IDs.
            for(int i = 0; i < saveLOG.arr.size(); i++){
                if(saveLOG.arr.get(i) != null)
                    w.write("Rec:" + i + "," + Math.round(saveLOG.arr.get(i).getVolt() * 1000.0F) + "," + Math.round(saveLOG.arr.get(i).getCurr() * 1000.0F) + rn);
            }
        }
        w.flush();
        w.close();
        }
        catch(java.io.IOException ex) {
        
        }
    }
    
    /**
     * Loads the three presets from the device into the IPM table, selects the radio button whose
     * preset equals the current setting, then refreshes the set button state.
     */
    private void getMemory() {
        float[][] arr = null;
        
        arr = conn.cmdSet.getPresetMemory();
        // With no preset data, all three presets are shown as zero volts and zero amps.
        if(arr == null) {
            tableIPM_dtm.setValueAt(0, 0, 1); tableIPM_dtm.setValueAt(0, 0, 2);
            tableIPM_dtm.setValueAt(0, 1, 1); tableIPM_dtm.setValueAt(0, 1, 2);
            tableIPM_dtm.setValueAt(0, 2, 1); tableIPM_dtm.setValueAt(0, 2, 2);
        } else {
            tableIPM_dtm.setValueAt(arr[0][0], 0, 1); tableIPM_dtm.setValueAt(arr[0][1], 0, 2);
            tableIPM_dtm.setValueAt(arr[1][0], 1, 1); tableIPM_dtm.setValueAt(arr[1][1], 1, 2);
            tableIPM_dtm.setValueAt(arr[2][0], 2, 1); tableIPM_dtm.setValueAt(arr[2][1], 2, 2);

            // Floats are compared exactly against the device setting. Presets are checked in order
            // and the first match wins. If none matches, no radio button changes.
            if(conn.ps.getSetting().getVolt() == arr[0][0] && conn.ps.getSetting().getCurr() == arr[0][1])
                cpts.rbtSetM1.setSelected(true);
            else if(conn.ps.getSetting().getVolt() == arr[1][0] && conn.ps.getSetting().getCurr() == arr[1][1])
                cpts.rbtSetM2.setSelected(true);
            else if(conn.ps.getSetting().getVolt() == arr[2][0] && conn.ps.getSetting().getCurr() == arr[2][1])
                cpts.rbtSetM3.setSelected(true);
        }
        tableIPM.repaint();
        setBut_SetEnabled_butMSet();
    }
    
    /**
     * Maps a model to its rating text by its trailing four digits. An unmatched model gives just
     * "Rating: ".
     */
    private String getTitle(String strModel) {
        String strTitle = "Rating: ";
        // Each suffix here appears only once, so the order of these tests does not change the
        // result.
        if (strModel.endsWith("3100")) strTitle = "Rating: 18V 10A";
        else if(strModel.endsWith("3102")) strTitle = "Rating: 36V 5A";
        else if(strModel.endsWith("3104")) strTitle = "Rating: 60V " + new DecimalFormat("0.0").format(2.5) + "A";
                
        else if(strModel.endsWith("3150")) strTitle = "Rating: 18V 15A";
                
        else if(strModel.endsWith("3200")) strTitle = "Rating: 18V 20A";
        else if(strModel.endsWith("3202")) strTitle = "Rating: 36V 10A";
        else if(strModel.endsWith("3204")) strTitle = "Rating: 60V 5A";
                
        else if(strModel.endsWith("3300")) strTitle = "Rating: 15V 30A";
        else if(strModel.endsWith("3302")) strTitle = "Rating: 30V 15A";
        else if(strModel.endsWith("3304")) strTitle = "Rating: 60V 8A";
                
        else if(strModel.endsWith("3400")) strTitle = "Rating: 15V 40A";
        else if(strModel.endsWith("3402")) strTitle = "Rating: 30V 20A";
        else if(strModel.endsWith("3404")) strTitle = "Rating: 60V 10A";
                
        else if(strModel.endsWith("3600")) strTitle = "Rating: 15V 60A";
        else if(strModel.endsWith("3602")) strTitle = "Rating: 30V 30A";
        else if(strModel.endsWith("3604")) strTitle = "Rating: 60V 15A";
                
                
        else if(strModel.endsWith("3618")) strTitle = "Rating: 18V 20A";
        else if(strModel.endsWith("3636")) strTitle = "Rating: 36V 10A";
        else if(strModel.endsWith("3660")) strTitle = "Rating: 60V 5A";

        else if(strModel.endsWith("6100")) strTitle = "Rating: 18V 10A";
        else if(strModel.endsWith("6102")) strTitle = "Rating: 36V 5A";
        else if(strModel.endsWith("6104")) strTitle = "Rating: 60V 3A";
                
        else if(strModel.endsWith("6200")) strTitle = "Rating: 18V 20A";
        else if(strModel.endsWith("6202")) strTitle = "Rating: 36V 10A";
        else if(strModel.endsWith("6204")) strTitle = "Rating: 60V 5A";
                
        else if(strModel.endsWith("6300")) strTitle = "Rating: 16V 30A";
        else if(strModel.endsWith("6302")) strTitle = "Rating: 32V 15A";
        else if(strModel.endsWith("6304")) strTitle = "Rating: 60V 8A";
                
        else if(strModel.endsWith("6400")) strTitle = "Rating: 16V 40A";
        else if(strModel.endsWith("6402")) strTitle = "Rating: 32V 20A";
        else if(strModel.endsWith("6404")) strTitle = "Rating: 60V 10A";
                
        else if(strModel.endsWith("6600")) strTitle = "Rating: 16V 60A";
        else if(strModel.endsWith("6602")) strTitle = "Rating: 32V 30A";
        else if(strModel.endsWith("6604")) strTitle = "Rating: 60V 15A";

        else if(strModel.endsWith("6521") || strModel.endsWith("6621")) strTitle = "Rating: 20V 5A";
        else if(strModel.endsWith("6531") || strModel.endsWith("6631")) strTitle = "Rating: 36V 3A";
        else if(strModel.endsWith("6561") || strModel.endsWith("6661")) strTitle = "Rating: 60V 1.6A";

        else if(strModel.endsWith("8080")){
                // On 8080 models the rating depends on the active channel: channel 0, channel 1,
                // and any other channel each have their own rating.
                if(conn.ps.getChannel() == 0)strTitle = "Rating: 16V 5A";
                else if(conn.ps.getChannel() == 1)strTitle = "Rating: 27V 3A";
                else strTitle = "Rating: 36V 2.2A";
                }


        else if(strModel.endsWith("8160")) strTitle = "Rating: 42V 10A 160W";
        else if(strModel.endsWith("8162")) strTitle = "Rating: 84V 5A 160W";

        else if(strModel.endsWith("8320")) strTitle = "Rating: 42V 20A 320W";
        else if(strModel.endsWith("8322")) strTitle = "Rating: 84V 10A 320W";

        else if(strModel.endsWith("9081")) strTitle = "Rating: 36V " + (5 * conn.ps.getMachines()) + "A " + (80 * conn.ps.getMachines()) + "W";
        
        else strTitle = "Rating: ";
        
        
        return strTitle;
    }
} //end FrmPSCS
