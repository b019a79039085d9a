/*
 * Implements the device command set for four fixed power-supply models by sending short text
 * commands through pscs.conn and parsing fixed-width replies. Numbers sit at character offsets 0–3
 * and 4–7 of a reply and are divided by the display format factors on pscs.conn.ps. That object
 * also holds the model, the selected memory and the last setting, which several methods read or
 * update. Setters send a zero-padded four-digit field made from the value times a setting factor.
 * Several interface operations return null and send nothing.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetSSP8xxx implements CmdIntf {

    FrmPSCS pscs;

    public CmdSetSSP8xxx(FrmPSCS pscs) {
        this.pscs = pscs;
	}

    /**
     * Only the first character of the reply is parsed, so a multi-digit reply is cut to its first
     * digit; an empty reply yields 0.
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
        // Limits are hard-coded per model string. An unmatched model gets an unset PairVC and
        // leaves the stored maximum power unchanged. The power is a product: 8 * 20 = 160 for the
        // two smaller models and 8 * 40 = 320 for the larger ones.
        PairVC vc = new PairVC();
        
        if (pscs.conn.ps.getModel().equals("SSP-8160")) {
            vc.setVolt(42.7f);
            vc.setCurr(10.2f);
            pscs.conn.ps.setMaxPower(8 * 20);
        } else if (pscs.conn.ps.getModel().equals("SSP-8162")) {
            vc.setVolt(84.7f);
            vc.setCurr(5.1f);
            pscs.conn.ps.setMaxPower(8 * 20);
        } else if (pscs.conn.ps.getModel().equals("SSP-8320")) {
            vc.setVolt(42.7f);
            vc.setCurr(20.4f);
            pscs.conn.ps.setMaxPower(8 * 40);
        } else if (pscs.conn.ps.getModel().equals("SSP-8322")) {
            vc.setVolt(84.7f);
            vc.setCurr(10.2f);
            pscs.conn.ps.setMaxPower(8 * 40);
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
        try {
            String str = pscs.conn.send("GOUT");
            return str.substring(0, 1).equals("1");
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public float[][] getPresetMemory() {
        return null;
    }

    @Override
    public PairVC getSetting() {
        PairVC vc = new PairVC();
        String readStr = pscs.conn.send("GETS");
        // OK must appear after the first character, or both values keep their PairVC defaults. For
        // example, with display factors 100 and 1000, a reply of 12340500OK gives 12.34 and 0.5.
        if (readStr.indexOf("OK") > 0) {
            vc.setVolt(func.getFloat(readStr.substring(0, 4)) / pscs.conn.ps.getVoltFormatDisplay());
            vc.setCurr(func.getFloat(readStr.substring(4, 8)) / pscs.conn.ps.getCurrFormatDisplay());
        }
        return vc;
    }

    @Override
    public PairVC getSetting(int abcSelectIndex) {
        PairVC vc = new PairVC();
        String readStr = pscs.conn.send("GETS" + abcSelectIndex);
        if (readStr.indexOf("OK") > 0) {
            vc.setVolt(func.getFloat(readStr.substring(0, 4)) / pscs.conn.ps.getVoltFormatDisplay());
            vc.setCurr(func.getFloat(readStr.substring(4, 8)) / pscs.conn.ps.getCurrFormatDisplay());
        }
        return vc;
    }

    @Override
    public PairVCS getVoltageAndCurrentAndStatus() {
        PairVCS vcs = new PairVCS();
        String readStr = pscs.conn.send("GETD");
        // There is one retry when the first reply lacks OK, and the second reply is parsed
        // whatever it holds.
        if (readStr.indexOf("OK") < 0) {
            readStr = pscs.conn.send("GETD");
        }
        try {            
            vcs.setVolt(func.getFloat(readStr.substring(0, 4)) / pscs.conn.ps.getVoltFormatDisplay());
            vcs.setCurr(func.getFloat(readStr.substring(4, 8)) / pscs.conn.ps.getCurrFormatDisplay());
            CCCV cccv = null;
            // Only a status character of 0 maps to CV; any other value leaves the mode null. A
            // reply shorter than nine characters throws, and the whole result becomes null.
            if (readStr.substring(8, 9).equals("0")) {
                cccv = CCCV.CV;
            }
            vcs.setCccv(cccv);
        } catch (Exception e) {
            vcs = null;
        }
        return vcs;
    }

    @Override
    public float getCurrentUpperLimit() {
        String str = pscs.conn.send("GOCP");
        if (str.indexOf("OK") > 0) {
            // The whole reply is passed to func.getFloat and divided by the setting factor,
            // whereas the voltage limit uses four characters and the display factor.
            return func.getFloat(str) / pscs.conn.ps.getCurrFormatSetting();
        } else {
            return 0;
        }
    }

    @Override
    public float getVoltageUpperLimit() {
        String str = pscs.conn.send("GOVP");
        if (str.indexOf("OK") > 0) {
            return func.getFloat(str.substring(0, 4)) / pscs.conn.ps.getVoltFormatDisplay();
        } else {
            return 0;
        }
    }

    @Override
    public String setCurrentUpperLimit(float val) {
        // The value is scaled and truncated toward zero. For example, 2.5 with a setting factor of
        // 1000 is sent as SOCP2500.
        return pscs.conn.send("SOCP" + String.format("%04d", (int) (val * pscs.conn.ps.getCurrFormatSetting())));
    }

    @Override
    public String setMemoryIndex(int index) {
        return null;
    }

    @Override
    public String setKeyBoard(boolean lock) {
        return null;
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
        return null;
    }

    @Override
    public String setCurrent(float val) {
        // The memory digit comes from the selection stored on pscs.conn.ps, not from the device,
        // which is why setVoltageCurrentOutput sets that selection first.
        return pscs.conn.send("CURR" + pscs.conn.ps.getABCSelected() + String.format("%04d", (int) (val * pscs.conn.ps.getCurrFormatSetting())));
    }

    @Override
    public String setVoltage(float val) {
        String cmd = "VOLT" + pscs.conn.ps.getABCSelected() + String.format("%04d", (int) (val * pscs.conn.ps.getVoltFormatSetting()));
        // Only model 8080 with a selection of 0 to 2 mirrors the value into column selection+1 of
        // the first row of the waveform table.
        if(pscs.conn.ps.getModel().equals("8080") && (pscs.conn.ps.getABCSelected()>=0)&&(pscs.conn.ps.getABCSelected()<=2)){
            pscs.panWFG.tableABC.setValueAt(val+"", 0, pscs.conn.ps.getABCSelected()+1);
        }
        
        return pscs.conn.send(cmd);
    }

    @Override
    public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
        // Both branches judge success only by the combined length of the three replies: six or
        // more characters stores the new setting and returns OK. Other models first switch both
        // the device and the stored selection to memory 3, so the setters below address it.
        if(pscs.conn.ps.getModel().equals("8080")){
            String line = setVoltage(volt);
            line += setCurrent(curr);
            line += setOutput(output);
            if(line.length()>=6){
                pscs.conn.ps.setSetting(new PairVC(volt, curr));
                return "OK";
            }
            return "";
        }else{
            pscs.conn.send("SABC3");
            pscs.conn.ps.setABCSelected(3);
            String line = setVoltage(volt);
            line += setCurrent(curr);
            line += setOutput(output);
            if(line.length()>=6){
                pscs.conn.ps.setSetting(new PairVC(volt, curr));
                return "OK";
            }
            return "";
        }
    }

    @Override
    public String setVoltageUpperLimit(float val) {
        return pscs.conn.send("SOVP" + String.format("%04d", (int) (val * pscs.conn.ps.getVoltFormatSetting())));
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
