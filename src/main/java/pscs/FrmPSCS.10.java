package pscs;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import pscs.wfg.PanWaveFormGenerator;

public class FrmPSCS extends JFrame {

    public APP app = new APP(this);
    String version = "";
    String versionDevelog = "V0.0.1";
    public JTable tableETP;
    public PanCalibration panCalibration;
    public PanCommandTest panCmdTest;
    CardLayout cardLayoutTableLog;
    JPanel ipm;
    LOG logN;
    LOG logO;

    public ResourceBundle lang;
    JPanel panOIToolBar;
    JPanel panTableLog;
    JTabbedPane panTab;
    Panel_LOG panLog;
    public PanWaveFormGenerator panWFG;
    public PanInternalTimedProgram panITP;
    public PanUpdateFirmware panUpdateFirmware;

    public Cpts cpts;
    Box box;


    class LOG {

        int sampling = 1;
        long startTime = 0;
        Date startDateTime;
        String desc = "";
        int index = 0;
        ArrayList<PairVC> arr = new ArrayList<PairVC>();
    }

    RunButEnable runButEnable;

    public void refreshButsEnable(boolean isRunning, int runType) { //runType {0:WFC, 1:ITP, 2:ETP}
        cpts.butSetVCO.setEnabled(!isRunning);
        cpts.butMSet.setEnabled(!isRunning);
        cpts.butMRead.setEnabled(!isRunning);
        cpts.butEClear.setEnabled(!isRunning);
        cpts.butSetOK.setEnabled(!isRunning);
        cpts.txtCycleE.setEditable(!isRunning);

        panWFG.butRunWfg.setEnabled(!isRunning);
        runButEnable.refreshERunEnable();
        panITP.butRun.setEnabled(!isRunning);
        panITP.butRead.setEnabled(!isRunning);
        panITP.butSave.setEnabled(!isRunning);
        // These two panels may be null, so they are checked before use.
        if (panUpdateFirmware != null) {
            panUpdateFirmware.setButUpdateFirmwareEnabled(!isRunning);
        }
        if (panCalibration != null) {
            panCalibration.butPasswdEnter.setEnabled(!isRunning);
        }

        panWFG.butSetFuncABC.setEnabled(!isRunning);
        panWFG.butSetRange.setEnabled(!isRunning);
        panWFG.butSetABCSelect.setEnabled(!isRunning);
        panWFG.butSetTransitTime.setEnabled(!isRunning);
        panWFG.tableABC.setEnabled(!isRunning);
        panWFG.tableTime.setEnabled(!isRunning);
        panWFG.rbut16.setEnabled(!isRunning);
        panWFG.rbut27.setEnabled(!isRunning);
        panWFG.rbut36.setEnabled(!isRunning);
        panWFG.rbutA.setEnabled(!isRunning);
        panWFG.rbutB.setEnabled(!isRunning);
        panWFG.rbutC.setEnabled(!isRunning);
        panWFG.cmbRunWfg.setEnabled(!isRunning);
        panWFG.labRunCycle.setEnabled(!isRunning);
        panWFG.txtRunCycle.setEnabled(!isRunning);

        // This must come after the blanket disable above, so only the active run's button stays
        // live and can act as Stop. Any runType other than 0, 1 or 2 leaves every run button
        // disabled.
        if (runType == 0) {
            panWFG.butRunWfg.setEnabled(true);
            panWFG.butRunWfg.setText(lang.getString(isRunning ? "Lang_Stop" : "Lang_Run"));
        } else if (runType == 1) {
            panITP.butRun.setEnabled(true);
            panITP.butRun.setText(lang.getString(isRunning ? "Lang_Stop" : "Lang_Run"));
        } else if (runType == 2) {
            cpts.butERun.setEnabled(true);
            cpts.butERun.setText(lang.getString(isRunning ? "Lang_Stop" : "Lang_Run"));
        }
    }

    public void setStatusBarMessage(String msg) {
        cpts.labStbDesc.setText(msg);
    }

    private void setSliMove() { //zoom set slider maximums
        int ts, te, max, td, val;
        int arrSize;
        ts = box.RowStart;
        te = box.RowEnd;
        if (cpts.rbtNow.isSelected()) {
            arrSize = logN.arr.size();  //資料集合大小
        } else {
            arrSize = logO.arr.size();
        }

        // Half the visible span is held back so the last window still shows data. Example: rows
        // 0..30 and 100 samples give max 85, td 3, rounded up to 87, so a slider maximum of 30 and
        // a value of 30.
        max = arrSize - ((te - ts) / 2);
        if (max <= 0) {
            cpts.sliMove.setMaximum(0);
            cpts.sliMove.setValue(0);
        } else {
            // When the view starts at row 0 and all samples fit within RowEnd, nothing can scroll,
            // so the slider is zeroed.
            if (ts != 0 || arrSize > te)
            {
                td = (te - ts) / 10;
                // Spans under 10 rows would make td 0 and the modulo below would divide by zero.
                if (td == 0) {
                    td = 1;
                }
                for (; max % td != 0; max++) {
                }
                max = max / td + 1;
                // The slider runs inverted: row 0 sits at the slider maximum.
                val = max - ts / td;
                cpts.sliMove.setMaximum(max);
                cpts.sliMove.setValue(val);
            } else {
                cpts.sliMove.setMaximum(0);
                cpts.sliMove.setValue(0);
            }
        }
        app.isZooming = false;
        panLog.repaint();
    }


    boolean isShowTabIdxName(String tabIdxName) {

        // Tabs are matched by component name, not by their localized titles.
        for (int i = 0; i < panTab.getTabCount(); i++) {
            if (panTab.getComponent(i).getName().equals(tabIdxName)) {
                return true;
            }
        }
        return false;
    }

    void tabInsertTabComponentAs(String name) {
        if (isShowTabIdxName(name)) {
            return;
        }

        if (name.equals("WFG")) {
            panTab.insertTab((lang.getString("Lang_Wave_Form_Generator")), null, panWFG, null, 0);
        } else if (name.equals("ITP")) {
            panTab.insertTab((lang.getString("Lang_Internal_Timed_Program")), null, panITP, null, 0);
        } else if (name.equals("IPM")) {
            // IPM goes just before the LOG tab. Without a LOG tab nothing is inserted.
            for (int i = 0; i < panTab.getTabCount(); i++) {
                if (panTab.getComponent(i).getName().equals("LOG")) {
                    panTab.insertTab((lang.getString("Lang_Internal_Preset_Memory")), null, ipm, null, i);
                    return;
                }
            }
        } else if (name.equals("CAL")) {
            panTab.insertTab((lang.getString("Lang_Calibration")), null, panCalibration, null, panTab.getTabCount());
        } else if (name.equals("CMD")) {
            if (version == versionDevelog) {
                panTab.insertTab("Command Test", null, panCmdTest, null, panTab.getTabCount());
                panTab.setSelectedIndex(panTab.getTabCount() - 1);
            }
        }
    }

    void tabRemoveTabComponentAs(String name) {
        // Only the first tab with a matching name is removed.
        for (int i = 0; i < panTab.getTabCount(); i++) {
            if (panTab.getComponent(i).getName().equals(name)) {
                panTab.remove(panTab.getComponent(i));
                return;
            }
        }
    }

    void initLogN() {
        app.setSampling(cpts.sliSampling.getValue());
        logN.arr.clear();
        // Start time and start date come from two separate Date objects, so they can differ
        // slightly.
        logN.startTime = (new Date()).getTime();
        logN.startDateTime = new Date();
        logN.index = 0;
    }

    void setLeftTabIndexPageIO() {
        String panName = panTab.getSelectedComponent().getName();
        panOIToolBar.setVisible(panName.equals("WFG") || panName.equals("ITP") || panName.equals("ETP") || panName.equals("IPM") || panName.equals("LOG"));
        // The table/log area is shown only together with the toolbar.
        panTableLog.setVisible(panOIToolBar.isVisible());
        // The card is switched only while connected. Card names match the tab component names.
        if (app.ConnectOK == true)
        {
            cardLayoutTableLog.show(panTableLog, panName);
        }
    }

    class Box {
        float ColWidth;
        float RowHeight;    // Height of one data grid in calculator
        int x1;
        int x2;
        int y1;
        int y2;
        int LineCols;
        int LineRows;
        int Width;
        int Height;

        int currMax;
        int currMin;
        int voltMax;
        int voltMin;
        int powerMax;
        int powerMin;
        int AhMax;
        int AhMin;
        int RowStart = 0;
        int RowEnd = 30;

        void initVCP_MaxMin(LOG log) {
            float vSinMax = 0;
            float vSinMin = 100;
            float cSinMax = 0;
            float cSinMin = 100;
            float wSinMax = 0;
            float wSinMin = 1000;
            for (int i = 0; i < log.arr.size(); i++) {
                // Null samples are skipped and do not affect the bounds.
                if (log.arr.get(i) != null) {
                    if (log.arr.get(i).getVolt() > vSinMax) {
                        vSinMax = log.arr.get(i).getVolt();
                    }
                    if (log.arr.get(i).getVolt() < vSinMin) {
                        vSinMin = log.arr.get(i).getVolt();
                    }
                    if (log.arr.get(i).getCurr() > cSinMax) {
                        cSinMax = log.arr.get(i).getCurr();
                    }
                    if (log.arr.get(i).getCurr() < cSinMin) {
                        cSinMin = log.arr.get(i).getCurr();
                    }
                    float SinW = log.arr.get(i).getVolt() * log.arr.get(i).getCurr();
                    if (SinW > wSinMax) {
                        wSinMax = SinW;
                    }
                    if (SinW < wSinMin) {
                        wSinMin = SinW;
                    }
                }
            }
            // An empty log, or one whose voltages are never above 0, falls back to fixed default
            // scales.
            if (vSinMax > 0) {
                voltMax = (int) vSinMax + 1;
                voltMin = (int) vSinMin - 1;
                if (voltMin < 0) {
                    voltMin = 0;
                }
                // Volt, current and power spans are kept even. Example: readings 11.8..12.3 give
                // 10..13, a span of 3, which becomes 10..14.
                if (((voltMax - voltMin) % 2) != 0) {
                    voltMax++;
                }

                currMax = (int) (cSinMax) + 1;
                currMin = (int) cSinMin - 1;
                if (currMin < 0) {
                    currMin = 0;
                }
                if (((currMax - currMin) % 2) != 0) {
                    currMax++;
                }

                // Peak power gets 10% plus 2 of headroom above the largest reading.
                powerMax = (int) (wSinMax * 1.1) + 2;
                powerMin = (int) wSinMin - 1;
                if (powerMin < 0) {
                    powerMin = 0;
                }
                if (((powerMax - powerMin) % 2) != 0) {
                    powerMax++;
                }
            } else {
                voltMax = 20 / 10;
                voltMin = 0;
                currMax = 2;
                currMin = 0;
                powerMax = 40 / 10;
                powerMin = 0;
            }
        }

        void setBox(int pageWidth, int pageHeight) {
            // With one table row or none, the earlier geometry is kept unchanged.
            if (tableETP.getRowCount() <= 1) {
                return;
            }
            x1 = 70;
            x2 = pageWidth - 110;
            y2 = pageHeight - 80;
            Width = x2 - x1;
            y1 = 80;
            Height = y2 - y1;

            // RowStart and RowEnd are both inclusive, so the default 0..30 gives 31 grid lines and
            // 30 column gaps. RowEnd must exceed RowStart for ColWidth to be finite.
            LineCols = (RowEnd - RowStart + 1);
            ColWidth = (float) Width / (LineCols - 1);
            RowHeight = (float) Height / LineRows;
        }
    }
}
