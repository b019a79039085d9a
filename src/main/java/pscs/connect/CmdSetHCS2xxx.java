/*
 * Implements the command interface by turning each request into a short text command sent through
 * frmPscs.conn and decoding the fixed-width digit replies. Values travel as whole numbers: voltage
 * is scaled by a fixed 10 and current by conn.ps.getCurrFormatDisplay(), so readers divide by the
 * factor and writers multiply by it. A reply counts as valid when "OK" follows its data digits.
 * Methods that talk to the device need the frame's conn, conn.ps and app to be set first.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetHCS2xxx implements CmdIntf  {
    /**
     * Frame whose conn carries every exchange and whose ps supplies the scale factors.
     */
    FrmPSCS frmPscs=null;
    
    public CmdSetHCS2xxx(FrmPSCS frm) {
        this.frmPscs=frm;
    }
    
    @Override
    public String getAll() {
        return null;
    }

    @Override
    public PairVC getMax() {
        PairVC vc = new PairVC();
        // Requiring "OK" at index 6 or later guarantees six data characters before it, so both
        // slices exist; otherwise the pair keeps its defaults. With divisors 10 and 10, a reply
        // "150050OK" gives 15.0 and 5.0.
        String s=frmPscs.conn.send("GMAX");
        if (s.indexOf("OK") >= 6) {
            vc.setVolt(func.getFloat(s.substring(0, 3)) / frmPscs.conn.ps.getVoltFormatDisplay());
            vc.setCurr(func.getFloat(s.substring(3, 6)) / frmPscs.conn.ps.getCurrFormatDisplay());
        }
        return vc;
    }

    @Override
    public String getModel() {
        return frmPscs.conn.send("GMOD");
    }

    @Override
    public boolean getOutputIsOn() {
        // A first character of "0" means on, matching the flag setOutput sends; if the send or
        // substring throws, the method also reports on.
        boolean b=true;
        try { 
            String s=frmPscs.conn.send("GOUT"); 
            b=s.substring(0, 1).equals("0");  
        } catch(Exception e) {
            b=true;
        }
        return b;
    }

    @Override
    public float[][] getPresetMemory() {
         float[][] mem = new float[3][2];
         String rec;
         
         rec = frmPscs.conn.send("GETM");

        // Needs more than 18 characters and "OK" after index 0 so all six three-digit slices
        // exist; otherwise it returns null rather than a partial array.
        if (rec.length() > 18) {
            if (rec.indexOf("OK") > 0) {
                // Voltages use the fixed scale 10 and currents the current scale, the same factors
                // setPresetMemory multiplies by.
                mem[0][0] = frmPscs.app.toFloat(rec.substring(0, 3), 10);
                mem[0][1] = frmPscs.app.toFloat(rec.substring(3, 6), frmPscs.conn.ps.getCurrFormatDisplay());

                mem[1][0] = frmPscs.app.toFloat(rec.substring(6, 9), 10);
                mem[1][1] = frmPscs.app.toFloat(rec.substring(9, 12), frmPscs.conn.ps.getCurrFormatDisplay());

                mem[2][0] = frmPscs.app.toFloat(rec.substring(12, 15), 10);
                mem[2][1] = frmPscs.app.toFloat(rec.substring(15, 18), frmPscs.conn.ps.getCurrFormatDisplay());
            } else {
                mem = null;
            }
        } else {
            mem = null;
        }

         return mem;
    }

    @Override
    public PairVC getSetting() {
        PairVC vc = new PairVC();
        
        String s=frmPscs.conn.send("GETS");
        
        if (s.indexOf("OK") > 0) {
            vc.setVolt(func.getFloat(s.substring(0, 3)) / frmPscs.conn.ps.getVoltFormatDisplay());
            vc.setCurr(func.getFloat(s.substring(3, 6)) / frmPscs.conn.ps.getCurrFormatDisplay());
        }
        
        return vc;
    }

    @Override
    public PairVCS getVoltageAndCurrentAndStatus() {
        PairVCS vcs = new PairVCS();
        
        String s = frmPscs.conn.send("GETD");

        // Retries once; the second reply is parsed whatever it holds, and any parse failure makes
        // the method return null.
        if (s.indexOf("OK") < 0)
        {
            s = frmPscs.conn.send("GETD");
        }

        try
        {
            // Characters 0-2 are tenths of a volt, so "123" gives 12.3; current begins at index 4
            // and is three digits when the current scale is 10, four otherwise, so "1234" at scale
            // 1000 gives 1.234.
            vcs.setVolt(func.getFloat(s.substring(0, 3)) / 10.0F);

            if (frmPscs.conn.ps.getCurrFormatDisplay() == 10)
            {
                vcs.setCurr(func.getFloat(s.substring(4, 7)) / frmPscs.conn.ps.getCurrFormatDisplay());
            }
            else
            {
                vcs.setCurr(func.getFloat(s.substring(4, 8)) / frmPscs.conn.ps.getCurrFormatDisplay());
            }

            CCCV cccv = null;
            // Character 8 equal to "0" marks constant-voltage; any other value leaves the mode
            // null.
            if (s.substring(8, 9).equals("0"))
            {
                cccv = CCCV.CV;
            }
            vcs.setCccv(cccv);
        }
        catch (Exception ex)
        {
            vcs = null;
        }

        return vcs;
    }

    @Override
    public float getCurrentUpperLimit() {
        float f=0;
        String s= frmPscs.conn.send("GOCP");
        if (s.indexOf("OK") > 0 ) {
            f=func.getFloat(s.substring(0, 3)) / frmPscs.conn.ps.getCurrFormatDisplay();
        }
        return f;
    }

    @Override
    public float getVoltageUpperLimit() {
        float f=0;
        String s= frmPscs.conn.send("GOVP");
        if (s.indexOf("OK") > 0 ) {
            // Uses the fixed scale 10, not the device voltage scale that getMax divides by.
            f=func.getFloat(s.substring(0, 3)) / 10f;
        }
        return f;
    }

    @Override
    public String setCurrent(float curr) {
        // The product is truncated, not rounded, then padded to three digits: 2.5 A at scale 100
        // sends "CURR250"; %03d never shortens, so 1000 or more sends four digits.
        return frmPscs.conn.send("CURR" + String.format("%03d", (int) (curr * frmPscs.conn.ps.getCurrFormatDisplay())));
    }

    @Override
    public String setCurrentUpperLimit(float curr) {
        return frmPscs.conn.send("SOCP" + String.format("%03d", (int) (curr * frmPscs.conn.ps.getCurrFormatDisplay())));
    }

    @Override
    public String setMemoryIndex(int idx) {
        return frmPscs.conn.send("RUNM" + idx);
    }

    @Override
    public String setKeyBoard(boolean lock) {
        return frmPscs.conn.send(lock ? "SESS" : "ENDS");
    }

    @Override
    public String setOutput(boolean outputOn) {
        // the device expects 0 for on and 1 for off
        return frmPscs.conn.send(outputOn ? "SOUT0" : "SOUT1");
    }

    @Override
    public String setPresetMemory(float[][] mem) {
        String d="";
        // Builds 18 digits, volt then current for each of the three slots, the layout
        // getPresetMemory reads back.
        d+=String.format("%03d", (int)(mem[0][0]*10));
        d+=String.format("%03d", (int)(mem[0][1]*frmPscs.conn.ps.getCurrFormatDisplay()));
        
        d+=String.format("%03d", (int)(mem[1][0]*10));
        d+=String.format("%03d", (int)(mem[1][1]*frmPscs.conn.ps.getCurrFormatDisplay()));
        
        d+=String.format("%03d", (int)(mem[2][0]*10));
        d+=String.format("%03d", (int)(mem[2][1]*frmPscs.conn.ps.getCurrFormatDisplay()));

        return frmPscs.conn.send("PROM" + d);
    }

    @Override
    public String setVoltage(float v) {
        return frmPscs.conn.send("VOLT" + String.format("%03d", (int) (v * 10)));
    }

    @Override
    public String setVoltageCurrentOutput(float voltage, float curr, boolean doOutput) {
        // Sends "SEVC", three voltage digits, three current digits and a flag where 1 means on:
        // 5.0 V and 1.2 A at scale 100 with output on gives "SEVC0501201".
        String cmd="SEVC";
        cmd += String.format("%03d", (int) (voltage * 10));
        cmd += String.format("%03d", (int) (curr * frmPscs.conn.ps.getCurrFormatDisplay()));
        cmd += (doOutput) ? "1" : "0";
        return frmPscs.conn.send(cmd);
    }

    @Override
    public String setVoltageUpperLimit(float voltage) {
        return frmPscs.conn.send("SOVP" + String.format("%03d", (int) (voltage * 10)));
    }

    @Override
    public PairVC getSetting(int abcSelectIndex) {
        return null;
    }

    @Override
    public int getABCSelected() {
        return 0;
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
