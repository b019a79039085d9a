/*
 * Implements the device command set for a model that can run several identical units together,
 * sending text commands through pscs.conn and parsing semicolon-separated replies. The unit count
 * on pscs.conn.ps ties the methods together. Current setters divide totals by it, some readers
 * multiply by it, and the status poll refreshes it from the device. The status poll also keeps the
 * app's waveform-running flag and the Run/Stop button in step with the device. Most setters scale
 * by the format settings, while the combined set command uses fixed factors of 100 and 1000.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetSSP9xxx implements CmdIntf {

    FrmPSCS pscs;

    public CmdSetSSP9xxx(FrmPSCS pscs) {
        this.pscs = pscs;
	}

    /**
     * Only the first character of the reply is parsed; an empty reply yields 0.
     */
    @Override
    /**
     * Get the selected memory (A, B, C) in device.
     */
    public int getABCSelected() {
        String readStr = pscs.conn.send("GABC");
        if (readStr.length() > 0)
            return func.getInt(readStr.substring(0, 1));
        else
            return 0;
    }

    @Override
    public String getAll() {
        return pscs.conn.send("GALL");
    }

    @Override
    public PairVC getMax() {
        PairVC vc = new PairVC();
        // Only SSP-9081 is recognised, and its limits grow with the unit count. For example, two
        // units give a current of 10.2 and a maximum power of 160. Other models get an unset
        // PairVC.
        if (pscs.conn.ps.getModel().equals("SSP-9081")) {
            vc.setVolt(36.4f);
            vc.setCurr(5.1f * pscs.conn.ps.getMachines());
            pscs.conn.ps.setMaxPower(80 * pscs.conn.ps.getMachines());
        }
        
        return vc;
    }

    @Override
    public String getModel() {
        return pscs.app.currConnectInfo.getModel();

    }

    @Override
    public boolean getOutputIsOn() {
        // An empty reply makes substring throw, and any exception is reported as output on.
        try{
            String str = pscs.conn.send("GOUT");
            return str.substring(0, 1).equals("1");
        }catch(Exception e){
            return true;
        }
    }

    @Override
    public float[][] getPresetMemory() {
        // Rows hold voltage and current for memories 1 to 3. A reply with fewer than two fields
        // leaves its row at zero, and an exception stops reading and returns the rows filled so
        // far.
        float arrFloat[][] = new float[3][2];
        try {
            String[] arr;
            String readStr;
            readStr = pscs.conn.send("GETS1");
            arr = readStr.split(";");
            if (arr.length > 1) {
                arrFloat[0][0] = func.getFloat(arr[0]) / pscs.conn.ps.getVoltFormatDisplay();
                arrFloat[0][1] = func.getFloat(arr[1]) / pscs.conn.ps.getCurrFormatDisplay();
            }
            readStr = pscs.conn.send("GETS2");
            arr = readStr.split(";");
            if (arr.length > 1) {
                arrFloat[1][0] = func.getFloat(arr[0]) / pscs.conn.ps.getVoltFormatDisplay();
                arrFloat[1][1] = func.getFloat(arr[1]) / pscs.conn.ps.getCurrFormatDisplay();
            }
            readStr = pscs.conn.send("GETS3");
            arr = readStr.split(";");
            if (arr.length > 1) {
                arrFloat[2][0] = func.getFloat(arr[0]) / pscs.conn.ps.getVoltFormatDisplay();
                arrFloat[2][1] = func.getFloat(arr[1]) / pscs.conn.ps.getCurrFormatDisplay();
            }
        } catch (Exception ex) {
            
        }
        return arrFloat;
    }

    @Override
    public PairVC getSetting() {
        PairVC vc = new PairVC();
        String readStr = pscs.conn.send("GETS");
        // OK must appear after the first character. Current is multiplied by the unit count here,
        // whereas getSetting(int) returns the per-unit value.
        if (readStr.indexOf("OK") > 0) {
            String[] arr = readStr.split(";");
            vc.setVolt(func.getFloat(arr[0]) / pscs.conn.ps.getVoltFormatDisplay());
            vc.setCurr(func.getFloat(arr[1]) / pscs.conn.ps.getCurrFormatDisplay() * pscs.conn.ps.getMachines());
        }
        return vc;
    }

    @Override
    public PairVC getSetting(int abcSelectIndex) {
        PairVC vc = new PairVC();
        String readStr = pscs.conn.send("GETS" + abcSelectIndex);
        if (readStr.indexOf("OK") > 0) {
            String[] arr = readStr.split(";");
            vc.setVolt(func.getFloat(arr[0]) / pscs.conn.ps.getVoltFormatDisplay());
            vc.setCurr(func.getFloat(arr[1]) / pscs.conn.ps.getCurrFormatDisplay());
        }
        return vc;
    }

    @Override
    public PairVCS getVoltageAndCurrentAndStatus() {
        PairVCS vcs = new PairVCS();
        String readStr = pscs.conn.send("GDAT");
        if (readStr.indexOf("OK") < 0) {
            readStr = pscs.conn.send("GDAT");
        }
        try{
            String[] arr = readStr.split(";");
            // At least seven fields are required, because index 6 is read while a waveform runs.
            if (arr.length <= 6)
                return null;
            
            //Read Volt 0 for normal, 5 while running WFG
            vcs.setVolt(func.getFloat(arr[pscs.app.isRunWFGing ? 5 : 0])/pscs.conn.ps.getVoltFormatDisplay());
            //Read Curr 1 for normal, 6 while running WFG
            vcs.setCurr(func.getFloat(arr[pscs.app.isRunWFGing ? 6 : 1])/pscs.conn.ps.getCurrFormatDisplay()* pscs.conn.ps.getMachines());
            //0 - CV, otherwise CC
            CCCV cccv = arr[2].equals("0") ? CCCV.CV : CCCV.CC;
            vcs.setCccv(cccv);
            // Since && binds tighter than ||, this fires when the device run flag in field 3
            // disagrees with the local flag, that is, 0 while running or 1 while idle. The buttons
            // and the Run/Stop label are then refreshed, and the local flag is toggled to match.
            if(pscs.app.isRunWFGing && arr[3].equals("0") || (!pscs.app.isRunWFGing && arr[3].equals("1"))){
                pscs.refreshButsEnable(!pscs.app.isRunWFGing,0);
                pscs.panWFG.butRunWfg.setText(arr[3].equals("1") ? pscs.lang.getString("Lang_Stop") : pscs.lang.getString("Lang_Run"));
                pscs.app.isRunWFGing = pscs.app.isRunWFGing ? false : true;
            }
            // Field 4 counts extra units, so a value of 1 means two machines; the stored count is
            // written only when it differs.
            int m = func.getInt(arr[4])+1;
            if(pscs.conn.ps.getMachines()!=m){
                pscs.conn.ps.setMachines(m);
            }
            return vcs;
        }catch(Exception e){
            return null;
        }
    }

    @Override
    public float getCurrentUpperLimit() {
        String str = pscs.conn.send("GOCP");
        // This multiplication mirrors the per-machine division in setCurrentUpperLimit.
        if (str.indexOf("OK") > 0)
            return (func.getFloat(str) / pscs.conn.ps.getCurrFormatSetting())
                    * pscs.conn.ps.getMachines();
        else
            return 0;
    }

    @Override
    public float getVoltageUpperLimit() {
        String str = pscs.conn.send("GOVP");
        System.out.println(str);
        // The voltage limit is read with no unit-count scaling and divided by the setting factor.
        if (str.indexOf("OK") > 0)
            return func.getFloat(str) / pscs.conn.ps.getVoltFormatSetting();
        else
            return 0;
    }

    @Override
    public String setCurrentUpperLimit(float val) {
        // A stored count of 0 is treated as 1. For example, a limit of 10 with two units is sent
        // as 5 per unit, which is SOCP5000 with a setting factor of 1000.
        float valPerMachine = val / (pscs.conn.ps.getMachines() == 0 ? 1 : pscs.conn.ps.getMachines());
        return pscs.conn.send("SOCP"
                + String.format("%04d", (int)(valPerMachine * pscs.conn.ps.getCurrFormatSetting())));
    }

    @Override
    public String setVoltageUpperLimit(float val) {
        return pscs.conn.send("SOVP"
                + String.format("%04d", (int)(val * pscs.conn.ps.getVoltFormatSetting())));
    }

    @Override
    public String setMemoryIndex(int index) {
        return null;
    }

    @Override
    public String setKeyBoard(boolean lock) {
        if (lock) {
            return pscs.conn.send("SESS");
        } else {
            return pscs.conn.send("ENDS");
        }
    }

    @Override
    public String setOutput(boolean outputOn) {
        if (outputOn) {
            return pscs.conn.send("SOUT1");
        } else {
            return pscs.conn.send("SOUT0");
        }

    }

    @Override
    public String setPresetMemory(float[][] arr) {
        // Expects a 3×2 array of voltage and current for memories 1 to 3. The three replies are
        // concatenated unchanged, so the caller receives all acknowledgements in one string.
        String rs = "";
        rs += pscs.conn.send("SETD1"
                + String.format("%04d", (int)(arr[0][0] * pscs.conn.ps.getVoltFormatSetting()))
                + String.format("%04d", (int)(arr[0][1] * pscs.conn.ps.getCurrFormatSetting())));

        rs += pscs.conn.send("SETD2"
                + String.format("%04d", (int)(arr[1][0] * pscs.conn.ps.getVoltFormatSetting()))
                + String.format("%04d", (int)(arr[1][1] * pscs.conn.ps.getCurrFormatSetting())));

        rs += pscs.conn.send("SETD3"
                + String.format("%04d", (int)(arr[2][0] * pscs.conn.ps.getVoltFormatSetting()))
                + String.format("%04d", (int)(arr[2][1] * pscs.conn.ps.getCurrFormatSetting())));
        return rs;
    }

    @Override
    public String setCurrent(float val) {
        // the current is shared between the connected machines
        val = val / pscs.conn.ps.getMachines();
        // With two units, a requested 4.0 is sent as 2.0 for the memory stored as selected.
        return pscs.conn.send("CURR" + pscs.conn.ps.getABCSelected()
                + String.format("%04d", (int)(val * pscs.conn.ps.getCurrFormatSetting())));
    }

    @Override
    public String setVoltage(float val) {
        String cmd = "VOLT" + pscs.conn.ps.getABCSelected()
                + String.format("%04d", (int)(val * pscs.conn.ps.getVoltFormatSetting()));
        
        // The waveform table cell in column selection+1 of the first row is updated before
        // sending, whatever the device replies.
        pscs.panWFG.tableABC.setValueAt(val+"", 0, pscs.conn.ps.getABCSelected()+1);
        return pscs.conn.send(cmd);
    }

    /* (non-Javadoc)
     * @see pscs.connect.CmdIntf#setVoltageCurrentOutput(float, float, boolean)
     */
    @Override
    public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
        // From here on curr is the per-unit value, and that value is stored as the setting on
        // success.
        curr = curr / pscs.conn.ps.getMachines();
        // Memory 0 is selected only while pscs.etpRunner.runAllRowIndex is at most 1. The 20 ms
        // pause separates that command from the next one.
        if(pscs.etpRunner.runAllRowIndex <= 1)
            pscs.conn.send("SABC0");
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }
        int intOutput = 0;
        if(output){intOutput=1;}
        // The fixed factors ignore the format settings. For example, 12.5 and a per-unit 1.5 with
        // output on give SVCO0125015001.
        String line = pscs.conn.send("SVCO0"
                + String.format("%04d", (int)(volt * 100))
                + String.format("%04d", (int)(curr * 1000))
                + intOutput);
        // retry once if the device did not acknowledge
        if (line.indexOf("OK") < 0) {
            // There is a 50 ms pause before the single retry, and the retried reply decides the
            // outcome.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            line = pscs.conn.send("SVCO0"
                    + String.format("%04d", (int)(volt * 100))
                    + String.format("%04d", (int)(curr * 1000))
                    + intOutput);
        }
        // On success the stored selection becomes 3 and the setting is recorded; a reply without
        // OK returns an empty string.
        if(line.indexOf("OK")>=0){
            pscs.conn.ps.setABCSelected(3);
            pscs.conn.ps.setSetting(new PairVC(volt, curr));
            return "OK";
        }
        return "";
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
