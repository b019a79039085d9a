/*
 * Implements the command interface by sending short text commands through frmPscs.conn and parsing
 * fixed-width digit replies, scaling values between whole-number digits and floats. Unlike the
 * fixed voltage factor used elsewhere, preset memory reads and writes use
 * conn.ps.getVoltFormatDisplay(), while live readings, setpoints and the voltage limit keep the
 * fixed 10. Current always uses conn.ps.getCurrFormatDisplay(). The combined set command picks its
 * output flag from the model name stored in conn.ps. Methods that reach the device need the
 * frame's conn, conn.ps and app to be set before use.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetHCS3xxx implements CmdIntf
{
    /**
     * Frame whose conn sends every command and whose ps holds the scale factors and model name.
     */
    private FrmPSCS frmPscs;

    public CmdSetHCS3xxx(FrmPSCS frm)
    {
        this.frmPscs = frm;
    }

    @Override
    public String getAll()
    {
        return null;
    }

    @Override
    public PairVC getMax()
    {
        PairVC vc = new PairVC();

        String s = frmPscs.conn.send("GMAX");
        // "OK" at index 6 or later ensures both three-character slices exist; otherwise the pair
        // keeps its defaults.
        if (s.indexOf("OK") >= 6)
        {
            vc.setVolt(func.getFloat(s.substring(0, 3)) / frmPscs.conn.ps.getVoltFormatDisplay());
            vc.setCurr(func.getFloat(s.substring(3, 6)) / frmPscs.conn.ps.getCurrFormatDisplay());
        }

        return vc;
    }

    @Override
    public String getModel()
    {
        return frmPscs.conn.send("GMOD");
    }

    @Override
    public boolean getOutputIsOn()
    {
        // Reports on when the first character is "0", and also when the send or substring throws.
        boolean b = true;
        try
        {
            String s = frmPscs.conn.send("GOUT");
            b = s.substring(0, 1).equals("0");
        }
        catch (Exception ex)
        {
            b = true;
        }

        return b;
    }

    @Override
    public float[][] getPresetMemory()
    {
        float[][] mem = new float[3][2];
        String rec;

        rec = frmPscs.conn.send("GETM");
        // Needs more than 18 characters and "OK" after index 0; otherwise null is returned instead
        // of a partially filled array.
        if (rec.length() > 18)
        {
            if (rec.indexOf("OK") > 0)
            {
                // Each slot is parsed with the device voltage and current scales, the same factors
                // setPresetMemory multiplies by.
                mem[0][0] = frmPscs.app.toFloat(rec.substring(0, 3), frmPscs.conn.ps.getVoltFormatDisplay());
                mem[0][1] = frmPscs.app.toFloat(rec.substring(3, 6), frmPscs.conn.ps.getCurrFormatDisplay());

                mem[1][0] = frmPscs.app.toFloat(rec.substring(6, 9), frmPscs.conn.ps.getVoltFormatDisplay());
                mem[1][1] = frmPscs.app.toFloat(rec.substring(9, 12), frmPscs.conn.ps.getCurrFormatDisplay());

                mem[2][0] = frmPscs.app.toFloat(rec.substring(12, 15), frmPscs.conn.ps.getVoltFormatDisplay());
                mem[2][1] = frmPscs.app.toFloat(rec.substring(15, 18), frmPscs.conn.ps.getCurrFormatDisplay());
            }
            else
            {
                mem = null;
            }
        }
        else
        {
            mem = null;
        }

        return mem;
    }

    @Override
    public PairVC getSetting()
    {
        PairVC vc = new PairVC();

        String s = frmPscs.conn.send("GETS");

        if (s.indexOf("OK") > 0)
        {
            // A reply whose digits do not parse leaves the pair at its default values instead of
            // propagating the exception.
            try
            {
                vc.setVolt(frmPscs.app.toFloat(s.substring(0, 3)) / frmPscs.conn.ps.getVoltFormatDisplay());
                vc.setCurr(frmPscs.app.toFloat(s.substring(3, 6)) / frmPscs.conn.ps.getCurrFormatDisplay());
            }
            catch (NumberFormatException ex)
            {
            }
        }

        return vc;
    }

    @Override
    public PairVCS getVoltageAndCurrentAndStatus()
    {
        PairVCS vcs = new PairVCS();

        String s = frmPscs.conn.send("GETD");

        // One retry; the second reply is used as is, and any parse failure below makes the result
        // null.
        if (s.indexOf("OK") < 0)
        {
            s = frmPscs.conn.send("GETD");
        }

        try
        {
            // Characters 0-2 are tenths of a volt, e.g. "240" gives 24.0; current uses three
            // digits from index 4 at scale 10, four otherwise, e.g. "0500" at scale 1000 gives
            // 0.5.
            vcs.setVolt(frmPscs.app.toFloat(s.substring(0, 3)) / 10F);

            if (frmPscs.conn.ps.getCurrFormatDisplay() == 10)
            {
                vcs.setCurr(frmPscs.app.toFloat(s.substring(4, 7)) / frmPscs.conn.ps.getCurrFormatDisplay());
            }
            else
            {
                vcs.setCurr(frmPscs.app.toFloat(s.substring(4, 8)) / frmPscs.conn.ps.getCurrFormatDisplay());
            }

            CCCV cccv = null;
            // Only "0" at index 8 sets constant-voltage; other values leave the mode null.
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
    public float getCurrentUpperLimit()
    {
        float f = 0;
        String s = frmPscs.conn.send("GOCP");
        if (s.indexOf("OK") > 0)
        {
            // The result stays 0 when the reply lacks "OK" after index 0.
            f = frmPscs.app.toFloat(s.substring(0, 3)) / frmPscs.conn.ps.getCurrFormatDisplay();
        }
        return f;
    }

    @Override
    public float getVoltageUpperLimit()
    {
        float f = 0;
        String s = frmPscs.conn.send("GOVP");
        if (s.indexOf("OK") > 0)
        {
            f = frmPscs.app.toFloat(s.substring(0, 3)) / 10F;
        }
        return f;
    }

    @Override
    public String setCurrent(float i)
    {
        // The product is truncated and padded to three digits, e.g. 1.5 A at scale 100 sends
        // "CURR150".
        return frmPscs.conn.send("CURR" + String.format("%03d", (int) (i * frmPscs.conn.ps.getCurrFormatDisplay())));
    }

    @Override
    public String setCurrentUpperLimit(float curr)
    {
        return frmPscs.conn.send("SOCP" + String.format("%03d", (int) (curr * frmPscs.conn.ps.getCurrFormatDisplay())));
    }

    @Override
    public String setMemoryIndex(int idx)
    {
        return frmPscs.conn.send("RUNM" + idx);
    }

    @Override
    public String setKeyBoard(boolean lock)
    {
        return frmPscs.conn.send(lock ? "SESS" : "ENDS");
    }

    @Override
    public String setOutput(boolean outputOn)
    {
        // the device expects 0 for on and 1 for off
        return frmPscs.conn.send(outputOn ? "SOUT0" : "SOUT1");
    }

    @Override
    public String setPresetMemory(float[][] mem)
    {
        String d = "";
        // Three digits per value, volt then current for slots 0-2, 18 digits in all; mem needs at
        // least three rows of two.
        d += String.format("%03d", (int) (mem[0][0] * frmPscs.conn.ps.getVoltFormatDisplay()));
        d += String.format("%03d", (int) (mem[0][1] * frmPscs.conn.ps.getCurrFormatDisplay()));

        d += String.format("%03d", (int) (mem[1][0] * frmPscs.conn.ps.getVoltFormatDisplay()));
        d += String.format("%03d", (int) (mem[1][1] * frmPscs.conn.ps.getCurrFormatDisplay()));

        d += String.format("%03d", (int) (mem[2][0] * frmPscs.conn.ps.getVoltFormatDisplay()));
        d += String.format("%03d", (int) (mem[2][1] * frmPscs.conn.ps.getCurrFormatDisplay()));

        return frmPscs.conn.send("PROM" + d);
    }

    @Override
    public String setVoltage(float v)
    {
        return frmPscs.conn.send("VOLT" + String.format("%03d", (int) (v * 10)));
    }

    @Override
    public String setVoltageCurrentOutput(float voltage, float curr, boolean doOutputOn)
    {
        // Sends "SEVC", three voltage digits, three current digits and one flag.
        String cmd = "SEVC";
        cmd += String.format("%03d", (int) (voltage * 10));
        cmd += String.format("%03d", (int) (curr * frmPscs.conn.ps.getCurrFormatDisplay()));

        // HCS models use an inverted output flag
        if (frmPscs.conn.ps.getModel().startsWith("HCS"))
        {
            // The model name held in conn.ps, not a fresh GMOD query, decides the flag: names
            // beginning "HCS" get "0" for on, as setOutput uses, others get "1". Example: 12.0 V,
            // 2.0 A at scale 100, on, HCS model gives "SEVC1202000".
            cmd += (doOutputOn) ? "0" : "1";
        }
        else
        {
            cmd += (doOutputOn) ? "1" : "0";
        }

        return frmPscs.conn.send(cmd);
    }

    @Override
    public String setVoltageUpperLimit(float voltage)
    {
        // Fixed scale 10, so 30.0 V sends "SOVP300".
        return frmPscs.conn.send("SOVP" + String.format("%03d", (int) (voltage * 10)));
    }

    @Override
    public PairVC getSetting(int idx)
    {
        return null;
    }

    @Override
    public int getABCSelected()
    {
        return 0;
    }

    @Override
    public String setProgram()
    {
        return null;
    }

    @Override
    public String getProgram()
    {
        return null;
    }

}
