package pscs;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import pscs.connect.Connect;
import pscs.wfg.PanWaveFormGenerator;

/**
 * Main frame that holds the program, waveform, memory and log panels and loads their data from
 * PSCS text files into the panel tables.
 */
public class FrmPSCS extends JFrame {

    public APP app = new APP(this);
    public JTable tableETP;
    public JTable tableIPM;
    public Connect conn;
    DateFormat dateFormat;
    JTabbedPane panTab;
    public PanWaveFormGenerator panWFG;
    public PanInternalTimedProgram panITP;
    public Cpts cpts;

    /**
     * Holds one loaded log: sampling interval, start time, description and the voltage/current
     * records read from a log file.
     */
    class LOG {

        int sampling = 1;
        long startTime = 0;
        Date startDateTime;
        String desc = "";
        int index = 0;
        ArrayList<PairVC> arr = new ArrayList<>();

    }

    /**
     * Loads a PSCS data file into the tab that is selected, chosen by the component name. The
     * first line must be a file-type header matching that tab, or an error dialog is shown and
     * nothing is loaded. A missing file or a read error gives no message.
     */
    void fileOpen(String pathAndFile, LOG log) {
        try {
            File csv = new File(pathAndFile);
            BufferedReader br = new BufferedReader(new FileReader(csv));
            String line = br.readLine();
            if (panTab.getSelectedComponent().getName().equals("WFG")) {
                if (conn.ps.getModel().startsWith("SSP-9") || (conn.ps.getModel().startsWith("KPS-6"))) {
                    // SSP-9 and KPS-6 files carry the first five model characters in the header,
                    // so an SSP-9 model expects "FileType:PSCS_Data_wfg_SSP-9". A file saved for
                    // another model is rejected here.
                    if (!line.equals("FileType:PSCS_Data_wfg_" + conn.ps.getModel().substring(0, 5))) {
                        JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    line = br.readLine(); //-------Descrip---
                    int startIndex;
                    // Only the first colon splits the line, so the description itself may hold
                    // colons.
                    startIndex = line.indexOf(":");
                    String Description = line.substring(0, startIndex);
                    Description = line.substring(startIndex + 1);

                    cpts.txtDescW.setText(Description);
                    // Skips the preset header line. Rows are then read until the reader reports no
                    // more buffered input.
                    line = br.readLine();       ////-----Preset------

                    while (br.ready()) {
                        line = br.readLine();
                        String[] arr = line.split(",");
                        if (arr[0].equals("Voltage(mV)")) {
                            if (arr.length == 11) {
                                // Stored in mV and shown in volts, so 12500 becomes 12.5.
                                panWFG.tableABC.setValueAt(func.getInt(arr[1]) / 1000f, 0, 1);
                                panWFG.tableABC.setValueAt(func.getInt(arr[2]) / 1000f, 0, 2);
                                panWFG.tableABC.setValueAt(func.getInt(arr[3]) / 1000f, 0, 3);
                                panWFG.tableABC.setValueAt(func.getInt(arr[4]) / 1000f, 0, 4);
                                panWFG.tableABC.setValueAt(func.getInt(arr[5]) / 1000f, 0, 5);
                                panWFG.tableABC.setValueAt(func.getInt(arr[6]) / 1000f, 0, 6);
                                panWFG.tableABC.setValueAt(func.getInt(arr[7]) / 1000f, 0, 7);
                                panWFG.tableABC.setValueAt(func.getInt(arr[8]) / 1000f, 0, 8);
                                panWFG.tableABC.setValueAt(func.getInt(arr[9]) / 1000f, 0, 9);
                                panWFG.tableABC.setValueAt(func.getInt(arr[10]) / 1000f, 0, 10);
                            }
                        } else if (arr[0].equals("Current(mA)")) {
                            // The current row exists only when the table has three rows. Otherwise
                            // the table is voltage and time only, and the line is ignored.
                            if ((arr.length == 11) && (panWFG.tableABC.getRowCount() == 3)) {
                                panWFG.tableABC.setValueAt(func.getInt(arr[1]) / 1000f, 1, 1);
                                panWFG.tableABC.setValueAt(func.getInt(arr[2]) / 1000f, 1, 2);
                                panWFG.tableABC.setValueAt(func.getInt(arr[3]) / 1000f, 1, 3);
                                panWFG.tableABC.setValueAt(func.getInt(arr[4]) / 1000f, 1, 4);
                                panWFG.tableABC.setValueAt(func.getInt(arr[5]) / 1000f, 1, 5);
                                panWFG.tableABC.setValueAt(func.getInt(arr[6]) / 1000f, 1, 6);
                                panWFG.tableABC.setValueAt(func.getInt(arr[7]) / 1000f, 1, 7);
                                panWFG.tableABC.setValueAt(func.getInt(arr[8]) / 1000f, 1, 8);
                                panWFG.tableABC.setValueAt(func.getInt(arr[9]) / 1000f, 1, 9);
                                panWFG.tableABC.setValueAt(func.getInt(arr[10]) / 1000f, 1, 10);
                            }
                        } else if (arr[0].equals("Time(S)")) {
                            if (arr.length == 11) {
                                // Time always goes to the last row, which is row 1 or row 2
                                // depending on whether a current row is shown.
                                panWFG.tableABC.setValueAt(arr[1], panWFG.tableABC.getRowCount() - 1, 1);
                                panWFG.tableABC.setValueAt(arr[2], panWFG.tableABC.getRowCount() - 1, 2);
                                panWFG.tableABC.setValueAt(arr[3], panWFG.tableABC.getRowCount() - 1, 3);
                                panWFG.tableABC.setValueAt(arr[4], panWFG.tableABC.getRowCount() - 1, 4);
                                panWFG.tableABC.setValueAt(arr[5], panWFG.tableABC.getRowCount() - 1, 5);
                                panWFG.tableABC.setValueAt(arr[6], panWFG.tableABC.getRowCount() - 1, 6);
                                panWFG.tableABC.setValueAt(arr[7], panWFG.tableABC.getRowCount() - 1, 7);
                                panWFG.tableABC.setValueAt(arr[8], panWFG.tableABC.getRowCount() - 1, 8);
                                panWFG.tableABC.setValueAt(arr[9], panWFG.tableABC.getRowCount() - 1, 9);
                                panWFG.tableABC.setValueAt(arr[10], panWFG.tableABC.getRowCount() - 1, 10);
                            }
                        } else if (arr[0].indexOf("RunCycle") >= 0) {
                            // Skips the 9 characters of "RunCycle:". The leading space matches how
                            // the field shows its value.
                            panWFG.txtRunCycle.setText(" " + line.substring(9));
                        } else if (arr[0].indexOf("RunPort") >= 0) {
                            // Skips "RunPort:" and maps the port number to a combo index, so
                            // "RunPort:3" selects index 1. Values outside the combo's range are
                            // ignored.
                            int index = func.getInt(line.substring(8)) - 2;
                            if (index >= 0) {
                                if (index < panWFG.cmbRunWfg.getItemCount()) {
                                    panWFG.cmbRunWfg.setSelectedIndex(index);
                                }
                            }
                        }

                    }
                } else {
                    // Other models use the three-column header with no model suffix.
                    if (!line.equals("FileType:PSCS_Data_wfg")) {
                        JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    line = br.readLine(); //-------Descrip---
                    int startIndex;
                    startIndex = line.indexOf(":");
                    String Description = line.substring(0, startIndex);
                    Description = line.substring(startIndex + 1);

                    cpts.txtDescW.setText(Description);
                    line = br.readLine();       ////-----Preset------

                    while (br.ready()) {
                        line = br.readLine();
                        String[] arr = line.split(",");
                        if (arr[0].equals("Voltage(mV)")) {
                            if (arr.length == 4) {
                                panWFG.tableABC.setValueAt(func.getInt(arr[1]) / 1000f, 0, 1);
                                panWFG.tableABC.setValueAt(func.getInt(arr[2]) / 1000f, 0, 2);
                                panWFG.tableABC.setValueAt(func.getInt(arr[3]) / 1000f, 0, 3);
                            }
                        } else if (arr[0].equals("Current(mA)")) {
                            if ((arr.length == 4) && (panWFG.tableABC.getRowCount() == 3)) {
                                panWFG.tableABC.setValueAt(func.getInt(arr[1]) / 1000f, 1, 1);
                                panWFG.tableABC.setValueAt(func.getInt(arr[2]) / 1000f, 1, 2);
                                panWFG.tableABC.setValueAt(func.getInt(arr[3]) / 1000f, 1, 3);
                            }
                        } else if (arr[0].equals("Time(S)")) {
                            if (arr.length == 4) {
                                panWFG.tableABC.setValueAt(arr[1], panWFG.tableABC.getRowCount() - 1, 1);
                                panWFG.tableABC.setValueAt(arr[2], panWFG.tableABC.getRowCount() - 1, 2);
                                panWFG.tableABC.setValueAt(arr[3], panWFG.tableABC.getRowCount() - 1, 3);
                            }
                        } else if (arr[0].equals("A-B")) {
                            // The "A-B" marker is followed by one line of six time values. That
                            // line is consumed here, so the loop does not parse it again.
                            line = br.readLine();
                            String[] arrS = line.split(",");
                            if (arrS.length == 6) {
                                for (int i = 0; i < arrS.length; i++) {
                                    panWFG.tableTime.setValueAt(arrS[i], 0, i);
                                }
                            }
                        } else if (arr[0].indexOf("Run") >= 0) {
                            // Skips "Run:" and selects the combo entry with the same text. The
                            // leading space is part of the item text.
                            panWFG.cmbRunWfg.setSelectedItem(" " + line.substring(4));
                        }
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ITP")) {
                // Program files of either kind, itp or etp, can be loaded into this tab.
                if ((line.indexOf("FileType:PSCS_Data_itp") < 0) && (line.indexOf("FileType:PSCS_Data_etp") < 0)) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                int row = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int index = line.indexOf(":");
                    String str = line.substring(0, index);
                    if (str.equals("Step")) {
                        // The split keeps the colon on the first field. "Step:1,5000,1000,10"
                        // gives [":1","5000","1000","10"], so voltage is arr[1], current arr[2]
                        // and time arr[3].
                        String[] arr = line.substring(index).split(",");
                        if (arr.length >= 4) {
                            // Skips the column-header step line, which has "Voltage(mV)" in place
                            // of a number.
                            if (!arr[1].equals("Voltage(mV)")) {
                                float v = func.getInt(arr[1]); //Voltage
                                float c = func.getInt(arr[2]); //Current
                                String t = arr[3]; //Time
                                if (index < 20) {
                                    panITP.table.setValueAt(v / 1000f, row, 1);
                                    panITP.table.setValueAt(c / 1000f, row, 2);
                                    panITP.table.setValueAt(t, row, 3);
                                }
                                // Counts every data step read, whether or not it was written to
                                // the table.
                                row++;
                            }
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescI.setText(line.substring(index + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
                if ((line.indexOf("FileType:PSCS_Data_itp") < 0) && (line.indexOf("FileType:PSCS_Data_etp") < 0)) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                int row = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int index = line.indexOf(":");
                    String str = line.substring(0, index);
                    if (str.equals("Step")) {
                        String[] arr = line.substring(index).split(",");
                        if (arr.length >= 4) {
                            if (!arr[1].equals("Voltage(mV)")) {
                                float v = func.getInt(arr[1]); //Voltage
                                float c = func.getInt(arr[2]); //Current
                                String t = arr[3]; //Time
                                Boolean b = true; //On/Off
                                // An optional fifth field sets the output state. Only "On" gives
                                // true, and a missing field leaves the step on.
                                if (arr.length > 4) {
                                    b = arr[4].equals("On");
                                }
                                if (index < 20) {
                                    tableETP.setValueAt(v / 1000f, row, 1);
                                    tableETP.setValueAt(c / 1000f, row, 2);
                                    tableETP.setValueAt(t, row, 3);
                                    tableETP.setValueAt(b, row, 4);
                                }
                                row++;
                            }
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescE.setText(line.substring(index + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("IPM")) {
                if (line.indexOf("FileType:PSCS_Data_ipm") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int row = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int index = line.indexOf(":");
                    String str = line.substring(0, index);
                    if (str.equals("Preset")) {
                        // Preset lines look like "Preset:1,5000,200". After the first comma the
                        // rest is voltage then current, giving 5.0 and 0.2.
                        index = line.indexOf(",");
                        str = line.substring(index + 1);
                        index = str.indexOf(",");
                        if (!str.substring(0, index).equals("Voltage(mV)")) {
                            float v = func.getFloat(str.substring(0, index)); //Voltage
                            str = str.substring(index + 1);
                            float c = func.getFloat(str); //Current
                            // The memory table holds three presets. Later presets are counted but
                            // not shown.
                            if (row < 3) {
                                tableIPM.setValueAt(v / 1000f, row, 1);
                                tableIPM.setValueAt(c / 1000f, row, 2);
                            }
                            row++;
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescM.setText(line.substring(index + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("LOG")) {
                if (!line.equals("FileType:PSCS_Data_Log")) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Clears any earlier records so a reload replaces the log instead of appending to
                // it.
                if (log.arr != null) {
                    log.arr.clear();
                }
                while (br.ready()) {
                    PairVC vc = new PairVC();
                    line = br.readLine();
                    int index = line.indexOf(":");
                    String str = line.substring(0, index);
                    if (str.equals("Rec")) {
                        // Record lines look like "Rec:id,volt,curr". The id before the first comma
                        // is dropped, so "Rec:5,12000,1500" stores 12.0 and 1.5.
                        index = line.indexOf(",");
                        String strVC = line.substring(index + 1);
                        index = strVC.indexOf(",");
                        vc.setVolt(func.getFloat(strVC.substring(0, index)) / 1000f);
                        vc.setCurr(func.getFloat(strVC.substring(index + 1)) / 1000f);
                        log.arr.add(vc);
                    } else if (str.equals("Description")) {
                        log.desc = line.substring(index + 1);
                    } else if (str.equals("StartTime")) {
                        try {
                            log.startDateTime = dateFormat.parse(line.substring(index + 1));
                        } catch (ParseException ex) {
                            // An unparsable start time falls back to the moment of loading.
                            log.startDateTime = new Date();
                        }
                    } else if (str.equals("Sampling")) {
                        // Strips the unit so "Sampling:5S" gives 5.
                        log.sampling = func.getInt(line.substring(index + 1).replace("S", ""));
                    } else if (str.equals("RecordID")) {
                        // record id is not used
                    }
                }
                // The log option is enabled and selected only when at least one record was read.
                if (log.arr.size() > 0) {
                    cpts.rbtLog.setEnabled(true);
                    cpts.rbtLog.setSelected(true);
                }
            }
            br.close();
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
    }

}
